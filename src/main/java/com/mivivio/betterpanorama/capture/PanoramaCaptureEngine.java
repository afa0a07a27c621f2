/*
 * Renders the world from the local player's position into an offscreen square texture and writes
 * one PNG per cube face. prepare must run first on the render thread: it saves the player's look
 * angles and the window size, resizes the window to the capture size and turns on panoramic mode.
 * For each face, orientCamera points the player, renderWarmup draws a few throwaway frames and
 * captureFace renders and saves the image. restore puts the saved view and window back and frees
 * the texture, after which captureFace throws.
 */
package com.mivivio.betterpanorama.capture;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mivivio.betterpanorama.BetterPanorama;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

final class PanoramaCaptureEngine {
    /**
     * Each captured image is the fifth render of that face in a row, after these uncaptured
     * passes.
     */
    private static final int WARMUP_FRAMES = 4;

    private final TextureTarget renderTarget;
    private final int size;
    /**
     * Player angles and window size captured by prepare; null before prepare and after restore.
     */
    private SavedViewState savedViewState;
    /**
     * True between prepare and restore. While it is false, renderWarmup and restore do nothing and
     * captureFace throws.
     */
    private boolean prepared;

    PanoramaCaptureEngine(int size) {
        this.size = size;
        // Square texture of size by size pixels with a depth buffer; every face is drawn into this
        // one target.
        this.renderTarget = new TextureTarget(size, size, true, Minecraft.ON_OSX);
    }

    void prepare(Minecraft client) {
        // The thread is checked before any player or window state is saved or changed.
        if (!RenderSystem.isOnRenderThread()) {
            throw new IllegalStateException("Panorama capture must run on the render thread");
        }
        LocalPlayer player = client.player;
        if (player == null) {
            throw new IllegalStateException("No local player available for panorama capture");
        }

        Window window = client.getWindow();
        // Both current and previous-tick (O) angles are saved because rendering interpolates
        // between them.
        savedViewState = new SavedViewState(
                player.getXRot(),
                player.getYRot(),
                player.xRotO,
                player.yRotO,
                player.getYHeadRot(),
                player.yHeadRotO,
                window.getWidth(),
                window.getHeight()
        );

        client.gameRenderer.setRenderBlockOutline(false);
        client.gameRenderer.setPanoramicMode(true);
        // Resizing the window to size by size and calling resizeDisplay makes the normal render
        // pipeline produce square frames that match the texture.
        window.setWidth(size);
        window.setHeight(size);
        client.resizeDisplay();
        client.levelRenderer.allChanged();
        prepared = true;
    }

    /**
     * Sets current and previous angles of body and head to the same value, so interpolation at any
     * partial tick yields exactly the face direction.
     */
    void orientCamera(LocalPlayer player, PanoramaFace face) {
        // Yaw is wrapped into the -180 to 180 range and pitch is clamped to straight up or down.
        // EAST's -90 yaw and DOWN's 90 pitch pass through unchanged.
        float yaw = Mth.wrapDegrees(face.yaw());
        float pitch = Mth.clamp(face.pitch(), -90.0F, 90.0F);
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.yRotO = yaw;
        player.xRotO = pitch;
        player.setYHeadRot(yaw);
        player.yHeadRotO = yaw;
    }

    void renderWarmup(Minecraft client) {
        if (!prepared) {
            return;
        }

        // Each pass rebinds the target and renders a full level frame at partial tick one; nothing
        // from these frames is saved.
        for (int frame = 0; frame < WARMUP_FRAMES; frame++) {
            renderTarget.bindWrite(true);
            client.gameRenderer.renderLevel(DeltaTracker.ONE);
        }
    }

    void captureFace(Minecraft client, Path outputDirectory, PanoramaFace face) throws IOException {
        if (!prepared) {
            throw new IllegalStateException("Panorama capture is not prepared");
        }

        Files.createDirectories(outputDirectory);
        renderTarget.bindWrite(true);
        client.gameRenderer.renderLevel(DeltaTracker.ONE);

        // Reads the texture into a NativeImage. Closing it in finally frees the native memory even
        // if writing the file fails.
        NativeImage image = Screenshot.takeScreenshot(renderTarget);
        try {
            // The file name comes from the face index, so UP is written as panorama_4.png.
            Path outputFile = outputDirectory.resolve("panorama_" + face.index() + ".png");
            image.writeToFile(outputFile.toFile());
        } finally {
            image.close();
        }
        BetterPanorama.LOGGER.debug("Captured {} at {}x{}", face.name(), size, size);
    }

    void restore(Minecraft client) {
        // Does nothing unless prepare completed, so a second call after a successful restore is
        // harmless.
        if (!prepared || savedViewState == null) {
            return;
        }

        LocalPlayer player = client.player;
        // The player may be gone by now; the renderer flags and window size are restored
        // regardless.
        if (player != null) {
            player.setXRot(savedViewState.xRot());
            player.setYRot(savedViewState.yRot());
            player.xRotO = savedViewState.xRotO();
            player.yRotO = savedViewState.yRotO();
            player.setYHeadRot(savedViewState.yHeadRot());
            player.yHeadRotO = savedViewState.yHeadRotO();
        }

        client.gameRenderer.setRenderBlockOutline(true);
        client.gameRenderer.setPanoramicMode(false);
        client.levelRenderer.allChanged();

        Window window = client.getWindow();
        window.setWidth(savedViewState.windowWidth());
        window.setHeight(savedViewState.windowHeight());
        client.resizeDisplay();

        // Frees the offscreen texture. Clearing prepared and savedViewState makes any later
        // restore call a no-op.
        renderTarget.destroyBuffers();
        prepared = false;
        savedViewState = null;
    }

    /**
     * Snapshot of the view taken by prepare: player angles and window pixel size.
     */
    record SavedViewState(
            float xRot,
            float yRot,
            float xRotO,
            float yRotO,
            float yHeadRot,
            float yHeadRotO,
            int windowWidth,
            int windowHeight
    ) {
    }
}
