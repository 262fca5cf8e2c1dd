// Stand-in for Fabric API's ServerPlayNetworking: one receiver per channel; packets go over a
// player's connection to the client connected as that player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.MinecraftClient;
import net.minecraft.network.PacketByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerPlayerEntity;
import net.minecraft.util.Identifier;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    /** Handles a packet that a client sent; handler and responseSender are not modelled (null). */
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, ServerPlayerEntity player, Object handler, PacketByteBuf buf, Object responseSender);
    }

    /** Sets the server's receiver for a channel. */
    public static void registerGlobalReceiver(Identifier channel, PlayChannelHandler handler) {
        RECEIVERS.put(channel, handler);
    }

    /** Sends to the player's client; dropped when no client is connected as that player. */
    public static void send(ServerPlayerEntity player, Identifier channel, PacketByteBuf buf) {
        MinecraftClient client = MinecraftClient.getInstance();
        if (client.connectedAs == player) ClientPlayNetworking.receive(client, channel, buf);
    }

    /** The host's side: a packet from the client connected as player; dropped on a channel with no receiver. */
    public static void receive(ServerPlayerEntity player, Identifier channel, PacketByteBuf buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler != null) handler.receive(player.server, player, null, new PacketByteBuf(buf.copy()), null);
    }
}
