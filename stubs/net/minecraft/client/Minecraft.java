// Stand-in for Minecraft 1.16.5's client: one instance holding the loaded world and the player.
package net.minecraft.client;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.world.ClientWorld;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    /** world: null while no world is loaded. */
    public ClientWorld field_71441_e;

    /** player. */
    public ClientPlayerEntity field_71439_g;

    /** getInstance. */
    public static Minecraft func_71410_x() {
        return INSTANCE;
    }
}
