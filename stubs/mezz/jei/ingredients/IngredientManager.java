// Stand-in for JEI 7's ingredient manager: the item helper, whose UID is the item id followed by
// the stack's tag when it has one (JEI's NBT subtypes).
package mezz.jei.ingredients;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class IngredientManager implements IIngredientManager {

    private static final IIngredientHelper<ItemStack> ITEM_HELPER = (stack, context) ->
            ForgeRegistries.ITEMS.getKey(stack.func_77973_b())
                    + (stack.func_77942_o() ? ":" + stack.func_77978_p() : "");

    @Override
    @SuppressWarnings("unchecked")
    public <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> ingredientType) {
        if (ingredientType != VanillaTypes.ITEM) {
            throw new IllegalArgumentException("No helper for " + ingredientType.getIngredientClass());
        }
        return (IIngredientHelper<V>) ITEM_HELPER;
    }
}
