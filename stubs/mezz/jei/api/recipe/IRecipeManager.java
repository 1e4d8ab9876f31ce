// Stand-in for JEI 7's IRecipeManager: the members this mod calls.
package mezz.jei.api.recipe;

import java.util.List;

import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.util.ResourceLocation;

public interface IRecipeManager {

    <V> List<IRecipeCategory<?>> getRecipeCategories(IFocus<V> focus, boolean includeHidden);

    <T> IRecipeCategory<T> getRecipeCategory(ResourceLocation recipeCategoryUid, boolean includeHidden);

    <T, V> List<T> getRecipes(IRecipeCategory<T> recipeCategory, IFocus<V> focus, boolean includeHidden);

    <T> void hideRecipe(T recipe, ResourceLocation recipeCategoryUid);

    <T> void unhideRecipe(T recipe, ResourceLocation recipeCategoryUid);

    void hideRecipeCategory(ResourceLocation recipeCategoryUid);

    void unhideRecipeCategory(ResourceLocation recipeCategoryUid);
}
