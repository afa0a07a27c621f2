// Stand-in for Minecraft's main: starts the client with the mod, then runs typed commands from standard input.
package net.minecraft.client.main;

import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.repository.PackRepository;

public final class Main {
    /** GLFW's code for F1; F2 to F12 follow it. */
    private static final int KEY_F1 = 290;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        String gameDir = "run";
        String modClass = null;
        // Only --gameDir and --modClass are read, and the directory defaults to run; Minecraft's
        // main accepts many more options and defaults to the working directory.
        for (int index = 0; index + 1 < args.length; index++) {
            if (args[index].equals("--gameDir")) {
                gameDir = args[index + 1];
            } else if (args[index].equals("--modClass")) {
                modClass = args[index + 1];
            }
        }
        Minecraft client = start(new File(gameDir), modClass);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // A blank before '#' starts a comment, so the README's annotated example can be pasted as is.
        while ((line = input.readLine()) != null && run(client, line.replaceAll("\\s+#.*", "").trim())) {
            System.out.println("> done: " + line.trim());
        }
        client.options.save();
    }

    /** Constructs the client, then the mod, fires client-started and shows the title screen. */
    public static Minecraft start(File gameDir, String modClass) throws Exception {
        gameDir.mkdirs();
        Minecraft client = new Minecraft(gameDir);
        if (modClass != null) {
            Class.forName(modClass, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
        }
        ClientLifecycleEvent.CLIENT_STARTED.invoker().stateChanged(client);
        client.setScreen(new TitleScreen());
        return client;
    }

    /** Runs one typed command; false ends the session. */
    public static boolean run(Minecraft client, String command) {
        String[] words = command.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tick" -> {
                int count = rest.isEmpty() ? 1 : Integer.parseInt(rest);
                for (int index = 0; index < count; index++) {
                    client.tick();
                }
            }
            case "key" -> KeyMappingRegistry.press(KEY_F1 - 1 + Integer.parseInt(rest.substring(1)));
            case "join" -> client.joinWorld();
            case "leave" -> client.disconnect(new TitleScreen(), false);
            case "walk" -> {
                client.player.input.up = true;
                client.player.input.forwardImpulse = 1.0F;
            }
            case "where" -> {
                LocalPlayer player = client.player;
                System.out.println(player == null ? "no player" : String.format("at %.2f %.2f %.2f, yaw %.1f pitch %.1f",
                        player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
            }
            case "screen" -> printFrame(client);
            case "click" -> click(client.screen, rest);
            case "type" -> rest.chars().forEach(character -> client.screen.charTyped((char) character, 0));
            case "packs" -> {
                PackRepository packs = client.getResourcePackRepository();
                System.out.println("available " + packs.getAvailableIds() + "\nselected " + packs.getSelectedIds());
            }
            case "deselect" -> {
                // As the vanilla pack screen does: deselect, keep it in the options, reload.
                client.getResourcePackRepository().removePack(rest);
                client.options.updateResourcePacks(client.getResourcePackRepository());
                client.options.save();
                client.reloadResourcePacks();
            }
            case "quit" -> {
                return false;
            }
            case "" -> {
            }
            default -> System.out.println("unknown command: " + command);
        }
        return true;
    }

    private static void click(Screen screen, String target) {
        String[] point = target.split(" ");
        if (point.length == 2 && point[0].matches("\\d+") && point[1].matches("\\d+")) {
            screen.mouseClicked(Integer.parseInt(point[0]), Integer.parseInt(point[1]), 0);
            return;
        }
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(target)) {
                screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
                return;
            }
        }
        System.out.println("no widget labelled " + target);
    }

    private static void printFrame(Minecraft client) {
        client.render();
        client.lastHud().drawn().forEach(line -> System.out.println("hud " + line));
        Screen screen = client.screen;
        if (screen == null) {
            System.out.println("no screen");
            return;
        }
        System.out.println("screen \"" + screen.getTitle().getString() + "\" " + screen.width + "x" + screen.height);
        for (GuiEventListener child : screen.children()) {
            System.out.println("widget " + child);
        }
        client.lastScreen().drawn().stream().filter(line -> !line.startsWith("fill")).forEach(System.out::println);
    }
}
