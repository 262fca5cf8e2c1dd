// Stand-in for Minecraft's MinecraftClient: one client, connected as at most one server player.
package net.minecraft.client;

import net.minecraft.client.gui.hud.InGameHud;
import net.minecraft.server.network.ServerPlayerEntity;

public class MinecraftClient {
    private static final MinecraftClient INSTANCE = new MinecraftClient();

    public final InGameHud inGameHud = new InGameHud();
    /** The player this client plays as on the server, or null when not connected. */
    public ServerPlayerEntity connectedAs;

    public static MinecraftClient getInstance() { return INSTANCE; }

    /** Runs the task on the client thread, here at once. */
    public void execute(Runnable task) {
        task.run();
    }
}
