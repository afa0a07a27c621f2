/*
 * Holds at most one task to run after the world has rendered, and scheduling replaces any earlier
 * task. runAfterWorldRender runs and clears the task only while the capture freeze is active and
 * otherwise discards it.
 */
package com.mivivio.betterpanorama.capture;

public final class PanoramaCaptureFramebuffer {
    private static Runnable afterWorldRender;

    private PanoramaCaptureFramebuffer() {
    }

    public static void scheduleAfterWorldRender(Runnable task) {
        afterWorldRender = task;
    }

    public static void runAfterWorldRender() {
        if (!PanoramaCaptureFreeze.isActive()) {
            afterWorldRender = null;
            return;
        }
        Runnable task = afterWorldRender;
        if (task != null) {
            afterWorldRender = null;
            task.run();
        }
    }

    public static void cancel() {
        afterWorldRender = null;
    }
}
