/*
 * Test helpers that start a host client on a game folder, feed it typed commands, and read back
 * its chat and the text lines of a newly rendered frame; the rest write archives, PNGs and the
 * config file to disk, or remove a folder tree, around those commands.
 */
package com.mivivio.betterpanorama;

import com.mivivio.betterpanorama.neoforge.BetterPanoramaNeoForge;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * Drives the stand-in host the way a user does: the start, then typed commands.
 */
final class Host {
    private Host() {
    }

    static Minecraft start(Path gameDir) throws Exception {
        return Main.start(gameDir.toFile(), BetterPanoramaNeoForge.class.getName());
    }

    static void run(Minecraft client, String... commands) {
        for (String command : commands) {
            // Commands go to the client in the order given; with none, nothing runs.
            Main.run(client, command);
        }
    }

    static List<String> chat(Minecraft client) {
        return client.gui.getChat().lines();
    }

    /** The HUD and screen lines of a fresh frame. */
    static List<String> frame(Minecraft client) {
        // Rendering first makes the lines come from this call's frame, not one drawn earlier.
        client.render();
        List<String> lines = new ArrayList<>(client.lastHud().drawn());
        lines.addAll(client.lastScreen().drawn());
        return lines;
    }

    static long count(Minecraft client, String part) {
        // A line holding part more than once still counts once, and each call renders anew.
        return frame(client).stream().filter(line -> line.contains(part)).count();
    }

    /** A stored archive with the given number of 2 x 2 faces, and an icon when asked. */
    static Path zip(Path gameDir, String name, int faces, boolean icon) throws IOException {
        Path zip = gameDir.resolve("mods/panorama/" + name);
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // Runs faces + 1 times with an icon: for faces 6 the entries are panorama_0.png to
            // panorama_5.png, then icon.png last.
            for (int index = 0; index < faces + (icon ? 1 : 0); index++) {
                out.putNextEntry(new ZipEntry(index < faces ? "panorama_" + index + ".png" : "icon.png"));
                png(out);
            }
        }
        return zip;
    }

    static void png(OutputStream out) throws IOException {
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", out);
    }

    static void delete(Path folder) throws IOException {
        try (var paths = Files.walk(folder)) {
            // Reverse order puts each path after its children, so every folder is already empty
            // when it is deleted.
            for (Path path : paths.sorted(java.util.Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
    }

    static void config(Path gameDir, String json) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        // An existing config file is overwritten.
        Files.writeString(gameDir.resolve("config/betterpanorama.json"), json);
    }
}
