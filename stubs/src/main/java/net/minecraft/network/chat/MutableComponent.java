// Stand-in for Minecraft's MutableComponent: text with a style; translation keys resolve on getString.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.zip.ZipFile;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static Map<String, String> language;

    private final String text;
    private final String key;
    private final Object[] args;
    private Style style;

    MutableComponent(String text, String key, Object[] args, Style style) {
        this.text = text;
        this.key = key;
        this.args = args;
        this.style = style;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        return withStyle(current -> current.withColor(formatting.getColor()));
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, args, style);
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        String pattern = language().get(key);
        return pattern == null ? key : String.format(pattern, shown);
    }

    @Override
    public String toString() {
        return getString();
    }

    /** Every assets/<namespace>/lang/en_us.json on the class path, folders and jars alike. */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                Path root = Path.of(entry);
                try {
                    if (Files.isDirectory(root.resolve("assets"))) {
                        try (var namespaces = Files.list(root.resolve("assets"))) {
                            for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                                try (Reader reader = Files.newBufferedReader(file)) {
                                    read(reader);
                                }
                            }
                        }
                    } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                        try (ZipFile jar = new ZipFile(root.toFile())) {
                            for (var zipEntry : jar.stream().filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json")).toList()) {
                                read(new InputStreamReader(jar.getInputStream(zipEntry), StandardCharsets.UTF_8));
                            }
                        }
                    }
                } catch (Exception ignored) {
                    // An unreadable class path entry holds no texts.
                }
            }
        }
        return language;
    }

    private static void read(Reader reader) {
        Map<String, String> texts = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
        language.putAll(texts);
    }
}
