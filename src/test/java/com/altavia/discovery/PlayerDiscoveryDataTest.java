/*
 * Checks how discovery entries are keyed and stored on the server player: a stack's count and its
 * Damage and RepairCost tags leave its entry unchanged, while other tag data, such as a book's
 * stored enchantment, makes a new variant. discover reports whether an entry was new, and the two
 * counts tell variants from item ids. It also checks that loading the stored list skips malformed
 * records, and that an entry saved without its stack data rebuilds a plain stack of its item, or
 * an empty stack when the id is not registered.
 */
package com.altavia.discovery;

import static com.altavia.example.SinglePlayerExample.book;
import static com.altavia.example.SinglePlayerExample.id;
import static com.altavia.example.SinglePlayerExample.item;
import static com.altavia.example.SinglePlayerExample.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altavia.example.SinglePlayerExample.Session;

import java.util.Collections;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlayerDiscoveryDataTest {

    private final Session game = new Session();

    @AfterEach
    void leave() {
        game.logout();
    }

    @Test
    void variantsStayApartWhileCountDamageAndRepairCostAreIgnored() {
        ItemStack wornSword = new ItemStack(item("iron_sword"), 2);
        wornSword.func_196082_o().func_74768_a("Damage", 40);
        wornSword.func_196082_o().func_74768_a("RepairCost", 3);
        DiscoveryEntry sword = DiscoveryEntry.fromStack(stack("iron_sword"));
        DiscoveryEntry sharpness = DiscoveryEntry.fromStack(book("sharpness"));

        assertEquals(sword, DiscoveryEntry.fromStack(wornSword));
        assertNotEquals(sharpness, DiscoveryEntry.fromStack(book("smite")));

        // The worn sword comes first, so discover reports it as new.
        assertTrue(PlayerDiscoveryData.discover(game.player, DiscoveryEntry.fromStack(wornSword)));
        // A fresh sword maps to the same entry, so it is not new.
        assertFalse(PlayerDiscoveryData.discover(game.player, sword));
        assertTrue(PlayerDiscoveryData.discover(game.player, sharpness));
        assertTrue(PlayerDiscoveryData.discover(game.player, DiscoveryEntry.fromStack(book("smite"))));

        // Three entries (sword, sharpness, smite) over two item ids (iron_sword, enchanted_book).
        assertEquals(3, PlayerDiscoveryData.getDiscoveryEntryCount(game.player));
        assertEquals(2, PlayerDiscoveryData.getDiscoveryCount(game.player));
        assertTrue(PlayerDiscoveryData.hasDiscovered(game.player, sword));
        assertTrue(PlayerDiscoveryData.hasDiscoveredItem(game.player, id("enchanted_book")));
        assertFalse(PlayerDiscoveryData.hasDiscovered(game.player, DiscoveryEntry.fromStack(book("protection"))));

        PlayerDiscoveryData.clear(game.player);
        assertEquals(0, PlayerDiscoveryData.getDiscoveryEntryCount(game.player));
        assertFalse(PlayerDiscoveryData.hasDiscoveredItem(game.player, id("enchanted_book")));
    }

    @Test
    void aMalformedStoredEntryIsSkipped() {
        DiscoveryEntry stick = DiscoveryEntry.fromStack(stack("stick"));
        PlayerDiscoveryData.discover(game.player, stick);
        // The raw list the entries are stored under, read from the player's persistent data.
        ListNBT stored = game.player.getPersistentData().func_74775_l("PlayerPersisted").func_74775_l("altavia")
                .func_150295_c("DiscoveredEntries", 10);
        CompoundNBT badId = new CompoundNBT();
        // An id string that is not a valid resource location, then a compound with no id at all;
        // only the stick should load.
        badId.func_74778_a("ItemId", "Not An Id!");
        stored.add(badId);
        stored.add(new CompoundNBT());

        assertEquals(Collections.singleton(stick), PlayerDiscoveryData.getDiscoveredEntries(game.player));
    }

    @Test
    void anEntryWithoutStackDataIsRebuiltFromItsItemId() {
        CompoundNBT saved = DiscoveryEntry.fromStack(book("sharpness")).save();
        // With the Stack data taken out, load has only the ItemId to go on.
        saved.func_82580_o("Stack");
        CompoundNBT unknownItem = new CompoundNBT();
        unknownItem.func_74778_a("ItemId", "minecraft:never_registered");

        ItemStack rebuilt = DiscoveryEntry.load(saved).createStack();
        assertSame(item("enchanted_book"), rebuilt.func_77973_b());
        // The rebuilt book has the right item but no tag data.
        assertFalse(rebuilt.func_77942_o());
        // An unregistered id loads as an empty stack rather than failing.
        assertTrue(DiscoveryEntry.load(unknownItem).createStack().func_190926_b());
    }
}
