/*
 * Defines four packet channels in the "soul" namespace and the Fabric networking code that writes
 * and reads them. On the server, initServer registers a receiver that answers REQUEST_CONFIG with
 * CONFIG_SYNC, and the send and broadcast methods build payloads for single players or for
 * everyone in a world. Config travels as the SoulConfig singleton turned into JSON by Gson, stored
 * as a string inside an NBT compound. On the client, initClient registers receivers for the three
 * server-to-client channels; each reads its fields in the order the senders wrote them and hands
 * the rest to the client thread. Packets are handled only after the matching init method has run.
 */
package com.belvelio.soulcore.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belvelio.soulcore.config.SoulConfig;
import com.belvelio.soulcore.util.SoulID;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.MinecraftClient;
import net.minecraft.nbt.NbtCompound;
import net.minecraft.network.PacketByteBuf;
import net.minecraft.server.network.ServerPlayerEntity;
import net.minecraft.server.world.ServerWorld;
import net.minecraft.text.Text;
import net.minecraft.util.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SoulNetwork - central place to define packet Identifiers and helper senders.
 *
 * Usage:
 *  - call SoulNetwork.initServer() from your ModInitializer once
 *  - call SoulNetwork.initClient() from your ClientModInitializer once
 *
 * Packet payloads are small ByteBuf presentations. This class handles:
 *  - CONFIG_SYNC (server -> client)    : full config resync (NBT)
 *  - REQUEST_CONFIG (client -> server) : client requests config
 *  - STAT_UPDATE (server -> client)    : stat update: SoulID + double value
 *  - EFFECT_APPLY (server -> client)   : effect apply: SoulID + duration + amplifier
 */
public final class SoulNetwork {

    private SoulNetwork() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("SoulNetwork");

    // Packet identifiers
    public static final Identifier CONFIG_SYNC    = new Identifier("soul", "config_sync");
    /**
     * Sender and receiver must use the same constant; a packet sent on a channel with no
     * registered receiver on the other side is not handled by this code.
     */
    public static final Identifier REQUEST_CONFIG = new Identifier("soul", "request_config");
    public static final Identifier STAT_UPDATE    = new Identifier("soul", "stat_update");
    public static final Identifier EFFECT_APPLY   = new Identifier("soul", "effect_apply");

    // GSON for JSON transport of config
    private static final Gson GSON = new GsonBuilder().create();

    /* ===========================
       Server-side init + senders
       =========================== */

    /** Call from ModInitializer (server/common init). */
    public static void initServer() {
        // Register handler for REQUEST_CONFIG: when client asks, reply with CONFIG_SYNC
        ServerPlayNetworking.registerGlobalReceiver(REQUEST_CONFIG, (server, player, handler, buf, sender) -> {
            LOGGER.debug("Received REQUEST_CONFIG from {}", player.getName().getString());
            // The request buffer is never read, so any REQUEST_CONFIG, even an empty one, makes
            // the server serialize the current config again and reply to that same player.
            PacketByteBuf out = PacketByteBufs.create();
            out.writeNbt(configToNbt());
            ServerPlayNetworking.send(player, CONFIG_SYNC, out);
        });
    }

    /**
     * Send the whole SoulConfig to a specific player.
     */
    public static void sendConfigTo(ServerPlayerEntity player) {
        // Fails fast with a NullPointerException before any buffer is built.
        Objects.requireNonNull(player);
        PacketByteBuf buf = PacketByteBufs.create();
        buf.writeNbt(configToNbt());
        ServerPlayNetworking.send(player, CONFIG_SYNC, buf);
    }

    /**
     * Broadcast config to all players in world.
     */
    public static void broadcastConfig(ServerWorld world) {
        PacketByteBuf buf = PacketByteBufs.create();
        buf.writeNbt(configToNbt());
        // The payload is written once; each player is sent a copy() with its own read index, so
        // every send carries the full bytes. An empty world sends nothing.
        for (ServerPlayerEntity p : world.getPlayers()) {
            // copy buf per player
            ServerPlayNetworking.send(p, CONFIG_SYNC, new PacketByteBuf(buf.copy()));
        }
    }

    /**
     * Server -> client: update a single stat (SoulID string + double value).
     */
    public static void sendStatUpdate(ServerPlayerEntity player, SoulID statId, double value) {
        Objects.requireNonNull(player);
        PacketByteBuf buf = PacketByteBufs.create();
        // Wire layout is the id string, then a double; the STAT_UPDATE receiver in initClient
        // reads them in this order, so both sides must change together.
        buf.writeString(statId.toString());
        buf.writeDouble(value);
        ServerPlayNetworking.send(player, STAT_UPDATE, buf);
    }

    /**
     * Same layout as sendStatUpdate, built once and copied per player.
     */
    public static void broadcastStatUpdate(ServerWorld world, SoulID statId, double value) {
        PacketByteBuf buf = PacketByteBufs.create();
        buf.writeString(statId.toString());
        buf.writeDouble(value);
        for (ServerPlayerEntity p : world.getPlayers()) {
            ServerPlayNetworking.send(p, STAT_UPDATE, new PacketByteBuf(buf.copy()));
        }
    }

