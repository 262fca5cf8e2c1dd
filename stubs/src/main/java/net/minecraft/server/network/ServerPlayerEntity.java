// Stand-in for Minecraft's ServerPlayerEntity: a name, a UUID and a permission level.
package net.minecraft.server.network;

import java.util.UUID;

import net.minecraft.client.MinecraftClient;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.text.Text;

public class ServerPlayerEntity extends Entity {
    public final MinecraftServer server;
    private final String name;
    private final int permissionLevel;

    public ServerPlayerEntity(MinecraftServer server, String name, UUID uuid, int permissionLevel) {
        super(uuid);
        this.server = server;
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public Text getName() { return Text.literal(name); }

    public boolean hasPermissionLevel(int level) { return permissionLevel >= level; }

    /** Shows the text in this player's client chat; dropped when no client is connected as this player. */
    public void sendMessage(Text message, boolean overlay) {
        MinecraftClient client = MinecraftClient.getInstance();
        if (client.connectedAs == this) client.inGameHud.getChatHud().addMessage(message);
    }
}
