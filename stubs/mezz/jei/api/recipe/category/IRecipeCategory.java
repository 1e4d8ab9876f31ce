// Stand-in for JEI 7's IRecipeCategory: the members this mod calls.
package mezz.jei.api.recipe.category;

import mezz.jei.api.ingredients.IIngredients;

import net.minecraft.util.ResourceLocation;

public interface IRecipeCategory<T> {

    ResourceLocation getUid();

    void setIngredients(T recipe, IIngredients ingredients);
}
