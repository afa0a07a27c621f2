// Stand-in for Blaze3D's Window: a settable size and the GUI-scaled size derived from it.
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 854;
    private int height = 480;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The largest scale that keeps the GUI at least 320 x 240. */
    public int getGuiScale() {
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public int getGuiScaledWidth() {
        // Rounds down; Blaze3D rounds a partial pixel up.
        return width / getGuiScale();
    }

    public int getGuiScaledHeight() {
        return height / getGuiScale();
    }
}
