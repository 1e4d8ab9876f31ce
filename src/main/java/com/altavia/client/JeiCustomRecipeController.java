/*
 * Hides JEI recipes whose objects are not IRecipe instances until one of their item inputs or
 * outputs has been discovered, then shows them again as discovery grows. The first refresh builds
 * an index. Each custom recipe's ingredients are captured through SimpleIngredients and turned
 * into JEI subtype UIDs. The recipe is then either counted as unlocked, or hidden and filed under
 * each of its input and output UIDs. Later refresh calls compare the discovered UIDs with the
 * processed set: new UIDs are pulled out of the index maps and their recipes are unhidden, while a
 * shrunken set triggers reset and a full rebuild. Exact outputs of shown recipes collect in a
 * visible set and a pending set that callers drain, alongside a one-shot rebuild flag; all of this
 * static state is cleared by reset.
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
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.IIngredients;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.util.ResourceLocation;

public final class JeiCustomRecipeController {

    /**
     * Maps a subtype UID to the recipes that were hidden with it as an input. refresh removes a
     * key once that UID is discovered. A list can still hold a recipe already revealed through
     * another UID; refresh skips such recipes by checking hiddenByUs.
     */
    private static final Map<String, List<ManagedCustomRecipe<?>>> RECIPES_BY_INPUT_UID = new HashMap<>();
    /**
     * Output-side twin of RECIPES_BY_INPUT_UID, filled and consumed the same way.
     */
    private static final Map<String, List<ManagedCustomRecipe<?>>> RECIPES_BY_OUTPUT_UID = new HashMap<>();
    /**
     * Every recipe this class hid, kept even after its index keys are consumed, so reset can still
     * find and unhide it.
     */
    private static final List<ManagedCustomRecipe<?>> MANAGED_RECIPES = new ArrayList<>();

    // Exact outputs of visible custom recipes. An input or output must be known,
    // but the output itself can still be undiscovered. This is kept separate
    // from discoveredItems.
    private static final Set<DiscoveryEntry> VISIBLE_OUTPUT_ENTRIES = new HashSet<>();
    /**
     * Each output that is newly added to VISIBLE_OUTPUT_ENTRIES is also added here, and it stays
     * until drainNewVisibleOutputEntries hands it out.
     */
    private static final Set<DiscoveryEntry> PENDING_VISIBLE_OUTPUT_ENTRIES = new HashSet<>();
    /**
     * Set only by the shrink path in refresh. It tells a caller that VISIBLE_OUTPUT_ENTRIES was
     * cleared and refilled, so entries seen before may be gone, not just new ones added.
     */
    private static boolean outputFullRebuildRequired = false;

    // Exact subtype-aware UIDs that have already been processed.
    private static final Set<String> PROCESSED_SUBTYPE_DISCOVERIES = new HashSet<>();

    /**
     * runtime and itemHelper are captured by refresh and nulled by reset. While itemHelper is
     * null, buildSubtypeUids returns empty sets.
     */
    private static IJeiRuntime runtime;
    private static IIngredientHelper<ItemStack> itemHelper;
    /**
     * Becomes true only at the end of a completed buildCache. An early return there leaves it
     * false, so the next refresh tries the full build again.
     */
    private static boolean initialized = false;

    private JeiCustomRecipeController() {
    }

    /**
     * Either builds the index, rebuilds it, or applies only the UIDs discovered since the last
     * call. The discovered entries are turned into UIDs with the same function used for recipe
     * ingredients, so keys match exactly.
     */
    public static void refresh(IJeiRuntime jeiRuntime, Set<ResourceLocation> discoveredItems,
                               Set<DiscoveryEntry> discoveredEntries) {
        if (jeiRuntime == null) {
            return;
        }

        // When this check finds null, refresh returns before touching any state and does nothing
        // until it is called again.
        if (Minecraft.func_71410_x().field_71441_e == null) {
            return;
        }

        runtime = jeiRuntime;
        // The helper is fetched once and kept until reset clears it.
        if (itemHelper == null) {
            itemHelper = runtime.getIngredientManager().getIngredientHelper(VanillaTypes.ITEM);
        }

        Set<String> discoveredSubtypeUids = buildSubtypeUids(discoveredEntries);

        if (!initialized) {
            buildCache(discoveredSubtypeUids);
            // buildCache clears PROCESSED_SUBTYPE_DISCOVERIES itself, so the current UIDs are
            // recorded only after it returns.
            PROCESSED_SUBTYPE_DISCOVERIES.clear();
            PROCESSED_SUBTYPE_DISCOVERIES.addAll(discoveredSubtypeUids);
            return;
        }

        // If save state shrank or became invalid, a safe full rebuild is better
        // than keeping stale recipes hidden or hiding too much.
        if (!discoveredSubtypeUids.containsAll(PROCESSED_SUBTYPE_DISCOVERIES)) {
            AltaVia.LOGGER.warn("[JEI Discovery] Custom subtype discovery state shrank. Rebuilding custom recipe index.");
            reset();
            runtime = jeiRuntime;
            itemHelper = runtime.getIngredientManager().getIngredientHelper(VanillaTypes.ITEM);
            buildCache(discoveredSubtypeUids);
            // Set after buildCache, because buildCache resets this flag to false.
            outputFullRebuildRequired = true;
            PROCESSED_SUBTYPE_DISCOVERIES.addAll(discoveredSubtypeUids);
            return;
        }

        // Example: processed {a, b} and discovered {a, b, c} give the new set {c}; only c is
        // looked up below.
        Set<String> newSubtypeDiscoveries = new HashSet<>(discoveredSubtypeUids);
        newSubtypeDiscoveries.removeAll(PROCESSED_SUBTYPE_DISCOVERIES);

        if (newSubtypeDiscoveries.isEmpty()) {
            return;
        }

        Set<ManagedCustomRecipe<?>> affectedRecipes = new HashSet<>();
        int indexedReferencesChecked = 0;

        // CONSUMING lookup for newly discovered subtype identities.
        // Once a UID has revealed its recipes, it is no longer needed in the
        // lookup table. Removing it keeps the cache bounded as discovery grows.
        for (String discoveredUid : newSubtypeDiscoveries) {
            // remove rather than get: once a UID is discovered, its list is never needed again, so
            // the maps only shrink after the build.
            List<ManagedCustomRecipe<?>> affected = RECIPES_BY_INPUT_UID.remove(discoveredUid);
            if (affected == null) {
                continue;
            }
            indexedReferencesChecked += affected.size();
            affectedRecipes.addAll(affected);
        }

        // Same strategy for outputs. A newly revealed output directly reveals
        // only this custom recipe; item-level discovery remains untouched.
        for (String discoveredUid : newSubtypeDiscoveries) {
            List<ManagedCustomRecipe<?>> affected = RECIPES_BY_OUTPUT_UID.remove(discoveredUid);
            if (affected == null) {
                continue;
            }
            indexedReferencesChecked += affected.size();
            affectedRecipes.addAll(affected);
        }

        IRecipeManager recipeManager = runtime.getRecipeManager();
        int recipesShown = 0;
        int newVisibleOutputs = 0;
        // affectedRecipes is a set, so a recipe reached through several new UIDs or through both
        // maps is handled once. hiddenByUs skips recipes already shown by an earlier call.
        for (ManagedCustomRecipe<?> managed : affectedRecipes) {
            if (!managed.hiddenByUs) {
                continue;
            }

            managed.unhide(recipeManager);
            managed.hiddenByUs = false;
            recipesShown++;

            for (DiscoveryEntry outputEntry : managed.outputEntries) {
                // add returns false when another recipe already made this output visible, so only
                // first-time outputs go to the pending set and are counted.
                if (VISIBLE_OUTPUT_ENTRIES.add(outputEntry)) {
                    PENDING_VISIBLE_OUTPUT_ENTRIES.add(outputEntry);
                    newVisibleOutputs++;
                }
            }
        }

        // Recorded after the unhide pass so the next call's difference excludes these UIDs.
        PROCESSED_SUBTYPE_DISCOVERIES.addAll(newSubtypeDiscoveries);

        AltaVia.LOGGER.info("[JEI Discovery] Custom subtype refresh: {} new subtype discoveries, "
                        + "{} indexed references checked, {} recipes shown, {} new exact outputs.",
                newSubtypeDiscoveries.size(), indexedReferencesChecked, recipesShown, newVisibleOutputs);
    }

    public static Set<DiscoveryEntry> getVisibleOutputEntries() {
        // Returns a copy, so the caller cannot change the internal set.
        return new HashSet<>(VISIBLE_OUTPUT_ENTRIES);
    }

    /**
     * Hands out the pending outputs and clears them, so each one is returned once. When nothing is
     * pending, the shared empty set is returned without allocating.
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
     * Reads and clears the flag, so a rebuild is reported to at most one caller.
     */
    public static boolean consumeOutputFullRebuildRequired() {
        boolean result = outputFullRebuildRequired;
        outputFullRebuildRequired = false;
        return result;
    }

    /**
     * Clears every index and set, walks all recipe categories through cacheCategory, and sums
     * their counters for one log line. It does nothing, and leaves initialized false, when runtime
     * or itemHelper is null.
     */
    private static void buildCache(Set<String> discoveredSubtypeUids) {
        if (runtime == null || itemHelper == null) {
            return;
        }

        RECIPES_BY_INPUT_UID.clear();
        RECIPES_BY_OUTPUT_UID.clear();
        MANAGED_RECIPES.clear();
        VISIBLE_OUTPUT_ENTRIES.clear();
        PENDING_VISIBLE_OUTPUT_ENTRIES.clear();
        outputFullRebuildRequired = false;
        PROCESSED_SUBTYPE_DISCOVERIES.clear();

        IRecipeManager recipeManager = runtime.getRecipeManager();
        List<IRecipeCategory<?>> categories = recipeManager.getRecipeCategories(null, false);

        int categoriesProcessed = 0;
        int customRecipesFound = 0;
        int managedRecipes = 0;
        int initiallyUnlocked = 0;
        int withoutItemData = 0;
        int failed = 0;
        int initialVisibleOutputs = 0;
        long relationships = 0;

        for (IRecipeCategory<?> category : categories) {
            if (category == null) {
                continue;
            }

            categoriesProcessed++;
            CacheResult result = cacheCategory(recipeManager, category, discoveredSubtypeUids);
            customRecipesFound += result.customFound;
            managedRecipes += result.managed;
            initiallyUnlocked += result.initiallyUnlocked;
            withoutItemData += result.withoutItemData;
            failed += result.failed;
            relationships += result.relationships;
            initialVisibleOutputs += result.initialVisibleOutputs;
        }

        // Set even when no categories were found, so later refresh calls take the incremental
        // path.
        initialized = true;

        AltaVia.LOGGER.info("[JEI Discovery] Custom subtype index built: {} categories, "
                        + "{} custom recipes, {} locked/indexed, {} initially unlocked, "
                        + "{} relationships, {} initial exact outputs, {} without item data, {} failed, "
                        + "{} input subtype keys, {} output subtype keys.",
                categoriesProcessed, customRecipesFound, managedRecipes, initiallyUnlocked,
                relationships, initialVisibleOutputs, withoutItemData, failed,
                RECIPES_BY_INPUT_UID.size(), RECIPES_BY_OUTPUT_UID.size());
    }

    /**
     * Sorts each recipe of one category into one of four groups: skipped and counted as failed,
     * without item data, already unlocked, or hidden and indexed. It returns the counts for
     * buildCache to sum.
     */
    private static <T> CacheResult cacheCategory(IRecipeManager recipeManager,
                                                 IRecipeCategory<T> category,
                                                 Set<String> discoveredSubtypeUids) {
        int customFound = 0;
        int managed = 0;
        int initiallyUnlocked = 0;
        int withoutItemData = 0;
        int failed = 0;
        int initialVisibleOutputs = 0;
        long relationships = 0;

        ResourceLocation categoryUid = category.getUid();

        // Handled by JeiSpecialCategoryController.
        if (JeiSpecialCategoryController.handles(categoryUid)) {
            // An all-zero result lets a skipped category add nothing to the totals.
            return new CacheResult(0, 0, 0, 0, 0, 0, 0);
        }

        List<T> recipes = recipeManager.getRecipes(category, null, false);
        for (T recipe : recipes) {
            // Recipes that are IRecipe instances are passed over, so only other recipe objects
            // count as custom.
            if (recipe == null || recipe instanceof IRecipe) {
                continue;
            }

            customFound++;

            // A fresh collector per recipe keeps one recipe's ingredients from mixing into the
            // next.
            SimpleIngredients ingredients = new SimpleIngredients();
            try {
                category.setIngredients(recipe, ingredients);
            } catch (Exception | LinkageError error) {
                failed++;
                AltaVia.LOGGER.debug("[JEI Discovery] Failed to inspect custom recipe in category {}.",
                        categoryUid, error);
                continue;
            }

            // Only VanillaTypes.ITEM lists are read; any other ingredient types the category
            // records are ignored.
            Set<DiscoveryEntry> inputEntries = extractDiscoveryEntries(ingredients.getInputs(VanillaTypes.ITEM));
            Set<String> inputUids = buildSubtypeUids(inputEntries);

            Set<DiscoveryEntry> outputEntries = extractDiscoveryEntries(ingredients.getOutputs(VanillaTypes.ITEM));
            Set<String> outputUids = buildSubtypeUids(outputEntries);

            // Recipes without item data on either side are neither hidden nor
            // treated as unlocked.
            if (inputUids.isEmpty() && outputUids.isEmpty()) {
                withoutItemData++;
                continue;
            }

            // Any single discovered UID on either side unlocks the recipe. Example: inputs {x, y},
            // outputs {z} and discovered {y} leave the recipe visible and add z's entry to the
            // visible outputs.
            boolean alreadyUnlocked = containsAnyString(inputUids, discoveredSubtypeUids)
                    || containsAnyString(outputUids, discoveredSubtypeUids);

            if (alreadyUnlocked) {
                initiallyUnlocked++;
                for (DiscoveryEntry outputEntry : outputEntries) {
                    if (VISIBLE_OUTPUT_ENTRIES.add(outputEntry)) {
                        PENDING_VISIBLE_OUTPUT_ENTRIES.add(outputEntry);
                        initialVisibleOutputs++;
                    }
                }
                continue;
            }

            // A locked recipe is hidden, remembered in MANAGED_RECIPES, and filed under every
            // input and output UID. relationships counts each UID-to-recipe link, so 2 inputs and
            // 1 output add 3.
            ManagedCustomRecipe<T> managedRecipe = new ManagedCustomRecipe<>(recipe, categoryUid, outputEntries);
            managedRecipe.hide(recipeManager);
            managedRecipe.hiddenByUs = true;
            MANAGED_RECIPES.add(managedRecipe);
            managed++;

            for (String inputUid : inputUids) {
                RECIPES_BY_INPUT_UID
                        .computeIfAbsent(inputUid, id -> new ArrayList<>())
                        .add(managedRecipe);
                relationships++;
            }

            for (String outputUid : outputUids) {
                RECIPES_BY_OUTPUT_UID
                        .computeIfAbsent(outputUid, id -> new ArrayList<>())
                        .add(managedRecipe);
                relationships++;
            }
        }

        return new CacheResult(customFound, managed, initiallyUnlocked, withoutItemData,
                failed, relationships, initialVisibleOutputs);
    }

    /**
     * Flattens the slot lists into entries. Every alternative stack in a slot becomes its own
     * entry, so a slot listing 3 alternatives yields up to 3 entries. Duplicates collapse in the
     * set, and null results from fromStack are dropped.
     */
    private static Set<DiscoveryEntry> extractDiscoveryEntries(List<List<ItemStack>> ingredientLists) {
        Set<DiscoveryEntry> result = new HashSet<>();
        if (ingredientLists == null) {
            return result;
        }

        for (List<ItemStack> slot : ingredientLists) {
            if (slot == null) {
                continue;
            }

            for (ItemStack stack : slot) {
                if (stack == null || stack.func_190926_b()) {
                    continue;
                }

                DiscoveryEntry entry = DiscoveryEntry.fromStack(stack);
                if (entry != null) {
                    result.add(entry);
                }
            }
        }

        return result;
    }

    /**
     * Turns entries back into stacks and collects their subtype UIDs. Entries whose stack fails
     * the func_190926_b check, or whose UID comes back null, are left out. The result is empty
     * while itemHelper is null, which is the case before the first refresh and after reset.
     */
    private static Set<String> buildSubtypeUids(Set<DiscoveryEntry> entries) {
        Set<String> result = new HashSet<>();
        if (entries == null || entries.isEmpty() || itemHelper == null) {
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
     * Normalizes the stack with DiscoveryEntry.normalizeForDiscovery, then asks JEI for its
     * Ingredient-context UID. Any exception or LinkageError yields null, which drops that stack
     * from the UID sets.
     */
    private static String getSubtypeUid(ItemStack originalStack) {
        if (originalStack == null || originalStack.func_190926_b() || itemHelper == null) {
            return null;
        }

        try {
            ItemStack normalized = DiscoveryEntry.normalizeForDiscovery(originalStack);
            return itemHelper.getUniqueId(normalized, UidContext.Ingredient);
        } catch (Exception | LinkageError error) {
            AltaVia.LOGGER.debug("[JEI Discovery] Failed to calculate custom recipe subtype UID.", error);
            return null;
        }
    }

    /**
     * Iterates the smaller set and probes the larger one. With sizes 2 and 500, at most 2 lookups
     * are made.
     */
    private static boolean containsAnyString(Set<String> a, Set<String> b) {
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
     * Unhides only the recipes this class hid, before runtime is nulled. When runtime is already
     * null, no unhide calls are made and the state is simply cleared. After this, the next refresh
     * rebuilds from scratch.
     */
    public static void reset() {
        if (runtime != null) {
            IRecipeManager recipeManager = runtime.getRecipeManager();
            for (ManagedCustomRecipe<?> managed : MANAGED_RECIPES) {
                if (!managed.hiddenByUs) {
                    continue;
                }
                managed.unhide(recipeManager);
                managed.hiddenByUs = false;
            }
        }

        RECIPES_BY_INPUT_UID.clear();
        RECIPES_BY_OUTPUT_UID.clear();
        MANAGED_RECIPES.clear();
        VISIBLE_OUTPUT_ENTRIES.clear();
        PENDING_VISIBLE_OUTPUT_ENTRIES.clear();
        PROCESSED_SUBTYPE_DISCOVERIES.clear();
        outputFullRebuildRequired = false;

        runtime = null;
        itemHelper = null;
        initialized = false;
    }

    /**
     * Holds what is needed to hide and unhide one recipe in its category. hiddenByUs records
     * whether it is currently hidden by this class, so unhide is called at most once per hide.
     */
    private static final class ManagedCustomRecipe<T> {
        private final T recipe;
        private final ResourceLocation categoryUid;
        private final Set<DiscoveryEntry> outputEntries;
        private boolean hiddenByUs = false;

        private ManagedCustomRecipe(T recipe, ResourceLocation categoryUid, Set<DiscoveryEntry> outputEntries) {
            this.recipe = recipe;
            this.categoryUid = categoryUid;
            // A null output set becomes an empty set; otherwise the entries are copied into a new
            // set.
            this.outputEntries = outputEntries == null ? Collections.emptySet() : new HashSet<>(outputEntries);
        }

        private void hide(IRecipeManager recipeManager) {
            recipeManager.hideRecipe(recipe, categoryUid);
        }

        private void unhide(IRecipeManager recipeManager) {
            recipeManager.unhideRecipe(recipe, categoryUid);
        }
    }

    /**
     * Counters from one cacheCategory call, added into buildCache's totals for logging.
     */
    private static final class CacheResult {
        private final int customFound;
        private final int managed;
        private final int initiallyUnlocked;
        private final int withoutItemData;
        private final int failed;
        private final long relationships;
        private final int initialVisibleOutputs;

        private CacheResult(int customFound, int managed, int initiallyUnlocked,
                            int withoutItemData, int failed, long relationships,
                            int initialVisibleOutputs) {
            this.customFound = customFound;
            this.managed = managed;
            this.initiallyUnlocked = initiallyUnlocked;
            this.withoutItemData = withoutItemData;
            this.failed = failed;
            this.relationships = relationships;
            this.initialVisibleOutputs = initialVisibleOutputs;
        }
    }

    /**
     * Stands in for JEI's ingredient collector, recording what a category's setIngredients passes,
     * keyed by ingredient type, so the items can be read back. Each set call replaces any earlier
     * lists stored for that type on that side.
     */
    private static final class SimpleIngredients implements IIngredients {
        private final Map<IIngredientType<?>, List<List<?>>> inputs = new HashMap<>();
        private final Map<IIngredientType<?>, List<List<?>>> outputs = new HashMap<>();

        @Override
        public void setInputIngredients(List<Ingredient> ingredientInputs) {
            List<List<ItemStack>> result = new ArrayList<>();

            if (ingredientInputs != null) {
                for (Ingredient ingredient : ingredientInputs) {
                    List<ItemStack> stacks = new ArrayList<>();
                    // A null Ingredient, or one that fails the func_203189_d check, still adds an
                    // empty slot, so the number of slots matches the input list.
                    if (ingredient != null && !ingredient.func_203189_d()) {
                        ItemStack[] items = ingredient.func_193365_a();
                        if (items != null) {
                            Collections.addAll(stacks, items);
                        }
                    }
                    result.add(stacks);
                }
            }

            setInputLists(VanillaTypes.ITEM, result);
        }

        @Override
        public <T> void setInput(IIngredientType<T> ingredientType, T input) {
            setInputs(ingredientType, Collections.singletonList(input));
        }

        @Override
        public <T> void setInputs(IIngredientType<T> ingredientType, List<T> ingredientInputs) {
            // Each single value becomes its own one-element slot: [a, b] is stored as [[a], [b]].
            List<List<T>> result = new ArrayList<>();
            if (ingredientInputs != null) {
                for (T input : ingredientInputs) {
                    result.add(Collections.singletonList(input));
                }
            }
            setInputLists(ingredientType, result);
        }

        @Override
        public <T> void setInputLists(IIngredientType<T> ingredientType, List<List<T>> ingredientInputs) {
            inputs.put(ingredientType, copyLists(ingredientInputs));
        }

        @Override
        public <T> void setOutput(IIngredientType<T> ingredientType, T output) {
            setOutputs(ingredientType, Collections.singletonList(output));
        }

        @Override
        public <T> void setOutputs(IIngredientType<T> ingredientType, List<T> ingredientOutputs) {
            List<List<T>> result = new ArrayList<>();
            if (ingredientOutputs != null) {
                for (T output : ingredientOutputs) {
                    result.add(Collections.singletonList(output));
                }
            }
            setOutputLists(ingredientType, result);
        }

        @Override
        public <T> void setOutputLists(IIngredientType<T> ingredientType, List<List<T>> ingredientOutputs) {
            outputs.put(ingredientType, copyLists(ingredientOutputs));
        }

        @Override
        public <T> List<List<T>> getInputs(IIngredientType<T> ingredientType) {
            return getLists(inputs, ingredientType);
        }

        @Override
        public <T> List<List<T>> getOutputs(IIngredientType<T> ingredientType) {
            return getLists(outputs, ingredientType);
        }

        /**
         * Copies both the outer and inner lists, so later changes the category makes to its own
         * lists do not reach the stored ones. A null inner list becomes an empty one.
         */
        private static <T> List<List<?>> copyLists(List<List<T>> source) {
            List<List<?>> result = new ArrayList<>();
            if (source == null) {
                return result;
            }

            for (List<T> list : source) {
                if (list == null) {
                    result.add(Collections.emptyList());
                } else {
                    result.add(new ArrayList<Object>(list));
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        private static <T> List<List<T>> getLists(Map<IIngredientType<?>, List<List<?>>> map,
                                                  IIngredientType<T> ingredientType) {
            List<List<?>> stored = map.get(ingredientType);
            if (stored == null) {
                return Collections.emptyList();
            }
            // The stored lists were put under this same type key by setInputLists or
            // setOutputLists, so their elements have the requested type.
            return (List<List<T>>) (List<?>) stored;
        }
    }
}
