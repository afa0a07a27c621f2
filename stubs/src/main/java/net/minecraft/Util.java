// Stand-in for Minecraft's Util: the platform opener prints the path, as no file manager runs here.
package net.minecraft;

import java.nio.file.Path;

public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        // Always LINUX here, unlike Minecraft, which detects the running system.
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void openPath(Path path) {
            System.out.println("[open] " + path.toAbsolutePath());
        }
    }
}
