/*
 * Carries a complete set of discovery entries from the server to the client, where handling it
 * replaces whatever discovery record the client held. encode writes the entry count and then each
 * entry. decode reads that many entries back, and handle passes the resulting set to
 * SyncDiscoveryPacket on the main thread.
 */
package com.altavia.network;

import com.altavia.AltaVia;
import com.altavia.discovery.DiscoveryEntry;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public final class SyncDiscoveryListPacket {

    private final Set<DiscoveryEntry> discoveredEntries;

    public SyncDiscoveryListPacket(Set<DiscoveryEntry> discoveredEntries) {
        // Copies the caller's set, so later changes to it do not alter the packet; a null set
        // becomes an empty one.
        this.discoveredEntries = discoveredEntries == null
                ? new HashSet<>()
                : new HashSet<>(discoveredEntries);
    }

    public Set<DiscoveryEntry> getDiscoveredEntries() {
        return new HashSet<>(discoveredEntries);
    }

    public static void encode(SyncDiscoveryListPacket message, PacketBuffer buffer) {
        buffer.func_150787_b(message.discoveredEntries.size());

        for (DiscoveryEntry entry : message.discoveredEntries) {
            entry.write(buffer);
        }
    }

    public static SyncDiscoveryListPacket decode(PacketBuffer buffer) {
        int count = buffer.func_150792_a();

        Set<DiscoveryEntry> entries = new HashSet<>();

        // All count entries are read even when some decode to null, which keeps the buffer
        // position correct. Null entries are dropped and duplicates collapse, so the set can end
        // up smaller than count.
        for (int i = 0; i < count; i++) {
            DiscoveryEntry entry = DiscoveryEntry.read(buffer);

            if (entry != null) {
                entries.add(entry);
            }
        }

        return new SyncDiscoveryListPacket(entries);
    }

    public static void handle(SyncDiscoveryListPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            SyncDiscoveryPacket.replaceClientDiscoveries(message.discoveredEntries);

            AltaVia.LOGGER.info(
                    "[JEI Discovery] Client received full discovery sync: {} subtype entries",
                    message.discoveredEntries.size()
            );
        });

        // The packet is marked handled right away; the replacement itself runs later through
        // enqueueWork.
        context.setPacketHandled(true);
    }
}
