// Stand-in for Forge 36's NetworkEvent.Context: what a packet handler is given.
package net.minecraftforge.fml.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {

    public static class Context {

        /** Runs the work on the receiving side's main thread, which in one JVM is this one. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Forge reads this to release the packet; the in-JVM link has nothing to release. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
