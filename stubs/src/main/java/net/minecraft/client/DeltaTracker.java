// Stand-in for Minecraft's DeltaTracker: the host renders whole frames, so only ONE exists.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {
    };
}
