/*
 * Records the runtime JEI hands over when it starts and forwards it to AltaViaController, which
 * resets and refreshes discovery state; the static copy lets other code fetch the runtime.
 */
package com.altavia.client;

import com.altavia.AltaVia;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.util.ResourceLocation;

/**
 * JEI plugin entry point.
 */
@JeiPlugin
public final class AltaViaPlugin implements IModPlugin {
  private static final ResourceLocation PLUGIN_UID = new ResourceLocation("altavia", "main");

  /**
   * Only onRuntimeAvailable assigns this, so it keeps the latest runtime, even after logout.
   */
  private static IJeiRuntime jeiRuntime;

  @Override
  public ResourceLocation getPluginUid() {
    return PLUGIN_UID;
  }

  @Override
  public void onRuntimeAvailable(IJeiRuntime runtime) {
    jeiRuntime = runtime;

    AltaVia.LOGGER.info("[JEI Discovery] JEI runtime is now available.");
    AltaViaController.onRuntimeAvailable(runtime);
  }

  public static IJeiRuntime getRuntime() {
    return jeiRuntime;
  }

  public static boolean isRuntimeAvailable() {
    return jeiRuntime != null;
  }
}
