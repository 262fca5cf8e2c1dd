// Stand-in for Minecraft's ChatHud: prints each line and keeps it.
package net.minecraft.client.gui.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.text.Text;

public class ChatHud {
    /** The lines shown, oldest first. */
    public final List<String> messages = new ArrayList<>();

    public void addMessage(Text message) {
        System.out.println("[chat] " + message.getString());
        messages.add(message.getString());
    }
}
