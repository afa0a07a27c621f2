// Stand-in for Minecraft's GuiGraphics: records what is drawn, with positions, so a frame can be printed.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    /** What was drawn, one line a call: "text ...", "image ..." or "fill ...". */
    public List<String> drawn() {
        return drawn;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d to %d,%d #%08x", x1, y1, x2, y2, color));
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn.add("text \"" + text.getString() + "\" at " + x + "," + y);
        return x + font.width(text);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        drawn.add("image " + texture + " (" + textureWidth + "x" + textureHeight + ") at " + x + "," + y + " size " + width + "x" + height);
    }

    /**
     * Scissor calls do nothing here, so nothing is clipped, unlike Minecraft.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }
}
