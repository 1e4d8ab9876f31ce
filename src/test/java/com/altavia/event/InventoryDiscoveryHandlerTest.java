/*
 * Posts server-side Forge events straight to InventoryDiscoveryHandler and checks both what lands
 * in the player's stored list and what reaches the client store through NetworkHandler. Login
 * sends the whole stored list, replacing any deltas the client held and marking a full sync. A
 * pickup, craft or smelt, and the periodic inventory scan, each store a new entry once and send it
 * as one delta. storedList reads the raw NBT list so tests can count stored records, and tick sets
 * the player's tick counter before posting a tick event of the given phase.
 */
package com.altavia.event;

import static com.altavia.example.SinglePlayerExample.item;
import static com.altavia.example.SinglePlayerExample.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altavia.discovery.DiscoveryEntry;
import com.altavia.discovery.PlayerDiscoveryData;
import com.altavia.example.SinglePlayerExample.Session;
import com.altavia.network.NetworkHandler;
import com.altavia.network.SyncDiscoveryPacket;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.ListNBT;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InventoryDiscoveryHandlerTest {

    private final Session game = new Session();

    @AfterEach
    void leave() {
        game.logout();
    }

    private static Set<DiscoveryEntry> entries(String... paths) {
        Set<DiscoveryEntry> entries = new HashSet<>();
        for (String path : paths) {
            entries.add(DiscoveryEntry.fromStack(stack(path)));
        }
        return entries;
    }

    private ListNBT storedList() {
        return game.player.getPersistentData().func_74775_l("PlayerPersisted").func_74775_l("altavia")
                .func_150295_c("DiscoveredEntries", 10);
    }

    private void tick(TickEvent.Phase phase, int ticksExisted) {
        game.player.field_70173_aa = ticksExisted;
        InventoryDiscoveryHandler.onPlayerTick(new TickEvent.PlayerTickEvent(phase, game.player));
    }

    @Test
    void loginReplacesTheClientStoreWithTheStoredEntries() {
        PlayerDiscoveryData.discover(game.player, DiscoveryEntry.fromStack(stack("stick")));
        PlayerDiscoveryData.discover(game.player, DiscoveryEntry.fromStack(stack("anvil")));
        // This delta reaches the client before login, whose full list then replaces it.
        NetworkHandler.sendToPlayer(game.player, new SyncDiscoveryPacket(DiscoveryEntry.fromStack(stack("oak_log"))));

        game.login();

        assertEquals(entries("stick", "anvil"), SyncDiscoveryPacket.getClientDiscoveryEntries());
        // The oak_log delta is gone and the full sync is marked.
        assertTrue(SyncDiscoveryPacket.hasClientReceivedFullSync());
    }

    @Test
    void pickupCraftAndSmeltStoreEachEntryOnceAndSendItAsADelta() {
        InventoryDiscoveryHandler.onItemPickup(new PlayerEvent.ItemPickupEvent(game.player, stack("oak_log")));
        InventoryDiscoveryHandler.onItemCrafted(new PlayerEvent.ItemCraftedEvent(game.player, stack("oak_planks")));
        InventoryDiscoveryHandler.onItemSmelted(new PlayerEvent.ItemSmeltedEvent(game.player, stack("iron_ingot")));

        assertEquals(3, storedList().size());
        assertEquals(entries("oak_log", "oak_planks", "iron_ingot"), SyncDiscoveryPacket.getClientDiscoveryEntries());
        // Deltas alone do not count as a full sync.
        assertFalse(SyncDiscoveryPacket.hasClientReceivedFullSync());
    }

    @Test
    void aRepeatOrAnEmptyStackStoresAndSendsNothing() {
        InventoryDiscoveryHandler.onItemPickup(new PlayerEvent.ItemPickupEvent(game.player, stack("oak_log")));
        // Emptied so the asserts below see only what the repeat and the empty stack send.
        SyncDiscoveryPacket.clearClientDiscoveries();

        InventoryDiscoveryHandler.onItemPickup(new PlayerEvent.ItemPickupEvent(game.player,
                new ItemStack(item("oak_log"), 5)));
        InventoryDiscoveryHandler.onItemPickup(new PlayerEvent.ItemPickupEvent(game.player, ItemStack.field_190927_a));

        // Still one record: neither the repeat nor the empty stack was stored.
        assertEquals(1, storedList().size());
        assertEquals(Collections.emptySet(), SyncDiscoveryPacket.getClientDiscoveryEntries());
    }

    @Test
    void onlyTheEndOfEveryTwentiethTickScansEverySlot() {
        game.player.field_71071_by.func_70299_a(3, stack("stick"));
        game.player.field_71071_by.func_70299_a(40, stack("anvil"));

        // Tick 39 is not a twentieth tick, and tick 40 comes in the START phase, so neither scans.
        tick(TickEvent.Phase.END, 39);
        tick(TickEvent.Phase.START, 40);
        assertEquals(0, PlayerDiscoveryData.getDiscoveryEntryCount(game.player));

        tick(TickEvent.Phase.END, 40);
        // Both the stick at index 3 and the anvil at index 40 are found.
        assertEquals(entries("stick", "anvil"), PlayerDiscoveryData.getDiscoveredEntries(game.player));
        assertEquals(entries("stick", "anvil"), SyncDiscoveryPacket.getClientDiscoveryEntries());
    }

    @Test
    void aDeltaWithoutAnEntryLeavesTheClientStoreAlone() {
        int revision = SyncDiscoveryPacket.getClientDiscoveryRevision();

        // A delta carrying a null entry.
        NetworkHandler.sendToPlayer(game.player, new SyncDiscoveryPacket(null));

        assertEquals(Collections.emptySet(), SyncDiscoveryPacket.getClientDiscoveryEntries());
        // The store keeps its entries and the revision is not bumped.
        assertEquals(revision, SyncDiscoveryPacket.getClientDiscoveryRevision());
    }
}
