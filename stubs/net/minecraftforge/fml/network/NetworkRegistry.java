// Stand-in for Forge 36's NetworkRegistry: creates the mod's channel.
package net.minecraftforge.fml.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public final class NetworkRegistry {

    private NetworkRegistry() {
    }

    /**
     * The predicates are the versions each side accepts from the other; in one JVM both sides
     * run the same version, so the single-player link has nothing to refuse.
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        return new SimpleChannel(name, networkProtocolVersion.get());
    }
}
