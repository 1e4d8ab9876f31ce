/*
 * Drives the client controller, the JEI plugin and the recipe resolver through a Session and
 * checks what JEI then shows: the recipes each category keeps, when the anvil category appears,
 * what the sidebar lists, which chat notice is sent and what logout restores. join stores entries
 * on the server, logs in so the client receives them as a full list, then starts JEI, so the
 * plugin hides locked recipes as soon as it gets the runtime. Each test logs out afterwards
 * because the client store and the client world are shared between tests.
 */
package com.altavia.client;

import static com.altavia.example.SinglePlayerExample.CRAFTING;
import static com.altavia.example.SinglePlayerExample.INFUSION;
import static com.altavia.example.SinglePlayerExample.book;
import static com.altavia.example.SinglePlayerExample.id;
import static com.altavia.example.SinglePlayerExample.stack;
import static mezz.jei.api.constants.VanillaRecipeCategoryUid.ANVIL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altavia.discovery.DiscoveryEntry;
import com.altavia.discovery.PlayerDiscoveryData;
import com.altavia.example.SinglePlayerExample.Session;
import com.altavia.network.SyncDiscoveryPacket;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.RecipeManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AltaViaControllerTest {

    private final Session game = new Session();

    @AfterEach
    void leave() {
        game.logout();
    }

    /** The player logs in with what is already stored, then JEI starts. */
    private void join(String... storedItems) {
        for (String path : storedItems) {
            // Stored before login, so the full list sent at login already carries them.
            PlayerDiscoveryData.discover(game.player, DiscoveryEntry.fromStack(stack(path)));
        }
        game.login();
        game.startJei();
    }

    private static Set<DiscoveryEntry> entries(String... paths) {
        // Entries of plain single stacks, for comparing with sets the resolver or the stores
        // return.
        Set<DiscoveryEntry> entries = new HashSet<>();
        for (String path : paths) {
            entries.add(DiscoveryEntry.fromStack(stack(path)));
        }
        return entries;
    }

    @Test
    void thePluginKeepsTheRuntimeAndHidesWhatIsLockedAtOnce() {
        join("oak_log");

        assertSame(game.runtime, AltaViaPlugin.getRuntime());
        assertTrue(AltaViaPlugin.isRuntimeAvailable());
        // With only oak_log known, planks is the one crafting recipe with a discovered input or
        // output.
        assertEquals(Collections.singletonList(game.planks), game.visibleRecipes(CRAFTING));
    }

    @Test
    void aRestartedJeiHidesWhatIsStillLockedAndKeepsTheSidebar() {
        join("oak_log");

        // JEI builds a new runtime when the server resends its recipes, as after /reload.
        Session restarted = new Session();
        // The second Session replaces the client world and player but not the client store that
        // join filled, so the new runtime is filtered by that store at once.
        restarted.startJei();

        assertEquals(Collections.singletonList(restarted.planks), restarted.visibleRecipes(CRAFTING));
        // Nothing anvil-like was discovered, so the anvil category stays hidden.
        assertNull(restarted.visibleRecipes(ANVIL));
        assertEquals(Arrays.asList("minecraft:oak_log", "minecraft:oak_planks", "water"), restarted.sidebar(""));
    }

    @Test
    void anyDiscoveredAnvilShowsTheAnvilCategory() {
        join();
        assertNull(game.visibleRecipes(ANVIL));

        // damaged_anvil is a different item id from anvil, yet the test expects it to show the
        // anvil category.
        game.pickUp(stack("damaged_anvil"));

        assertNotNull(game.visibleRecipes(ANVIL));
    }

    @Test
    void aRecipeShowsOnceAnyOneInputOrItsOutputIsDiscovered() {
        join();

        game.pickUp(stack("stick"));

        // A stick is the output of sticks and an input of sword, so both show, while planks and
        // anvil stay hidden.
        assertEquals(Arrays.asList(game.sticks, game.sword), game.visibleRecipes(CRAFTING));
    }

    @Test
    void aCustomRecipeShowsForItsExactItemVariantsAndOneWithoutItemsStaysVisible() {
        join();
        // boiling has no item input or output, so it shows with nothing discovered.
        assertEquals(Collections.singletonList(game.boiling), game.visibleRecipes(INFUSION));

        game.pickUp(book("protection"));
        // The protection book is the same item as infusion's input but a different variant, so
        // infusion stays hidden.
        assertEquals(Collections.singletonList(game.boiling), game.visibleRecipes(INFUSION));

        game.pickUp(book("sharpness"));
        // The sharpness book is exactly infusion's output, so infusion shows.
        assertEquals(Arrays.asList(game.infusion, game.boiling), game.visibleRecipes(INFUSION));
    }

    @Test
    void theSidebarShowsDiscoveriesOutputsOfVisibleRecipesAndNonItems() {
        join();
        // With nothing discovered only the non-item water is left.
        assertEquals(Collections.singletonList("water"), game.sidebar(""));

        game.pickUp(stack("oak_log"));
        // oak_log is discovered, and oak_planks is the output of the planks recipe that oak_log
        // made visible.
        assertEquals(Arrays.asList("minecraft:oak_log", "minecraft:oak_planks", "water"), game.sidebar(""));

        // Added to the cached list, without a full rebuild.
        game.pickUp(stack("iron_ore"));
        // iron_ore brings iron_ingot as the smelting recipe's output, and entries keep the order
        // of the filter's list.
        assertEquals(Arrays.asList("minecraft:oak_log", "minecraft:oak_planks", "minecraft:iron_ore",
                "minecraft:iron_ingot", "water"), game.sidebar(""));
        assertEquals(Arrays.asList("minecraft:oak_log", "minecraft:oak_planks"), game.sidebar("oak"));
        // The sword recipe's inputs, iron_ingot and stick, are not discovered, since iron_ingot is
        // only shown as an output, so no sword appears.
        assertEquals(Collections.emptyList(), game.sidebar("sword"));
    }

    @Test
    void newRecipesAreAnnouncedInGoldButNotForTheLoginSync() {
        join("oak_log");
        // The full list sent at login causes no notice.
        assertEquals(0, game.clientPlayer.getChat().size());

        game.pickUp(stack("iron_ore"));

        // iron_ore unlocks the smelting recipe, which produces one notice.
        assertEquals(1, game.clientPlayer.getChat().size());
        StringTextComponent notice = (StringTextComponent) game.clientPlayer.getChat().get(0);
        assertEquals("✦ New recipes discovered!", notice.getString());
        assertEquals(TextFormatting.GOLD, notice.getFormatting());
    }

    @Test
    void nothingIsAnnouncedBeforeTheFirstFullSync() {
        // No login has happened, so the client has no full sync yet.
        game.startJei();

        game.pickUp(stack("oak_log"));

        // The pickup still unlocks planks, but no notice goes out without a full sync.
        assertEquals(Collections.singletonList(game.planks), game.visibleRecipes(CRAFTING));
        assertEquals(0, game.clientPlayer.getChat().size());
    }

    @Test
    void aShorterFullListHidesRecipesTheAnvilCategoryAndSidebarEntriesAgain() {
        join("anvil");
        game.pickUp(stack("stick"));
        // stick shows sticks and sword, adding iron_sword; anvil is discovered; iron_ingot, only
        // an input, is not listed.
        assertEquals(Arrays.asList("minecraft:stick", "minecraft:iron_sword", "minecraft:anvil", "water"),
                game.sidebar(""));

        PlayerDiscoveryData.clear(game.player);
        game.login();
        // Login sends the now empty list and the client tick applies it, hiding everything that
        // was unlocked.
        game.clientTick();

        assertEquals(Collections.emptyList(), game.visibleRecipes(CRAFTING));
        assertNull(game.visibleRecipes(ANVIL));
        assertEquals(Collections.singletonList("water"), game.sidebar(""));
    }

    @Test
    void logoutShowsEverythingAgainAndClearsTheClientStore() {
        join("stick");

        // Logout is called here and again by leave; this checks the state right after the first.
        game.logout();

        assertEquals(Arrays.asList(game.planks, game.sticks, game.sword, game.anvil), game.visibleRecipes(CRAFTING));
        assertEquals(Arrays.asList(game.infusion, game.boiling), game.visibleRecipes(INFUSION));
        assertNotNull(game.visibleRecipes(ANVIL));
        assertEquals(Collections.emptySet(), SyncDiscoveryPacket.getClientDiscoveryEntries());
        assertFalse(SyncDiscoveryPacket.hasClientReceivedFullSync());
    }

    @Test
    void recipeOutputsAreReachableFromDiscoveredItemIdsAndRebuiltWhenTheyShrink() {
        Set<ResourceLocation> logAndIngot = new HashSet<>(Arrays.asList(id("oak_log"), id("iron_ingot")));

        // oak_log is an input of planks; iron_ingot is an input of sword and anvil.
        assertEquals(entries("oak_planks", "iron_sword", "anvil"),
                RecipeDiscoveryResolver.getVisibleOutputEntries(logAndIngot));
        // With the smaller set, iron_sword and anvil drop out.
        assertEquals(entries("oak_planks"),
                RecipeDiscoveryResolver.getVisibleOutputEntries(Collections.singleton(id("oak_log"))));
    }

    @Test
    void aNewRecipeManagerRebuildsTheOutputIndex() {
        Set<ResourceLocation> planks = Collections.singleton(id("oak_planks"));
        assertEquals(entries("stick"), RecipeDiscoveryResolver.getVisibleOutputEntries(planks));

        List<IRecipe<?>> noRecipes = Collections.emptyList();
        // A new client world with an empty recipe manager replaces the one Session built.
        Minecraft.func_71410_x().field_71441_e = new ClientWorld(new RecipeManager(noRecipes));

        assertEquals(Collections.emptySet(), RecipeDiscoveryResolver.getVisibleOutputEntries(planks));
    }
}
