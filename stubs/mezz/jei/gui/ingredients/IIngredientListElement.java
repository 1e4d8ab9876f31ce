// Stand-in for JEI 7's IIngredientListElement: one entry of the ingredient sidebar.
package mezz.jei.gui.ingredients;

public interface IIngredientListElement<V> {

    V getIngredient();
}
