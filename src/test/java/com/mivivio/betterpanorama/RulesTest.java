/*
 * Checks of the rules the end-to-end jobs rest on: resolution names, config defaults and saved
 * form, dates read from archive names, listing order and face checks, the zip writer, pack
 * metadata, and the failure paths of a vanished pack and an unwritable face.
 */
package com.mivivio.betterpanorama;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mivivio.betterpanorama.config.PanoramaConfig;
import com.mivivio.betterpanorama.config.ResolutionPreset;
import com.mivivio.betterpanorama.export.ResourcePackExporter;
import com.mivivio.betterpanorama.storage.PanoramaEntry;
import com.mivivio.betterpanorama.storage.PanoramaStorage;
import com.mivivio.betterpanorama.storage.PanoramaZipWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.zip.ZipFile;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules and error paths the jobs rest on.
 */
class RulesTest {
    @TempDir
    Path dir;

    @Test
    void resolutionNamesIgnoreCaseAndFallBackToK2() {
        // Names match regardless of case; null and names not in the enum, such as 8K, give K2.
        assertEquals(ResolutionPreset.K4, ResolutionPreset.fromName("k4"));
        assertEquals(ResolutionPreset.K2, ResolutionPreset.fromName(null));
        assertEquals(ResolutionPreset.K2, ResolutionPreset.fromName("8K"));
    }

    @Test
    void configDefaultsForMissingEmptyOrMalformedFileAndSaveWritesJson() throws Exception {
        new Minecraft(dir.toFile());
        Path file = dir.resolve("config/betterpanorama.json");
        // With no file, reload gives defaults and does not create the file.
        PanoramaConfig.reload();
        assertEquals(ResolutionPreset.K2, PanoramaConfig.get().resolutionPreset());
        assertFalse(Files.exists(file));

        // An empty file also gives defaults, with no active panorama.
        Host.config(dir, "");
        PanoramaConfig.reload();
        assertEquals("", PanoramaConfig.get().activePanorama);

        // A partial write leaves malformed JSON, which also gets defaults.
        Host.config(dir, "{\"resolution\": \"K");
        PanoramaConfig.reload();
        assertEquals(ResolutionPreset.K2, PanoramaConfig.get().resolutionPreset());

        // Setting the active panorama saves the file, with null stored as an empty string and the
        // resolution still K2.
        PanoramaConfig.get().setActivePanorama(null);
        String json = Files.readString(file);
        assertTrue(json.contains("\"resolution\": \"K2\"") && json.contains("\"activePanorama\": \"\""), json);
    }

    @Test
    void zipNamesGiveDatesOrFallBackToTheName() {
        PanoramaEntry dated = PanoramaEntry.fromZip(Path.of("2024-01-02_03-04-05.zip"));
        // The name is read as year-month-day_hour-minute-second; the friendly date is
        // day/month/year, two spaces, then hours and minutes without seconds.
        assertEquals(LocalDateTime.of(2024, 1, 2, 3, 4, 5), dated.capturedAt());
        assertEquals("02/01/2024  03:04", dated.friendlyDate());
        // A name too short, or with month 13 and hour 99, is undated: it gets LocalDateTime.MIN
        // and shows its display name as the date.
        for (String name : List.of("short.zip", "2024-13-45_99-99-99.zip")) {
            PanoramaEntry undated = PanoramaEntry.fromZip(Path.of(name));
            assertEquals(LocalDateTime.MIN, undated.capturedAt());
            assertEquals(undated.displayName(), undated.friendlyDate());
        }
    }

    @Test
    void listingIsNewestFirstAndOnlyZipsWithSixFacesCount() throws Exception {
        Minecraft client = new Minecraft(dir.toFile());
        // Before any archive exists the listing is empty rather than failing.
        assertTrue(PanoramaStorage.listPanoramas(client).isEmpty());
        Host.zip(dir, "2024-01-01_00-00-00.zip", 6, false);
        Host.zip(dir, "2024-03-01_00-00-00.zip", 5, false);
        Files.writeString(dir.resolve("mods/panorama/broken.zip"), "not an archive");
        Files.writeString(dir.resolve("mods/panorama/notes.txt"), "not an archive");

        List<PanoramaEntry> entries = PanoramaStorage.listPanoramas(client);
        // broken.zip is listed though it is not an archive, while notes.txt is not; undated, it
        // sorts after both dated ones.
        assertEquals(List.of("2024-03-01_00-00-00.zip", "2024-01-01_00-00-00.zip", "broken.zip"),
                entries.stream().map(PanoramaEntry::fileName).toList());
        // Only the archive with six faces passes; five faces or an unreadable file fail.
        assertEquals(List.of(false, true, false), entries.stream().map(PanoramaStorage::hasPanoramaFaces).toList());
    }

