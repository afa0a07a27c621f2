/*
 * Passes title messages straight to ClientMessages.send, giving this package one place to send
 * them.
 */
package com.mivivio.betterpanorama.title;

import com.mivivio.betterpanorama.util.ClientMessages;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

final class PanoramaTitleMessages {
	private PanoramaTitleMessages() {
	}

	static void send(Minecraft client, Component message) {
		ClientMessages.send(client, message);
	}
}
