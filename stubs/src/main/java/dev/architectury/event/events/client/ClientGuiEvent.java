// Stand-in for Architectury's ClientGuiEvent: RENDER_HUD is fired by the host's frame while in a world.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = new Event<>(listeners -> (graphics, delta) -> listeners.forEach(listener -> listener.renderHud(graphics, delta)));

    interface RenderHud {
        void renderHud(GuiGraphics graphics, DeltaTracker delta);
    }
}
