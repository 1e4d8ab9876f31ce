// Stand-in for Minecraft 1.16.5's ClientPlayerEntity: the local player, keeping the chat lines it is sent.
package net.minecraft.client.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.text.ITextComponent;

public class ClientPlayerEntity extends PlayerEntity {

    private final List<ITextComponent> chat = new ArrayList<>();

    public ClientPlayerEntity(GameProfile profile) {
        super(profile);
    }

    /** sendMessage: the line appears in the player's chat. */
    public void func_145747_a(ITextComponent message, UUID sender) {
        chat.add(message);
    }

    public List<ITextComponent> getChat() {
        return chat;
    }
}
