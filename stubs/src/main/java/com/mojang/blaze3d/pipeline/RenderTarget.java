// Stand-in for Blaze3D's RenderTarget: a pixel buffer that bindWrite makes the target of level rendering.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    private static RenderTarget bound;

    public final int width;
    public final int height;
    public int[] pixels;

    protected RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static RenderTarget bound() {
        return bound;
    }

    /**
     * setViewport is ignored, unlike Blaze3D, which also sets the viewport.
     */
    public void bindWrite(boolean setViewport) {
        bound = this;
    }

    public void destroyBuffers() {
        pixels = null;
        if (bound == this) {
            bound = null;
        }
    }
}
