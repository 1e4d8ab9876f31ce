// Stand-in for Minecraft 1.16.5's ClientWorld: the loaded world, with its recipe manager.
package net.minecraft.client.world;

import net.minecraft.item.crafting.RecipeManager;

public class ClientWorld {

    private final RecipeManager recipeManager;

    public ClientWorld(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    /** getRecipeManager. */
    public RecipeManager func_199532_z() {
        return recipeManager;
    }
}
