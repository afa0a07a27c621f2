/*
 * Manages panorama zips under the game directory's mods/panorama folder. It names new zips by
 * capture time, lists them newest first, deletes them, and opens the folder in the system file
 * viewer. It also reads single entries or checks that all six faces are present. Streams returned
 * by openZipEntry own their zip file, so the caller must close them.
 */
package com.mivivio.betterpanorama.storage;

import com.mivivio.betterpanorama.BetterPanorama;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;

public final class PanoramaStorage {
    private static final DateTimeFormatter ZIP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private PanoramaStorage() {
    }

    public static Path panoramaRoot(Minecraft client) {
        return client.gameDirectory.toPath().resolve("mods").resolve("panorama");
    }

    public static Path createZipPath(Minecraft client) {
        // The timestamp uses the same pattern PanoramaEntry parses, so new zips get a real
        // capturedAt instead of LocalDateTime.MIN.
        return panoramaRoot(client).resolve(ZIP_FORMAT.format(LocalDateTime.now()) + ".zip");
    }

    public static List<PanoramaEntry> listPanoramas(Minecraft client) {
        Path root = panoramaRoot(client);
        List<PanoramaEntry> entries = new ArrayList<>();

        // A missing folder yields an empty list rather than an error.
        if (!Files.isDirectory(root)) {
            return entries;
        }

        try (Stream<Path> files = Files.list(root)) {
            // Only .zip names are kept, and the reversed order puts the newest capture first;
            // entries whose names failed to parse carry LocalDateTime.MIN and end up last.
            files
                    .filter(path -> path.getFileName().toString().endsWith(".zip"))
                    .map(PanoramaEntry::fromZip)
                    .sorted(Comparator.comparing(PanoramaEntry::capturedAt).reversed())
                    .forEach(entries::add);
        } catch (IOException exception) {
            BetterPanorama.LOGGER.error("Failed to list panoramas", exception);
        }

        return entries;
    }

    public static boolean deletePanorama(PanoramaEntry entry) {
        try {
            // deleteIfExists also reports success when the file is already gone.
            Files.deleteIfExists(entry.zipPath());
            return true;
        } catch (IOException exception) {
            BetterPanorama.LOGGER.error("Failed to delete {}", entry.zipPath(), exception);
            return false;
        }
    }

    public static void openPanoramaFolder(Minecraft client) {
        Path root = panoramaRoot(client);
        try {
            // The folder is created first, so opening it works before any capture exists.
            Files.createDirectories(root);
            Util.getPlatform().openPath(root);
        } catch (IOException exception) {
            BetterPanorama.LOGGER.error("Failed to open panorama folder", exception);
        }
    }

    public static InputStream openZipEntry(PanoramaEntry entry, String entryName) throws IOException {
        ZipFile zipFile = new ZipFile(entry.zipPath().toFile());
        ZipEntry zipEntry = zipFile.getEntry(entryName);
        // The zip is closed before throwing, so a missing entry does not leave the file open.
        if (zipEntry == null) {
            zipFile.close();
            throw new IOException("Missing entry " + entryName + " in " + entry.fileName());
        }

        return new ZipInputStreamWrapper(zipFile, zipFile.getInputStream(zipEntry));
    }

    public static boolean hasPanoramaFaces(PanoramaEntry entry) {
        try (ZipFile zipFile = new ZipFile(entry.zipPath().toFile())) {
            for (int i = 0; i < 6; i++) {
                // Returns false at the first missing face; an unreadable or corrupt zip also gives
                // false through the catch.
                if (zipFile.getEntry("panorama_" + i + ".png") == null) {
                    return false;
                }
            }
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Ties the ZipFile's lifetime to the entry stream: closing the wrapper closes both, the entry
     * stream first.
     */
    private static final class ZipInputStreamWrapper extends InputStream {
        private final ZipFile zipFile;
        private final InputStream delegate;

        private ZipInputStreamWrapper(ZipFile zipFile, InputStream delegate) {
            this.zipFile = zipFile;
            this.delegate = delegate;
        }

        @Override
        public int read() throws IOException {
            return delegate.read();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return delegate.read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            delegate.close();
            zipFile.close();
        }
    }
}