    @Test
    void zipWriterRefusesFewerThanSixFacesAndAddsIcon() throws Exception {
        Path faces = Files.createDirectories(dir.resolve("faces"));
        // out does not exist yet, so createZip must make the zip's parent folder.
        Path zip = dir.resolve("out/capture.zip");
        for (int index = 0; index < 6; index++) {
            // Just before the sixth face is written, five faces are not enough and createZip
            // throws.
            if (index == 5) {
                assertThrows(IOException.class, () -> PanoramaZipWriter.createZip(faces, zip));
            }
            try (OutputStream out = Files.newOutputStream(faces.resolve("panorama_" + index + ".png"))) {
                Host.png(out);
            }
        }
        PanoramaZipWriter.createZip(faces, zip);
        try (ZipFile file = new ZipFile(zip.toFile())) {
            // No icon was written into faces, so createZip adds icon.png itself: six faces plus
            // icon make 7 entries.
            assertEquals(7, file.size());
            assertTrue(file.getEntry("icon.png") != null);
        }
    }

    @Test
    void packMetaEscapesTheNameAndAMissingFaceFailsExport() throws Exception {
        Minecraft client = new Minecraft(dir.toFile());
        // The name holds quotes and a backslash, which pack.mcmeta must escape for Gson to read
        // the description back intact.
        Path zip = Host.zip(dir, "say \"hi\" \\ now.zip", 6, false);
        String name = ResourcePackExporter.export(client, PanoramaEntry.fromZip(zip), 34);
        String meta = Files.readString(dir.resolve("resourcepacks").resolve(name).resolve("pack.mcmeta"));
        assertEquals("Better Panorama: say \"hi\" \\ now", JsonParser.parseString(meta).getAsJsonObject()
                .getAsJsonObject("pack").get("description").getAsString());

        Path broken = Host.zip(dir, "2024-01-01_00-00-00.zip", 5, false);
        // An archive missing a face makes export throw.
        assertThrows(IOException.class, () -> ResourcePackExporter.export(client, PanoramaEntry.fromZip(broken), 34));
    }

    @Test
    void packDeselectedAndNoLongerDiscoverableIsRemovedWithItsSetting() throws Exception {
        Host.zip(dir, "2024-01-01_00-00-00.zip", 6, false);
        Host.config(dir, "{\"activePanorama\": \"2024-01-01_00-00-00.zip\"}");
        Minecraft client = Host.start(dir);
        Path pack = dir.resolve("resourcepacks/BetterPanorama_Active");
        // Without its pack.mcmeta the pack can no longer be discovered, so after deselecting, the
        // tick removes the folder and clears the setting rather than reselecting.
        Files.delete(pack.resolve("pack.mcmeta"));
        Host.run(client, "deselect file/BetterPanorama_Active", "tick");
        assertFalse(Files.exists(pack));
        assertEquals("", PanoramaConfig.get().activePanorama);
    }

    @Test
    void captureWhoseFaceFailsToWriteReportsAndCleansUp() throws Exception {
        Minecraft client = Host.start(dir);
        Host.run(client, "join", "key F4", "tick");
        // A folder holding a file where the first face goes cannot be replaced by the image.
        Path blocked = Files.createDirectories(dir.resolve("betterpanorama/capture-temp/panorama_0.png"));
        Files.writeString(blocked.resolve("keep"), "x");
        // The capture reports the failure, removes its temp folder, writes no archive folder and
        // restores the window.
        Host.run(client, "tick 400");
        assertTrue(Host.chat(client).contains("Panorama capture failed"));
        assertFalse(Files.exists(dir.resolve("betterpanorama/capture-temp")));
        assertFalse(Files.exists(dir.resolve("mods/panorama")));
        assertEquals(854, client.getWindow().getWidth());
    }
}
