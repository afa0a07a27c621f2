// Stand-in for Minecraft's TextureManager: dynamic textures by generated id, and pack textures loaded on first use.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, Object> textures = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        int count = counters.merge(name, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + count);
        textures.put(id, texture);
        return id;
    }

    /** A pack texture stays as loaded until it is released or the resources reload. */
    public Object getTexture(ResourceLocation id) {
        return textures.computeIfAbsent(id, key -> new PackTexture(Minecraft.getInstance().packSupplying(key)));
    }

    public void release(ResourceLocation id) {
        if (textures.remove(id) != null) {
            System.out.println("[texture] released " + id);
        }
    }

    public void dropPackTextures() {
        textures.values().removeIf(texture -> texture instanceof PackTexture);
    }

    /** A texture read from a resource pack, named by that pack. */
    public record PackTexture(String pack) {
        @Override
        public String toString() {
            return pack;
        }
    }
}
