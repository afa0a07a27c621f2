/*
 * Drives panorama captures from a per-tick call. queueCapture sets a flag, and tick starts a
 * PanoramaCaptureSession once a level and player exist, nothing is busy and no screen is open.
 * While a session runs, tick forwards to it and drops it when finished, ending the movement
 * freeze. Only one session exists at a time. A DONE or FAILED state is reset to IDLE on the next
 * tick with nothing queued.
 */
package com.mivivio.betterpanorama.capture;

import com.mivivio.betterpanorama.config.PanoramaConfig;
import com.mivivio.betterpanorama.util.ClientMessages;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class PanoramaCaptureService {
    private static boolean captureQueued;
    private static PanoramaCaptureSession activeSession;

    private PanoramaCaptureService() {
    }

    public static boolean canCapture(Minecraft client) {
        return client.level != null
                && client.player != null
                && !PanoramaCaptureState.isBusy()
                && activeSession == null;
    }

    public static void queueCapture() {
        captureQueued = true;
    }

    public static void tick(Minecraft client) {
        if (activeSession != null) {
            activeSession.tick(client);
            if (activeSession.isFinished()) {
                activeSession = null;
                PanoramaCaptureFreeze.end();
            }
            return;
        }

        if (!captureQueued) {
            if (PanoramaCaptureState.phase() == PanoramaCaptureState.Phase.DONE
                    || PanoramaCaptureState.phase() == PanoramaCaptureState.Phase.FAILED) {
                PanoramaCaptureState.reset();
            }
            return;
        }

        // A queued request waits, rather than being dropped, while a screen is open or a capture
        // cannot start.
        if (!canCapture(client) || client.screen != null) {
            return;
        }

        // The flag is cleared before starting, so a start that throws is reported once and not
        // retried every tick.
        captureQueued = false;
        try {
            activeSession = PanoramaCaptureSession.start(client, PanoramaConfig.get().resolutionPreset());
        } catch (Exception exception) {
            // A failed start ends any freeze begun inside start and marks the state FAILED with
            // the exception message, or with "unknown" when the exception has none.
            PanoramaCaptureFreeze.end();
            PanoramaCaptureState.fail(exception.getMessage() == null ? "unknown" : exception.getMessage());
            ClientMessages.send(client, Component.translatable("message.betterpanorama.capture_failed"));
        }
    }

    public static void sendMessage(Minecraft client, Component message) {
        ClientMessages.send(client, message);
    }
}
