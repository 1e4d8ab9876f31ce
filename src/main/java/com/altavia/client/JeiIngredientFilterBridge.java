package com.altavia.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Small bridge between the JEI discovery controller and the IngredientFilter mixin.
 * <p>
 * Keeping this static bridge isolated prevents the controller from depending on private JEI GUI
 * classes directly.
 */
public final class JeiIngredientFilterBridge {

  /**
   * Minimal contract implemented by the captured IngredientFilter mixin.
   */
  public interface Access {

    /**
     * Notifies IngredientFilter that the effective hidden-item set likely changed.
     *
     * @param addedSubtypeUids JEI subtype UIDs that became visible since the previous sidebar
     *                         update.
     * @param fullRebuild      {@code true} when the change cannot be described as a set of
     *                         UID-only additions.
     */
    void altaVia$notifySidebarChanged(Set<String> addedSubtypeUids, boolean fullRebuild);

    /**
     * Clears the sidebar state held by the captured IngredientFilter.
     */
    void altaVia$clearSidebarCache();
  }

  /**
   * The most recently captured filter. Null before capture and after clear.
   */
  private static Access access;

  private JeiIngredientFilterBridge() {
  }

  public static void capture(Access newAccess) {
    access = newAccess;
  }

  /**
   * Triggers a list-level update on IngredientFilter.
   *
   * @return {@code true} if a filter instance has been captured and notified, otherwise {@code false}.
   */
  public static boolean notifySidebarChanged(Set<String> addedSubtypeUids, boolean fullRebuild) {
    // Read once, so the null check and the call use the same instance even if capture or clear
    // runs in between.
    Access current = access;

    if (current == null) {
      return false;
    }

    // Null or empty input becomes a shared empty set; anything else is copied, so later changes to
    // the caller's set do not reach the filter.
    Set<String> safeAddedUids = addedSubtypeUids == null || addedSubtypeUids.isEmpty()
        ? Collections.emptySet()
        : new HashSet<>(addedSubtypeUids);

    current.altaVia$notifySidebarChanged(safeAddedUids, fullRebuild);

    return true;
  }

  /**
   * The filter is told to drop its sidebar state before the reference is released.
   */
  public static void clear() {
    Access current = access;

    if (current != null) {
      current.altaVia$clearSidebarCache();
    }

    access = null;
  }
}
