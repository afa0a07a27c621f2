// Stand-in for Minecraft's TitleScreen: init loads the six panorama faces; drawing names the pack that supplied them.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TitleScreen extends Screen {
    private static final ResourceLocation FIRST_FACE = ResourceLocation.withDefaultNamespace("textures/gui/title/background/panorama_0.png");

    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        for (int index = 0; index < 6; index++) {
            minecraft.getTextureManager().getTexture(ResourceLocation.withDefaultNamespace("textures/gui/title/background/panorama_" + index + ".png"));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, Component.literal("Panorama: " + minecraft.getTextureManager().getTexture(FIRST_FACE)), 8, height - 10, 0xFFFFFF, false);
    }
}
