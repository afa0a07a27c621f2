// Stand-in for Minecraft's LevelRenderer: there are no chunks to rebuild.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void allChanged() {
    }
}
