// Stand-in for JEI 7's IModPlugin (no registry serves JEI): what JEI calls on a plugin.
package mezz.jei.api;

import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.util.ResourceLocation;

public interface IModPlugin {

    ResourceLocation getPluginUid();

    default void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
    }
}
