/*
 * Trims the ingredient list returned by JEI's IngredientFilter.getIngredientList, hiding ItemStack
 * entries that AltaViaController does not allow and always keeping non-item ingredients. When
 * there is search text, each element is checked with shouldShowInSidebar on every call. When the
 * text is empty, each distinct returned list is indexed by position once: item positions are
 * grouped by sidebar UID and non-item positions are marked always visible. A BitSet of visible
 * positions is then either rebuilt in full or extended with UIDs queued through
 * altaVia$notifySidebarChanged, and a cached filtered list is returned. The bridge methods queue
 * changes or drop the cache; notifySidebarChanged also calls JEI's notifyListenersOfChange so that
 * the list is requested again.
 */
package com.altavia.mixin;

import com.altavia.AltaVia;
import com.altavia.client.AltaViaController;
import com.altavia.client.JeiIngredientFilterBridge;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.gui.ingredients.IIngredientListElement;

import net.minecraft.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Filters the ingredient list returned by JEI.
 *
 * Search results are filtered stack by stack. Empty-filter requests use a
 * cached per-UID position index and incremental visibility updates.
 */
@Pseudo
@Mixin(targets = "mezz.jei.ingredients.IngredientFilter", remap = false)
public abstract class JeiIngredientFilterMixin implements JeiIngredientFilterBridge.Access {
    /**
     * This field is static, so the activation message is logged once for all filter instances, not
     * once per instance.
     */
    @Unique
    private static boolean altaVia$logged = false;

    /**
     * One UID can map to several positions in altaVia$indexedOriginal when several elements
     * share it.
     */
    @Unique
    private final Map<String, List<Integer>> altaVia$positionsByUid = new HashMap<>();

    /**
     * Holds the exact list object that was last indexed. It is compared by reference, so a new
     * list from JEI forces a reindex even if its contents are equal.
     */
    @Unique
    private List<IIngredientListElement<?>> altaVia$indexedOriginal;

    /**
     * A set bit marks an index of altaVia$indexedOriginal that is shown when the filter text
     * is empty.
     */
    @Unique
    private final BitSet altaVia$visiblePositions = new BitSet();

    /**
     * Holds the positions of non-ItemStack ingredients. These are OR'd into the visible set on
     * every full rebuild, so they are never hidden.
     */
    @Unique
    private final BitSet altaVia$alwaysVisiblePositions = new BitSet();

    /**
     * The same list object is returned on every empty-filter call until the visible bits change,
     * so callers share it.
     */
    @Unique
    private List<IIngredientListElement<?>> altaVia$filteredEmptyList = Collections.emptyList();

    /**
     * Holds UIDs reported as newly allowed. They are applied lazily on the next empty-filter
     * request, not when they are reported.
     */
    @Unique
    private final Set<String> altaVia$pendingAddedUids = new HashSet<>();

    /**
     * Starts as true, so the first empty-filter request computes visibility from scratch.
     */
    @Unique
    private boolean altaVia$fullRebuildRequired = true;

    @Shadow
    public abstract void notifyListenersOfChange();

    @Override
    @Unique
    public void altaVia$notifySidebarChanged(Set<String> addedUids, boolean fullRebuild) {
        // A full rebuild asks AltaViaController about every UID again, so any queued additions are
        // redundant and are discarded. Hiding something needs fullRebuild, because the incremental
        // path can only set bits.
        if (fullRebuild) {
            altaVia$fullRebuildRequired = true;
            altaVia$pendingAddedUids.clear();
        } else if (addedUids != null && !addedUids.isEmpty()) {
            altaVia$pendingAddedUids.addAll(addedUids);
        }
        // Listeners are notified even when nothing was queued, for example when addedUids is null
        // or empty.
        notifyListenersOfChange();
    }

    @Override
    @Unique
    public void altaVia$clearSidebarCache() {
        altaVia$positionsByUid.clear();
        altaVia$visiblePositions.clear();
        altaVia$alwaysVisiblePositions.clear();
        altaVia$pendingAddedUids.clear();
        altaVia$filteredEmptyList = Collections.emptyList();
        // A null index can never equal a returned list, so the next empty-filter call rebuilds the
        // index.
        altaVia$indexedOriginal = null;
        altaVia$fullRebuildRequired = true;
    }

