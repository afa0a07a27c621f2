/*
 * Wires the client side of the mod into Architectury events. It registers key bindings and reloads
 * the panorama config when the client starts and whenever a level loads. After startup it also
 * restores the active title panorama, and it draws the capture progress overlay on every HUD
 * render.
 */
package com.mivivio.betterpanorama;

import com.mivivio.betterpanorama.config.PanoramaConfig;
import com.mivivio.betterpanorama.keybind.KeybindRegistry;
import com.mivivio.betterpanorama.title.PanoramaTitleManager;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientLifecycleEvent;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

public final class BetterPanoramaClient {
    private static boolean initialized;

    private BetterPanoramaClient() {
    }

    public static void init() {
        // The guard makes repeated calls harmless, so listeners and key bindings are registered
        // only once.
        if (initialized) {
            return;
        }
        initialized = true;

        KeybindRegistry.register();
        ClientLifecycleEvent.CLIENT_STARTED.register(client -> {
            PanoramaConfig.reload();
            PanoramaTitleManager.restoreActivePanorama(client);
        });
        ClientLifecycleEvent.CLIENT_LEVEL_LOAD.register(level -> PanoramaConfig.reload());
        ClientGuiEvent.RENDER_HUD.register(BetterPanoramaClient::renderCaptureOverlay);

        BetterPanorama.LOGGER.info("Better Panorama client initialized");
    }

    private static void renderCaptureOverlay(GuiGraphics graphics, DeltaTracker tickDelta) {
        PanoramaCaptureOverlay.render(graphics);
    }
}
