// Stand-in for Minecraft 1.16.5's CompoundNBT: named byte, int, string, list and compound tags,
// compared by content, written in NBT's binary layout.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class CompoundNBT implements INBT {

    private static final int BYTE = 1;
    private static final int INT = 3;
    private static final int STRING = 8;
    private static final int LIST = 9;
    private static final int COMPOUND = 10;

    // Sorted, so equal compounds also print the same.
    private final Map<String, Object> tags = new TreeMap<>();

    @Override
    public CompoundNBT func_74737_b() {
        CompoundNBT copy = new CompoundNBT();
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            Object value = entry.getValue();
            copy.tags.put(entry.getKey(), value instanceof INBT ? ((INBT) value).func_74737_b() : value);
        }
        return copy;
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    /** contains: whether the key holds a tag of that NBT type id. */
    public boolean func_150297_b(String key, int type) {
        // Vanilla also takes type 99 as any numeric tag, but this stub compares ids exactly, so a
        // type of 99 always gives false here.
        return tags.containsKey(key) && typeOf(tags.get(key)) == type;
    }

    /** getCompound: the live child, or a new detached compound. */
    public CompoundNBT func_74775_l(String key) {
        Object value = tags.get(key);
        return value instanceof CompoundNBT ? (CompoundNBT) value : new CompoundNBT();
    }

    /** getList: the live list when its elements have that type (or it is empty), else a new detached one. */
    public ListNBT func_150295_c(String key, int type) {
        Object value = tags.get(key);
        if (value instanceof ListNBT) {
            ListNBT list = (ListNBT) value;
            if (list.isEmpty() || typeOf(list.get(0)) == type) {
                return list;
            }
        }
        return new ListNBT();
    }

    /** put. */
    public void func_218657_a(String key, INBT value) {
        // Vanilla throws IllegalArgumentException for a null value and returns the previous tag;
        // this stub stores null and returns nothing.
        tags.put(key, value);
    }

    /** putString. */
    public void func_74778_a(String key, String value) {
        tags.put(key, value);
    }

    /** getString: "" when absent or not a string. */
    public String func_74779_i(String key) {
        Object value = tags.get(key);
        return value instanceof String ? (String) value : "";
    }

    /** putByte. */
    public void func_74774_a(String key, byte value) {
        tags.put(key, value);
    }

    /** getByte: 0 when absent. */
    public byte func_74771_c(String key) {
        // An int stored under the key gives 0 here, whereas vanilla narrows any numeric tag to a
        // byte.
        Object value = tags.get(key);
        return value instanceof Byte ? (Byte) value : 0;
    }

    /** putInt. */
    public void func_74768_a(String key, int value) {
        tags.put(key, value);
    }

    /** remove. */
    public void func_82580_o(String key) {
        tags.remove(key);
    }

    /** Writes the tags, each as type id, name and payload, closed by a 0 byte. */
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            out.writeByte(typeOf(entry.getValue()));
            out.writeUTF(entry.getKey());
            writePayload(out, entry.getValue());
        }
        out.writeByte(0);
    }

    public static CompoundNBT read(DataInput in) throws IOException {
        CompoundNBT nbt = new CompoundNBT();
        for (int type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            nbt.tags.put(key, readPayload(in, type));
        }
        return nbt;
    }

    private static int typeOf(Object value) {
        if (value instanceof Byte) {
            return BYTE;
        }
        if (value instanceof Integer) {
            return INT;
        }
        if (value instanceof String) {
            return STRING;
        }
        return value instanceof ListNBT ? LIST : COMPOUND;
    }

    private static void writePayload(DataOutput out, Object value) throws IOException {
        switch (typeOf(value)) {
            case BYTE:
                out.writeByte((Byte) value);
                break;
            case INT:
                out.writeInt((Integer) value);
                break;
            case STRING:
                out.writeUTF((String) value);
                break;
            case LIST:
                ListNBT list = (ListNBT) value;
                out.writeByte(list.isEmpty() ? 0 : typeOf(list.get(0)));
                out.writeInt(list.size());
                for (INBT element : list) {
                    writePayload(out, element);
                }
                break;
            default:
                ((CompoundNBT) value).write(out);
        }
    }

    private static Object readPayload(DataInput in, int type) throws IOException {
        switch (type) {
            case BYTE:
                return in.readByte();
            case INT:
                return in.readInt();
            case STRING:
                return in.readUTF();
            case LIST:
                int elementType = in.readByte();
                ListNBT list = new ListNBT();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add((INBT) readPayload(in, elementType));
                }
                return list;
            case COMPOUND:
                return read(in);
            // Short, long, float, double and the array tag types, which vanilla reads, throw an
            // IOException here.
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundNBT && tags.equals(((CompoundNBT) other).tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            Object value = entry.getValue();
            text.append(text.length() > 1 ? "," : "").append(entry.getKey()).append(':')
                    .append(value instanceof String ? "\"" + value + "\"" : value)
                    .append(value instanceof Byte ? "b" : "");
        }
        return text.append('}').toString();
    }
}
