/*
 * Draws a centered progress panel over the HUD while a panorama capture is busy, reading phase,
 * face count and status text from PanoramaCaptureState. It draws nothing once the state is idle,
 * done or failed.
 */
package com.mivivio.betterpanorama;

import com.mivivio.betterpanorama.capture.PanoramaCaptureState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PanoramaCaptureOverlay {
    private PanoramaCaptureOverlay() {
    }

    public static void render(GuiGraphics graphics) {
        if (!PanoramaCaptureState.isBusy()) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        int width = client.getWindow().getGuiScaledWidth();
        int height = client.getWindow().getGuiScaledHeight();

        int barWidth = 220;
        int barHeight = 10;
        // With a scaled screen 480 wide, the bar starts at x = (480 - 220) / 2 = 130.
        int x = (width - barWidth) / 2;
        int y = height / 2 + 20;

        float progress;
        // Packaging shows a full bar. Otherwise progress is faces done over the total, so 3 of 6
        // gives 0.5 and fills 110 of the 220 pixels.
        if (PanoramaCaptureState.phase() == PanoramaCaptureState.Phase.PACKAGING) {
            progress = 1.0F;
        } else {
            progress = (float) PanoramaCaptureState.currentFace() / PanoramaCaptureState.totalFaces();
        }
        Component status = PanoramaCaptureState.statusMessage();
        // An empty status falls back to the generic progress text, so the panel never shows a
        // blank label.
        if (status.getString().isEmpty()) {
            status = Component.translatable("message.betterpanorama.capture_progress");
        }

        graphics.fill(x - 2, y - 18, x + barWidth + 2, y + barHeight + 2, 0xaa000000);
        graphics.drawString(client.font, status, x, y - 14, 0xffffff, true);

        graphics.fill(x, y, x + barWidth, y + barHeight, 0xff303030);
        // Math.max keeps at least one pixel of fill visible when progress is zero.
        graphics.fill(x, y, x + Math.max(1, (int) (barWidth * progress)), y + barHeight, 0xff55aa55);
    }
}
