// Stand-in for Forge 36's PlayerEvent and the four player events this mod handles.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;

public class PlayerEvent {

    private final PlayerEntity player;

    public PlayerEvent(PlayerEntity player) {
        this.player = player;
    }

    public PlayerEntity getPlayer() {
        return player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {

        public PlayerLoggedInEvent(PlayerEntity player) {
            super(player);
        }
    }

    public static class ItemPickupEvent extends PlayerEvent {

        private final ItemStack stack;

        /**
         * Forge's constructor also takes the picked-up item entity; this one has none.
         */
        public ItemPickupEvent(PlayerEntity player, ItemStack stack) {
            super(player);
            this.stack = stack;
        }

        public ItemStack getStack() {
            return stack;
        }
    }

    public static class ItemCraftedEvent extends PlayerEvent {

        private final ItemStack crafting;

        /**
         * Forge's constructor also takes the crafting grid inventory; this one does not.
         */
        public ItemCraftedEvent(PlayerEntity player, ItemStack crafting) {
            super(player);
            this.crafting = crafting;
        }

        public ItemStack getCrafting() {
            return crafting;
        }
    }

    public static class ItemSmeltedEvent extends PlayerEvent {

        private final ItemStack smelting;

        public ItemSmeltedEvent(PlayerEntity player, ItemStack smelting) {
            super(player);
            this.smelting = smelting;
        }

        public ItemStack getSmelting() {
            return smelting;
        }
    }
}
