// Stand-in for Minecraft 1.16.5's ServerPlayerEntity: the player as the server holds it.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

public class ServerPlayerEntity extends PlayerEntity {

    public ServerPlayerEntity(GameProfile gameProfile) {
        super(gameProfile);
    }
}
