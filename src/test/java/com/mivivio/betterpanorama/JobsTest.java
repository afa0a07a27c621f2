/*
 * End-to-end tests, each starting the host on a fresh temporary game folder and driving it with
 * typed commands, then checking chat lines, drawn frame text, client state and the files under the
 * folder. They cover capture and its HUD, the F9 browser with its paging, search, resolution and
 * file actions, keeping the title pack in step with the setting, and export.
 */
package com.mivivio.betterpanorama;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivivio.betterpanorama.config.PanoramaConfig;
import com.mivivio.betterpanorama.config.ResolutionPreset;
import com.mivivio.betterpanorama.export.ResourcePackExporter;
import com.mivivio.betterpanorama.gui.PanoramaBrowserScreen;
import com.mivivio.betterpanorama.storage.PanoramaEntry;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of shared/JOBS.md, through the stand-in host's start and typed commands.
 */
class JobsTest {
    /**
     * The id under which the folder at pack() appears in the repository's selected ids and in
     * options.txt.
     */
    private static final String PACK = "file/BetterPanorama_Active";

    /**
     * JUnit gives each test a new empty folder, so no archive, config or pack carries over between
     * tests.
     */
    @TempDir
    Path dir;

    private Path pack() {
        return dir.resolve("resourcepacks/BetterPanorama_Active");
    }

    private List<Path> zips() throws Exception {
        // Lists every file in the folder, not only archives, and throws if the folder does not
        // exist; the order is unspecified, so get(0) is meaningful only when one file is there.
        try (var files = Files.list(dir.resolve("mods/panorama"))) {
            return files.toList();
        }
    }

    @Test
    void loadRegistersOnceAndReloadsConfigOnLevelLoad() throws Exception {
        Minecraft client = Host.start(dir);
        BetterPanoramaClient.init();
        Host.run(client, "key F9", "tick");
        assertInstanceOf(PanoramaBrowserScreen.class, client.screen);
        // A second registration would have stacked a second browser on the first.
        Host.run(client, "click Back");
        assertInstanceOf(TitleScreen.class, client.screen);

        // The file is written after start, so K1 can only reach the preset through a reload when
        // the level loads.
        Host.config(dir, "{\"resolution\": \"K1\"}");
        Host.run(client, "join");
        assertEquals(ResolutionPreset.K1, PanoramaConfig.get().resolutionPreset());
    }

