/*
 * Stores a player's discoveries as a list of DiscoveryEntry compounds nested in the player's
 * persistent data, and answers queries over that list. Every method goes through getModData, which
 * finds or creates the nested compounds, and then parses the whole list on each call, so results
 * follow the current NBT with no cache. Queries work at two levels: exact entries that carry NBT,
 * and plain item ids that merge variants.
 */
package com.altavia.discovery;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.ResourceLocation;

/**
 * Reads and writes the list of discovered entries to the player NBT.
 *
 * Stored path:
 *   PlayerPersisted -> altavia -> DiscoveredEntries
 */
public final class PlayerDiscoveryData {

    private static final String MOD_DATA_KEY = "altavia";
    private static final String DISCOVERED_ENTRIES_KEY = "DiscoveredEntries";

    private PlayerDiscoveryData() {
    }

    private static CompoundNBT getModData(PlayerEntity player) {
        // Missing containers are created and attached, so even read-only queries leave empty
        // compounds in the player data; the returned tag is the attached one, so writes through it
        // persist.
        CompoundNBT persistent = player.getPersistentData();
        CompoundNBT playerPersisted;

        // 10 = TAG_COMPOUND
        if (persistent.func_150297_b("PlayerPersisted", 10)) {
            playerPersisted = persistent.func_74775_l("PlayerPersisted");
        } else {
            playerPersisted = new CompoundNBT();
            persistent.func_218657_a("PlayerPersisted", playerPersisted);
        }

        CompoundNBT modData;

        if (playerPersisted.func_150297_b(MOD_DATA_KEY, 10)) {
            modData = playerPersisted.func_74775_l(MOD_DATA_KEY);
        } else {
            modData = new CompoundNBT();
            playerPersisted.func_218657_a(MOD_DATA_KEY, modData);
        }

        return modData;
    }

    public static boolean hasDiscovered(PlayerEntity player, DiscoveryEntry entry) {
        if (player == null || entry == null) {
            return false;
        }

        return getDiscoveredEntries(player).contains(entry);
    }

    public static boolean discover(PlayerEntity player, DiscoveryEntry entry) {
        if (player == null || entry == null) {
            return false;
        }

        // The duplicate check parses the whole list; if an equal entry exists, the method returns
        // false and writes nothing.
        if (hasDiscovered(player, entry)) {
            return false;
        }

        CompoundNBT modData = getModData(player);
        ListNBT discovered = modData.func_150295_c(DISCOVERED_ENTRIES_KEY, 10);
        discovered.add(entry.save());

        // Putting the list back under the key keeps the appended entry stored whether or not the
        // read returned the attached list.
        modData.func_218657_a(DISCOVERED_ENTRIES_KEY, discovered);

        return true;
    }

    public static Set<DiscoveryEntry> getDiscoveredEntries(PlayerEntity player) {
        if (player == null) {
            return Collections.emptySet();
        }

        CompoundNBT modData = getModData(player);
        ListNBT discovered = modData.func_150295_c(DISCOVERED_ENTRIES_KEY, 10);

        Set<DiscoveryEntry> result = new HashSet<>();

        // Entries that fail load are skipped, and duplicate tags merge in the set.
        for (int i = 0; i < discovered.size(); i++) {
            CompoundNBT tag = discovered.func_150305_b(i);
            DiscoveryEntry entry = DiscoveryEntry.load(tag);

            if (entry != null) {
                result.add(entry);
            }
        }

        return result;
    }

    public static Set<ResourceLocation> getDiscovered(PlayerEntity player) {
        if (player == null) {
            return Collections.emptySet();
        }

        Set<ResourceLocation> result = new HashSet<>();

        // Variants merge here: two differently enchanted books and a stick give two ids.
        for (DiscoveryEntry entry : getDiscoveredEntries(player)) {
            result.add(entry.getItemId());
        }

        return result;
    }

    public static boolean hasDiscoveredItem(PlayerEntity player, ResourceLocation itemId) {
        if (player == null || itemId == null) {
            return false;
        }

        for (DiscoveryEntry entry : getDiscoveredEntries(player)) {
            if (itemId.equals(entry.getItemId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts distinct item ids, while getDiscoveryEntryCount counts variants, so the example above
     * gives 2 here and 3 there.
     */
    public static int getDiscoveryCount(PlayerEntity player) {
        return getDiscovered(player).size();
    }

    public static int getDiscoveryEntryCount(PlayerEntity player) {
        return getDiscoveredEntries(player).size();
    }

    public static void clear(PlayerEntity player) {
        if (player == null) {
            return;
        }

        CompoundNBT modData = getModData(player);
        // Removes only the list; the altavia and PlayerPersisted compounds remain.
        modData.func_82580_o(DISCOVERED_ENTRIES_KEY);
    }
}
