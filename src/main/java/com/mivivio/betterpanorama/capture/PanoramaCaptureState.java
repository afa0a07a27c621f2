/*
 * Holds the global capture progress in static fields that the capture session writes and the
 * service and overlay read. The fields are a phase, the number of faces done, a total of six that
 * nothing changes, and a status message. Each start, finish or fail method sets the phase together
 * with matching status text. isBusy is true for PREPARING, LOADING_CHUNKS, CAPTURING and
 * PACKAGING. IDLE, DONE and FAILED count as not busy, which lets a new capture start.
 */
package com.mivivio.betterpanorama.capture;

import net.minecraft.network.chat.Component;

public final class PanoramaCaptureState {
    public enum Phase {
        IDLE,
        PREPARING,
        LOADING_CHUNKS,
        CAPTURING,
        PACKAGING,
        DONE,
        FAILED
    }

    private static Phase phase = Phase.IDLE;
    private static int currentFace;
    private static int totalFaces = 6;
    private static Component statusMessage = Component.empty();

    private PanoramaCaptureState() {
    }

    public static Phase phase() {
        return phase;
    }

    public static int currentFace() {
        return currentFace;
    }

    public static int totalFaces() {
        return totalFaces;
    }

    public static Component statusMessage() {
        return statusMessage;
    }

    public static boolean isBusy() {
        return phase != Phase.IDLE && phase != Phase.DONE && phase != Phase.FAILED;
    }

    public static void startPreparing() {
        phase = Phase.PREPARING;
        currentFace = 0;
        statusMessage = Component.translatable("message.betterpanorama.capture_preparing");
    }

    public static void startLoadingChunks() {
        phase = Phase.LOADING_CHUNKS;
        statusMessage = Component.translatable("message.betterpanorama.capture_loading_chunks");
    }

    public static void startCapture() {
        phase = Phase.CAPTURING;
        currentFace = 0;
        statusMessage = Component.translatable("message.betterpanorama.capture_progress");
    }

    public static void setFaceProgress(int face) {
        currentFace = face;
        // Recording face progress promotes PREPARING to CAPTURING; other phases are left as they
        // are.
        if (phase == Phase.PREPARING) {
            phase = Phase.CAPTURING;
        }
    }

    public static void setStatus(Component message) {
        statusMessage = message;
    }

    public static void startPackaging() {
        phase = Phase.PACKAGING;
        statusMessage = Component.translatable("message.betterpanorama.capture_packaging");
    }

    public static void finish() {
        phase = Phase.DONE;
        // Setting currentFace to the total makes progress read complete, 6 of 6.
        currentFace = totalFaces;
        statusMessage = Component.empty();
    }

    public static void fail(String message) {
        phase = Phase.FAILED;
        // Replaces the status with the raw, untranslated failure text.
        statusMessage = Component.literal(message);
    }

    public static void reset() {
        phase = Phase.IDLE;
        currentFace = 0;
        statusMessage = Component.empty();
    }
}
