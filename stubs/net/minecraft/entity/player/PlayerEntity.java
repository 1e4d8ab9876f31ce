// Stand-in for Minecraft 1.16.5's PlayerEntity: profile, Forge's persistent data, inventory and tick count.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundNBT;

public class PlayerEntity {

    private final GameProfile gameProfile;
    private final CompoundNBT persistentData = new CompoundNBT();

    /** inventory. */
    public final PlayerInventory field_71071_by = new PlayerInventory();

    /** ticksExisted. */
    public int field_70173_aa;

    public PlayerEntity(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    /** Forge's per-player data, saved with the player. */
    public CompoundNBT getPersistentData() {
        return persistentData;
    }

    /** getGameProfile. */
    public GameProfile func_146103_bH() {
        return gameProfile;
    }
}
