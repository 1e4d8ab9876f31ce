// Stand-in for Minecraft 1.16.5's RecipeManager: the world's recipes.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipeManager {

    private final List<IRecipe<?>> recipes;

    public RecipeManager(List<IRecipe<?>> recipes) {
        this.recipes = new ArrayList<>(recipes);
    }

    /** getRecipes. */
    public Collection<IRecipe<?>> func_199510_b() {
        return recipes;
    }
}
