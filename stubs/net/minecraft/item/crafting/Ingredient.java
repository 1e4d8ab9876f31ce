// Stand-in for Minecraft 1.16.5's Ingredient: the stacks a recipe slot accepts.
package net.minecraft.item.crafting;

import net.minecraft.item.ItemStack;

public final class Ingredient {

    private final ItemStack[] matchingStacks;

    public Ingredient(ItemStack... matchingStacks) {
        this.matchingStacks = matchingStacks;
    }

    /** hasNoMatchingItems. */
    public boolean func_203189_d() {
        for (ItemStack stack : matchingStacks) {
            if (!stack.func_190926_b()) {
                return false;
            }
        }
        return true;
    }

    /** getMatchingStacks. */
    public ItemStack[] func_193365_a() {
        return matchingStacks;
    }
}
