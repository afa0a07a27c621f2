// Stand-in for Minecraft's Options: the resource pack lists, kept in <game>/options.txt.
package net.minecraft.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.repository.PackRepository;

public class Options {
    private static final Gson GSON = new Gson();

    public List<String> resourcePacks = new ArrayList<>();
    public List<String> incompatibleResourcePacks = new ArrayList<>();
    private final Path file;

    public Options(Path gameDirectory) {
        this.file = gameDirectory.resolve("options.txt");
        try {
            if (Files.isRegularFile(file)) {
                for (String line : Files.readAllLines(file)) {
                    if (line.startsWith("resourcePacks:")) {
                        resourcePacks = GSON.fromJson(line.substring(14), new TypeToken<ArrayList<String>>() { }.getType());
                    } else if (line.startsWith("incompatibleResourcePacks:")) {
                        incompatibleResourcePacks = GSON.fromJson(line.substring(26), new TypeToken<ArrayList<String>>() { }.getType());
                    }
                }
            }
        } catch (IOException exception) {
            System.out.println("[options] unreadable: " + exception.getMessage());
        }
    }

    /**
     * Unlike Minecraft, fixed-position packs are not skipped here, and incompatible packs are
     * never recorded.
     */
    public void updateResourcePacks(PackRepository repository) {
        resourcePacks.clear();
        resourcePacks.addAll(repository.getSelectedIds());
        incompatibleResourcePacks.clear();
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            // Only these two lines are written, so any other settings in options.txt are lost;
            // Minecraft writes all of its options.
            Files.writeString(file, "resourcePacks:" + GSON.toJson(resourcePacks) + "\n"
                    + "incompatibleResourcePacks:" + GSON.toJson(incompatibleResourcePacks) + "\n");
        } catch (IOException exception) {
            System.out.println("[options] not saved: " + exception.getMessage());
        }
    }
}
