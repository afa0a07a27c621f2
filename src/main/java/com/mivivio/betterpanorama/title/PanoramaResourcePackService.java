/*
 * Keeps one generated resource pack folder under the game's resourcepacks directory in step with
 * the configured active panorama. install writes the pack through ResourcePackExporter and selects
 * it in the pack repository and saved options, uninstall deselects and deletes it, and tick
 * compares config, selection and folder presence on each call to re-create, re-enable or remove
 * the pack. The volatile syncInProgress flag, set by beginSync and cleared by endSync, makes tick
 * return at once. Callers whose reload runs later must set the flag again themselves, because
 * install clears it on exit.
 */
package com.mivivio.betterpanorama.title;

import com.mivivio.betterpanorama.BetterPanorama;
import com.mivivio.betterpanorama.config.PanoramaConfig;
import com.mivivio.betterpanorama.export.ResourcePackExporter;
import com.mivivio.betterpanorama.storage.PanoramaEntry;
import com.mivivio.betterpanorama.storage.PanoramaStorage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Ручное управление temporary pack.
 *
 * 1 Export panorama pack
 * 2 enablePack
 * 3 removePack
 * 4 удалить папку
 *
 */
public final class PanoramaResourcePackService {
	public static final String PACK_FOLDER = "BetterPanorama_Active";
	/**
	 * Repository id of the folder pack: "file/" plus the folder name; selection checks and the
	 * options list all use this id, so it must change together with PACK_FOLDER.
	 */
	public static final String PACK_ID = "file/" + PACK_FOLDER;

	/**
	 * Volatile so that a change made by beginSync or endSync on one thread is seen by tick on
	 * another.
	 */
	private static volatile boolean syncInProgress;

	private PanoramaResourcePackService() {
	}

	public static Path activePackRoot(Minecraft client) {
		return client.gameDirectory.toPath().resolve("resourcepacks").resolve(PACK_FOLDER);
	}

	/**
	 * Reports only repository selection, not whether the folder exists on disk.
	 */
	public static boolean isPackEnabled(Minecraft client) {
		return isPackSelected(client);
	}

	/**
	 * Counts the pack as installed when panorama_0.png exists; the other faces are not checked.
	 */
	public static boolean isPackInstalled(Minecraft client) {
		Path backgroundRoot = activePackRoot(client)
				.resolve("assets")
				.resolve("minecraft")
				.resolve("textures")
				.resolve("gui")
				.resolve("title")
				.resolve("background");
		return Files.isRegularFile(backgroundRoot.resolve("panorama_0.png"));
	}

	public static void beginSync() {
		syncInProgress = true;
	}

	public static void endSync() {
		syncInProgress = false;
	}

	/**
	 * Legacy packs are cleared first, then the folder is written, then the pack is selected;
	 * enablePack rescans the repository, so the folder must exist before that call. Resources are
	 * not reloaded here, so callers reload afterwards. The finally clears the flag even when
	 * export or enabling throws.
	 */
	public static void install(Minecraft client, PanoramaEntry entry) throws IOException {
		beginSync();
		try {
			disableLegacyTimestampedPacks(client);
			ResourcePackExporter.installActivePack(client, entry, packFormat());

			if (!enablePack(client)) {
				throw new IOException("Failed to register temporary panorama resource pack");
			}
			BetterPanorama.LOGGER.info("Installed temporary panorama resource pack for {}", entry.fileName());
		} finally {
			endSync();
		}
	}

	/**
	 * Deselects and saves options before deleting the folder, then clears legacy packs.
	 */
	public static void uninstall(Minecraft client, boolean reload) {
		beginSync();
		try {
			disablePack(client);
			deletePackFolder(client);
			disableLegacyTimestampedPacks(client);
		} finally {
			endSync();
		}

		// The reload runs after endSync. tick passes true only when the pack was selected, since
		// only then were its textures in use.
		if (reload) {
			client.reloadResourcePacks();
		}
	}

	/**
	 * A missing folder gets a full install plus reload; a present but deselected pack is reloaded
	 * only if enablePack succeeds. Failures are logged and, unlike tick, the config is left as it
	 * is.
	 */
	public static void ensureInstalled(Minecraft client, PanoramaEntry entry) {
		try {
			if (!isPackInstalled(client)) {
				install(client, entry);
				// install does not reload resources itself, as in tick.
				client.reloadResourcePacks();
			} else if (!isPackSelected(client) && enablePack(client)) {
				client.reloadResourcePacks();
			}
		} catch (IOException exception) {
			BetterPanorama.LOGGER.warn("Failed to restore panorama resource pack for {}", entry.fileName(), exception);
		}
	}

