// Stand-in for Forge 36's ClientPlayerNetworkEvent: posted when the client leaves a world.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {

    public static class LoggedOutEvent extends ClientPlayerNetworkEvent {
    }
}
