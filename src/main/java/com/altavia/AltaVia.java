package com.altavia;

import com.altavia.network.NetworkHandler;

import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mod entry point. Forge constructs this class once while loading the mod.
 */
@Mod("altavia")
public final class AltaVia {

    public static final Logger LOGGER = LogManager.getLogger();

    public AltaVia() {
        NetworkHandler.registerPackets();
    }
}
