// Stand-in for Minecraft's InGameHud: only the chat.
package net.minecraft.client.gui.hud;

public class InGameHud {
    private final ChatHud chatHud = new ChatHud();

    public ChatHud getChatHud() { return chatHud; }
}
