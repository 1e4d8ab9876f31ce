/*
 * Hides each standard JEI recipe until one of the exact item subtypes it takes or makes has been
 * discovered, then shows it again. The first refresh walks every JEI category except those claimed
 * by JeiSpecialCategoryController, hides the recipes that are still locked and indexes them by
 * subtype UID. Later refreshes look up only UIDs not seen before, unhide the recipes listed under
 * them and drop those index lists. Outputs of recipes that become visible are gathered so callers
 * can read the full set or drain only the new ones. If the discovered set loses any UID,
 * everything is restored and rebuilt, and a flag tells the output consumer to start over.
 */
package com.altavia.client;

import com.altavia.AltaVia;
import com.altavia.discovery.DiscoveryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.util.ResourceLocation;

/**
 * Visibility controller for normal JEI recipes.
 *
 * A hidden recipe is shown again as soon as any exact input or output subtype it
 * references has been discovered.
 */
public final class JeiRecipeVisibilityController {

    /**
     * Reverse index from a subtype UID to every hidden recipe that mentions it. A recipe with
     * several UIDs sits in several lists, and a list is removed once its UID has been processed.
     */
    private static final Map<String, List<ManagedRecipe<?>>> RECIPES_BY_DISCOVERY_UID = new HashMap<>();
    /**
     * Every recipe this controller has hidden, kept so reset can unhide them without the index,
     * whose lists are consumed over time.
     */
    private static final List<ManagedRecipe<?>> MANAGED_RECIPES = new ArrayList<>();

    /**
     * Output entries of all recipes visible so far; the pending set holds the part not yet handed
     * out by drainNewVisibleOutputEntries.
     */
    private static final Set<DiscoveryEntry> VISIBLE_OUTPUT_ENTRIES = new HashSet<>();
    private static final Set<DiscoveryEntry> PENDING_VISIBLE_OUTPUT_ENTRIES = new HashSet<>();

    /**
     * Set after a rebuild caused by a shrink, when VISIBLE_OUTPUT_ENTRIES started over, so
     * consumers must replace rather than extend what they hold; consumeOutputFullRebuildRequired
     * clears it.
     */
    private static boolean outputFullRebuildRequired = false;

    /**
     * Every discovery UID that has already been incorporated into the exact-recipe logic.
     *
     *   new UIDs = current discovered UIDs - processed UIDs
     *
     * If any previously processed UID disappears, the incremental index is discarded
     * and rebuilt.
     */
    private static final Set<String> PROCESSED_DISCOVERY_UIDS = new HashSet<>();

    private static IJeiRuntime runtime;
    private static IIngredientHelper<ItemStack> itemHelper;

    /**
     * Becomes true only when buildRecipeCache finishes; reset clears it so the next refresh
     * rebuilds from scratch.
     */
    private static boolean initialized = false;

    private JeiRecipeVisibilityController() {
    }

