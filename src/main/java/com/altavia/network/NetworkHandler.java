/*
 * Creates the single mod channel that both discovery packet types travel over, gives each packet
 * its message id from a shared counter, and offers a helper that sends a message to one server
 * player. registerPackets must run before anything is sent. Client and server must register the
 * packets in the same order, because each id depends on the order of registration.
 */
package com.altavia.network;

import com.altavia.AltaVia;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public final class NetworkHandler {

    /**
     * Both the client and server predicates accept a peer only when its reported version string
     * equals this one exactly.
     */
    private static final String PROTOCOL_VERSION = "2";

    public static final SimpleChannel CHANNEL =
            NetworkRegistry.newSimpleChannel(
                    new ResourceLocation("altavia", "main"),
                    () -> PROTOCOL_VERSION,
                    version -> PROTOCOL_VERSION.equals(version),
                    version -> PROTOCOL_VERSION.equals(version)
            );

    /**
     * Counter behind nextPacketId: the first registration gets 0 and the second gets 1.
     */
    private static int packetId = 0;

    private NetworkHandler() {
    }

    public static int nextPacketId() {
        return packetId++;
    }

    public static void sendToPlayer(ServerPlayerEntity player, Object message) {
        // A null player or message is dropped without sending anything.
        if (player == null || message == null) {
            return;
        }

        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void registerPackets() {
        CHANNEL.registerMessage(
                nextPacketId(),
                SyncDiscoveryPacket.class,
                SyncDiscoveryPacket::encode,
                SyncDiscoveryPacket::decode,
                SyncDiscoveryPacket::handle
        );

        CHANNEL.registerMessage(
                nextPacketId(),
                SyncDiscoveryListPacket.class,
                SyncDiscoveryListPacket::encode,
                SyncDiscoveryListPacket::decode,
                SyncDiscoveryListPacket::handle
        );

        AltaVia.LOGGER.info("[JEI Discovery] Network packets registered.");
    }
}
