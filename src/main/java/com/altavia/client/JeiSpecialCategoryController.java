/*
 * Hides the whole vanilla anvil category in JEI until one of three anvil item ids is among the
 * discovered items, and shows it once one is. The first refresh checks that the category exists
 * and sets its initial state. Each later refresh compares the discovered ids with the current flag
 * and hides or unhides only on a change. handles tells JeiRecipeVisibilityController to skip this
 * category, and reset unhides the category if this class hid it.
 */
package com.altavia.client;

import com.altavia.AltaVia;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import mezz.jei.api.constants.VanillaRecipeCategoryUid;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

/**
 * Controls JEI categories that are shown or hidden as a whole instead of per recipe.
 *
 * The anvil category is shown only after at least one anvil variant is discovered.
 */
public final class JeiSpecialCategoryController {

    /**
     * Any one of these ids unlocks the anvil category; the set cannot be modified.
     */
    private static final Set<ResourceLocation> ANVIL_UNLOCK_IDS;

    static {
        Set<ResourceLocation> ids = new HashSet<>();
        ids.add(new ResourceLocation("minecraft", "anvil"));
        ids.add(new ResourceLocation("minecraft", "chipped_anvil"));
        ids.add(new ResourceLocation("minecraft", "damaged_anvil"));
        ANVIL_UNLOCK_IDS = Collections.unmodifiableSet(ids);
    }

    private static IJeiRuntime runtime;
    private static boolean initialized = false;
    /**
     * anvilManaged stays false when the category was not found, which makes later refreshes no-ops
     * until reset; anvilHiddenByUs records whether this class last hid the category.
     */
    private static boolean anvilManaged = false;
    private static boolean anvilHiddenByUs = false;

    private JeiSpecialCategoryController() {
    }

    /**
     * Only the anvil category is claimed; a null id never is.
     */
    public static boolean handles(ResourceLocation categoryUid) {
        if (categoryUid == null) {
            return false;
        }

        return VanillaRecipeCategoryUid.ANVIL.equals(categoryUid);
    }

    public static void refresh(IJeiRuntime jeiRuntime, Set<ResourceLocation> discoveredItems) {
        if (jeiRuntime == null) {
            return;
        }

        if (Minecraft.func_71410_x().field_71441_e == null) {
            return;
        }

        runtime = jeiRuntime;

        // A null argument counts as nothing discovered, so the category ends up hidden.
        Set<ResourceLocation> discovered = discoveredItems == null
                ? Collections.emptySet()
                : discoveredItems;

        if (!initialized) {
            initialize(discovered);
        }

        if (!anvilManaged) {
            return;
        }

        boolean shouldBeVisible = containsAny(discovered, ANVIL_UNLOCK_IDS);
        IRecipeManager recipeManager = runtime.getRecipeManager();

        // JEI is called only when the wanted state differs from the flag, so repeated refreshes
        // issue no redundant hide or unhide. Right after initialize the flag already matches, so
        // nothing more happens.
        if (shouldBeVisible && anvilHiddenByUs) {
            recipeManager.unhideRecipeCategory(VanillaRecipeCategoryUid.ANVIL);
            anvilHiddenByUs = false;
            AltaVia.LOGGER.info("[JEI Discovery] Anvil category unlocked.");
        } else if (!shouldBeVisible && !anvilHiddenByUs) {
            recipeManager.hideRecipeCategory(VanillaRecipeCategoryUid.ANVIL);
            anvilHiddenByUs = true;
            AltaVia.LOGGER.info("[JEI Discovery] Anvil category locked.");
        }
    }

    private static void initialize(Set<ResourceLocation> discovered) {
        // Set first, so a missing category is not looked up again on every refresh.
        initialized = true;

        IRecipeManager recipeManager = runtime.getRecipeManager();
        IRecipeCategory<?> anvilCategory =
                recipeManager.getRecipeCategory(VanillaRecipeCategoryUid.ANVIL, false);

        if (anvilCategory == null) {
            anvilManaged = false;
            return;
        }

        anvilManaged = true;

        boolean alreadyUnlocked = containsAny(discovered, ANVIL_UNLOCK_IDS);
        if (!alreadyUnlocked) {
            recipeManager.hideRecipeCategory(VanillaRecipeCategoryUid.ANVIL);
            anvilHiddenByUs = true;
        } else {
            anvilHiddenByUs = false;
        }

        AltaVia.LOGGER.info(
                "[JEI Discovery] Anvil category registered as special generated category. Initially unlocked: {}",
                alreadyUnlocked
        );
    }

    /**
     * Scans the smaller set against the larger one; a null or empty side gives false.
     */
    private static boolean containsAny(Set<ResourceLocation> a, Set<ResourceLocation> b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) {
            return false;
        }

        Set<ResourceLocation> smaller = a.size() <= b.size() ? a : b;
        Set<ResourceLocation> larger = smaller == a ? b : a;

        for (ResourceLocation id : smaller) {
            if (larger.contains(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unhides only what this class hid, then clears all flags so the next refresh initializes
     * again.
     */
    public static void reset() {
        if (runtime != null && anvilManaged && anvilHiddenByUs) {
            runtime.getRecipeManager()
                    .unhideRecipeCategory(VanillaRecipeCategoryUid.ANVIL);
        }

        runtime = null;
        initialized = false;
        anvilManaged = false;
        anvilHiddenByUs = false;
    }
}
