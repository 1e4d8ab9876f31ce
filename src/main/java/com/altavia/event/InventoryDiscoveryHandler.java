/*
 * Records the items a server-side player obtains into per-player discovery data and keeps that
 * player's client in step. At login the whole stored set goes out in one SyncDiscoveryListPacket.
 * Pickup, crafting and smelting events, plus an inventory scan every 20 ticks, all pass stacks to
 * discoverStack. discoverStack turns a stack into a DiscoveryEntry, records it with
 * PlayerDiscoveryData.discover, and sends a single SyncDiscoveryPacket only when discover reports
 * the entry as new. Every handler ignores players that are not ServerPlayerEntity, so discovery is
 * only recorded and sent from the server.
 */
package com.altavia.event;

import com.altavia.AltaVia;
import com.altavia.discovery.DiscoveryEntry;
import com.altavia.discovery.PlayerDiscoveryData;
import com.altavia.network.NetworkHandler;
import com.altavia.network.SyncDiscoveryListPacket;
import com.altavia.network.SyncDiscoveryPacket;

import java.util.Set;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 监听物品获得事件，将玩家经历过的物品记入发现数据。
 *
 * 覆盖场景：
 *   - 拾起地面物品           → ItemPickupEvent + 背包轮询
 *   - 从箱子/熔炉取出物品    → 背包轮询
 *   - 制作合成物路            → ItemCraftedEvent + 背包轮询
 *   - 熔炉输出                → ItemSmeltedEvent
 *   - 登录时                  → 读取已存数据并推送给客户端
 */
@Mod.EventBusSubscriber(modid = "altavia", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InventoryDiscoveryHandler {

    /** 背包轮询间隔（tick），每 20 tick = 1 秒 */
    private static final int SCAN_INTERVAL_TICKS = 20;

    private InventoryDiscoveryHandler() {}

    // ─── 登录时推送已有数据 ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        PlayerEntity playerEntity = event.getPlayer();
        // Only a ServerPlayerEntity can be the target of NetworkHandler.sendToPlayer, so other
        // player instances are skipped.
        if (!(playerEntity instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) playerEntity;
        Set<DiscoveryEntry> entries = PlayerDiscoveryData.getDiscoveredEntries(player);
        NetworkHandler.sendToPlayer(player, new SyncDiscoveryListPacket(entries));
        // The two numbers can differ: entries.size() is the number of entries sent, while
        // getDiscoveryCount is logged as the count of base item IDs.
        AltaVia.LOGGER.info("[JEI Discovery] Sent {} subtype discoveries across {} base item IDs to player {}",
                entries.size(), PlayerDiscoveryData.getDiscoveryCount(player), player.func_146103_bH().getName());
    }

    // ─── 每秒轮询背包 ──────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both the START and END phases; keeping only END stops a scan
        // from running twice in the same tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        // A scan runs only when the player's counter is a multiple of SCAN_INTERVAL_TICKS, for
        // example at 0, 20 and 40.
        if (player.field_70173_aa % SCAN_INTERVAL_TICKS != 0) return;
        scanInventory(player);
    }

    // ─── 拾起物品（立即触发，不等待下一次轮询）───────────────────────────────────

    @SubscribeEvent
    public static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        PlayerEntity player = event.getPlayer();
        if (!(player instanceof ServerPlayerEntity)) return;
        // The pickup is recorded at once instead of up to 20 ticks later. A later scan of the same
        // stack sends nothing, because discover then reports the entry as not new.
        discoverStack((ServerPlayerEntity) player, event.getStack());
    }

    // ─── 合成物品（立即触发）────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        PlayerEntity player = event.getPlayer();
        if (!(player instanceof ServerPlayerEntity)) return;
        discoverStack((ServerPlayerEntity) player, event.getCrafting());
    }

    // ─── 熔炼产物（立即触发）────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        PlayerEntity player = event.getPlayer();
        if (!(player instanceof ServerPlayerEntity)) return;
        discoverStack((ServerPlayerEntity) player, event.getSmelting());
    }

    // ─── 内部方法 ──────────────────────────────────────────────────────────────────

    /**
     * 扫描玩家背包（含副手、盔甲槽），将所有可见物品标记为已发现。
     */
    private static void scanInventory(ServerPlayerEntity player) {
        // Each index below the reported size is visited. Empty slots cost nothing beyond the early
        // return in discoverStack.
        int size = player.field_71071_by.func_70302_i_();
        for (int i = 0; i < size; i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            discoverStack(player, stack);
        }
    }

    /**
     * 将单个 ItemStack 标记为已发现（若尚未记录），并同步给客户端。
     */
    private static void discoverStack(ServerPlayerEntity player, ItemStack stack) {
        // Null stacks, and stacks for which func_190926_b is true, are dropped before any entry is
        // built.
        if (stack == null || stack.func_190926_b()) return;
        DiscoveryEntry entry = DiscoveryEntry.fromStack(stack);
        // A null entry means the stack produces no discovery, so nothing is recorded.
        if (entry == null) return;
        boolean newDiscovery = PlayerDiscoveryData.discover(player, entry);
        // Only a first-time discovery is logged and sent, which keeps repeated scans of a full
        // inventory silent.
        if (!newDiscovery) return;

        AltaVia.LOGGER.info("[JEI Discovery] Player {} discovered {}",
                player.func_146103_bH().getName(), entry);

        // 立即同步这一个新发现给客户端（增量，无需全量重传）
        NetworkHandler.sendToPlayer(player, new SyncDiscoveryPacket(entry));
    }
}
