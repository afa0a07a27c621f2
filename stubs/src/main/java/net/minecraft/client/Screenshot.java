// Stand-in for Minecraft's Screenshot: copies a render target's pixels into an image.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public final class Screenshot {
    private Screenshot() {
    }

    public static NativeImage takeScreenshot(RenderTarget target) {
        return new NativeImage(target.width, target.height, target.pixels.clone());
    }
}