	public static void tick(Minecraft client) {
		if (syncInProgress) {
			return;
		}

		// Read on every call, so a config change made elsewhere takes effect on the next tick.
		String active = PanoramaConfig.get().activePanorama;
		boolean hasActiveConfig = active != null && !active.isBlank();
		boolean packSelected = isPackSelected(client);
		boolean packPresent = isPackInstalled(client);

		if (!hasActiveConfig) {
			if (packSelected || packPresent) {
				uninstall(client, packSelected);
			}
			return;
		}

		// Example: config names "a.zip" and the folder is gone; if "a.zip" is still listed with
		// faces it is reinstalled and reloaded, otherwise the choice is dropped and the pack
		// deselected.
		if (!packPresent) {
			PanoramaEntry entry = findEntry(client, active);
			if (entry != null && PanoramaStorage.hasPanoramaFaces(entry)) {
				try {
					install(client, entry);
					client.reloadResourcePacks();
				} catch (IOException exception) {
					BetterPanorama.LOGGER.warn("Failed to recreate panorama resource pack", exception);
					// Clearing the name stops the next tick from retrying the failed install on
					// every call.
					PanoramaConfig.get().setActivePanorama("");
				}
			} else {
				PanoramaConfig.get().setActivePanorama("");
				disablePack(client);
			}
			return;
		}

		// Если временный pack был выключен из Resource Packs вручную, пытаемся его восстановить,
		// иначе удаляем временные файлы.
		if (!packSelected) {
			// Success means the rescanned pack is back among the selected ids.
			if (enablePack(client)) {
				BetterPanorama.LOGGER.info("Re-enabled temporary panorama resource pack");
				client.reloadResourcePacks();
			} else {
				BetterPanorama.LOGGER.info("Panorama resource pack was disabled manually; removing temporary files");
				deletePackFolder(client);
				disableLegacyTimestampedPacks(client);
				// With the name cleared, the next tick takes the no-config branch.
				PanoramaConfig.get().setActivePanorama("");
			}
		}
	}

	/**
	 * Exact fileName match; the first match wins if names repeat, and null comes back when none
	 * match.
	 */
	private static PanoramaEntry findEntry(Minecraft client, String fileName) {
		return PanoramaStorage.listPanoramas(client).stream()
				.filter(entry -> entry.fileName().equals(fileName))
				.findFirst()
				.orElse(null);
	}

	private static boolean enablePack(Minecraft client) {
		PackRepository repository = client.getResourcePackRepository();
		// Rescans the resourcepacks directory so a folder written just before is discoverable by
		// isAvailable.
		repository.reload();

		if (!repository.isAvailable(PACK_ID)) {
			BetterPanorama.LOGGER.warn("Panorama pack {} was not discovered in {}", PACK_ID, activePackRoot(client));
			return false;
		}

		// If addPack refuses, the full selected list is set with the id appended, keeping the
		// order of the other packs.
		if (!repository.getSelectedIds().contains(PACK_ID) && !repository.addPack(PACK_ID)) {
			List<String> selected = new ArrayList<>(repository.getSelectedIds());
			if (!selected.contains(PACK_ID)) {
				selected.add(PACK_ID);
			}
			repository.setSelected(selected);
		}

		// The saved options list keeps the selection across restarts; updateResourcePacks and save
		// write it out.
		if (!client.options.resourcePacks.contains(PACK_ID)) {
			client.options.resourcePacks.add(PACK_ID);
		}

		client.options.updateResourcePacks(repository);
		client.options.save();
		boolean enabled = repository.getSelectedIds().contains(PACK_ID);
		if (enabled) {
			BetterPanorama.LOGGER.info("Enabled panorama resource pack {}", PACK_ID);
		}
		return enabled;
	}

	/**
	 * Also drops the id from the incompatible list; the folder and loaded resources are not
	 * touched.
	 */
	private static void disablePack(Minecraft client) {
		PackRepository repository = client.getResourcePackRepository();
		repository.removePack(PACK_ID);
		client.options.resourcePacks.remove(PACK_ID);
		client.options.incompatibleResourcePacks.remove(PACK_ID);
		client.options.updateResourcePacks(repository);
		client.options.save();
	}

