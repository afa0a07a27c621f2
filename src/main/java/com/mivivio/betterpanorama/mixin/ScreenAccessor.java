/*
 * Mixin accessor that lets mod code call Screen's protected addRenderableWidget; the title screen
 * mixin casts a TitleScreen to this interface to add its button.
 */
package com.mivivio.betterpanorama.mixin;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public interface ScreenAccessor {
    @Invoker("addRenderableWidget")
    <T extends GuiEventListener & Renderable & NarratableEntry> T betterpanorama$addRenderableWidget(T widget);
}
