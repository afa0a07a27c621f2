/*
 * Defines the six cube faces a capture renders, each with a file index, the camera yaw and pitch,
 * and a translation key for its label. Indices run 0 to 5 in declaration order and set the saved
 * image names. A pitch of -90 looks straight up and 90 straight down.
 */
package com.mivivio.betterpanorama.capture;

import net.minecraft.network.chat.Component;

enum PanoramaFace {
    SOUTH(0, 0.0F, 0.0F, "message.betterpanorama.face.south"),
    WEST(1, 90.0F, 0.0F, "message.betterpanorama.face.west"),
    NORTH(2, 180.0F, 0.0F, "message.betterpanorama.face.north"),
    EAST(3, -90.0F, 0.0F, "message.betterpanorama.face.east"),
    UP(4, 0.0F, -90.0F, "message.betterpanorama.face.up"),
    DOWN(5, 0.0F, 90.0F, "message.betterpanorama.face.down");

    private final int index;
    private final float yaw;
    private final float pitch;
    private final String translationKey;

    PanoramaFace(int index, float yaw, float pitch, String translationKey) {
        this.index = index;
        this.yaw = yaw;
        this.pitch = pitch;
        this.translationKey = translationKey;
    }

    int index() {
        return index;
    }

    float yaw() {
        return yaw;
    }

    float pitch() {
        return pitch;
    }

    Component label() {
        return Component.translatable(translationKey);
    }

    /**
     * Linear search by index; any value outside 0 to 5, such as 6, throws
     * IllegalArgumentException.
     */
    static PanoramaFace fromIndex(int index) {
        for (PanoramaFace face : values()) {
            if (face.index == index) {
                return face;
            }
        }
        throw new IllegalArgumentException("Invalid panorama face index: " + index);
    }
}
