// Stand-in for Minecraft's PackRepository: folder packs under resourcepacks plus the built-in vanilla pack.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackRepository {
    public static final String VANILLA = "vanilla";

    private final Path directory;
    private final List<String> available = new ArrayList<>(List.of(VANILLA));
    private final List<String> selected = new ArrayList<>(List.of(VANILLA));

    public PackRepository(Path directory) {
        this.directory = directory;
    }

    /** A folder holding pack.mcmeta is pack file/<folder>; selected packs that are gone drop out. */
    public void reload() {
        available.clear();
        available.add(VANILLA);
        if (Files.isDirectory(directory)) {
            try (var folders = Files.list(directory)) {
                folders.filter(folder -> Files.isRegularFile(folder.resolve("pack.mcmeta")))
                        .map(folder -> "file/" + folder.getFileName()).sorted().forEach(available::add);
            } catch (IOException ignored) {
                // An unreadable folder offers no packs.
            }
        }
        selected.retainAll(available);
    }

    public Path getDirectory() {
        return directory;
    }

    public boolean isAvailable(String id) {
        return available.contains(id);
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available);
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public boolean addPack(String id) {
        if (!available.contains(id) || selected.contains(id)) {
            return false;
        }
        selected.add(id);
        return true;
    }

    public boolean removePack(String id) {
        return !VANILLA.equals(id) && selected.remove(id);
    }

    /** Vanilla is always selected, first. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        selected.add(VANILLA);
        ids.stream().filter(id -> available.contains(id) && !selected.contains(id)).forEach(selected::add);
    }
}
