// Stand-in for JEI 7's runtime, handed to plugins once JEI has loaded.
package mezz.jei.runtime;

import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

public class JeiRuntime implements IJeiRuntime {

    private final IRecipeManager recipeManager;
    private final IIngredientManager ingredientManager;

    /**
     * Takes only two managers, while JEI's own JeiRuntime constructor also takes its overlays and
     * ingredient filter.
     */
    public JeiRuntime(IRecipeManager recipeManager, IIngredientManager ingredientManager) {
        this.recipeManager = recipeManager;
        this.ingredientManager = ingredientManager;
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return ingredientManager;
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return recipeManager;
    }
}
