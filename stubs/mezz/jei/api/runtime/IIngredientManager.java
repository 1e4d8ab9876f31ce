// Stand-in for JEI 7's IIngredientManager.
package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;

/**
 * Declares only getIngredientHelper, while JEI's IIngredientManager also lists, renders and adds
 * ingredients.
 */
public interface IIngredientManager {

    <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> ingredientType);
}
