/*
 * Holds tunable numbers that Gson reads from a JSON file, clamps into fixed ranges and keeps in a
 * server-side singleton. The client keeps a separate copy that the server sends, and accepts it
 * only if it already passes the same range checks. load writes the current defaults first when the
 * file is absent, then replaces INSTANCE. registerReloadCommand wires /soul reload to load, and
 * registers a receiver for client_event packets that answers only players with permission level 2.
 */
package com.belvelio.soulcore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.command.CommandManager;
import net.minecraft.server.network.ServerPlayerEntity;
import net.minecraft.text.Text;
import net.minecraft.util.Identifier;

/**
 * SoulConfig con validación y comando /soul reload.
 * - Valida valores y normaliza config.
 * - Registra comando /soul reload.
 */
public class SoulConfig {

    // --- Config fields (servidor → cliente)
    public double regenSpeed = 1.0;
    public double baseDamage = 5.0;
    public double staminaCostMultiplier = 1.0;
    public boolean debugMode = false;

    // --- Internals
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final File CONFIG_FILE = new File("config/soul-core.json");

    // --- Singletons
    private static volatile SoulConfig INSTANCE = new SoulConfig();
    /**
     * Stays null until a server config is accepted, and getClientConfig falls back to INSTANCE
     * until then.
     */
    private static volatile SoulConfig CLIENT_CONFIG = null;

    // -----------------------
    // Getters
    // -----------------------
    public static SoulConfig get() { return INSTANCE; }
    public static SoulConfig getClientConfig() { return CLIENT_CONFIG != null ? CLIENT_CONFIG : INSTANCE; }

    // -----------------------
    // Setters / Sync
    // -----------------------
    public static void setClientConfig(SoulConfig cfg) {
        // Out-of-range server values are rejected as a whole rather than clamped. For example,
        // regenSpeed 1500 logs "regenSpeed too large" and leaves any earlier client config in
        // place.
        if (cfg == null) return;
        var errs = validate(cfg);
        if (!errs.isEmpty()) {
            System.err.println("[SoulConfig] Rejected server config due to validation errors: " + errs);
            return;
        }
        CLIENT_CONFIG = cfg;
        if (cfg.debugMode) System.out.println("[SoulConfig] Client config applied: " + cfg);
    }


    public static void load() {
        // On a missing file, save writes INSTANCE (the defaults on first run), so the read below
        // always finds a file.
        if (!CONFIG_FILE.exists()) save();
        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            // Gson returns null for an empty file, and INSTANCE is then left unchanged. Keys
            // missing from the JSON keep their field defaults, because the no-arg constructor
            // runs.
            SoulConfig loaded = GSON.fromJson(reader, SoulConfig.class);
            if (loaded != null) {
                // Clamps in place. For example, regenSpeed -3 becomes 0, and the change is logged.
                var errs = validateAndFix(loaded);
                if (!errs.isEmpty()) System.err.println("[SoulConfig] Loaded config with fixes: " + errs);
                INSTANCE = loaded;
            }
        } catch (IOException e) {
            // On a read error, the previous INSTANCE stays active.
            e.printStackTrace();
        }
    }


    public static void save() {
        try {
            CONFIG_FILE.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void registerReloadCommand() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(CommandManager.literal("soul")
                    .then(CommandManager.literal("reload")
                            // Like client_event, this needs permission level 2; the console has it.
                            .requires(source -> source.hasPermissionLevel(2))
                            .executes(ctx -> {

                                // A failed read keeps the old config, but the feedback below is
                                // still sent.
                                load();
                                ctx.getSource().sendFeedback(() -> Text.literal("[Soul-core] Config recargada."), false);
                                return 1;
                            })
                    )
            );
        });

        ServerPlayNetworking.registerGlobalReceiver(new Identifier("soul", "client_event"), (server, player, handler, buf, sender) -> {
            // The string is read before execute because the packet buffer is only valid during
            // this handler. The remaining work runs on the server thread.
            String eventName = buf.readString(32767);

            server.execute(() -> {
                if (!isAuthorized(player, "client_event")) {
                    player.sendMessage(Text.literal("[Soul] You are not authorized to send client events."), false);
                    return;
                }

                player.sendMessage(Text.literal("[Soul] Client event accepted: " + eventName), false);
            });
        });
    }


    /**
     * Reports problems without changing cfg. The bounds are inclusive, so 0 and 1000 both pass.
     */
    public static List<String> validate(SoulConfig cfg) {
        List<String> errs = new ArrayList<>();
        if (cfg.regenSpeed < 0.0) errs.add("regenSpeed must be >= 0");
        if (cfg.regenSpeed > 1000.0) errs.add("regenSpeed too large");
        if (cfg.baseDamage < 0.0) errs.add("baseDamage must be >= 0");
        if (cfg.baseDamage > 1_000_000.0) errs.add("baseDamage too large");
        if (cfg.staminaCostMultiplier < 0.0) errs.add("staminaCostMultiplier must be >= 0");
        if (cfg.staminaCostMultiplier > 1000.0) errs.add("staminaCostMultiplier too large");
        return errs;
    }


    /**
     * Mutates cfg, checking each field's lower bound before its upper one. A clamped value cannot
     * then trip the other check, so each field changes at most once.
     */
    public static List<String> validateAndFix(SoulConfig cfg) {
        List<String> changes = new ArrayList<>();
        if (cfg.regenSpeed < 0.0) { changes.add("regenSpeed < 0 -> set to 0"); cfg.regenSpeed = 0.0; }
        if (cfg.regenSpeed > 1000.0) { changes.add("regenSpeed > 1000 -> set to 1000"); cfg.regenSpeed = 1000.0; }
        if (cfg.baseDamage < 0.0) { changes.add("baseDamage < 0 -> set to 0"); cfg.baseDamage = 0.0; }
        if (cfg.baseDamage > 1_000_000.0) { changes.add("baseDamage > 1e6 -> set to 1e6"); cfg.baseDamage = 1_000_000.0; }
        if (cfg.staminaCostMultiplier < 0.0) { changes.add("staminaCostMultiplier < 0 -> set to 0"); cfg.staminaCostMultiplier = 0.0; }
        if (cfg.staminaCostMultiplier > 1000.0) { changes.add("staminaCostMultiplier > 1000 -> set to 1000"); cfg.staminaCostMultiplier = 1000.0; }
        return changes;
    }



    // -----------------------
    // Authorization helpers (requiere nivel de permiso 2)
    // -----------------------
    private static boolean isAuthorized(ServerPlayerEntity player, String action) {
        try {
            // Same level 2 that /soul reload requires. Any exception during the check denies the
            // action.
            return player.hasPermissionLevel(2);
        } catch (Exception e) {
            return false;
        }
    }

    // -----------------------
    // Utility
    // -----------------------
    @Override
    public String toString() {
        // Used by the debug print when a client config is applied.
        return "SoulConfig{" +
                "regenSpeed=" + regenSpeed +
                ", baseDamage=" + baseDamage +
                ", staminaCostMultiplier=" + staminaCostMultiplier +
                ", debugMode=" + debugMode +
                '}';
    }
}
