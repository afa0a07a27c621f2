// Stand-in for Blaze3D's RenderSystem: the host marks the part of a tick that runs on the render thread.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean onRenderThread;

    private RenderSystem() {
    }

    /**
     * A flag, not the calling thread.
     */
    public static boolean isOnRenderThread() {
        return onRenderThread;
    }

    public static void runOnRenderThread(Runnable work) {
        onRenderThread = true;
        try {
            work.run();
        } finally {
            onRenderThread = false;
        }
    }
}
