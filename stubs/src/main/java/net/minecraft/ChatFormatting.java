// Stand-in for Minecraft's ChatFormatting: the two colours the mod gives messages.
package net.minecraft;

public enum ChatFormatting {
    RED(0xFF5555),
    GREEN(0x55FF55);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
