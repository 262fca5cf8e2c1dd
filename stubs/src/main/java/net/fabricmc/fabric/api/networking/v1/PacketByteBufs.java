// Stand-in for Fabric API's PacketByteBufs.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.network.PacketByteBuf;

public final class PacketByteBufs {
    private PacketByteBufs() {}

    /** A new empty buffer. */
    public static PacketByteBuf create() {
        return new PacketByteBuf(Unpooled.buffer());
    }
}
