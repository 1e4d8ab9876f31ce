// Stand-in for Minecraft 1.16.5's IRecipe: a recipe's output and inputs.
package net.minecraft.item.crafting;

import java.util.List;

import net.minecraft.item.ItemStack;

public interface IRecipe<C> {

    /** getRecipeOutput. */
    ItemStack func_77571_b();

    /** getIngredients. */
    List<Ingredient> func_192400_c();
}
