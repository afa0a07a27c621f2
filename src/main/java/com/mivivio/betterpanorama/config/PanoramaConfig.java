/*
 * Holds the mod's two persisted settings, the resolution preset name and the active panorama id,
 * as one lazily loaded shared instance. get loads on first use and reload replaces the instance
 * from disk; both read config/betterpanorama.json under the game directory with Gson. A missing
 * game directory, a missing file, an empty file or unreadable JSON all yield defaults instead of
 * an error. Each setter writes the whole object back at once through save.
 */
package com.mivivio.betterpanorama.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mivivio.betterpanorama.BetterPanorama;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class PanoramaConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static PanoramaConfig instance;

    /**
     * Stored as the enum constant's name; resolutionPreset maps unknown or null text back to K2.
     */
    public String resolution = ResolutionPreset.K2.name();
    public String activePanorama = "";

    public static PanoramaConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    public ResolutionPreset resolutionPreset() {
        return ResolutionPreset.fromName(this.resolution);
    }

    public void setResolutionPreset(ResolutionPreset resolutionPreset) {
        this.resolution = resolutionPreset.name();
        this.save();
    }

    public void setActivePanorama(String activePanorama) {
        // Null becomes the empty string, which is also the default when no panorama is set.
        this.activePanorama = activePanorama == null ? "" : activePanorama;
        this.save();
    }

    public static void reload() {
        instance = load();
    }

    private static Path configPath() {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.gameDirectory != null) {
            return client.gameDirectory.toPath().resolve("config").resolve("betterpanorama.json");
        }
        return null;
    }

    private static PanoramaConfig load() {
        Path path = configPath();
        if (path == null || !Files.isRegularFile(path)) {
            return new PanoramaConfig();
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            PanoramaConfig config = GSON.fromJson(reader, PanoramaConfig.class);
            // Gson returns null for an empty file, so that case also falls back to defaults.
            return config == null ? new PanoramaConfig() : config;
        } catch (IOException | JsonParseException e) {
            BetterPanorama.LOGGER.error("Failed to load config", e);
            return new PanoramaConfig();
        }
    }

    public void save() {
        Path path = configPath();
        // Without a game directory there is nowhere to write, so the change stays in memory only.
        if (path == null) {
            return;
        }

        try {
            // Creates the config folder on first save; failures are logged, not thrown, so setters
            // never raise.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            BetterPanorama.LOGGER.error("Failed to save config", e);
        }
    }
}
