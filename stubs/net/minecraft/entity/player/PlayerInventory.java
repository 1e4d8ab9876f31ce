// Stand-in for Minecraft 1.16.5's PlayerInventory: 36 main, 4 armour and 1 offhand slot.
package net.minecraft.entity.player;

import java.util.Arrays;

import net.minecraft.item.ItemStack;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[41];

    public PlayerInventory() {
        Arrays.fill(slots, ItemStack.field_190927_a);
    }

    /** getSizeInventory. */
    public int func_70302_i_() {
        return slots.length;
    }

    /** getStackInSlot. */
    public ItemStack func_70301_a(int index) {
        return slots[index];
    }

    /** setInventorySlotContents. */
    public void func_70299_a(int index, ItemStack stack) {
        slots[index] = stack;
    }
}
