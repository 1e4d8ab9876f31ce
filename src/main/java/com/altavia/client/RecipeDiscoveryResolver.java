/*
 * Maps each recipe input item id to the set of output DiscoveryEntry variants it can produce, then
 * reveals the outputs reachable from the ids a caller reports as discovered. ensureIndex builds
 * the map from the current RecipeManager on first use or whenever that manager instance changes.
 * getVisibleOutputEntries then drains the map entries for each newly seen id into a growing
 * visible set. All state is static and shared, so the three collections are reset together in
 * rebuildIndex and clearIndex, and once an id is in PROCESSED_DISCOVERIES its map entry has been
 * removed.
 */
package com.altavia.client;

import com.altavia.AltaVia;
import com.altavia.discovery.DiscoveryEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.item.crafting.RecipeManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-only helper that indexes recipe outputs by their inputs, so that result
 * variants become visible once one of their recipe inputs is discovered.
 */
public final class RecipeDiscoveryResolver {

    /**
     * Keys are plain item registry ids, so any variant of an input item reveals its outputs, while
     * the values keep full stack NBT. Entries are removed as they are consumed, so the map shrinks
     * as discovery progresses.
     */
    private static final Map<ResourceLocation, Set<DiscoveryEntry>> OUTPUTS_BY_INPUT = new HashMap<>();
    /**
     * Outputs revealed so far; between rebuilds this set only grows.
     */
    private static final Set<DiscoveryEntry> VISIBLE_OUTPUT_ENTRIES = new HashSet<>();
    /**
     * Ids already drained from OUTPUTS_BY_INPUT, used both to find new discoveries and to detect a
     * discovery set that shrank.
     */
    private static final Set<ResourceLocation> PROCESSED_DISCOVERIES = new HashSet<>();

    /**
     * The manager the current index was built from, compared by identity in ensureIndex.
     */
    private static RecipeManager indexedRecipeManager;
    /**
     * Stays false until a rebuild finishes its recipe loop, so a null manager or a reset leaves
     * callers with an empty result.
     */
    private static boolean indexBuilt = false;

    private RecipeDiscoveryResolver() {
    }

    /**
     * Returns exact recipe result subtypes currently reachable from discovered
     * items.
     *
     * <p>
     * The returned DiscoveryEntries represent both item and full stack NBT, such
     * as enchanted books with different enchantments.
     */
    public static Set<DiscoveryEntry> getVisibleOutputEntries(Set<ResourceLocation> discoveredItems) {
        ensureIndex();

        if (!indexBuilt) {
            return Collections.emptySet();
        }

        Set<ResourceLocation> discovered;

        // A null set counts as nothing discovered, so if anything was processed before, the check
        // below forces a rebuild.
        if (discoveredItems == null) {
            discovered = Collections.emptySet();
        } else {
            discovered = discoveredItems;
        }

        // Output visibility only grows incrementally, so if the discovery set
        // shrank the index is rebuilt from scratch.
        if (!discovered.containsAll(PROCESSED_DISCOVERIES)) {
            // Example: with processed {a, b} and discovered {b}, containsAll fails, and the
            // rebuild empties PROCESSED_DISCOVERIES so that b is processed again below from a
            // fresh map.
            AltaVia.LOGGER.info("[JEI Discovery] Discovery set changed backwards. Rebuilding recipe output subtype index.");
            rebuildIndex(indexedRecipeManager);
        }

        // The copy lets removeAll run without modifying the caller's set.
        Set<ResourceLocation> newDiscoveries = new HashSet<>(discovered);
        newDiscoveries.removeAll(PROCESSED_DISCOVERIES);

        if (newDiscoveries.isEmpty()) {
            // Returning a fresh copy keeps callers from changing the shared visible set.
            return new HashSet<>(VISIBLE_OUTPUT_ENTRIES);
        }

        int newOutputs = 0;
        int processedEntries = 0;

        for (ResourceLocation discoveredId : newDiscoveries) {
            // Uses remove rather than get, so each input's outputs are consumed once; ids that no
            // recipe uses simply yield null.
            Set<DiscoveryEntry> outputs = OUTPUTS_BY_INPUT.remove(discoveredId);

            if (outputs == null || outputs.isEmpty()) {
                continue;
            }

            // Counts every relationship looked at, including outputs that another input already
            // made visible.
            processedEntries += outputs.size();

            for (DiscoveryEntry outputEntry : outputs) {
                if (VISIBLE_OUTPUT_ENTRIES.add(outputEntry)) {
                    newOutputs++;
                }
            }
        }

        // Recorded after the loop, including ids that had no outputs, so they are not looked up
        // again on later calls.
        PROCESSED_DISCOVERIES.addAll(newDiscoveries);

        AltaVia.LOGGER.info(
                "[JEI Discovery] Recipe output subtype refresh: {} new discoveries, {} relationships checked, {} new output variants, {} total visible output variants.",
                newDiscoveries.size(),
                processedEntries,
                newOutputs,
                VISIBLE_OUTPUT_ENTRIES.size());

        return new HashSet<>(VISIBLE_OUTPUT_ENTRIES);
    }

