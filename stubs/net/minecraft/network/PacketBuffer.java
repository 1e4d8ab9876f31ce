// Stand-in for Minecraft 1.16.5's PacketBuffer: the members this mod calls, over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundNBT;

public class PacketBuffer {

    private final ByteBuf buf;

    public PacketBuffer(ByteBuf buf) {
        this.buf = buf;
    }

    /** writeVarInt: seven bits a byte, low bits first, the high bit set while more follow. */
    public PacketBuffer func_150787_b(int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    /** readVarInt. */
    public int func_150792_a() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new RuntimeException("VarInt too big");
            }
            byte next = buf.readByte();
            value |= (next & 127) << shift;
            if ((next & 128) == 0) {
                return value;
            }
        }
    }

    /** writeCompoundTag: a 0 byte for null, else a nameless compound (type 10). */
    public PacketBuffer func_150786_a(CompoundNBT nbt) {
        try (ByteBufOutputStream out = new ByteBufOutputStream(buf)) {
            if (nbt == null) {
                out.writeByte(0);
            } else {
                out.writeByte(10);
                out.writeUTF("");
                nbt.write(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readCompoundTag: null for the 0 byte. */
    public CompoundNBT func_150793_b() {
        try (ByteBufInputStream in = new ByteBufInputStream(buf)) {
            if (in.readByte() == 0) {
                return null;
            }
            in.readUTF();
            return CompoundNBT.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ByteBuf writeBoolean(boolean value) {
        return buf.writeBoolean(value);
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }
}
