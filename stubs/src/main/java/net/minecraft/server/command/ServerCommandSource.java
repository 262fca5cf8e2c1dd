// Stand-in for Minecraft's ServerCommandSource: the server console or a player.
package net.minecraft.server.command;

import java.util.function.Supplier;

import net.minecraft.server.network.ServerPlayerEntity;
import net.minecraft.text.Text;

public class ServerCommandSource {
    private final ServerPlayerEntity player;

    /** @param player the player who typed the command, or null for the console */
    public ServerCommandSource(ServerPlayerEntity player) {
        this.player = player;
    }

    /** The console has every level; a player has its own. */
    public boolean hasPermissionLevel(int level) {
        return player == null || player.hasPermissionLevel(level);
    }

    /** Prints the text for the console, or sends it to the player. */
    public void sendFeedback(Supplier<Text> feedback, boolean broadcastToOps) {
        if (player == null) System.out.println(feedback.get().getString());
        else player.sendMessage(feedback.get(), false);
    }
}