    private static void ensureIndex() {
        Minecraft minecraft = Minecraft.func_71410_x();

        // With no field_71441_e there is no manager to index, and any index built earlier is kept
        // and used as it is.
        if (minecraft.field_71441_e == null) {
            return;
        }

        RecipeManager recipeManager = minecraft.field_71441_e.func_199532_z();

        // Identity comparison: a different manager instance forces a full rebuild even if its
        // recipes are equal.
        if (!indexBuilt || recipeManager != indexedRecipeManager) {
            rebuildIndex(recipeManager);
        }
    }

    private static void rebuildIndex(RecipeManager recipeManager) {
        // All three collections are cleared together because clearing only the map would leave
        // processed ids whose outputs never come back.
        OUTPUTS_BY_INPUT.clear();
        VISIBLE_OUTPUT_ENTRIES.clear();
        PROCESSED_DISCOVERIES.clear();
        indexedRecipeManager = recipeManager;
        // Reset before the null check, so a null manager leaves the resolver unbuilt.
        indexBuilt = false;

        if (recipeManager == null) {
            return;
        }

        int recipesProcessed = 0;
        int recipesWithoutOutput = 0;
        int recipesFailed = 0;
        long relationshipsCreated = 0;

        // Used only for the log line; the index itself is OUTPUTS_BY_INPUT.
        Set<DiscoveryEntry> uniqueOutputs = new HashSet<>();

        for (IRecipe<?> recipe : recipeManager.func_199510_b()) {
            if (recipe == null) {
                continue;
            }

            ItemStack resultStack;

            try {
                // Each stage of a recipe sits in its own try block, so one faulty recipe is
                // counted and skipped instead of stopping the whole index.
                resultStack = recipe.func_77571_b();
            } catch (Exception | LinkageError e) {
                recipesFailed++;
                continue;
            }

            if (resultStack == null || resultStack.func_190926_b()) {
                recipesWithoutOutput++;
                continue;
            }

            DiscoveryEntry outputEntry;

            try {
                outputEntry = DiscoveryEntry.fromStack(resultStack);
            } catch (Exception | LinkageError e) {
                recipesFailed++;
                continue;
            }

            if (outputEntry == null) {
                recipesWithoutOutput++;
                continue;
            }

            uniqueOutputs.add(outputEntry);
            // Counted before the inputs are read, so a recipe whose ingredient loop throws is
            // counted here and in recipesFailed, and it keeps any relationships added before the
            // throw.
            recipesProcessed++;

            try {
                for (Ingredient ingredient : recipe.func_192400_c()) {
                    if (ingredient == null || ingredient.func_203189_d()) {
                        continue;
                    }

                    ItemStack[] possibleInputs = ingredient.func_193365_a();

                    if (possibleInputs == null) {
                        continue;
                    }

                    for (ItemStack inputStack : possibleInputs) {
                        if (inputStack == null || inputStack.func_190926_b()) {
                            continue;
                        }

                        ResourceLocation inputId = ForgeRegistries.ITEMS.getKey(inputStack.func_77973_b());

                        if (inputId == null) {
                            continue;
                        }

                        // Every possible stack of an ingredient is linked to the output, so an
                        // ingredient that accepts three items maps all three ids to the same
                        // entry.
                        Set<DiscoveryEntry> outputs = OUTPUTS_BY_INPUT.computeIfAbsent(inputId,
                                id -> new HashSet<>());

                        if (outputs.add(outputEntry)) {
                            relationshipsCreated++;
                        }
                    }
                }
            } catch (Exception | LinkageError e) {
                recipesFailed++;
            }
        }

        // Set even when some recipes failed; failures show only in the log.
        indexBuilt = true;

        AltaVia.LOGGER.info(
                "[JEI Discovery] Recipe output subtype index built: {} recipes, {} unique output variants, {} relationships, {} unique inputs, {} without output, {} failed.",
                recipesProcessed,
                uniqueOutputs.size(),
                relationshipsCreated,
                OUTPUTS_BY_INPUT.size(),
                recipesWithoutOutput,
                recipesFailed);
    }

    /**
     * Unlike rebuildIndex, this also forgets the manager, so the next ensureIndex call rebuilds
     * even if the same manager is still present.
     */
    public static void clearIndex() {
        OUTPUTS_BY_INPUT.clear();
        VISIBLE_OUTPUT_ENTRIES.clear();
        PROCESSED_DISCOVERIES.clear();
        indexedRecipeManager = null;
        indexBuilt = false;
    }
}
