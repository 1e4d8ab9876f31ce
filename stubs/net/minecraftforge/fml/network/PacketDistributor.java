// Stand-in for Forge 36's PacketDistributor: where a packet goes.
package net.minecraftforge.fml.network;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;

public class PacketDistributor<T> {

    /** To one player's client. */
    public static final PacketDistributor<ServerPlayerEntity> PLAYER = new PacketDistributor<>();

    /** The single-player link has one client, so the target needs no lookup. */
    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget();
    }

    public static class PacketTarget {
    }
}
