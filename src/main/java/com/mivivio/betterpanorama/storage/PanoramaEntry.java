/*
 * Describes one saved panorama zip and derives its capture time from the file name, so lists can
 * be sorted by time and dates shown.
 */
package com.mivivio.betterpanorama.storage;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public record PanoramaEntry(
        String fileName,
        Path zipPath,
        LocalDateTime capturedAt
) {
    private static final DateTimeFormatter FILE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    private static final DateTimeFormatter FRIENDLY_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy  HH:mm");

    public static PanoramaEntry fromZip(Path zipPath) {
        String fileName = zipPath.getFileName().toString();
        String withoutExtension = fileName.endsWith(".zip") ? fileName.substring(0, fileName.length() - 4) : fileName;
        LocalDateTime capturedAt = parseTimestamp(withoutExtension);
        return new PanoramaEntry(fileName, zipPath, capturedAt);
    }

    private static LocalDateTime parseTimestamp(String value) {
        try {
            // Only the first 19 characters, the length of the yyyy-MM-dd_HH-mm-ss pattern, are
            // parsed, so any text after the timestamp is ignored.
            if (value.length() >= 19) {
                return LocalDateTime.parse(value.substring(0, 19), FILE_FORMAT);
            }
        } catch (DateTimeParseException ignored) {
        }
        // Names that are too short or don't match fall back to LocalDateTime.MIN, which sorts them
        // last in newest-first lists and makes friendlyDate show the name instead.
        return LocalDateTime.MIN;
    }

    public String displayName() {
        return fileName.endsWith(".zip") ? fileName.substring(0, fileName.length() - 4) : fileName;
    }

    public String friendlyDate() {
        if (capturedAt == null || capturedAt.equals(LocalDateTime.MIN)) {
            return displayName();
        }
        return capturedAt.format(FRIENDLY_FORMAT);
    }
}
