/*
 * Turns a stored panorama zip into a resource pack folder whose textures replace the title-screen
 * background. export writes a new timestamped pack under resourcepacks and returns its folder
 * name, while installActivePack wipes and rewrites the folder given by
 * PanoramaResourcePackService. Both share writePack, which writes a pack.mcmeta and copies the six
 * cube faces and a pack icon out of the zip.
 */
package com.mivivio.betterpanorama.export;

import com.mivivio.betterpanorama.BetterPanorama;
import com.mivivio.betterpanorama.storage.PanoramaEntry;
import com.mivivio.betterpanorama.title.PanoramaResourcePackService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.Minecraft;

public final class ResourcePackExporter {
    private static final DateTimeFormatter FOLDER_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private ResourcePackExporter() {
    }

    public static String export(Minecraft client, PanoramaEntry entry, int packFormat) throws IOException {
        // Folder names carry the current time to the second, so successive exports land in
        // separate packs.
        String packName = "BetterPanorama_" + FOLDER_FORMAT.format(LocalDateTime.now());
        Path packRoot = client.gameDirectory.toPath().resolve("resourcepacks").resolve(packName);
        writePack(packRoot, entry, packFormat);

        BetterPanorama.LOGGER.info("Exported resource pack {}", packName);
        return packName;
    }

    public static void installActivePack(Minecraft client, PanoramaEntry entry, int packFormat) throws IOException {
        Path packRoot = PanoramaResourcePackService.activePackRoot(client);
        if (Files.exists(packRoot)) {
            try (var paths = Files.walk(packRoot)) {
                // Reverse order puts each child path before its parent directory, so directories
                // are empty when deleted; an IOException is rethrown unchecked because forEach
                // cannot throw checked exceptions.
                paths.sorted(Comparator.reverseOrder())
                    .forEach(path -> {
                        try {
                            Files.deleteIfExists(path);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
            }
        }

        writePack(packRoot, entry, packFormat);
    }

    private static void writePack(Path packRoot, PanoramaEntry entry, int packFormat) throws IOException {
        Path backgroundRoot = packRoot.resolve("assets")
            .resolve("minecraft")
            .resolve("textures")
            .resolve("gui")
            .resolve("title")
            .resolve("background");
        Files.createDirectories(backgroundRoot);

        Files.writeString(packRoot.resolve("pack.mcmeta"), buildPackMeta(entry.displayName(), packFormat));

        try (ZipFile zipFile = new ZipFile(entry.zipPath().toFile())) {
            // The zip must hold panorama_0.png through panorama_5.png; the first missing face
            // aborts with an IOException naming the zip file.
            for (int i = 0; i < 6; i++) {
                String faceName = "panorama_" + i + ".png";
                ZipEntry zipEntry = zipFile.getEntry(faceName);
                if (zipEntry == null) {
                    throw new IOException("Missing " + faceName + " in " + entry.fileName());
                }

                try (InputStream input = zipFile.getInputStream(zipEntry)) {
                    Files.copy(input, backgroundRoot.resolve(faceName), StandardCopyOption.REPLACE_EXISTING);
                }
            }

            // The pack icon prefers the zip's icon.png and otherwise reuses the first face; with
            // neither, the pack has no pack.png.
            ZipEntry iconEntry = zipFile.getEntry("icon.png");
            if (iconEntry != null) {
                try (InputStream input = zipFile.getInputStream(iconEntry)) {
                    Files.copy(input, packRoot.resolve("pack.png"), StandardCopyOption.REPLACE_EXISTING);
                }
            } else {
                ZipEntry preview = zipFile.getEntry("panorama_0.png");
                if (preview != null) {
                    try (InputStream input = zipFile.getInputStream(preview)) {
                        Files.copy(input, packRoot.resolve("pack.png"), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    private static String buildPackMeta(String displayName, int packFormat) {
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled; a"b becomes a\"b inside the JSON string.
        String safeName = displayName.replace("\\", "\\\\").replace("\"", "\\\"");
        return """
            {
              "pack": {
                "pack_format": %d,
                "description": "Better Panorama: %s"
              }
            }
            """.formatted(packFormat, safeName);
    }
}
