package com.altavia.client;

import com.altavia.AltaVia;
import com.altavia.discovery.DiscoveryEntry;
import com.altavia.network.SyncDiscoveryPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side controller invoked from the JEI plugin.
 * <p>
 * The discovery state is observed each client tick through a revision counter, but recipe
 * visibility and sidebar work are performed only during explicit refresh passes. When possible,
 * the sidebar receives JEI UID deltas instead of a full filtered-list rebuild request.
 */
@Mod.EventBusSubscriber(modid = "altavia", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AltaViaController {

  /**
   * Refreshes taking at least 8 ms (8,000,000 ns) log a per-stage timing breakdown; faster ones
   * log nothing.
   */
  private static final long SLOW_REFRESH_NANOS = 8_000_000L;

  private static IJeiRuntime runtime;
  private static IIngredientHelper<ItemStack> itemHelper;

  // JEI subtype UIDs of directly discovered entries.
  private static final Set<String> DISCOVERED_SIDEBAR_UIDS = new HashSet<>();

  // Cumulative JEI subtype UID union of all currently visible recipe outputs,
  // including custom recipe outputs.
  private static final Set<String> RECIPE_VISIBLE_SIDEBAR_UIDS = new HashSet<>();

  // UIDs that newly became sidebar-visible since the last delivered sidebar update.
  private static final Set<String> PENDING_SIDEBAR_VISIBLE_UIDS = new HashSet<>();
  /**
   * Set when the visible UID set shrinks or is replaced, and on startup. Cleared only once the
   * bridge accepts a delivery, so an undelivered rebuild is retried on the next pass.
   */
  private static boolean sidebarFullRebuildRequired = false;

  // Memoized UID lookups, so repeated UID calculation for the same entry or stack
  // can be skipped on later refreshes.
  private static final Map<DiscoveryEntry, String> ENTRY_UID_CACHE = new HashMap<>();
  /**
   * Keyed by stack identity, so only the same ItemStack instance hits the cache. Entries are
   * dropped only by clearLocalCaches.
   */
  private static final Map<ItemStack, String> SIDEBAR_STACK_UID_CACHE = new IdentityHashMap<>();
  private static final Set<DiscoveryEntry> PROCESSED_DISCOVERY_ENTRIES = new HashSet<>();
  /**
   * -1 means no revision seen yet. Logout resets it to this.
   */
  private static int lastProcessedRevision = -1;
  private static boolean sidebarStateInitialized = false;
  /**
   * Stays false until a refresh has seen a full sync, so the initial sync never produces a chat
   * notification.
   */
  private static boolean recipeNotificationsArmed = false;
  private static boolean initialized = false;

  private AltaViaController() {
  }

  /**
   * Resets all local state before the first refresh. The sidebar therefore starts from an empty
   * merged set and always requests a full rebuild. JEI hands over a new runtime each time it
   * restarts, so the category, recipe and output indexes of the previous one are dropped too.
   */
  public static void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
    JeiSpecialCategoryController.reset();
    JeiCustomRecipeController.reset();
    JeiRecipeVisibilityController.reset();
    RecipeDiscoveryResolver.clearIndex();
    runtime = jeiRuntime;
    itemHelper = runtime.getIngredientManager().getIngredientHelper(VanillaTypes.ITEM);
    clearLocalCaches();
    sidebarFullRebuildRequired = true;
    lastProcessedRevision = -1;
    sidebarStateInitialized = false;
    recipeNotificationsArmed = false;
    initialized = true;

    // Pull potentially existing discoveries into JEI once on plugin startup.
    refreshAll();

    // Recorded after the refresh so the next client tick does not repeat a pass for the revision
    // just pulled.
    lastProcessedRevision = SyncDiscoveryPacket.getClientDiscoveryRevision();
    AltaVia.LOGGER.info("[JEI Discovery] Incremental sidebar controller initialized.");
  }

  /**
   * Decides whether a single stack is shown in the sidebar.
   */
  public static boolean shouldShowInSidebar(ItemStack stack) {
    // Before JEI is ready, every stack is shown while no world is loaded and hidden while one is.
    if (!initialized) {
      return Minecraft.func_71410_x().field_71441_e == null;
    }

    if (stack == null || stack.func_190926_b()) {
      return false;
    }

    String uid = getSidebarStackUid(stack);

    return isSidebarUidVisible(uid);
  }

  /**
   * Sidebar UID lookup for mixin callers.
   */
  public static String getSidebarUidForMixin(ItemStack stack) {
    return getSidebarStackUid(stack);
  }

  public static boolean isSidebarUidVisible(String uid) {
    if (uid == null) {
      return false;
    }

    return DISCOVERED_SIDEBAR_UIDS.contains(uid) || RECIPE_VISIBLE_SIDEBAR_UIDS.contains(uid);
  }

  private static String getSidebarStackUid(ItemStack stack) {
    if (stack == null || stack.func_190926_b() || itemHelper == null) {
      return null;
    }

    // Null UIDs are never cached here, so a failed calculation is retried on every lookup.
    String cached = SIDEBAR_STACK_UID_CACHE.get(stack);

    if (cached != null) {
      return cached;
    }

    String uid = calculateDiscoveryUid(stack);

    if (uid != null) {
      SIDEBAR_STACK_UID_CACHE.put(stack, uid);
    }

    return uid;
  }

  private static String getEntryUid(DiscoveryEntry entry) {
    if (entry == null || itemHelper == null) {
      return null;
    }

    // containsKey is used because null is cached too. An empty stack or a failed UID is computed
    // once per entry and not retried.
    if (ENTRY_UID_CACHE.containsKey(entry)) {
      return ENTRY_UID_CACHE.get(entry);
    }

    ItemStack stack = entry.createStack();

    if (stack.func_190926_b()) {
      ENTRY_UID_CACHE.put(entry, null);
      return null;
    }

    String uid = calculateDiscoveryUid(stack);
    ENTRY_UID_CACHE.put(entry, uid);

    return uid;
  }

  /**
   * Computes the JEI subtype UID of the stack after normalizing it for discovery matching.
   */
  private static String calculateDiscoveryUid(ItemStack originalStack) {
    if (originalStack == null || originalStack.func_190926_b() || itemHelper == null) {
      return null;
    }

    // LinkageError is caught as well as Exception. Any failure yields null, which every caller
    // treats as not visible.
    try {
      ItemStack normalized = DiscoveryEntry.normalizeForDiscovery(originalStack);

      return itemHelper.getUniqueId(normalized, UidContext.Ingredient);
    } catch (Exception | LinkageError error) {
      AltaVia.LOGGER.debug("[JEI Discovery] Failed to calculate JEI subtype UID.", error);

      return null;
    }
  }

  /**
   * Returns whether sidebar visibility changed. If any processed entry is missing from the current
   * set, everything is recomputed and a full rebuild may be requested. Otherwise only additions
   * are handled as deltas. A null set counts as empty, so every processed entry is treated as
   * removed.
   */
  private static boolean syncDirectDiscoveries(Set<DiscoveryEntry> currentEntries) {
    Set<DiscoveryEntry> current = currentEntries == null ? new HashSet<>() : currentEntries;
    if (!current.containsAll(PROCESSED_DISCOVERY_ENTRIES)) {
      Set<String> oldVisible = new HashSet<>(DISCOVERED_SIDEBAR_UIDS);
      DISCOVERED_SIDEBAR_UIDS.clear();
      PROCESSED_DISCOVERY_ENTRIES.clear();

      for (DiscoveryEntry entry : current) {
        String uid = getEntryUid(entry);
        if (uid != null) {
          DISCOVERED_SIDEBAR_UIDS.add(uid);
        }
      }
      PROCESSED_DISCOVERY_ENTRIES.addAll(current);
      boolean changed = !oldVisible.equals(DISCOVERED_SIDEBAR_UIDS);
      if (changed) {
        // A replacement list cannot be represented as a list of additions.
        sidebarFullRebuildRequired = true;
      }
      return changed;
    }

    Set<DiscoveryEntry> newEntries = new HashSet<>(current);
    newEntries.removeAll(PROCESSED_DISCOVERY_ENTRIES);
    if (newEntries.isEmpty()) {
      return false;
    }

    boolean visibilityChanged = false;
    for (DiscoveryEntry entry : newEntries) {
      String uid = getEntryUid(entry);
      if (uid == null) {
        continue;
      }

      // Read before the add below, which would otherwise always make it visible. A UID already
      // visible through a recipe output is not queued again.
      boolean wasAlreadyVisible = isSidebarUidVisible(uid);
      DISCOVERED_SIDEBAR_UIDS.add(uid);
      if (!wasAlreadyVisible) {
        PENDING_SIDEBAR_VISIBLE_UIDS.add(uid);
        visibilityChanged = true;
      }
    }

    PROCESSED_DISCOVERY_ENTRIES.addAll(newEntries);
    return visibilityChanged;
  }

  private static RecipeOutputSyncResult syncRecipeOutputDeltas() {
    // Both flags are consumed before they are combined, so the second is reset even when the first
    // is true. A short-circuit || would leave it set.
    boolean normalRequiresFullRebuild = JeiRecipeVisibilityController.consumeOutputFullRebuildRequired();
    boolean customRequiresFullRebuild = JeiCustomRecipeController.consumeOutputFullRebuildRequired();
    if (normalRequiresFullRebuild || customRequiresFullRebuild) {
      return rebuildAllRecipeOutputs();
    }

    Set<DiscoveryEntry> newOutputs = new HashSet<>();
    newOutputs.addAll(JeiRecipeVisibilityController.drainNewVisibleOutputEntries());
    newOutputs.addAll(JeiCustomRecipeController.drainNewVisibleOutputEntries());

    if (newOutputs.isEmpty()) {
      return new RecipeOutputSyncResult(0, false);
    }

    // Counts UIDs new to the recipe set, even if already visible by direct discovery. Example: an
    // output whose item was discovered directly adds 1 here, which can trigger the chat message,
    // but it is not queued as pending.
    int newUidCount = 0;
    boolean visibilityChanged = false;

    for (DiscoveryEntry entry : newOutputs) {
      String uid = getEntryUid(entry);

      if (uid == null) {
        continue;
      }

      boolean wasAlreadyVisible = isSidebarUidVisible(uid);

      if (RECIPE_VISIBLE_SIDEBAR_UIDS.add(uid)) {
        newUidCount++;
      }

      if (!wasAlreadyVisible) {
        // Only outputs that were not visible before become pending sidebar additions.
        PENDING_SIDEBAR_VISIBLE_UIDS.add(uid);
        visibilityChanged = true;
      }
    }

    return new RecipeOutputSyncResult(newUidCount, visibilityChanged);
  }

  /**
   * Always reports zero new UIDs, so a full output rebuild never sends the new-recipes message.
   */
  private static RecipeOutputSyncResult rebuildAllRecipeOutputs() {
    Set<String> oldRecipeUids = new HashSet<>(RECIPE_VISIBLE_SIDEBAR_UIDS);
    RECIPE_VISIBLE_SIDEBAR_UIDS.clear();

    Set<DiscoveryEntry> allOutputs = new HashSet<>(JeiRecipeVisibilityController.getVisibleOutputEntries());
    allOutputs.addAll(JeiCustomRecipeController.getVisibleOutputEntries());
    for (DiscoveryEntry entry : allOutputs) {
      String uid = getEntryUid(entry);

      if (uid != null) {
        RECIPE_VISIBLE_SIDEBAR_UIDS.add(uid);
      }
    }

    // The full rebuild above already covers any queued deltas, so they are discarded.
    JeiRecipeVisibilityController.drainNewVisibleOutputEntries();
    JeiCustomRecipeController.drainNewVisibleOutputEntries();

    boolean changed = !oldRecipeUids.equals(RECIPE_VISIBLE_SIDEBAR_UIDS);
    if (changed) {
      sidebarFullRebuildRequired = true;
    }

    return new RecipeOutputSyncResult(0, changed);
  }

  /**
   * Does nothing until JEI is initialized and a world is loaded.
   */
  public static void refreshAll() {
    if (!initialized || runtime == null) {
      return;
    }

    if (Minecraft.func_71410_x().field_71441_e == null) {
      return;
    }

    long totalStart = System.nanoTime();

    Set<ResourceLocation> discoveredItems = SyncDiscoveryPacket.getClientDiscoveries();
    Set<DiscoveryEntry> discoveredEntries = SyncDiscoveryPacket.getClientDiscoveryEntries();

    long directStart = System.nanoTime();
    // Direct discoveries are merged first. Recipe outputs already visible through them then count
    // as visible in syncRecipeOutputDeltas and are not queued.
    boolean directVisibilityChanged = syncDirectDiscoveries(discoveredEntries);
    long afterDirect = System.nanoTime();

    // Update owned categories in predictable order:
    // 1. Third-party/special categories.
    // 2. Custom generated recipes.
    // 3. Normal vanilla/modded recipe categories.
    JeiSpecialCategoryController.refresh(runtime, discoveredItems);
    long afterSpecial = System.nanoTime();

    JeiCustomRecipeController.refresh(runtime, discoveredItems, discoveredEntries);
    long afterCustom = System.nanoTime();

    JeiRecipeVisibilityController.refresh(runtime, discoveredEntries);
    long afterNormal = System.nanoTime();

    // Only newly-added category outputs become relevant to the filtered item list.
    RecipeOutputSyncResult outputSync = syncRecipeOutputDeltas();
    long afterOutputs = System.nanoTime();

    // Notifies only when armed, after a full sync, and with at least one output UID new to the
    // recipe set.
    boolean shouldNotifyNewRecipes = recipeNotificationsArmed
        && SyncDiscoveryPacket.hasClientReceivedFullSync()
        && outputSync.newUidCount > 0;

    if (shouldNotifyNewRecipes) {
      sendNewRecipesMessage();
    }

    // Once a full sync has reached the client, its state is the baseline.
    // Newly detected recipe outputs after this point produce a notification.
    if (SyncDiscoveryPacket.hasClientReceivedFullSync()) {
      // Armed only after the notification check, so the pass that first sees the full sync sets
      // the baseline silently.
      recipeNotificationsArmed = true;
    }

    // The first sidebar refresh after startup always publishes the merged state.
    // Later refreshes are change-driven.
    boolean needsSidebarRefresh = !sidebarStateInitialized
        || directVisibilityChanged
        || outputSync.visibilityChanged
        || sidebarFullRebuildRequired;

    long sidebarStart = System.nanoTime();
    if (needsSidebarRefresh) {
      // Marked even if delivery fails. A failed delivery still leaves the pending UIDs and the
      // rebuild flag set for a later pass.
      sidebarStateInitialized = true;
      refreshJeiSidebar();

      AltaVia.LOGGER.info("[JEI Discovery] Sidebar refreshed: {} directly-discovered subtype UIDs, {} recipe-visible subtype UIDs.",
        DISCOVERED_SIDEBAR_UIDS.size(),
        RECIPE_VISIBLE_SIDEBAR_UIDS.size());
    }

    long totalEnd = System.nanoTime();
    if (totalEnd - totalStart >= SLOW_REFRESH_NANOS) {
      AltaVia.LOGGER.info(
        "[JEI Discovery] Slow refresh timing: total={} ms | direct={} ms | special={} ms | custom={} ms | normal={} ms | outputs={} ms | sidebar={} ms",
        nanosToMillis(totalEnd - totalStart),
        nanosToMillis(afterDirect - directStart),
        nanosToMillis(afterSpecial - afterDirect),
        nanosToMillis(afterCustom - afterSpecial),
        nanosToMillis(afterNormal - afterCustom),
        nanosToMillis(afterOutputs - afterNormal),
        nanosToMillis(totalEnd - sidebarStart));
    }
  }

  private static double nanosToMillis(long nanos) {
    // Example: 12,500,000 ns gives 12.5 ms.
    return nanos / 1_000_000.0D;
  }

  private static void refreshJeiSidebar() {
    boolean fullRebuild = sidebarFullRebuildRequired;
    // A copy is passed, so the set handed over is not affected when pending additions are cleared.
    Set<String> addedUids = new HashSet<>(PENDING_SIDEBAR_VISIBLE_UIDS);

    boolean delivered = JeiIngredientFilterBridge.notifySidebarChanged(addedUids, fullRebuild);

    if (delivered) {
      // Pending additions were handed over, so they no longer need to be kept here.
      PENDING_SIDEBAR_VISIBLE_UIDS.clear();
      sidebarFullRebuildRequired = false;
      return;
    }

    AltaVia.LOGGER.debug("[JEI Discovery] IngredientFilter bridge is not ready yet.");
  }

  private static void sendNewRecipesMessage() {
    Minecraft minecraft = Minecraft.func_71410_x();

    // No player (no client entity yet), so the message is skipped.
    if (minecraft.field_71439_g == null) {
      return;
    }

    // A random UUID is used as the sender id for each message.
    StringTextComponent message = new StringTextComponent("✦ New recipes discovered!");
    message.func_240699_a_(TextFormatting.GOLD);

    minecraft.field_71439_g.func_145747_a(message, UUID.randomUUID());
  }

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent event) {
    // Runs once per tick, at the END phase.
    if (event.phase != TickEvent.Phase.END) {
      return;
    }

    if (!initialized || runtime == null) {
      return;
    }

    if (Minecraft.func_71410_x().field_71441_e == null) {
      return;
    }

    int currentRevision = SyncDiscoveryPacket.getClientDiscoveryRevision();
    if (currentRevision == lastProcessedRevision) {
      return;
    }

    // Stored before refreshing. A pass that changes nothing is not retried for the same revision.
    lastProcessedRevision = currentRevision;
    refreshAll();
  }

  @SubscribeEvent
  public static void onClientLogout(ClientPlayerNetworkEvent.LoggedOutEvent event) {
    JeiSpecialCategoryController.reset();
    JeiCustomRecipeController.reset();
    JeiRecipeVisibilityController.reset();
    SyncDiscoveryPacket.clearClientDiscoveries();
    RecipeDiscoveryResolver.clearIndex();
    clearLocalCaches();
    JeiIngredientFilterBridge.clear();

    itemHelper = null;
    lastProcessedRevision = -1;
    sidebarStateInitialized = false;
    recipeNotificationsArmed = false;
    // False here; onRuntimeAvailable sets it true again when JEI next becomes ready.
    sidebarFullRebuildRequired = false;
    initialized = false;
    runtime = null;
  }

  private static void clearLocalCaches() {
    DISCOVERED_SIDEBAR_UIDS.clear();
    RECIPE_VISIBLE_SIDEBAR_UIDS.clear();
    PENDING_SIDEBAR_VISIBLE_UIDS.clear();
    PROCESSED_DISCOVERY_ENTRIES.clear();
    ENTRY_UID_CACHE.clear();
    SIDEBAR_STACK_UID_CACHE.clear();
  }

  /**
   * newUidCount feeds the chat notification; visibilityChanged feeds the sidebar refresh decision.
   */
  private static final class RecipeOutputSyncResult {
    private final int newUidCount;
    private final boolean visibilityChanged;

    private RecipeOutputSyncResult(int newUidCount, boolean visibilityChanged) {
      this.newUidCount = newUidCount;
      this.visibilityChanged = visibilityChanged;
    }
  }
}