    /**
     * Brings hidden recipes in line with the discovered entries after turning them into subtype
     * UIDs. It returns without any change when the runtime is null or the field read from the
     * Minecraft instance is null, so a later call can retry.
     */
    public static void refresh(IJeiRuntime jeiRuntime, Set<DiscoveryEntry> discoveredEntries) {
        if (jeiRuntime == null) {
            return;
        }

        if (Minecraft.func_71410_x().field_71441_e == null) {
            return;
        }

        runtime = jeiRuntime;

        // The helper is fetched once and reused; reset clears it so a new runtime gets its own.
        if (itemHelper == null) {
            itemHelper = runtime.getIngredientManager().getIngredientHelper(VanillaTypes.ITEM);
        }

        Set<String> discoveredUids = buildDiscoveryUids(discoveredEntries);

        // On the first call every locked recipe is hidden and indexed, then all current UIDs are
        // marked processed, so the incremental path sees only later additions. The set must be
        // refilled here because buildRecipeCache clears it.
        if (!initialized) {
            buildRecipeCache(discoveredUids);
            PROCESSED_DISCOVERY_UIDS.clear();
            PROCESSED_DISCOVERY_UIDS.addAll(discoveredUids);
            return;
        }

        // A processed UID that is now missing means a recipe shown for it may need hiding again,
        // which the incremental index cannot do, so the whole state is rebuilt.
        if (!discoveredUids.containsAll(PROCESSED_DISCOVERY_UIDS)) {
            AltaVia.LOGGER.warn(
                    "[JEI Discovery] Subtype discovery state shrank. Rebuilding normal JEI recipe index."
            );

            // reset unhides everything and nulls runtime and itemHelper, so both must be restored
            // before buildRecipeCache, which returns early without them. The flag is set after the
            // build because buildRecipeCache clears it.
            reset();
            runtime = jeiRuntime;
            itemHelper = runtime.getIngredientManager().getIngredientHelper(VanillaTypes.ITEM);
            buildRecipeCache(discoveredUids);
            outputFullRebuildRequired = true;
            PROCESSED_DISCOVERY_UIDS.addAll(discoveredUids);
            return;
        }

        // Example: processed {A, B} and discovered {A, B, C} give {C}; discovered {A, B} gives an
        // empty set and the call returns early.
        Set<String> newDiscoveryUids = new HashSet<>(discoveredUids);
        newDiscoveryUids.removeAll(PROCESSED_DISCOVERY_UIDS);
        if (newDiscoveryUids.isEmpty()) {
            return;
        }

        IRecipeManager recipeManager = runtime.getRecipeManager();

        // Collected in a set so a recipe referenced by several new subtypes is restored once.
        Set<ManagedRecipe<?>> affectedRecipes = new HashSet<>();
        int indexedReferencesChecked = 0;

        for (String discoveryUid : newDiscoveryUids) {
            // Removing the list means each UID is looked up at most once; its recipes are not
            // needed under that key again.
            List<ManagedRecipe<?>> affected = RECIPES_BY_DISCOVERY_UID.remove(discoveryUid);

            if (affected == null) {
                continue;
            }

            indexedReferencesChecked += affected.size();
            affectedRecipes.addAll(affected);
        }

        int recipesShown = 0;
        int newVisibleOutputs = 0;

        for (ManagedRecipe<?> managed : affectedRecipes) {
            // A recipe indexed under two UIDs can remain in one list after being shown. For
            // example, indexed under A and B, discovering A unhides it, and a later discovery of B
            // finds hiddenByUs already false and skips it.
            if (!managed.hiddenByUs) {
                continue;
            }

            managed.unhide(recipeManager);
            managed.hiddenByUs = false;
            recipesShown++;

            // Only outputs not already visible are queued, so a subtype made by several recipes is
            // reported once.
            for (DiscoveryEntry outputEntry : managed.outputEntries) {
                if (VISIBLE_OUTPUT_ENTRIES.add(outputEntry)) {
                    PENDING_VISIBLE_OUTPUT_ENTRIES.add(outputEntry);
                    newVisibleOutputs++;
                }
            }
        }

        // Marks the new UIDs so the next call's difference excludes them.
        PROCESSED_DISCOVERY_UIDS.addAll(newDiscoveryUids);

        AltaVia.LOGGER.info(
                "[JEI Discovery] Normal JEI subtype refresh: {} new subtype discoveries, {} indexed references checked, {} recipes shown, {} new exact outputs.",
                newDiscoveryUids.size(),
                indexedReferencesChecked,
                recipesShown,
                newVisibleOutputs
        );
    }

    /**
     * Exact output stacks represented by at least one currently visible normal recipe.
     */
    public static Set<DiscoveryEntry> getVisibleOutputEntries() {
        // A copy is returned, so callers cannot change the controller's set.
        return new HashSet<>(VISIBLE_OUTPUT_ENTRIES);
    }

    /**
     * Hands out the outputs that became visible since the last drain and clears them, so each is
     * returned once. With none pending it returns an immutable empty set.
     */
    public static Set<DiscoveryEntry> drainNewVisibleOutputEntries() {
        if (PENDING_VISIBLE_OUTPUT_ENTRIES.isEmpty()) {
            return Collections.emptySet();
        }

        Set<DiscoveryEntry> result = new HashSet<>(PENDING_VISIBLE_OUTPUT_ENTRIES);
        PENDING_VISIBLE_OUTPUT_ENTRIES.clear();
        return result;
    }

