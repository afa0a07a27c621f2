/*
 * Pins the local player in place during a capture. begin records the position and clears movement
 * input and velocity. While the freeze is active, apply clears them again and moves the player
 * back to the recorded position; end turns the freeze off.
 */
package com.mivivio.betterpanorama.capture;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

public final class PanoramaCaptureFreeze {
    private static boolean active;
    private static double x;
    private static double y;
    private static double z;

    private PanoramaCaptureFreeze() {
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * The recorded coordinates stay in the static fields until the next begin; end only clears the
     * flag.
     */
    public static void begin(LocalPlayer player) {
        active = true;
        x = player.getX();
        y = player.getY();
        z = player.getZ();
        clearInput(player.input);
        player.setDeltaMovement(Vec3.ZERO);
    }

    public static void end() {
        active = false;
    }

    public static void apply(LocalPlayer player) {
        if (!active) {
            return;
        }
        clearInput(player.input);
        player.setDeltaMovement(Vec3.ZERO);
        // Resetting the position undoes any drift since begin, so every face is taken from the
        // same point.
        player.setPos(x, y, z);
    }

    private static void clearInput(Input input) {
        input.forwardImpulse = 0.0F;
        input.leftImpulse = 0.0F;
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.jumping = false;
        input.shiftKeyDown = false;
    }
}