    @Inject(
            method = {"getIngredientList(Ljava/lang/String;)Ljava/util/List;"},
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void altaVia$filterIngredientSidebar(
            String filterText,
            CallbackInfoReturnable<List<IIngredientListElement<?>>> cir) {
        JeiIngredientFilterBridge.capture(this);
        if (!altaVia$logged) {
            altaVia$logged = true;
            AltaVia.LOGGER.info("[JEI Discovery] Incremental IngredientFilter Mixin is active.");
        }

        List<IIngredientListElement<?>> original = cir.getReturnValue();
        // A null or empty result from JEI passes through unchanged and leaves the caches alone.
        if (original == null || original.isEmpty()) {
            return;
        }

        // Search results are filtered afresh on every call and never touch the position cache.
        if (filterText != null && !filterText.isEmpty()) {
            cir.setReturnValue(altaVia$filterSearchResults(original));
            return;
        }

        if (altaVia$indexedOriginal != original) {
            altaVia$buildIndex(original);
            // A new index makes the old bits meaningless, so the pending incremental work cannot
            // be used.
            altaVia$fullRebuildRequired = true;
        }

        if (altaVia$fullRebuildRequired) {
            altaVia$rebuildAllVisibility();
            altaVia$fullRebuildRequired = false;
            altaVia$pendingAddedUids.clear();
        } else if (!altaVia$pendingAddedUids.isEmpty()) {
            // The filtered list is rebuilt only if at least one position that was hidden becomes
            // visible.
            boolean changed = altaVia$applyAddedUids();
            altaVia$pendingAddedUids.clear();
            if (changed) {
                altaVia$rebuildFilteredListFromBits();
            }
        }
        cir.setReturnValue(altaVia$filteredEmptyList);
    }

    @Unique
    private void altaVia$buildIndex(List<IIngredientListElement<?>> original) {
        altaVia$positionsByUid.clear();
        altaVia$visiblePositions.clear();
        altaVia$alwaysVisiblePositions.clear();
        altaVia$filteredEmptyList = Collections.emptyList();
        altaVia$indexedOriginal = original;

        // Null elements get no bit and are never shown. An item whose sidebar UID is null is in no
        // UID group, so it is never shown while the filter text is empty.
        for (int index = 0; index < original.size(); index++) {
            IIngredientListElement<?> element = original.get(index);
            if (element == null) {
                continue;
            }
            Object ingredient = element.getIngredient();
            if (!(ingredient instanceof ItemStack)) {
                altaVia$alwaysVisiblePositions.set(index);
                continue;
            }
            ItemStack stack = (ItemStack) ingredient;
            String uid = AltaViaController.getSidebarUidForMixin(stack);
            if (uid != null) {
                // For example, if elements at positions 3 and 7 share a UID, the list for that UID
                // is [3, 7], and both positions become visible together.
                altaVia$positionsByUid.computeIfAbsent(uid, ignored -> new ArrayList<>())
                        .add(index);
            }
        }
        AltaVia.LOGGER.info(
                "[JEI Discovery] Sidebar index built: {} JEI elements, {} unique subtype UIDs.",
                original.size(),
                altaVia$positionsByUid.size()
        );
    }

    @Unique
    private void altaVia$rebuildAllVisibility() {
        altaVia$visiblePositions.clear();
        altaVia$visiblePositions.or(altaVia$alwaysVisiblePositions);

        for (Map.Entry<String, List<Integer>> entry : altaVia$positionsByUid.entrySet()) {
            String uid = entry.getKey();
            // Whether a UID is shown is decided by AltaViaController, one UID at a time, during
            // each full rebuild.
            if (!AltaViaController.isSidebarUidVisible(uid)) {
                continue;
            }
            for (Integer position : entry.getValue()) {
                if (position != null) {
                    altaVia$visiblePositions.set(position);
                }
            }
        }
        altaVia$rebuildFilteredListFromBits();
    }

    @Unique
    private boolean altaVia$applyAddedUids() {
        boolean changed = false;
        for (String uid : altaVia$pendingAddedUids) {
            if (uid == null) {
                continue;
            }
            List<Integer> positions = altaVia$positionsByUid.get(uid);
            if (positions == null || positions.isEmpty()) {
                continue;
            }
            for (Integer position : positions) {
                // Bits that are already set are skipped, so changed becomes true only when
                // visibility actually grows.
                if (position == null || altaVia$visiblePositions.get(position)) {
                    continue;
                }
                altaVia$visiblePositions.set(position);
                changed = true;
            }
        }
        return changed;
    }

    @Unique
    private void altaVia$rebuildFilteredListFromBits() {
        if (altaVia$indexedOriginal == null) {
            altaVia$filteredEmptyList = Collections.emptyList();
            return;
        }

        List<IIngredientListElement<?>> filtered =
                new ArrayList<>(altaVia$visiblePositions.cardinality());
        // nextSetBit returns -1 when no bits remain, which ends the loop. Any bit at or beyond the
        // list size is ignored.
        for (int index = altaVia$visiblePositions.nextSetBit(0);
             index >= 0 && index < altaVia$indexedOriginal.size();
             index = altaVia$visiblePositions.nextSetBit(index + 1)) {
            IIngredientListElement<?> element = altaVia$indexedOriginal.get(index);
            if (element != null) {
                filtered.add(element);
            }
            if (index == Integer.MAX_VALUE) {
                break;
            }
        }
        // The bits are walked in ascending order, so the filtered list keeps JEI's original
        // ordering.
        altaVia$filteredEmptyList = filtered;
    }

    @Unique
    private List<IIngredientListElement<?>> altaVia$filterSearchResults(
            List<IIngredientListElement<?>> original) {
        // Null elements are dropped. Unlike the indexed path, search filtering asks
        // shouldShowInSidebar about each stack and does not use sidebar UIDs.
        List<IIngredientListElement<?>> filtered = new ArrayList<>(original.size());
        for (IIngredientListElement<?> element : original) {
            if (element == null) {
                continue;
            }
            Object ingredient = element.getIngredient();
            if (!(ingredient instanceof ItemStack)) {
                filtered.add(element);
                continue;
            }
            ItemStack stack = (ItemStack) ingredient;
            if (AltaViaController.shouldShowInSidebar(stack)) {
                filtered.add(element);
            }
        }
        return filtered;
    }
}