    /**
     * Returns the rebuild flag and clears it, so only the first caller after a rebuild sees true.
     */
    public static boolean consumeOutputFullRebuildRequired() {
        boolean result = outputFullRebuildRequired;
        outputFullRebuildRequired = false;
        return result;
    }

    /**
     * Rebuilds all indexes from scratch over every JEI category and sums the per-category counts
     * for one log line. If runtime or itemHelper is missing it does nothing and initialized stays
     * false.
     */
    private static void buildRecipeCache(Set<String> discoveredUids) {
        if (runtime == null || itemHelper == null) {
            return;
        }

        RECIPES_BY_DISCOVERY_UID.clear();
        MANAGED_RECIPES.clear();
        VISIBLE_OUTPUT_ENTRIES.clear();
        PENDING_VISIBLE_OUTPUT_ENTRIES.clear();
        outputFullRebuildRequired = false;
        PROCESSED_DISCOVERY_UIDS.clear();

        IRecipeManager recipeManager = runtime.getRecipeManager();
        List<IRecipeCategory<?>> categories = recipeManager.getRecipeCategories(null, false);

        int categoriesProcessed = 0;
        int normalRecipesFound = 0;
        int lockedAndIndexed = 0;
        int initiallyUnlocked = 0;
        int ignoredCustomRecipes = 0;
        int withoutItemData = 0;
        int failedRecipes = 0;
        int initialVisibleOutputs = 0;
        long relationships = 0;

        for (IRecipeCategory<?> category : categories) {
            if (category == null) {
                continue;
            }

            categoriesProcessed++;
            CacheResult result = cacheCategory(recipeManager, category, discoveredUids);
            normalRecipesFound += result.normalFound;
            lockedAndIndexed += result.lockedAndIndexed;
            initiallyUnlocked += result.initiallyUnlocked;
            ignoredCustomRecipes += result.ignoredCustom;
            withoutItemData += result.withoutItemData;
            failedRecipes += result.failed;
            relationships += result.relationships;
            initialVisibleOutputs += result.initialVisibleOutputs;
        }

        initialized = true;

        AltaVia.LOGGER.info(
                "[JEI Discovery] Normal JEI subtype index built: {} categories, {} recipes, {} locked/indexed, {} initially unlocked, {} relationships, {} initial exact outputs, {} custom ignored, {} without item data, {} failed, {} subtype keys.",
                categoriesProcessed,
                normalRecipesFound,
                lockedAndIndexed,
                initiallyUnlocked,
                relationships,
                initialVisibleOutputs,
                ignoredCustomRecipes,
                withoutItemData,
                failedRecipes,
                RECIPES_BY_DISCOVERY_UID.size()
        );
    }

    /**
     * Sorts each recipe of one category. Objects that are not IRecipe are counted and left alone.
     * Recipes already matching a discovered UID stay visible and add their outputs. The rest are
     * hidden and indexed under every input and output UID. Recipes whose inputs cannot be read, or
     * that yield no UID, are never hidden.
     */
    private static <T> CacheResult cacheCategory(
            IRecipeManager recipeManager,
            IRecipeCategory<T> category,
            Set<String> discoveredUids
    ) {
        int normalFound = 0;
        int lockedAndIndexed = 0;
        int initiallyUnlocked = 0;
        int ignoredCustom = 0;
        int withoutItemData = 0;
        int failed = 0;
        int initialVisibleOutputs = 0;
        long relationships = 0;

        ResourceLocation categoryUid = category.getUid();

        // Categories handled by JeiSpecialCategoryController are skipped here.
        if (JeiSpecialCategoryController.handles(categoryUid)) {
            // Zero counts leave the caller's sums unchanged for a skipped category.
            return new CacheResult(0, 0, 0, 0, 0, 0, 0, 0);
        }

        List<T> recipes = recipeManager.getRecipes(category, null, false);

        for (T recipeObject : recipes) {
            if (recipeObject == null) {
                continue;
            }

            if (!(recipeObject instanceof IRecipe)) {
                ignoredCustom++;
                continue;
            }

            normalFound++;
            IRecipe<?> recipe = (IRecipe<?>) recipeObject;

            Set<String> unlockUids = new HashSet<>();
            Set<DiscoveryEntry> outputEntries = new HashSet<>();

            try {
                // Each alternative stack of each ingredient adds a UID, so a recipe that accepts
                // several subtypes unlocks when any one of them is discovered.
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

                        String inputUid = getSubtypeUid(inputStack);
                        if (inputUid != null) {
                            unlockUids.add(inputUid);
                        }
                    }
                }
            } catch (Exception | LinkageError e) {
                // A failure while reading inputs leaves the recipe visible and unindexed, because
                // it is skipped before hiding.
                failed++;
                AltaVia.LOGGER.debug(
                        "[JEI Discovery] Failed to inspect JEI recipe inputs in category {}.",
                        categoryUid,
                        e
                );
                continue;
            }

