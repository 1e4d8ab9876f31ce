/*
 * Checks that constructing the mod registers both packet types so that NetworkHandler.sendToPlayer
 * delivers them to the client store. A full list carrying one entry followed by a single delta
 * leaves both entries stored and marks the full sync as received.
 */
package com.altavia;

import static com.altavia.example.SinglePlayerExample.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altavia.discovery.DiscoveryEntry;
import com.altavia.example.SinglePlayerExample.Session;
import com.altavia.network.NetworkHandler;
import com.altavia.network.SyncDiscoveryListPacket;
import com.altavia.network.SyncDiscoveryPacket;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AltaViaTest {

    private final Session game = new Session();

    @AfterEach
    void leave() {
        // Logging out after each test clears the client store shared between tests.
        game.logout();
    }

    @Test
    void theConstructedModCarriesBothPacketsToTheClient() {
        DiscoveryEntry log = DiscoveryEntry.fromStack(stack("oak_log"));
        DiscoveryEntry stick = DiscoveryEntry.fromStack(stack("stick"));

        // The list goes first; the delta then adds to it, so the store ends with both entries.
        NetworkHandler.sendToPlayer(game.player, new SyncDiscoveryListPacket(Collections.singleton(log)));
        NetworkHandler.sendToPlayer(game.player, new SyncDiscoveryPacket(stick));

        assertEquals(new HashSet<>(Arrays.asList(log, stick)), SyncDiscoveryPacket.getClientDiscoveryEntries());
        assertTrue(SyncDiscoveryPacket.hasClientReceivedFullSync());
    }
}
