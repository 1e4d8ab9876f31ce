// Stand-in for Forge 36's SimpleChannel as the single-player link: a message is encoded to bytes
// behind its index, decoded from those bytes and handled on the client side, all in this JVM.
package net.minecraftforge.fml.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.PacketDistributor;

public class SimpleChannel {

    private final ResourceLocation name;
    private final String protocolVersion;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, PacketBuffer> encoder,
                                    Function<PacketBuffer, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byClass.put(messageType, message);
        byIndex.put(index, message);
    }

    /** Refuses a message class that was never registered, as Forge does. */
    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> sent = (Message<M>) byClass.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        }
        PacketBuffer buffer = new PacketBuffer(Unpooled.buffer());
        // Writes the index as a varint, where Forge writes it as a single byte.
        buffer.func_150787_b(sent.index);
        sent.encoder.accept(message, buffer);

        // The target is ignored, and the message is decoded and handled at once on the calling
        // thread, where Forge sends it over the connection to the client.
        byIndex.get(buffer.func_150792_a()).receive(buffer);
    }

    @Override
    public String toString() {
        return name + " (protocol " + protocolVersion + ", message ids " + byIndex.keySet() + ")";
    }

    private static final class Message<M> {
        private final int index;
        private final BiConsumer<M, PacketBuffer> encoder;
        private final Function<PacketBuffer, M> decoder;
        private final BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        private Message(int index, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder,
                        BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.index = index;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
        }

        private void receive(PacketBuffer buffer) {
            M message = decoder.apply(buffer);
            NetworkEvent.Context context = new NetworkEvent.Context();
            handler.accept(message, () -> context);
        }
    }
}
