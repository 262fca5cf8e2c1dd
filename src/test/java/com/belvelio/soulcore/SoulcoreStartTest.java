/*
 * Starts the mod once through Launcher.start, which returns the command dispatcher. It then drives
 * the mod as one client connected as a level-2 player, reading results from chat, the client
 * config and the log. Server-to-client packets are handled inside the send call, so each effect
 * can be checked on the next line. Only the first test has @Order(1), so it runs first, while the
 * file still holds what start wrote. Every test ends by resetting the config to defaults.
 */
package com.belvelio.soulcore;

import com.belvelio.soulcore.api.SoulCoreAPI;
import com.belvelio.soulcore.config.SoulConfig;
import com.belvelio.soulcore.network.SoulNetwork;
import com.belvelio.soulcore.util.SoulID;

import com.mojang.brigadier.CommandDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.Launcher;
import net.minecraft.client.MinecraftClient;
import net.minecraft.network.PacketByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.command.ServerCommandSource;
import net.minecraft.server.network.ServerPlayerEntity;
import net.minecraft.server.world.ServerWorld;
import net.minecraft.util.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.belvelio.soulcore.SoulConfigTest.CONFIG;
import static org.junit.jupiter.api.Assertions.*;

/** The mod started by the host's launcher, with one client connected. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SoulcoreStartTest {
    static CommandDispatcher<ServerCommandSource> dispatcher;

    /**
     * JUnit makes a new instance per test, so each test gets a fresh server and players: op at
     * level 2 and guest at level 0.
     */
    final MinecraftServer server = new MinecraftServer();
    final ServerPlayerEntity op = new ServerPlayerEntity(server, "Op", UUID.randomUUID(), 2);
    final ServerPlayerEntity guest = new ServerPlayerEntity(server, "Guest", UUID.randomUUID(), 0);
    /**
     * There is a single shared client, so connect resets who it is connected as and clears its
     * chat.
     */
    final MinecraftClient client = MinecraftClient.getInstance();

    @BeforeAll
    static void start() throws Exception {
        // With no file present, start has to write the defaults, which the first test reads back.
        Files.deleteIfExists(CONFIG);
        dispatcher = Launcher.start();
    }

    @BeforeEach
    void connect() {
        client.connectedAs = op;
        // Clearing the chat means each test's chat checks see only its own messages.
        client.inGameHud.getChatHud().messages.clear();
    }

    @AfterEach
    void tearDown() throws IOException {
        SoulConfigTest.resetConfig();
    }

    /** What the loggers write to System.err while the task runs. */
    static String captureErr(Runnable task) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream flushes automatically, so every line is in out before it is read.
        System.setErr(new PrintStream(out, true));
        try {
            task.run();
        } finally {
            // Restoring System.err in finally keeps a throwing task from leaving it redirected for
            // later tests.
            System.setErr(err);
        }
        return out.toString();
    }

    /** A world where the client's player stands beside one with no client. */
    private ServerWorld worldWithGuestAndOp() {
        ServerWorld world = new ServerWorld();
        // The guest comes first and only op has the client, so a broadcast that reaches the client
        // has gone past the guest.
        world.getPlayers().addAll(List.of(guest, op));
        return world;
    }

    private List<String> chat() {
        return client.inGameHud.getChatHud().messages;
    }

    @Test
    @Order(1)
    void commonStartWritesDefaultConfigAndRegistersReload() throws IOException {
        String json = Files.readString(CONFIG);
        // The written defaults are regenSpeed 1.0, baseDamage 5.0, staminaCostMultiplier 1.0 and
        // debugMode false.
        assertTrue(json.contains("\"regenSpeed\": 1.0") && json.contains("\"baseDamage\": 5.0")
                && json.contains("\"staminaCostMultiplier\": 1.0") && json.contains("\"debugMode\": false"), json);
        // A source with no player passes the level check, and reload returns 1.
        assertEquals(1, dispatcher.execute("soul reload", new ServerCommandSource(null)));
    }

    @Test
    void clientStartHandlesConfigStatAndEffectPackets() {
        SoulConfig.get().baseDamage = 7;
        String log = captureErr(() -> {
            SoulCoreAPI.sendConfigToPlayer(op);
            SoulCoreAPI.sendStatUpdate(op, SoulID.of("soul:stats/mana"), 12.5);
            SoulCoreAPI.sendEffectApply(op, SoulID.of("soul:effects/ember_burn"), 100, 2);
        });
        // The client config took the server's 7 but is a separate object from SoulConfig.get().
        assertEquals(7, SoulConfig.getClientConfig().baseDamage);
        assertNotSame(SoulConfig.get(), SoulConfig.getClientConfig());
        assertEquals(List.of("[Soul] Config synced from server."), chat());
        assertTrue(log.contains("STAT_UPDATE client: soul:stats/mana -> 12.5"), log);
        assertTrue(log.contains("EFFECT_APPLY client: soul:effects/ember_burn duration=100 amp=2"), log);
    }

    @Test
    void dataGenerationMakesThePack() throws Exception {
        assertEquals(1, Launcher.datagen().packCount());
    }

    @Test
    void reloadNeedsLevelTwoReadsTheEditedFileClampedAndAnswers() throws IOException {
        Files.writeString(CONFIG, "{\"regenSpeed\": 5000, \"baseDamage\": 3}");
        // Level 0 is below the requirement, so the command counts as unknown and the file is not
        // read; regenSpeed stays 1.
        assertThrows(IllegalArgumentException.class, () -> dispatcher.execute("soul reload", new ServerCommandSource(guest)));
        assertEquals(1, SoulConfig.get().regenSpeed);
        dispatcher.execute("soul reload", new ServerCommandSource(op));
        // The level-2 reload reads the edited file, clamping 5000 to 1000 and taking 3 as it is.
        assertEquals(1000, SoulConfig.get().regenSpeed);
        assertEquals(3, SoulConfig.get().baseDamage);
        assertEquals(List.of("[Soul-core] Config recargada."), chat());
        // "soul" alone has no command of its own, so it is incomplete.
        assertThrows(IllegalArgumentException.class, () -> dispatcher.execute("soul", new ServerCommandSource(op)));
    }

    @Test
    void clientEventsNeedPermissionLevelTwo() {
        Identifier channel = new Identifier("soul", "client_event");
        PacketByteBuf buf = PacketByteBufs.create();
        buf.writeString("jump");
        ClientPlayNetworking.send(channel, buf);
        client.connectedAs = guest;
        // The first send, as op, is accepted; the same send as guest is refused, and each gets a
        // chat reply.
        ClientPlayNetworking.send(channel, buf);
        assertEquals(List.of("[Soul] Client event accepted: jump", "[Soul] You are not authorized to send client events."), chat());
    }

    @Test
    void broadcastConfigReachesTheClientsPlayer() {
        ServerWorld world = worldWithGuestAndOp();
        SoulConfig.get().staminaCostMultiplier = 4;
        SoulCoreAPI.broadcastConfig(world);
        assertEquals(4, SoulConfig.getClientConfig().staminaCostMultiplier);
        // The world holds two players but only one chat message arrives, because the guest has no
        // client.
        assertEquals(List.of("[Soul] Config synced from server."), chat());
    }

    @Test
    void outOfRangeConfigIsRejectedWhole() {
        SoulCoreAPI.sendConfigToPlayer(op);
        SoulConfig.get().regenSpeed = -1;
        SoulConfig.get().baseDamage = 8;
        // regenSpeed -1 is out of range, so the client drops the whole packet. It keeps 1 and 5
        // from the first send and ignores the valid baseDamage 8.
        SoulCoreAPI.sendConfigToPlayer(op);
        assertEquals(1, SoulConfig.getClientConfig().regenSpeed);
        assertEquals(5, SoulConfig.getClientConfig().baseDamage);
    }

    @Test
    void clientRequestIsAnsweredWithTheServerConfig() {
        SoulConfig.get().regenSpeed = 2.5;
        // The request goes to the server, and its answer sets the client config to 2.5.
        SoulCoreAPI.requestConfigFromServer();
        assertEquals(2.5, SoulConfig.getClientConfig().regenSpeed);
        assertEquals(List.of("[Soul] Config synced from server."), chat());
    }

    @Test
    void broadcastStatUpdateReachesTheClient() {
        ServerWorld world = worldWithGuestAndOp();
        String log = captureErr(() -> SoulCoreAPI.broadcastStatUpdate(world, SoulID.of("addon:stats/rage"), 3));
        // The double 3 is logged as 3.0.
        assertTrue(log.contains("STAT_UPDATE client: addon:stats/rage -> 3.0"), log);
    }

    @Test
    void broadcastEffectApplyReachesTheClient() {
        ServerWorld world = worldWithGuestAndOp();
        String log = captureErr(() -> SoulCoreAPI.broadcastEffectApply(world, SoulID.of("addon:effects/chill"), 40, 1));
        assertTrue(log.contains("EFFECT_APPLY client: addon:effects/chill duration=40 amp=1"), log);
    }

    @Test
    void packetsWithBadIdsAreLoggedAndDropped() {
        String log = captureErr(() -> {
            PacketByteBuf stat = PacketByteBufs.create();
            stat.writeString("Bad Id!");
            stat.writeDouble(1);
            ServerPlayNetworking.send(op, SoulNetwork.STAT_UPDATE, stat);
            PacketByteBuf effect = PacketByteBufs.create();
            effect.writeString("a:b:c");
            effect.writeInt(1);
            effect.writeInt(1);
            ServerPlayNetworking.send(op, SoulNetwork.EFFECT_APPLY, effect);
        });
        assertTrue(log.contains("Invalid stat update packet: Bad Id!") && log.contains("Invalid effect apply packet: a:b:c"), log);
        // Each bad id is logged and dropped, so neither normal handler line appears.
        assertFalse(log.contains("STAT_UPDATE client") || log.contains("EFFECT_APPLY client"), log);
    }
}
