// Stand-in for JEI 7's IIngredientHelper: the member this mod calls.
package mezz.jei.api.ingredients;

import mezz.jei.api.ingredients.subtypes.UidContext;

public interface IIngredientHelper<V> {

    String getUniqueId(V ingredient, UidContext context);
}
