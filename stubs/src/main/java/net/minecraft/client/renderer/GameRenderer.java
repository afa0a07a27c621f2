// Stand-in for Minecraft's GameRenderer: renders the level as a flat colour that depends on where the player looks.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.awt.Color;
import java.util.Arrays;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Minecraft minecraft;
    public boolean renderBlockOutline = true;
    public boolean panoramicMode;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setRenderBlockOutline(boolean renderBlockOutline) {
        this.renderBlockOutline = renderBlockOutline;
    }

    public void setPanoramicMode(boolean panoramicMode) {
        this.panoramicMode = panoramicMode;
    }

    /** Yaw picks the hue and pitch the brightness, so every cube face gets its own colour. */
    public void renderLevel(DeltaTracker deltaTracker) {
        RenderTarget target = RenderTarget.bound();
        if (target == null || target.pixels == null || minecraft.player == null) {
            return;
        }
        float hue = (minecraft.player.getYRot() + 180.0F) / 360.0F;
        float brightness = 0.6F - minecraft.player.getXRot() / 300.0F;
        Arrays.fill(target.pixels, Color.HSBtoRGB(hue, 0.7F, brightness));
    }
}
