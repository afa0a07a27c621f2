// Stand-in for Architectury's ClientTickEvent: the host fires CLIENT_POST at the end of each client tick.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import net.minecraft.client.Minecraft;

public interface ClientTickEvent {
    Event<Client> CLIENT_POST = new Event<>(listeners -> client -> listeners.forEach(listener -> listener.tick(client)));

    interface Client {
        void tick(Minecraft client);
    }
}
