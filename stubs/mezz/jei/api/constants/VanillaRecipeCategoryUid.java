// Stand-in for JEI 7's VanillaRecipeCategoryUid: the anvil category's id.
package mezz.jei.api.constants;

import net.minecraft.util.ResourceLocation;

public final class VanillaRecipeCategoryUid {

    public static final ResourceLocation ANVIL = new ResourceLocation("minecraft", "anvil");

    private VanillaRecipeCategoryUid() {
    }
}
