/*
 * Shows a message to the local client in white, as a player system message when a player exists,
 * otherwise added directly to the chat overlay.
 */
package com.mivivio.betterpanorama.util;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientMessages {
    private ClientMessages() {
    }

    public static void send(Minecraft client, Component message) {
        Component styled = message.copy().withStyle(style -> style.withColor(0xFFFFFF));
        // When neither a player nor a gui exists, the message is dropped.
        if (client.player != null) {
            client.player.sendSystemMessage(styled);
        } else if (client.gui != null) {
            client.gui.getChat().addMessage(styled);
        }
    }

}
