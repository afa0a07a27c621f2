/*
 * Wraps a decoded image in a dynamic texture, registers it under the given name, uploads it, and
 * returns the id the texture manager assigned, which callers later pass to release.
 */
package com.mivivio.betterpanorama.gui;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class PreviewTextures {
    private PreviewTextures() {
    }

    public static ResourceLocation register(Minecraft client, String name, NativeImage image) {
        DynamicTexture texture = new DynamicTexture(image);
        ResourceLocation id = client.getTextureManager().register(name, texture);
        texture.upload();
        return id;
    }
}
