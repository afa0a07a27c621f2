/*
 * Hooks the title screen's init twice. At its start, when a mod panorama is active, it releases
 * the six vanilla panorama textures. At its end, it adds a button that opens the panorama browser.
 */
package com.mivivio.betterpanorama.mixin;

import com.mivivio.betterpanorama.gui.PanoramaBrowserScreen;
import com.mivivio.betterpanorama.title.PanoramaTitleManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin {
    @Inject(method = "init", at = @At("HEAD"))
    private void betterpanorama$releasePanoramaTextures(CallbackInfo callbackInfo) {
        // With no active mod panorama, the vanilla textures stay cached and untouched.
        if (!PanoramaTitleManager.hasActivePanorama()) {
            return;
        }

        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        // Indices 0 to 5 cover the six cube faces, panorama_0.png through panorama_5.png;
        // releasing each one drops the texture manager's cached copy at that location.
        for (int index = 0; index < 6; index++) {
            textureManager.release(ResourceLocation.withDefaultNamespace("textures/gui/title/background/panorama_"
                    + index + ".png"));
        }
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void betterpanorama$addPanoramaButton(CallbackInfo callbackInfo) {
        // The double cast through Object is needed because the mixin class is not statically a
        // TitleScreen; the screen is then handed to the browser screen it opens.
        TitleScreen screen = (TitleScreen) (Object) this;
        ScreenAccessor accessor = (ScreenAccessor) this;
        accessor.betterpanorama$addRenderableWidget(Button.builder(
                Component.translatable("button.betterpanorama.browser"),
                button -> Minecraft.getInstance().setScreen(new PanoramaBrowserScreen(screen))
        ).bounds(8, 8, 114, 20).build());
    }
}
