/*
 * Entry points for choosing, restoring and clearing the title screen panorama, keeping
 * PanoramaConfig.activePanorama in agreement with the pack managed by PanoramaResourcePackService.
 * preview stores the choice, installs the pack and reloads resources, holding off the service's
 * tick until the reload finishes; on failure the choice is cleared and the pack removed. tick and
 * reset pass through to the service, and reset also refreshes an open title or browser screen.
 */
package com.mivivio.betterpanorama.title;

import com.mivivio.betterpanorama.config.PanoramaConfig;
import com.mivivio.betterpanorama.gui.PanoramaBrowserScreen;
import com.mivivio.betterpanorama.storage.PanoramaEntry;
import com.mivivio.betterpanorama.storage.PanoramaStorage;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

/**
 * Фасад runtime-управления панорамами.
 */
public final class PanoramaTitleManager {
	private PanoramaTitleManager() {
	}

	public static void preview(Minecraft client, PanoramaEntry entry) {
		try {
			if (!PanoramaStorage.hasPanoramaFaces(entry)) {
				throw new IOException("Invalid panorama archive");
			}

			// Written before install so that tick, once unblocked, compares against the new name
			// instead of undoing the install.
			PanoramaConfig.get().setActivePanorama(entry.fileName());
			PanoramaResourcePackService.install(client, entry);
			// install cleared the flag on exit; setting it again keeps tick idle until the reload
			// callbacks end it on the client thread.
			PanoramaResourcePackService.beginSync();
			client.reloadResourcePacks().thenRun(() -> client.execute(() -> {
				PanoramaResourcePackService.endSync();
				if (client.level != null) {
					// Inside a world the client disconnects to a new title screen; otherwise the
					// current screen is simply replaced.
					client.disconnect(new TitleScreen(), false);
				} else {
					client.setScreen(new TitleScreen());
				}
				PanoramaTitleMessages.send(client, Component.translatable("message.betterpanorama.preview_success", entry.displayName()));
			})).exceptionally(error -> {
				client.execute(() -> {
					PanoramaResourcePackService.endSync();
					PanoramaConfig.get().setActivePanorama("");
					PanoramaResourcePackService.uninstall(client, false);
					PanoramaTitleMessages.send(client, Component.translatable("message.betterpanorama.preview_failed", entry.displayName()));
				});
				return null;
			});
		} catch (IOException exception) {
			// endSync only writes false, so calling it when no sync is held does no harm.
			PanoramaResourcePackService.endSync();
			PanoramaConfig.get().setActivePanorama("");
			PanoramaResourcePackService.uninstall(client, false);
			PanoramaTitleMessages.send(client, Component.translatable("message.betterpanorama.preview_failed", entry.displayName()));
		}
	}

	public static void tick(Minecraft client) {
		PanoramaResourcePackService.tick(client);
	}

	public static void reset(Minecraft client) {
		PanoramaConfig.get().setActivePanorama("");
		PanoramaResourcePackService.uninstall(client, true);
		refreshPanoramaUi(client);
		PanoramaTitleMessages.send(client, Component.translatable("message.betterpanorama.apply_reset"));
	}

	public static boolean hasActivePanorama() {
		String active = PanoramaConfig.get().activePanorama;
		return active != null && !active.isBlank();
	}

	/**
	 * Restores only when the configured entry still exists with faces; otherwise a configured name
	 * is cleared and the pack removed without a reload.
	 */
	public static void restoreActivePanorama(Minecraft client) {
		PanoramaEntry active = getActiveEntry(client);
		if (active != null && PanoramaStorage.hasPanoramaFaces(active)) {
			PanoramaResourcePackService.ensureInstalled(client, active);
		} else if (hasActivePanorama()) {
			PanoramaConfig.get().setActivePanorama("");
			PanoramaResourcePackService.uninstall(client, false);
		}
	}

	public static boolean isActive(PanoramaEntry entry) {
		String active = PanoramaConfig.get().activePanorama;
		// Exact fileName match; a null or blank config means no entry is active.
		return active != null && !active.isBlank() && active.equals(entry.fileName());
	}

	public static PanoramaEntry getActiveEntry(Minecraft client) {
		String active = PanoramaConfig.get().activePanorama;
		if (active == null || active.isBlank()) {
			return null;
		}
		return PanoramaStorage.listPanoramas(client).stream()
				.filter(entry -> entry.fileName().equals(active))
				.findFirst()
				.orElse(null);
	}

	public static List<PanoramaEntry> list(Minecraft client) {
		return PanoramaStorage.listPanoramas(client);
	}

	/**
	 * A title screen is replaced by a new instance, an open browser screen is notified, and any
	 * other screen is left as it is.
	 */
	private static void refreshPanoramaUi(Minecraft client) {
		Screen current = client.screen;
		if (current instanceof TitleScreen) {
			client.setScreen(new TitleScreen());
		} else if (current instanceof PanoramaBrowserScreen browser) {
			browser.onPanoramaStateChanged();
		}
	}
}
