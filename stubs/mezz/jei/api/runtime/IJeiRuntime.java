// Stand-in for JEI 7's IJeiRuntime.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {

    IIngredientManager getIngredientManager();

    IRecipeManager getRecipeManager();
}
