// Stand-in for Architectury's KeyMappingRegistry: hands the mod's key mappings to the host's key presses.
package dev.architectury.registry.client.keymappings;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingRegistry {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingRegistry() {
    }

    /**
     * Unlike Architectury, mappings are only listed here and never added to the game's controls
     * options.
     */
    public static void register(KeyMapping mapping) {
        MAPPINGS.add(mapping);
    }

    /** A key press counts one click on every mapping bound to that key. */
    public static void press(int key) {
        MAPPINGS.stream().filter(mapping -> mapping.getKey() == key).forEach(KeyMapping::click);
    }
}
