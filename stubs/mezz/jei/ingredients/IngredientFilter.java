// Stand-in for JEI 7's IngredientFilter: the sidebar's ingredient list, filtered by search text
// (elements whose item id, or other ingredient's text, contains it). The same text returns the
// same list instance until the text changes.
package mezz.jei.ingredients;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.gui.ingredients.IIngredientListElement;

import net.minecraft.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class IngredientFilter {

    private final List<IIngredientListElement<?>> elements = new ArrayList<>();
    private String lastFilterText;
    private List<IIngredientListElement<?>> lastResult;

    public IngredientFilter(List<?> ingredients) {
        for (Object ingredient : ingredients) {
            elements.add(() -> ingredient);
        }
    }

    public List<IIngredientListElement<?>> getIngredientList(String filterText) {
        String text = filterText.toLowerCase(Locale.ROOT);
        if (!text.equals(lastFilterText)) {
            List<IIngredientListElement<?>> result = new ArrayList<>();
            for (IIngredientListElement<?> element : elements) {
                Object ingredient = element.getIngredient();
                String name = ingredient instanceof ItemStack
                        ? String.valueOf(ForgeRegistries.ITEMS.getKey(((ItemStack) ingredient).func_77973_b()))
                        : String.valueOf(ingredient);
                if (name.contains(text)) {
                    result.add(element);
                }
            }
            lastFilterText = text;
            lastResult = result;
        }
        return lastResult;
    }

    /** Tells the sidebar grid to read the list again; the grid is GUI and not rebuilt here. */
    public void notifyListenersOfChange() {
    }
}
