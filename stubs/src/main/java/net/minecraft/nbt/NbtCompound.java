// Stand-in for Minecraft's NbtCompound: keyed strings, doubles, ints and nested compounds.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds only string, double, int and compound values here; the game's NbtCompound holds every NBT
 * type.
 */
public class NbtCompound {
    // Type ids as in the game's NBT format
    private static final byte INT = 3, DOUBLE = 6, STRING = 8, COMPOUND = 10;

    private final Map<String, Object> entries = new HashMap<>();

    public void putString(String key, String value) { entries.put(key, value); }
    public void putDouble(String key, double value) { entries.put(key, value); }
    public void putInt(String key, int value) { entries.put(key, value); }
    public void put(String key, NbtCompound value) { entries.put(key, value); }

    /** "" when missing. */
    public String getString(String key) { return entries.get(key) instanceof String s ? s : ""; }
    /** 0 when missing. */
    public double getDouble(String key) { return entries.get(key) instanceof Double d ? d : 0.0; }
    /** 0 when missing. */
    public int getInt(String key) { return entries.get(key) instanceof Integer i ? i : 0; }
    /** An empty compound when missing. */
    public NbtCompound getCompound(String key) { return entries.get(key) instanceof NbtCompound c ? c : new NbtCompound(); }

    public boolean contains(String key) { return entries.containsKey(key); }
    public Set<String> getKeys() { return entries.keySet(); }

    /** Encodes the entries, nested compounds included. */
    public void write(DataOutput out) throws IOException {
        // A leading entry count and key-before-type order differ from the game's NBT, which writes
        // type first and ends with an end tag.
        out.writeInt(entries.size());
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            out.writeUTF(e.getKey());
            Object v = e.getValue();
            if (v instanceof String s) { out.writeByte(STRING); out.writeUTF(s); }
            else if (v instanceof Double d) { out.writeByte(DOUBLE); out.writeDouble(d); }
            else if (v instanceof Integer i) { out.writeByte(INT); out.writeInt(i); }
            else { out.writeByte(COMPOUND); ((NbtCompound) v).write(out); }
        }
    }

    /** Decodes what write encoded. */
    public static NbtCompound read(DataInput in) throws IOException {
        NbtCompound nbt = new NbtCompound();
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            byte type = in.readByte();
            nbt.entries.put(key, switch (type) {
                case STRING -> in.readUTF();
                case DOUBLE -> in.readDouble();
                case INT -> in.readInt();
                case COMPOUND -> read(in);
                default -> throw new IOException("Unknown NBT type " + type);
            });
        }
        return nbt;
    }
}
