// Stand-in for Minecraft's CycleButton: a click steps to the next value and calls back; label "name: value".
package net.minecraft.client.gui.components;

import java.util.function.Function;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final Function<T, Component> valueText;
    private final T[] values;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, Function<T, Component> valueText,
                        T[] values, int index, OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.valueText = valueText;
        this.values = values;
        this.index = index;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueText) {
        return new Builder<>(valueText);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Always steps forward here; Minecraft steps back when Shift is held.
        index = (index + 1) % values.length;
        updateMessage();
        onValueChange.onValueChange(this, values[index]);
    }

    private void updateMessage() {
        setMessage(Component.literal(name.getString() + ": " + valueText.apply(values[index]).getString()));
    }

    /**
     * Draws nothing here, unlike Minecraft, which draws the button.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueText;
        private T[] values;
        private T initialValue;

        Builder(Function<T, Component> valueText) {
            this.valueText = valueText;
        }

        public Builder<T> withValues(T[] values) {
            this.values = values;
            return this;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            int index = Math.max(0, java.util.Arrays.asList(values).indexOf(initialValue));
            return new CycleButton<>(x, y, width, height, name, valueText, values, index, onValueChange);
        }
    }
}
