// Stand-in for Minecraft 1.16.5's ShapelessRecipe, built by the example's world: an id, an output and inputs.
package net.minecraft.item.crafting;

import java.util.Arrays;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

public class ShapelessRecipe implements IRecipe<Object> {

    private final ResourceLocation id;
    private final ItemStack output;
    private final List<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, ItemStack output, Ingredient... ingredients) {
        this.id = id;
        this.output = output;
        this.ingredients = Arrays.asList(ingredients);
    }

    @Override
    public ItemStack func_77571_b() {
        return output;
    }

    @Override
    public List<Ingredient> func_192400_c() {
        return ingredients;
    }

    /**
     * Prints the recipe id in this stub; the vanilla class keeps Object's default toString.
     */
    @Override
    public String toString() {
        return id.toString();
    }
}
