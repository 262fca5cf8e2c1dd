// Stand-in for Minecraft's PacketByteBuf: a packet's bytes over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.NbtCompound;

public class PacketByteBuf {
    private final ByteBuf buf;

    public PacketByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    /** A copy of the readable bytes. */
    public ByteBuf copy() {
        return buf.copy();
    }

    /** Writes the UTF-8 bytes behind their length. */
    public void writeString(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    /** Reads a string written by writeString; one longer than maxLength fails. */
    public String readString(int maxLength) {
        String s = buf.readCharSequence(buf.readInt(), StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalStateException("String longer than " + maxLength);
        return s;
    }

    public void writeInt(int value) {
        buf.writeInt(value);
    }

    public int readInt() {
        return buf.readInt();
    }

    public void writeDouble(double value) {
        buf.writeDouble(value);
    }

    public double readDouble() {
        return buf.readDouble();
    }

    /** Encodes the compound into the bytes. */
    public void writeNbt(NbtCompound nbt) {
        try {
            nbt.write(new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Decodes a compound written by writeNbt. */
    public NbtCompound readNbt() {
        try {
            return NbtCompound.read(new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
