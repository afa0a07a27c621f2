/*
 * Runs one capture as a tick-driven state machine over the six faces in index order. For each face
 * it points the camera, waits for the world to settle, then renders and saves the face. After the
 * last face it restores the view, zips the saved images and deletes the temporary directory.
 * Rendering work goes through client.execute, and renderPending stays true until that task
 * finishes; steps that depend on the task return early while it is set. Failures mark the state
 * FAILED, message the player, restore the view if needed and end in FINISHED.
 */
package com.mivivio.betterpanorama.capture;

import com.mivivio.betterpanorama.BetterPanorama;
import com.mivivio.betterpanorama.config.ResolutionPreset;
import com.mivivio.betterpanorama.storage.PanoramaStorage;
import com.mivivio.betterpanorama.storage.PanoramaZipWriter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class PanoramaCaptureSession {
    /**
     * Ticks to wait after turning the camera before rendering a face. The first face uses the
     * longer post-resize count, so settling alone takes 100 + 5 * 30 = 250 ticks for six faces.
     */
    private static final int FACE_SETTLE_TICKS = 30;
    private static final int POST_RESIZE_SETTLE_TICKS = 100;

    private enum Step {
        SET_FACE,
        SETTLING,
        RENDER_FACE,
        PACKAGING,
        FINISHED
    }

    private final Path tempDirectory;
    private final int size;
    private final PanoramaCaptureEngine engine;
    private Step step = Step.SET_FACE;
    private int waitTicks;
    private int faceIndex;
    private boolean renderPending;
    private boolean faceRendered;
    /**
     * True while the engine holds the resized window and panoramic mode, meaning a restore is
     * still owed.
     */
    private boolean prepared;
    /**
     * Set when prepare runs, so only the first face's settle uses the longer wait.
     */
    private boolean awaitingPostResizeWarmup;

    private PanoramaCaptureSession(Path tempDirectory, int size) {
        this.tempDirectory = tempDirectory;
        this.size = size;
        this.engine = new PanoramaCaptureEngine(size);
    }

    /**
     * Deletes any leftover capture-temp directory so stale images never end up in the zip. It then
     * marks the state CAPTURING and freezes the player before the session exists.
     */
    public static PanoramaCaptureSession start(Minecraft client, ResolutionPreset preset) throws Exception {
        Path tempDirectory = client.gameDirectory.toPath().resolve("betterpanorama").resolve("capture-temp");
        if (Files.exists(tempDirectory)) {
            deleteDirectory(tempDirectory);
        }
        Files.createDirectories(tempDirectory);

        PanoramaCaptureState.startCapture();
        if (client.player != null) {
            PanoramaCaptureFreeze.begin(client.player);
        }

        return new PanoramaCaptureSession(tempDirectory, preset.size());
    }

    public void tick(Minecraft client) {
        switch (step) {
            case SET_FACE -> scheduleFaceOrientation(client);
            case SETTLING -> tickSettling(client);
            case RENDER_FACE -> tickRenderFace(client);
            case PACKAGING -> packageCapture(client);
            default -> {
            }
        }
    }

    public boolean isFinished() {
        return step == Step.FINISHED;
    }

    private void scheduleFaceOrientation(Minecraft client) {
        PanoramaFace face = PanoramaFace.fromIndex(faceIndex);
        PanoramaCaptureState.setFaceProgress(faceIndex);
        PanoramaCaptureState.setStatus(face.label());

        // The engine is prepared on the first face, inside the same executor task that orients the
        // camera.
        if (!prepared) {
            renderPending = true;
            client.execute(() -> {
                try {
                    engine.prepare(client);
                    prepared = true;
                    awaitingPostResizeWarmup = true;
                    orientFace(client, face);
                } finally {
                    renderPending = false;
                }
            });
        } else {
            renderPending = true;
            client.execute(() -> {
                try {
                    orientFace(client, face);
                } finally {
                    renderPending = false;
                }
            });
        }

        // The counter restarts for each face, and SETTLING counts only after the orientation task
        // has run.
        waitTicks = 0;
        step = Step.SETTLING;
    }

    private void orientFace(Minecraft client, PanoramaFace face) {
        if (client.player == null) {
            return;
        }
        engine.orientCamera(client.player, face);
    }

    private void tickSettling(Minecraft client) {
        if (renderPending) {
            return;
        }

        waitTicks++;
        // The first face needs 100 counted ticks after its orientation task; each later face needs
        // 30.
        int requiredTicks = awaitingPostResizeWarmup ? POST_RESIZE_SETTLE_TICKS : FACE_SETTLE_TICKS;
        if (waitTicks >= requiredTicks) {
            awaitingPostResizeWarmup = false;
            faceRendered = false;
            step = Step.RENDER_FACE;
        }
    }

    private void tickRenderFace(Minecraft client) {
        // A face advances on the tick after its capture task succeeded. After index 5, the view is
        // restored and packaging begins.
        if (faceRendered) {
            faceIndex++;
            if (faceIndex >= PanoramaCaptureState.totalFaces()) {
                finishRendering(client);
                step = Step.PACKAGING;
            } else {
                step = Step.SET_FACE;
            }
            return;
        }

        if (renderPending) {
            return;
        }

        PanoramaFace face = PanoramaFace.fromIndex(faceIndex);
        renderPending = true;

        client.execute(() -> {
            try {
                engine.renderWarmup(client);
                engine.captureFace(client, tempDirectory, face);
                // Progress is set to faces completed, so it is 1 after face 0, which the overlay
                // shows as one sixth.
                PanoramaCaptureState.setFaceProgress(faceIndex + 1);
                faceRendered = true;
            } catch (Exception exception) {
                BetterPanorama.LOGGER.error("Failed to capture panorama face {}", face.name(), exception);
                PanoramaCaptureState.fail(exception.getMessage() == null ? "unknown" : exception.getMessage());
                PanoramaCaptureService.sendMessage(client,
                        Component.translatable("message.betterpanorama.capture_failed").withStyle(ChatFormatting.RED));
                // On failure the step jumps to FINISHED inside the task, and the service drops the
                // session on its next tick.
                cleanup(client);
                step = Step.FINISHED;
            } finally {
                renderPending = false;
            }
        });
    }

    private void finishRendering(Minecraft client) {
        renderPending = true;
        client.execute(() -> {
            try {
                engine.restore(client);
                prepared = false;
            } finally {
                renderPending = false;
            }
        });
    }

    private void packageCapture(Minecraft client) {
        // Packaging waits for the restore task from finishRendering, so the window has its own
        // size back before zipping.
        if (renderPending) {
            return;
        }

        try {
            PanoramaCaptureState.startPackaging();
            Path zipPath = PanoramaStorage.createZipPath(client);
            Files.createDirectories(zipPath.getParent());
            PanoramaZipWriter.createZip(tempDirectory, zipPath);
            deleteDirectory(tempDirectory);
            PanoramaCaptureState.finish();
            PanoramaCaptureService.sendMessage(client, Component.translatable(
                    "message.betterpanorama.capture_saved", zipPath.getFileName().toString())
                    .withStyle(ChatFormatting.GREEN));
        } catch (Exception exception) {
            BetterPanorama.LOGGER.error("Panorama capture failed", exception);
            PanoramaCaptureState.fail(exception.getMessage() == null ? "unknown" : exception.getMessage());
            PanoramaCaptureService.sendMessage(client,
                    Component.translatable("message.betterpanorama.capture_failed").withStyle(ChatFormatting.RED));
            // By this point restore has already run and prepared is false, so cleanup only ends
            // the freeze and deletes the temporary files.
            cleanup(client);
        }

        step = Step.FINISHED;
        PanoramaCaptureFreeze.end();
    }

    private void cleanup(Minecraft client) {
        PanoramaCaptureFreeze.end();
        if (prepared) {
            // Restore is queued on the executor, while prepared is cleared at once so a restore is
            // never queued twice.
            client.execute(() -> engine.restore(client));
            prepared = false;
        }
        try {
            // Deletion errors are swallowed here, so cleanup itself never throws.
            deleteDirectory(tempDirectory);
        } catch (Exception ignored) {
        }
    }

    private static void deleteDirectory(Path directory) throws Exception {
        if (!Files.exists(directory)) {
            return;
        }

        try (Stream<Path> stream = Files.walk(directory)) {
            // Paths are sorted in reverse so children come before their parents;
            // capture-temp/panorama_0.png is deleted before capture-temp itself.
            stream.sorted((left, right) -> right.compareTo(left)).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (Exception exception) {
                    // The lambda cannot throw checked exceptions, so the failure is wrapped here
                    // and unwrapped below to be rethrown as it was.
                    throw new RuntimeException(exception);
                }
            });
        } catch (RuntimeException exception) {
            if (exception.getCause() instanceof Exception cause) {
                throw cause;
            }
            throw exception;
        }
    }
}
