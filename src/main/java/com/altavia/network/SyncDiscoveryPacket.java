/*
 * Keeps the client's record of discoveries and updates it from single-entry packets or from a full
 * replacement sent by SyncDiscoveryListPacket. Two sets are kept together under one lock: the
 * entries themselves and the item ids taken from them, so lookups can go by exact entry or by item
 * alone. A revision counter rises when the record changes, so readers can detect updates by
 * comparing numbers. A flag records whether a full sync has arrived since the last clear. Readers
 * get copies taken under the lock.
 */
package com.altavia.network;

import com.altavia.AltaVia;
import com.altavia.discovery.DiscoveryEntry;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkEvent;

public final class SyncDiscoveryPacket {

    private static final Object CLIENT_LOCK = new Object();

    private static final Set<DiscoveryEntry> CLIENT_DISCOVERED_ENTRIES = new HashSet<>();
    private static final Set<ResourceLocation> CLIENT_DISCOVERED_ITEMS = new HashSet<>();

    /**
     * Example: starting at 0, a new entry raises it to 1, the same entry again leaves it at 1, and
     * a full replace raises it to 2 even if the contents are identical.
     */
    private static int clientDiscoveryRevision = 0;
    private static boolean clientFullSyncReceived = false;

    private final DiscoveryEntry entry;

    public SyncDiscoveryPacket(DiscoveryEntry entry) {
        this.entry = entry;
    }

    public DiscoveryEntry getEntry() {
        return entry;
    }

    public ResourceLocation getItemId() {
        return entry == null ? null : entry.getItemId();
    }

    public static void encode(SyncDiscoveryPacket message, PacketBuffer buffer) {
        // A null message or entry is written as a lone false flag, which decode turns back into a
        // packet whose entry is null; handle then ignores it.
        boolean hasEntry = message != null && message.entry != null;

        buffer.writeBoolean(hasEntry);

        if (hasEntry) {
            message.entry.write(buffer);
        }
    }

    public static SyncDiscoveryPacket decode(PacketBuffer buffer) {
        boolean hasEntry = buffer.readBoolean();
        DiscoveryEntry entry = hasEntry ? DiscoveryEntry.read(buffer) : null;

        return new SyncDiscoveryPacket(entry);
    }

    public static void handle(SyncDiscoveryPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            if (message == null || message.entry == null) {
                return;
            }

            boolean newSubtype;

            synchronized (CLIENT_LOCK) {
                // add returns false for an entry already held, which skips both the revision bump
                // and the log line. The item id is added either way, since the set ignores
                // repeats.
                newSubtype = CLIENT_DISCOVERED_ENTRIES.add(message.entry);
                CLIENT_DISCOVERED_ITEMS.add(message.entry.getItemId());

                if (newSubtype) {
                    clientDiscoveryRevision++;
                }
            }

            if (newSubtype) {
                AltaVia.LOGGER.info(
                        "[JEI Discovery] Client received subtype discovery: {}",
                        message.entry
                );
            }
        });

        context.setPacketHandled(true);
    }

    public static boolean isClientDiscovered(ResourceLocation itemId) {
        if (itemId == null) {
            return false;
        }

        synchronized (CLIENT_LOCK) {
            return CLIENT_DISCOVERED_ITEMS.contains(itemId);
        }
    }

    public static boolean isClientDiscovered(DiscoveryEntry entry) {
        if (entry == null) {
            return false;
        }

        synchronized (CLIENT_LOCK) {
            return CLIENT_DISCOVERED_ENTRIES.contains(entry);
        }
    }

    public static Set<ResourceLocation> getClientDiscoveries() {
        synchronized (CLIENT_LOCK) {
            // Returns a copy so callers can iterate without holding the lock while packets keep
            // arriving.
            return new HashSet<>(CLIENT_DISCOVERED_ITEMS);
        }
    }

    public static Set<DiscoveryEntry> getClientDiscoveryEntries() {
        synchronized (CLIENT_LOCK) {
            return new HashSet<>(CLIENT_DISCOVERED_ENTRIES);
        }
    }

    public static void replaceClientDiscoveries(Set<DiscoveryEntry> discoveries) {
        synchronized (CLIENT_LOCK) {
            CLIENT_DISCOVERED_ENTRIES.clear();
            CLIENT_DISCOVERED_ITEMS.clear();

            if (discoveries != null) {
                for (DiscoveryEntry entry : discoveries) {
                    if (entry == null) {
                        continue;
                    }

                    CLIENT_DISCOVERED_ENTRIES.add(entry);
                    CLIENT_DISCOVERED_ITEMS.add(entry.getItemId());
                }
            }

            // Bumped unconditionally, unlike the single-entry path, because the whole record was
            // rebuilt.
            clientDiscoveryRevision++;
            clientFullSyncReceived = true;
        }
    }

    public static void clearClientDiscoveries() {
        synchronized (CLIENT_LOCK) {
            boolean hadData = !CLIENT_DISCOVERED_ENTRIES.isEmpty()
                    || !CLIENT_DISCOVERED_ITEMS.isEmpty();

            CLIENT_DISCOVERED_ENTRIES.clear();
            CLIENT_DISCOVERED_ITEMS.clear();
            clientFullSyncReceived = false;

            // Clearing an already empty record leaves the revision unchanged, though the full-sync
            // flag is still reset.
            if (hadData) {
                clientDiscoveryRevision++;
            }
        }
    }

    public static boolean hasClientReceivedFullSync() {
        synchronized (CLIENT_LOCK) {
            return clientFullSyncReceived;
        }
    }

    public static int getClientDiscoveryRevision() {
        synchronized (CLIENT_LOCK) {
            return clientDiscoveryRevision;
        }
    }
}
