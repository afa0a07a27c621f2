/*
 * Packs a capture directory into a zip after checking that all six cube faces exist. When no
 * icon.png is present, it first copies one from the first face. Every regular file in the
 * directory then goes into the zip root under its own name.
 */
package com.mivivio.betterpanorama.storage;

import com.mivivio.betterpanorama.BetterPanorama;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PanoramaZipWriter {
    private PanoramaZipWriter() {
    }

    public static void createZip(Path sourceDirectory, Path zipFile) throws IOException {
        Files.createDirectories(zipFile.getParent());

        long panoramaFiles;
        try (Stream<Path> listing = Files.list(sourceDirectory)) {
            panoramaFiles = listing
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().matches("panorama_[0-5]\\.png"))
                    .count();
        }

        // Only six names match panorama_[0-5].png, so a count of 6 means every face is present;
        // any fewer aborts before the zip file is written.
        if (panoramaFiles < 6) {
            throw new IOException("Expected 6 panorama faces, found " + panoramaFiles + " in " + sourceDirectory);
        }

        Path icon = sourceDirectory.resolve("icon.png");
        if (!Files.isRegularFile(icon)) {
            Path preview = sourceDirectory.resolve("panorama_0.png");
            if (Files.isRegularFile(preview)) {
                // The icon is written into the source directory before the second listing, so it
                // is included in the zip.
                Files.copy(preview, icon);
            }
        }

        try (OutputStream output = Files.newOutputStream(zipFile);
             ZipOutputStream zip = new ZipOutputStream(output);
             Stream<Path> files = Files.list(sourceDirectory)) {

            files
                    .filter(Files::isRegularFile)
                    .forEach(path -> {
                        try {
                            ZipEntry entry = new ZipEntry(path.getFileName().toString());
                            zip.putNextEntry(entry);
                            try (InputStream input = Files.newInputStream(path)) {
                                input.transferTo(zip);
                            }
                            zip.closeEntry();
                        } catch (IOException ioException) {
                            // forEach cannot throw checked exceptions, so each IOException is
                            // wrapped here and unwrapped in the catch below to reach the caller as
                            // an IOException again.
                            throw new RuntimeException(ioException);
                        }
                    });
        } catch (RuntimeException exception) {
            if (exception.getCause() instanceof IOException io) {
                throw io;
            }
            throw exception;
        }

        BetterPanorama.LOGGER.info("Created panorama zip at {}", zipFile);
    }
}
