package com.mivivio.betterpanorama.keybind;

import com.mojang.blaze3d.platform.InputConstants;
import com.mivivio.betterpanorama.capture.PanoramaCaptureFreeze;
import com.mivivio.betterpanorama.capture.PanoramaCaptureService;
import com.mivivio.betterpanorama.capture.PanoramaCaptureState;
import com.mivivio.betterpanorama.gui.PanoramaBrowserScreen;
import com.mivivio.betterpanorama.title.PanoramaTitleManager;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Owns the two key mappings and routes client ticks to the capture service and the title manager.
 */
public final class KeybindRegistry {
    public static final KeyMapping OPEN_GUI = new KeyMapping(
            "key.betterpanorama.open_gui",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F9,
            "key.categories.betterpanorama"
    );

    public static final KeyMapping TAKE_PANORAMA = new KeyMapping(
            "key.betterpanorama.take_panorama",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F4,
            "key.categories.betterpanorama"
    );

    private KeybindRegistry() {
    }

    public static void register() {
        KeyMappingRegistry.register(OPEN_GUI);
        KeyMappingRegistry.register(TAKE_PANORAMA);
        // Handlers run on the client post-tick, after the game's own tick work.
        ClientTickEvent.CLIENT_POST.register(KeybindRegistry::handleTick);
    }

    /**
     * F4 is read first, so a press during a capture is answered as busy. While a capture freeze is
     * active only the capture service ticks, so other key presses stay queued and the title manager
     * is not advanced until the freeze ends.
     */
    private static void handleTick(Minecraft client) {
        // A press that cannot capture while in a world and not busy is dropped without a message.
        while (TAKE_PANORAMA.consumeClick()) {
            if (PanoramaCaptureService.canCapture(client)) {
                PanoramaCaptureService.queueCapture();
            } else if (client.level == null) {
                PanoramaCaptureService.sendMessage(client, Component.translatable("message.betterpanorama.must_be_ingame"));
            } else if (PanoramaCaptureState.isBusy()) {
                PanoramaCaptureService.sendMessage(client, Component.translatable("message.betterpanorama.capture_busy"));
            }
        }

        if (PanoramaCaptureFreeze.isActive()) {
            // The player can be gone, e.g. after leaving the world mid-capture.
            if (client.player != null) {
                PanoramaCaptureFreeze.apply(client.player);
            }
            PanoramaCaptureService.tick(client);
            return;
        }

        // consumeClick returns true once per buffered press; looping drains every press made since
        // the last tick.
        while (OPEN_GUI.consumeClick()) {
            client.setScreen(new PanoramaBrowserScreen(client.screen));
        }

        // Runs after the key handling so a capture queued this tick is seen in the same tick.
        PanoramaCaptureService.tick(client);
        PanoramaTitleManager.tick(client);
    }
}