    /**
     * Server -> client: notify the client of an applied effect (SoulID + duration + amplifier).
     */
    public static void sendEffectApply(ServerPlayerEntity player, SoulID effectId, int durationTicks, int amplifier) {
        // Layout is the id string, then duration, then amplifier as ints, matching the read order
        // in the EFFECT_APPLY receiver.
        PacketByteBuf buf = PacketByteBufs.create();
        buf.writeString(effectId.toString());
        buf.writeInt(durationTicks);
        buf.writeInt(amplifier);
        ServerPlayNetworking.send(player, EFFECT_APPLY, buf);
    }

    public static void broadcastEffectApply(ServerWorld world, SoulID effectId, int durationTicks, int amplifier) {
        PacketByteBuf buf = PacketByteBufs.create();
        buf.writeString(effectId.toString());
        buf.writeInt(durationTicks);
        buf.writeInt(amplifier);
        for (ServerPlayerEntity p : world.getPlayers()) {
            ServerPlayNetworking.send(p, EFFECT_APPLY, new PacketByteBuf(buf.copy()));
        }
    }

    /* ===========================
       Client-side init + handlers
       =========================== */

    /** Call from ClientModInitializer (client init). */
    @Environment(EnvType.CLIENT)
    public static void initClient() {
        // CONFIG_SYNC handler (client)
        ClientPlayNetworking.registerGlobalReceiver(CONFIG_SYNC, (client, handler, buf, responseSender) -> {
            // The NBT is read from the buffer inside the handler, and only the decoded value is
            // captured by the task queued for later.
            NbtCompound nbt = buf.readNbt();
            // Runs the apply step on the client thread; any exception is caught and logged, so a
            // bad payload does not propagate out of the task.
            client.execute(() -> {
                try {
                    applyConfigOnClient(nbt);
                    LOGGER.debug("Applied config on client: {}", nbt);
                } catch (Exception e) {
                    LOGGER.error("Failed to apply config on client", e);
                }
            });
        });

        // STAT_UPDATE handler (client)
        ClientPlayNetworking.registerGlobalReceiver(STAT_UPDATE, (client, handler, buf, responseSender) -> {
            // Reading a string longer than 32767 characters fails here, before anything is queued.
            String id = buf.readString(32767);
            double value = buf.readDouble();
            client.execute(() -> {
                try {
                    // Any exception from parsing the id or applying the update is caught below and
                    // logged with the raw id string.
                    SoulID sid = SoulID.of(id);
                    applyStatUpdateOnClient(sid, value);
                } catch (Exception e) {
                    LOGGER.error("Invalid stat update packet: {}", id, e);
                }
            });
        });

        // EFFECT_APPLY handler (client)
        ClientPlayNetworking.registerGlobalReceiver(EFFECT_APPLY, (client, handler, buf, responseSender) -> {
            String id = buf.readString(32767);
            int duration = buf.readInt();
            int amp = buf.readInt();
            client.execute(() -> {
                try {
                    SoulID sid = SoulID.of(id);
                    applyEffectOnClient(sid, duration, amp);
                } catch (Exception e) {
                    LOGGER.error("Invalid effect apply packet: {}", id, e);
                }
            });
        });
    }

    @Environment(EnvType.CLIENT)
    public static void requestConfigFromServer() {
        // The payload is empty because the server's handler ignores the contents.
        PacketByteBuf buf = PacketByteBufs.create();
        ClientPlayNetworking.send(REQUEST_CONFIG, buf);
    }

    /* ===========================
       Helper: config <-> NBT
       =========================== */

    /** Serialize the server config to NbtCompound (JSON string inside). */
    private static NbtCompound configToNbt() {
        // If serialization throws, the compound is returned without a "json" key; the client's
        // applyConfigOnClient then returns early and keeps its current config.
        NbtCompound out = new NbtCompound();
        try {
            String json = GSON.toJson(SoulConfig.get());
            out.putString("json", json);
        } catch (Exception e) {
            LOGGER.error("Failed to serialize SoulConfig to NBT", e);
        }
        return out;
    }

    /** Apply NBT config on client (safe). */
    @Environment(EnvType.CLIENT)
    private static void applyConfigOnClient(NbtCompound nbt) {
        // A null compound or one without "json" leaves the client config unchanged and produces no
        // log line.
        if (nbt == null) return;
        if (!nbt.contains("json")) return;
        String json = nbt.getString("json");
        try {
            // A parse failure is caught below. On success the parsed config replaces the client
            // config and a chat message is queued.
            SoulConfig cfg = GSON.fromJson(json, SoulConfig.class);
            SoulConfig.setClientConfig(cfg);
            // chat notification
            MinecraftClient.getInstance().execute(() ->
                    MinecraftClient.getInstance().inGameHud.getChatHud().addMessage(
                            Text.literal("[Soul] Config synced from server.")
                    )
            );
        } catch (Exception e) {
            LOGGER.error("Failed to parse SoulConfig JSON on client", e);
        }
    }

    /* ===========================
       Client small helpers
       =========================== */

    @Environment(EnvType.CLIENT)
    private static void applyStatUpdateOnClient(SoulID statId, double value) {
        // Only logs the update at debug level; the value is not stored here.
        MinecraftClient.getInstance().execute(() -> {
            LOGGER.debug("STAT_UPDATE client: {} -> {}", statId, value);
        });
    }

    @Environment(EnvType.CLIENT)
    private static void applyEffectOnClient(SoulID effectId, int duration, int amp) {
        // Only logs the effect at debug level; nothing is applied to the player here.
        MinecraftClient.getInstance().execute(() -> {
            LOGGER.debug("EFFECT_APPLY client: {} duration={} amp={}", effectId, duration, amp);
        });
    }
}
