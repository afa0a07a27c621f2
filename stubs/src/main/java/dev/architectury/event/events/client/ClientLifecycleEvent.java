// Stand-in for Architectury's ClientLifecycleEvent: client started, and a level loaded.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public interface ClientLifecycleEvent {
    Event<ClientState> CLIENT_STARTED = new Event<>(listeners -> client -> listeners.forEach(listener -> listener.stateChanged(client)));
    Event<ClientLevelState> CLIENT_LEVEL_LOAD = new Event<>(listeners -> level -> listeners.forEach(listener -> listener.act(level)));

    interface ClientState {
        void stateChanged(Minecraft client);
    }

    interface ClientLevelState {
        void act(ClientLevel level);
    }
}
