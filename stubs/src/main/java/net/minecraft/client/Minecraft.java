// Stand-in for Minecraft's client: one instance for a game directory, its screen, world, packs and game loop.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.PackRepository;

public class Minecraft {
    /**
     * Fixed false in this stub, whereas Minecraft sets it from the operating system it detects at
     * startup.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public final File gameDirectory;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Gui gui = new Gui();
    public final Options options;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final PackRepository resourcePackRepository;
    private final Queue<Runnable> renderTasks = new ConcurrentLinkedQueue<>();
    private List<String> loadedPacks;
    private GuiGraphics lastHud;
    private GuiGraphics lastScreen;

    /** Reads the options and selects the packs they name, as the game does when it starts. */
    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options(gameDirectory.toPath());
        this.resourcePackRepository = new PackRepository(gameDirectory.toPath().resolve("resourcepacks"));
        resourcePackRepository.reload();
        resourcePackRepository.setSelected(options.resourcePacks);
        this.loadedPacks = new ArrayList<>(resourcePackRepository.getSelectedIds());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public List<String> getLoadedPacks() {
        return loadedPacks;
    }

    /** With no world, a null screen means the title screen. */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        if (next == null && level == null) {
            next = new TitleScreen();
        }
        screen = next;
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        System.out.println("[screen] " + (next == null ? "none (in world)" : next.getTitle().getString()));
    }

    /**
     * Every task waits for the next tick here, even when called on the game thread; Minecraft's
     * execute runs a task at once when called on its own thread.
     */
    public void execute(Runnable task) {
        renderTasks.add(task);
    }

    public void resizeDisplay() {
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * The reload is finished before this returns, and it only refreshes the loaded pack list and
     * drops pack textures; Minecraft reloads resources asynchronously behind a loading overlay and
     * completes the future later.
     */
    public CompletableFuture<Void> reloadResourcePacks() {
        loadedPacks = new ArrayList<>(resourcePackRepository.getSelectedIds());
        textureManager.dropPackTextures();
        System.out.println("[resources] reloaded with " + loadedPacks);
        return CompletableFuture.completedFuture(null);
    }

    /** The topmost loaded pack holding the resource, or vanilla. */
    public String packSupplying(ResourceLocation id) {
        for (int index = loadedPacks.size() - 1; index >= 0; index--) {
            String pack = loadedPacks.get(index);
            if (pack.startsWith("file/") && Files.isRegularFile(resourcePackRepository.getDirectory()
                    .resolve(pack.substring(5)).resolve("assets").resolve(id.namespace()).resolve(id.path()))) {
                return pack;
            }
        }
        return PackRepository.VANILLA;
    }

    public void joinWorld() {
        level = new ClientLevel();
        player = new LocalPlayer(0.0, 64.0, 0.0);
        setScreen(null);
        ClientLifecycleEvent.CLIENT_LEVEL_LOAD.invoker().act(level);
    }

    /**
     * keepResourcePacks is ignored here; Minecraft uses it to decide whether packs sent by a
     * server are dropped on disconnect.
     */
    public void disconnect(Screen next, boolean keepResourcePacks) {
        level = null;
        player = null;
        setScreen(next);
    }

    /** The player moves, post-tick listeners run, then queued render work and a frame on the render thread. */
    public void tick() {
        if (player != null) {
            player.tick();
        }
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
        RenderSystem.runOnRenderThread(() -> {
            Runnable task;
            while ((task = renderTasks.poll()) != null) {
                try {
                    task.run();
                } catch (RuntimeException exception) {
                    System.out.println("[error] render task failed: " + exception);
                }
            }
            render();
        });
    }

    public void render() {
        lastHud = new GuiGraphics();
        if (level != null) {
            ClientGuiEvent.RENDER_HUD.invoker().renderHud(lastHud, DeltaTracker.ONE);
        }
        lastScreen = new GuiGraphics();
        if (screen != null) {
            screen.render(lastScreen, -1, -1, 0.0F);
        }
    }

    public GuiGraphics lastHud() {
        return lastHud;
    }

    public GuiGraphics lastScreen() {
        return lastScreen;
    }
}