            try {
                // The output UID joins the input UIDs, so discovering what a recipe makes also
                // reveals it; the output entry is kept for the visible-output sets.
                ItemStack output = recipe.func_77571_b();

                if (output != null && !output.func_190926_b()) {
                    String outputUid = getSubtypeUid(output);
                    if (outputUid != null) {
                        unlockUids.add(outputUid);
                    }

                    DiscoveryEntry outputEntry = DiscoveryEntry.fromStack(output);
                    if (outputEntry != null) {
                        outputEntries.add(outputEntry);
                    }
                }
            } catch (Exception | LinkageError e) {
                // Broken output data is not counted as a recipe failure.
            }

            // With no UID to wait for, hiding would be permanent, so such recipes stay visible.
            if (unlockUids.isEmpty()) {
                withoutItemData++;
                continue;
            }

            if (containsAny(unlockUids, discoveredUids)) {
                initiallyUnlocked++;
                for (DiscoveryEntry outputEntry : outputEntries) {
                    if (VISIBLE_OUTPUT_ENTRIES.add(outputEntry)) {
                        PENDING_VISIBLE_OUTPUT_ENTRIES.add(outputEntry);
                        initialVisibleOutputs++;
                    }
                }
                continue;
            }

            // The output set is copied into the ManagedRecipe and added to the visible sets when
            // the recipe is shown.
            ManagedRecipe<T> managed = new ManagedRecipe<>(recipeObject, categoryUid, outputEntries);
            managed.hide(recipeManager);
            managed.hiddenByUs = true;
            MANAGED_RECIPES.add(managed);
            lockedAndIndexed++;