    @Test
    void takePanoramaHoldsPlayerAndSavesSixFacesAndIcon() throws Exception {
        Minecraft client = Host.start(dir);
        // Before join there is no world, so F4 is refused with a chat line.
        Host.run(client, "key F4", "tick");
        assertTrue(Host.chat(client).contains("You must be in a world to take a panorama"));

        // The second F4 comes 5 ticks into the capture and is refused; walking during the next 50
        // ticks must leave the player at X plus Z of 0.
        Host.run(client, "join", "key F4", "tick 5", "key F4", "walk", "tick 50");
        assertTrue(Host.chat(client).contains("A panorama capture is already running"));
        assertTrue(Files.isDirectory(dir.resolve("betterpanorama/capture-temp")));
        assertEquals(0.0, client.player.getZ() + client.player.getX());

        // 300 more ticks let the capture finish and leave its one archive in the folder.
        Host.run(client, "tick 300");
        Path zip = zips().get(0);
        String name = zip.getFileName().toString();
        // The archive is named by date and time, as in 2024-01-02_03-04-05.zip.
        assertTrue(name.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.zip"), name);
        assertTrue(Host.chat(client).contains("Panorama saved as " + name));
        assertFalse(Files.exists(dir.resolve("betterpanorama/capture-temp")));
        Set<Integer> colours = new HashSet<>();
        try (ZipFile file = new ZipFile(zip.toFile())) {
            // Six faces plus icon.png make 7 entries; the faces are 2048 wide at the default 2K
            // preset.
            assertEquals(7, file.size());
            assertTrue(file.getEntry("icon.png") != null);
            for (int index = 0; index < 6; index++) {
                NativeImage face = NativeImage.read(file.getInputStream(file.getEntry("panorama_" + index + ".png")));
                assertEquals(2048, face.getWidth());
                colours.add(face.getPixelRGBA(0, 0));
            }
        }
        // Six distinct top-left pixels show that no two faces came out the same.
        assertEquals(6, colours.size());
        // After the capture the window is back at 854 x 480 and the pitch back at 0.
        assertEquals(854, client.getWindow().getWidth());
        assertEquals(480, client.getWindow().getHeight());
        assertEquals(0.0F, client.player.getXRot());

        // Movement resumes once the capture has ended.
        Host.run(client, "walk", "tick");
        assertTrue(client.player.getZ() > 0.0);
    }

    @Test
    void hudShowsFaceAndProgressWhileCapturing() throws Exception {
        Minecraft client = Host.start(dir);
        Host.run(client, "join", "key F4", "tick 120");
        List<String> hud = Host.frame(client);
        // After 120 ticks the HUD names the face in progress, here west.
        assertTrue(hud.contains("text \"Capturing west\" at 60,176"), hud::toString);
        // One face of six done: a sixth of the 220-pixel bar.
        assertTrue(hud.contains("fill 60,190 to 96,200 #ff55aa55"), hud::toString);
        Host.run(client, "tick 300");
        // With the capture over and no screen open, the frame draws nothing.
        assertTrue(Host.frame(client).isEmpty());
    }

    @Test
    void browserPagesNewestFirstAndReturns() throws Exception {
        for (int day = 1; day <= 4; day++) {
            Host.zip(dir, "2024-01-0" + day + "_00-00-00.zip", 6, day == 4);
        }
        // A file without a .zip name stays out of the listing.
        Files.writeString(dir.resolve("mods/panorama/notes.txt"), "not an archive");
        Minecraft client = Host.start(dir);
        Host.run(client, "key F9", "tick");
        List<String> frame = Host.frame(client);
        // Newest first: 4 January is drawn before 2 January, at 20,206 against 292,206; dates read
        // day/month/year.
        assertTrue(frame.indexOf("text \"04/01/2024  00:00\" at 20,206") < frame.indexOf("text \"02/01/2024  00:00\" at 292,206"));
        // Page 1 holds days 4, 3 and 2: day 4 shows its icon, the other two fall back to their
        // first face.
        assertEquals(1, Host.count(client, "icon_png"));
        assertEquals(2, Host.count(client, "panorama_0_png"));
        assertEquals(1, Host.count(client, "Page 1 of 2"));
        assertEquals(1, Host.count(client, "#80000000"), "one background a frame");

        // A second > on the last page stays there, and likewise the third < stays on page 1.
        Host.run(client, "click >", "click >");
        assertEquals(1, Host.count(client, "Page 2 of 2"));
        assertEquals(1, Host.count(client, "01/01/2024"));
        Host.run(client, "click <", "click <", "click <");
        assertEquals(1, Host.count(client, "Page 1 of 2"));

        Host.run(client, "click Back");
        assertInstanceOf(TitleScreen.class, client.screen);
    }

    @Test
    void searchFiltersByNameOrDateIgnoringCaseAndSpaces() throws Exception {
        Host.zip(dir, "2024-02-02_00-00-00.zip", 6, false);
        Host.zip(dir, "Alps-View.zip", 6, false);
        Minecraft client = Host.start(dir);
        // The query is upper case with a trailing space, yet matches Alps-View and not the dated
        // archive.
        Host.run(client, "key F9", "tick", "click Search", "type ALPS ");
        assertEquals(1, Host.count(client, "image "));
        assertEquals(1, Host.count(client, "text \"Alps-View\""));

        // One more character leaves nothing matching, and the empty message shows.
        Host.run(client, "type x");
        assertEquals(1, Host.count(client, "No panoramas saved yet"));
    }

    @Test
    void resolutionCyclesIsSavedAndSizesNextCapture() throws Exception {
        Minecraft client = Host.start(dir);
        // Starting from the default 2K, one click moves to 4K and saves K4 right away.
        Host.run(client, "key F9", "tick", "click Resolution: 2K (2048)");
        assertTrue(Files.readString(dir.resolve("config/betterpanorama.json")).contains("\"K4\""));
        // A second click moves on to 1K, saved as K1, and the capture taken after it has 1024-wide
        // faces.
        Host.run(client, "click Resolution: 4K (4096)", "click Back", "join", "key F4", "tick 400");
        assertTrue(Files.readString(dir.resolve("config/betterpanorama.json")).contains("\"K1\""));
        try (ZipFile file = new ZipFile(zips().get(0).toFile())) {
            assertEquals(1024, NativeImage.read(file.getInputStream(file.getEntry("panorama_3.png"))).getWidth());
        }
    }

    @Test
    void setAsTitleInstallsSelectsAndShowsPackOrRefusesArchiveWithoutFaces() throws Exception {
        Host.zip(dir, "2024-01-01_00-00-00.zip", 6, false);
        Host.zip(dir, "2024-01-02_00-00-00.zip", 5, false);
        Minecraft client = Host.start(dir);
        // Newest first, the 5-face archive of 2 January is the tile at 30,90 and 1 January the one
        // at 170,90; setting the 5-face one fails and leaves no setting and no pack.
        Host.run(client, "join", "key F9", "tick", "click 30 90", "click Set as title");
        assertTrue(Host.chat(client).contains("Could not set 2024-01-02_00-00-00 as the title panorama"));
        assertEquals("", PanoramaConfig.get().activePanorama);
        assertFalse(Files.exists(pack()));

        // Setting a valid panorama leaves the world for the title screen.
        Host.run(client, "click 170 90", "click Set as title", "tick");
        assertNull(client.level);
        assertInstanceOf(TitleScreen.class, client.screen);
        assertTrue(Host.chat(client).contains("Title panorama set to 2024-01-01_00-00-00"));
        assertTrue(Files.readString(pack().resolve("pack.mcmeta")).contains("Better Panorama: 2024-01-01_00-00-00"));
        assertTrue(Files.isRegularFile(pack().resolve("assets/minecraft/textures/gui/title/background/panorama_5.png")));
        // pack.png is written even though this archive has no icon.png.
        assertTrue(Files.isRegularFile(pack().resolve("pack.png")));
        assertTrue(client.getResourcePackRepository().getSelectedIds().contains(PACK));
        // The selection is also saved to options.txt.
        assertTrue(Files.readString(dir.resolve("options.txt")).contains(PACK));
        assertEquals(1, Host.count(client, "Panorama: " + PACK));
    }

    @Test
    void resetClearsDeselectsAndDeletesPack() throws Exception {
        Host.zip(dir, "2024-01-01_00-00-00.zip", 6, false);
        Minecraft client = Host.start(dir);
        // This runs without joining a world: set, reopen the browser, then reset.
        Host.run(client, "key F9", "tick", "click 30 90", "click Set as title", "tick", "key F9", "tick", "click Reset");
        assertTrue(Host.chat(client).contains("Title panorama reset to vanilla"));
        assertEquals("", PanoramaConfig.get().activePanorama);
        assertFalse(Files.exists(pack()));
        // After reset only the vanilla pack stays loaded.
        assertEquals(List.of("vanilla"), client.getLoadedPacks());
    }

    @Test
    void deleteAsksAndResetsActivePanoramaFirst() throws Exception {
        Host.zip(dir, "2024-01-01_00-00-00.zip", 6, false);
        Host.zip(dir, "2024-01-02_00-00-00.zip", 6, false);
        // The archive about to be deleted is the active one.
        Host.config(dir, "{\"activePanorama\": \"2024-01-02_00-00-00.zip\"}");
        Minecraft client = Host.start(dir);
        // The tile at 30,90 is 2 January, the newest; Delete first asks for confirmation.
        Host.run(client, "key F9", "tick", "click 30 90", "click Delete");
        assertInstanceOf(ConfirmScreen.class, client.screen);
        // No keeps both files and both tiles.
        Host.run(client, "click No");
        assertEquals(2, zips().size());
        assertEquals(2, Host.count(client, "image "));

        // Yes deletes the archive, resets the title panorama because it was active, and returns to
        // the browser with one tile.
        Host.run(client, "click 30 90", "click Delete", "click Yes");
        assertEquals(List.of("2024-01-01_00-00-00.zip"), zips().stream().map(zip -> zip.getFileName().toString()).toList());
        assertTrue(Host.chat(client).contains("Title panorama reset to vanilla"));
        assertFalse(Files.exists(pack()));
        assertInstanceOf(PanoramaBrowserScreen.class, client.screen);
        assertEquals(1, Host.count(client, "image "));
    }

    @Test
    void openFolderCreatesItAndRefreshListsAgain() throws Exception {
        Minecraft client = Host.start(dir);
        Host.run(client, "key F9", "tick", "click Open folder");
        assertTrue(Files.isDirectory(dir.resolve("mods/panorama")));
        Host.zip(dir, "2024-01-01_00-00-00.zip", 6, false);
        // The archive is made after the listing was built, so it shows only after Refresh.
        assertEquals(0, Host.count(client, "image "));
        Host.run(client, "click Refresh");
        assertEquals(1, Host.count(client, "image "));
    }

    @Test
    void restoreAtStartRebuildsKeepsAndClearsWhenArchiveIsGone() throws Exception {
        Path zip = Host.zip(dir, "2024-01-01_00-00-00.zip", 6, false);
        Host.config(dir, "{\"activePanorama\": \"2024-01-01_00-00-00.zip\"}");
        // With the archive present, each start rebuilds and shows the pack.
        Minecraft client = Host.start(dir);
        assertEquals(1, Host.count(client, "Panorama: " + PACK));
        client = Host.start(dir);
        assertEquals(1, Host.count(client, "Panorama: " + PACK));

        Files.delete(zip);
        // Once the archive is gone, start clears the setting and removes and deselects the pack.
        client = Host.start(dir);
        assertEquals("", PanoramaConfig.get().activePanorama);
        assertFalse(Files.exists(pack()));
        assertFalse(client.getResourcePackRepository().getSelectedIds().contains(PACK));
    }

    @Test
    void everyTickKeepsPackInStepWithSetting() throws Exception {
        Path zip = Host.zip(dir, "2024-01-01_00-00-00.zip", 6, false);
        Host.config(dir, "{\"activePanorama\": \"2024-01-01_00-00-00.zip\"}");
        Minecraft client = Host.start(dir);
        // A pack deselected by hand is selected again on the next tick.
        Host.run(client, "deselect " + PACK, "tick");
        assertTrue(client.getResourcePackRepository().getSelectedIds().contains(PACK));

        // Clearing the setting is enough for the next tick to delete and deselect the pack.
        PanoramaConfig.get().setActivePanorama("");
        Host.run(client, "tick");
        assertFalse(Files.exists(pack()));
        assertFalse(client.getResourcePackRepository().getSelectedIds().contains(PACK));

        // A selected pack folder with a dated BetterPanorama_ name is deleted when the tick
        // rebuilds the active pack, and the selection ends as exactly vanilla then PACK.
        Path legacy = dir.resolve("resourcepacks/BetterPanorama_2020-01-01_00-00-00");
        Files.createDirectories(legacy);
        Files.writeString(legacy.resolve("pack.mcmeta"), "{}");
        client.getResourcePackRepository().reload();
        client.getResourcePackRepository().addPack("file/BetterPanorama_2020-01-01_00-00-00");
        PanoramaConfig.get().setActivePanorama("2024-01-01_00-00-00.zip");
        Host.run(client, "tick");
        assertTrue(Files.isRegularFile(pack().resolve("pack.mcmeta")));
        assertEquals(List.of("vanilla", PACK), List.copyOf(client.getResourcePackRepository().getSelectedIds()));
        assertFalse(Files.exists(legacy));

        // With both the archive and the pack gone, a tick clears the setting instead of
        // rebuilding.
        Files.delete(zip);
        Host.delete(pack());
        Host.run(client, "tick");
        assertEquals("", PanoramaConfig.get().activePanorama);
    }

    @Test
    void exportWritesStandAlonePack() throws Exception {
        Path zip = Host.zip(dir, "2024-01-01_00-00-00.zip", 6, true);
        Minecraft client = Host.start(dir);
        // export takes the pack format to write and returns the name of the folder it created
        // under resourcepacks.
        String name = ResourcePackExporter.export(client, PanoramaEntry.fromZip(zip), 34);
        Path root = dir.resolve("resourcepacks").resolve(name);
        // The folder name starts BetterPanorama_2, not the fixed BetterPanorama_Active used for
        // the title.
        assertTrue(name.startsWith("BetterPanorama_2"));
        assertTrue(Files.readString(root.resolve("pack.mcmeta")).contains("\"pack_format\": 34"));
        assertTrue(Files.isRegularFile(root.resolve("assets/minecraft/textures/gui/title/background/panorama_0.png")));
        assertTrue(Files.isRegularFile(root.resolve("pack.png")));
    }
}
