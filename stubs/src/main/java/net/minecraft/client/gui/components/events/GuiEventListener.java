// Stand-in for Minecraft's GuiEventListener: takes mouse clicks and typed characters.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean charTyped(char character, int modifiers) {
        return false;
    }
}
