// Stand-in for JEI 7's IIngredients: what a category reports of one recipe.
package mezz.jei.api.ingredients;

import java.util.List;

import net.minecraft.item.crafting.Ingredient;

public interface IIngredients {

    void setInputIngredients(List<Ingredient> inputs);

    <T> void setInput(IIngredientType<T> ingredientType, T input);

    <T> void setInputs(IIngredientType<T> ingredientType, List<T> input);

    <T> void setInputLists(IIngredientType<T> ingredientType, List<List<T>> inputs);

    <T> void setOutput(IIngredientType<T> ingredientType, T output);

    <T> void setOutputs(IIngredientType<T> ingredientType, List<T> outputs);

    <T> void setOutputLists(IIngredientType<T> ingredientType, List<List<T>> outputs);

    <T> List<List<T>> getInputs(IIngredientType<T> ingredientType);

    <T> List<List<T>> getOutputs(IIngredientType<T> ingredientType);
}
