// Stand-in for Minecraft's chat: every line is kept and printed as "[chat] ...".
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<String> lines = new ArrayList<>();

    public void addMessage(Component message) {
        lines.add(message.getString());
        System.out.println("[chat] " + message.getString());
    }

    public List<String> lines() {
        return lines;
    }
}
