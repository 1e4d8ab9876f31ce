// Stand-in for JEI 7's recipe manager: categories holding recipes, with hidden recipes and
// hidden categories left out unless includeHidden is set. Focus lookups are not rebuilt.
package mezz.jei.recipes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.util.ResourceLocation;

public class RecipeManager implements IRecipeManager {

    private final Map<ResourceLocation, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<ResourceLocation, Set<Object>> hiddenRecipes = new LinkedHashMap<>();
    private final Set<ResourceLocation> hiddenCategories = new HashSet<>();

    /** What plugins register: a category and its recipes. */
    public <T> void addCategory(IRecipeCategory<T> category, List<T> categoryRecipes) {
        categories.put(category.getUid(), category);
        recipes.put(category.getUid(), new ArrayList<>(categoryRecipes));
        hiddenRecipes.put(category.getUid(), Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    /**
     * The focus argument is ignored in this stub, so every category not hidden is returned; JEI
     * keeps only categories holding recipes that involve a non-null focus.
     */
    @Override
    public <V> List<IRecipeCategory<?>> getRecipeCategories(IFocus<V> focus, boolean includeHidden) {
        List<IRecipeCategory<?>> result = new ArrayList<>();
        for (IRecipeCategory<?> category : categories.values()) {
            if (includeHidden || !hiddenCategories.contains(category.getUid())) {
                result.add(category);
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> getRecipeCategory(ResourceLocation recipeCategoryUid, boolean includeHidden) {
        if (!includeHidden && hiddenCategories.contains(recipeCategoryUid)) {
            return null;
        }
        return (IRecipeCategory<T>) categories.get(recipeCategoryUid);
    }

    /**
     * The focus argument is ignored in this stub, so every recipe not hidden is returned; JEI
     * keeps only recipes that involve a non-null focus.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T, V> List<T> getRecipes(IRecipeCategory<T> recipeCategory, IFocus<V> focus, boolean includeHidden) {
        List<T> result = new ArrayList<>();
        Set<Object> hidden = hiddenRecipes.get(recipeCategory.getUid());
        for (Object recipe : recipes.get(recipeCategory.getUid())) {
            if (includeHidden || !hidden.contains(recipe)) {
                result.add((T) recipe);
            }
        }
        return result;
    }

    @Override
    public <T> void hideRecipe(T recipe, ResourceLocation recipeCategoryUid) {
        hiddenRecipes.get(recipeCategoryUid).add(recipe);
    }

    @Override
    public <T> void unhideRecipe(T recipe, ResourceLocation recipeCategoryUid) {
        hiddenRecipes.get(recipeCategoryUid).remove(recipe);
    }

    @Override
    public void hideRecipeCategory(ResourceLocation recipeCategoryUid) {
        hiddenCategories.add(recipeCategoryUid);
    }

    @Override
    public void unhideRecipeCategory(ResourceLocation recipeCategoryUid) {
        hiddenCategories.remove(recipeCategoryUid);
    }
}