            // relationships counts recipe-UID pairs; for example, a recipe with two distinct input
            // subtypes and one distinct output adds 3.
            for (String unlockUid : unlockUids) {
                RECIPES_BY_DISCOVERY_UID
                        .computeIfAbsent(unlockUid, id -> new ArrayList<>())
                        .add(managed);
                relationships++;
            }
        }

        return new CacheResult(
                normalFound,
                lockedAndIndexed,
                initiallyUnlocked,
                ignoredCustom,
                withoutItemData,
                failed,
                relationships,
                initialVisibleOutputs
        );
    }

    /**
     * Builds the set of subtype UIDs for the given discovery entries.
     */
    private static Set<String> buildDiscoveryUids(Set<DiscoveryEntry> entries) {
        // Entries that are null, give a stack failing func_190926_b, or yield no UID are dropped,
        // so duplicates collapse and the result can be smaller than the input.
        Set<String> result = new HashSet<>();

        if (entries == null || entries.isEmpty()) {
            return result;
        }

        for (DiscoveryEntry entry : entries) {
            if (entry == null) {
                continue;
            }

            ItemStack stack = entry.createStack();
            if (stack.func_190926_b()) {
                continue;
            }

            String uid = getSubtypeUid(stack);
            if (uid != null) {
                result.add(uid);
            }
        }

        return result;
    }

    /**
     * Turns a stack into JEI's unique id for the Ingredient context after DiscoveryEntry
     * normalization, so each distinct subtype gets its own key. Returns null for null stacks,
     * stacks failing func_190926_b, a missing itemHelper, or when either step throws.
     */
    private static String getSubtypeUid(ItemStack originalStack) {
        if (originalStack == null || originalStack.func_190926_b() || itemHelper == null) {
            return null;
        }

        try {
            ItemStack normalized = DiscoveryEntry.normalizeForDiscovery(originalStack);
            return itemHelper.getUniqueId(normalized, UidContext.Ingredient);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    /**
     * Loops over the smaller set and probes the larger; with sizes 3 and 1000 that is 3 lookups. A
     * null or empty side gives false.
     */
    private static boolean containsAny(Set<String> a, Set<String> b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) {
            return false;
        }

        Set<String> smaller = a.size() <= b.size() ? a : b;
        Set<String> larger = smaller == a ? b : a;

        for (String value : smaller) {
            if (larger.contains(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unhides each recipe still marked hiddenByUs and clears all state, so the next refresh
     * rebuilds. Without a runtime nothing can be unhidden, yet the tracking is still discarded.
     */
    public static void reset() {
        if (runtime != null) {
            IRecipeManager recipeManager = runtime.getRecipeManager();

            // Restore every recipe that this controller currently hides.
            for (ManagedRecipe<?> managed : MANAGED_RECIPES) {
                if (!managed.hiddenByUs) {
                    continue;
                }

                managed.unhide(recipeManager);
                managed.hiddenByUs = false;
            }
        }

        RECIPES_BY_DISCOVERY_UID.clear();
        MANAGED_RECIPES.clear();
        VISIBLE_OUTPUT_ENTRIES.clear();
        PENDING_VISIBLE_OUTPUT_ENTRIES.clear();
        PROCESSED_DISCOVERY_UIDS.clear();
        outputFullRebuildRequired = false;
        runtime = null;
        itemHelper = null;
        initialized = false;
    }

    /**
     * One hidden recipe together with the category it is hidden and unhidden in. hiddenByUs pairs
     * hide with unhide, so overlapping index lists and reset never unhide a recipe twice.
     */
    private static final class ManagedRecipe<T> {
        private final T recipe;
        private final ResourceLocation categoryUid;
        private final Set<DiscoveryEntry> outputEntries;
        private boolean hiddenByUs = false;

        private ManagedRecipe(T recipe, ResourceLocation categoryUid, Set<DiscoveryEntry> outputEntries) {
            this.recipe = recipe;
            this.categoryUid = categoryUid;
            // Copied so later changes to the caller's set do not alter what is reported when the
            // recipe is shown.
            this.outputEntries = outputEntries == null
                    ? Collections.emptySet()
                    : new HashSet<>(outputEntries);
        }

        private void hide(IRecipeManager recipeManager) {
            recipeManager.hideRecipe(recipe, categoryUid);
        }

        private void unhide(IRecipeManager recipeManager) {
            recipeManager.unhideRecipe(recipe, categoryUid);
        }
    }

    /**
     * Per-category tallies returned by cacheCategory and summed by buildRecipeCache for its log
     * line.
     */
    private static final class CacheResult {
        private final int normalFound;
        private final int lockedAndIndexed;
        private final int initiallyUnlocked;
        private final int ignoredCustom;
        private final int withoutItemData;
        private final int failed;
        private final long relationships;
        private final int initialVisibleOutputs;

        private CacheResult(
                int normalFound,
                int lockedAndIndexed,
                int initiallyUnlocked,
                int ignoredCustom,
                int withoutItemData,
                int failed,
                long relationships,
                int initialVisibleOutputs
        ) {
            this.normalFound = normalFound;
            this.lockedAndIndexed = lockedAndIndexed;
            this.initiallyUnlocked = initiallyUnlocked;
            this.ignoredCustom = ignoredCustom;
            this.withoutItemData = withoutItemData;
            this.failed = failed;
            this.relationships = relationships;
            this.initialVisibleOutputs = initialVisibleOutputs;
        }
    }
}
