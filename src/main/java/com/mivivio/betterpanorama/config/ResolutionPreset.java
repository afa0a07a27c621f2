/*
 * Offers three square texture sizes, 1024, 2048 and 4096, each with a translatable label for
 * menus.
 */
package com.mivivio.betterpanorama.config;

import net.minecraft.network.chat.Component;

public enum ResolutionPreset {
    K1(1024, "betterpanorama.resolution.1k"),
    K2(2048, "betterpanorama.resolution.2k"),
    K4(4096, "betterpanorama.resolution.4k");

    private final int size;
    private final String translationKey;

    ResolutionPreset(int size, String translationKey) {
        this.size = size;
        this.translationKey = translationKey;
    }

    public int size() {
        return this.size;
    }

    public Component label() {
        return Component.translatable(this.translationKey);
    }

    /**
     * The name match ignores case, so "k4" gives K4; anything else, including null, falls back to
     * K2.
     */
    public static ResolutionPreset fromName(String name) {
        for (ResolutionPreset preset : values()) {
            if (preset.name().equalsIgnoreCase(name)) {
                return preset;
            }
        }
        return K2;
    }
}