	private static boolean isPackSelected(Minecraft client) {
		return client.getResourcePackRepository().getSelectedIds().contains(PACK_ID);
	}

	static void deletePackFolder(Minecraft client) {
		Path packRoot = activePackRoot(client);
		if (!Files.exists(packRoot)) {
			return;
		}

		// Reverse ordering puts each child path before its parent, so directories are already
		// empty when deleted. A path that fails is logged and the rest continue.
		try (Stream<Path> paths = Files.walk(packRoot)) {
			paths.sorted(Comparator.reverseOrder())
					.forEach(path -> {
						try {
							Files.deleteIfExists(path);
						} catch (IOException deleteException) {
							BetterPanorama.LOGGER.warn("Failed to delete {}", path, deleteException);
						}
					});
		} catch (IOException exception) {
			BetterPanorama.LOGGER.warn("Failed to delete temporary panorama pack at {}", packRoot, exception);
		}
	}

	/**
	 * Пакеты BetterPanorama_* (кроме активного) считаем legacy-кэшем:
	 * отключаем их в Resource Packs и рекурсивно удаляем их папки из resourcepacks.
	 */
	static void disableLegacyTimestampedPacks(Minecraft client) {
		PackRepository repository = client.getResourcePackRepository();

		// Ids come from both the repository selection and the saved options, without duplicates,
		// because either may hold a stale id the other lacks.
		List<String> legacyIds = new ArrayList<>();
		for (String packId : repository.getSelectedIds()) {
			if (isLegacyPackId(packId)) {
				legacyIds.add(packId);
			}
		}

		for (String packId : client.options.resourcePacks) {
			if (isLegacyPackId(packId) && !legacyIds.contains(packId)) {
				legacyIds.add(packId);
			}
		}

		// With no legacy id selected or saved, the method returns before scanning the disk, so
		// leftover folders stay until some legacy id appears.
		if (legacyIds.isEmpty()) {
			return;
		}

		client.options.resourcePacks.removeIf(PanoramaResourcePackService::isLegacyPackId);
		client.options.incompatibleResourcePacks.removeIf(PanoramaResourcePackService::isLegacyPackId);

		for (String packId : legacyIds) {
			repository.removePack(packId);
		}

		client.options.updateResourcePacks(repository);
		client.options.save();

		Path resourcePacksDir = client.gameDirectory.toPath().resolve("resourcepacks");
		// Deletes each top-level BetterPanorama_ directory other than the active one, bottom-up as
		// in deletePackFolder; if listing the directory fails, this is logged.
		try (Stream<Path> paths = Files.list(resourcePacksDir)) {
			paths.filter(Files::isDirectory)
					.filter(path -> path.getFileName().toString().startsWith("BetterPanorama_"))
					.filter(path -> !path.getFileName().toString().equals(PACK_FOLDER))
					.forEach(path -> {
						try (Stream<Path> nested = Files.walk(path)) {
							nested.sorted(Comparator.reverseOrder())
									.forEach(nestedPath -> {
										try {
											Files.deleteIfExists(nestedPath);
										} catch (IOException deleteException) {
											BetterPanorama.LOGGER.warn("Failed to delete legacy pack {}", nestedPath, deleteException);
										}
									});
						} catch (IOException folderException) {
							BetterPanorama.LOGGER.warn("Failed to delete legacy pack folder {}", path, folderException);
						}
					});
		} catch (IOException exception) {
			BetterPanorama.LOGGER.warn("Failed to scan legacy panorama packs", exception);
		}
	}

	private static boolean isLegacyPackId(String packId) {
		// Example: "file/BetterPanorama_123" is legacy, while "file/BetterPanorama_Active" and
		// "BetterPanorama_123" are not.
		return packId != null && packId.startsWith("file/BetterPanorama_") && !PACK_ID.equals(packId);
	}

	private static int packFormat() {
		// A system property can override the format: " 48 " gives 48 after trimming; blank or
		// non-numeric values fall back to 34.
		String override = System.getProperty("betterpanorama.pack_format");
		if (override != null && !override.isBlank()) {
			try {
				return Integer.parseInt(override.trim());
			} catch (NumberFormatException ignored) {
				// Fall through to the default format.
			}
		}
		return 34;
	}
}
