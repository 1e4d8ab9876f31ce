// Stand-in for JEI 7's UidContext.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient
}
