// Stand-in for Fabric API's ClientPlayNetworking: one receiver per channel on the client.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.MinecraftClient;
import net.minecraft.network.PacketByteBuf;
import net.minecraft.server.network.ServerPlayerEntity;
import net.minecraft.util.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    /** Handles a packet that the server sent; handler and responseSender are not modelled (null). */
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftClient client, Object handler, PacketByteBuf buf, Object responseSender);
    }

    /** Sets the client's receiver for a channel. */
    public static void registerGlobalReceiver(Identifier channel, PlayChannelHandler handler) {
        RECEIVERS.put(channel, handler);
    }

    /** Sends to the server as the player the client is connected as; dropped when not connected. */
    public static void send(Identifier channel, PacketByteBuf buf) {
        ServerPlayerEntity player = MinecraftClient.getInstance().connectedAs;
        if (player != null) ServerPlayNetworking.receive(player, channel, buf);
    }

    /** The host's side: a packet from the server; dropped on a channel with no receiver. */
    public static void receive(MinecraftClient client, Identifier channel, PacketByteBuf buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler != null) handler.receive(client, null, new PacketByteBuf(buf.copy()), null);
    }
}
