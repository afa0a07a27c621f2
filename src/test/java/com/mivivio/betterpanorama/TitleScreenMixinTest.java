/*
 * Title-screen checks that launch the program in a separate JVM through the FML launcher, so the
 * mod's mixins are applied, and search the process's combined output for expected lines.
 */
package com.mivivio.betterpanorama;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The title-screen jobs, through the stand-in start with the mod's mixins applied.
 */
class TitleScreenMixinTest {
    private static final String RELEASED = "[texture] released minecraft:textures/gui/title/background/panorama_";

    @TempDir
    Path dir;

    private String launch(String... commands) throws Exception {
        // The classpath is relative to the working directory, and stderr is merged into the output
        // read below.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
                "net.neoforged.fml.loading.FMLLauncher", "--gameDir", dir.toString())
                .redirectErrorStream(true).start();
        // Closing stdin after the commands tells the process its input has ended.
        try (OutputStream input = process.getOutputStream()) {
            input.write((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, so a full pipe cannot stall the child process.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void titleScreenButtonOpensBrowser() throws Exception {
        // The Panoramas button sits at 8,8, and clicking it opens the Better Panorama screen.
        String output = launch("screen", "click Panoramas", "screen");
        assertTrue(output.contains("widget \"Panoramas\" at 8,8 size 114x20"), output);
        assertTrue(output.contains("screen \"Better Panorama\""), output);
    }

    @Test
    void titleScreenReleasesVanillaFacesOnlyWithActivePanorama() throws Exception {
        Host.zip(dir, "2024-01-01_00-00-00.zip", 6, false);
        // With no active panorama, no vanilla face texture is released.
        assertEquals(-1, launch("key F9", "tick", "click Back").indexOf(RELEASED));

        Host.config(dir, "{\"activePanorama\": \"2024-01-01_00-00-00.zip\"}");
        String output = launch("key F9", "tick", "click Back", "screen");
        // Splitting with limit -1 gives one piece more than the matches, so 6 means one release
        // per face.
        assertEquals(6, output.split(java.util.regex.Pattern.quote(RELEASED), -1).length - 1, output);
        assertTrue(output.contains("Panorama: file/BetterPanorama_Active"), output);
    }
}
