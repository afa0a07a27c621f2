// Stand-in for Minecraft's EditBox: typed text up to a maximum length, a hint while empty, and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // Any character is appended at the end here; Minecraft filters disallowed characters and
        // inserts at the cursor.
        if (value.length() >= maxLength) {
            return false;
        }
        value += character;
        if (responder != null) {
            responder.accept(value);
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Component shown = value.isEmpty() && hint != null ? hint : Component.literal(value);
        graphics.drawString(font, shown, x + 4, y + 6, 0xE0E0E0, false);
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
}
