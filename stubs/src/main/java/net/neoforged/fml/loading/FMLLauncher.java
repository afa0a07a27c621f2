// Stand-in for NeoForge's loader start: reads the mod's metadata, applies its mixins and starts the game.
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class FMLLauncher {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    public static void main(String[] args) throws Exception {
        String gameDir = ".";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = args[i + 1];
            }
        }

        // The mod id, then its mixin configs.
        List<String> metadata = readModsToml();
        List<Path> entries = new ArrayList<>();
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            entries.add(Path.of(entry));
            urls.add(Path.of(entry).toUri().toURL());
        }
        ClassLoader loader = new StandInMixinService.TransformingLoader(urls.toArray(URL[]::new),
                FMLLauncher.class.getClassLoader());
        StandInMixinService.loader = loader;
        Thread.currentThread().setContextClassLoader(loader);

        // Everything Mixin needs is in place before the first game class is loaded.
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        metadata.subList(1, metadata.size()).forEach(Mixins::addConfiguration);
        // gotoPhase is not public; without DEFAULT the configs are never selected.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        String modClass = findModClass(entries, metadata.get(0));
        Class.forName("net.minecraft.client.main.Main", true, loader).getMethod("main", String[].class)
                .invoke(null, (Object) new String[] {"--gameDir", gameDir, "--modClass", modClass});
    }

    /** Takes the first [[mods]] modId and every [[mixins]] config; a line reader is enough for this file. */
    private static List<String> readModsToml() throws IOException {
        URL url = FMLLauncher.class.getClassLoader().getResource(MODS_TOML);
        if (url == null) {
            throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        }
        List<String> result = new ArrayList<>();
        result.add(null);
        String table = "";
        try (InputStream in = url.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.strip();
                int equals = line.indexOf('=');
                if (line.startsWith("[")) {
                    table = line;
                } else if (equals > 0) {
                    String key = line.substring(0, equals).strip();
                    String value = line.substring(equals + 1).strip();
                    if (value.startsWith("\"")) {
                        value = value.substring(1, value.lastIndexOf('"'));
                    }
                    if (table.equals("[[mods]]") && key.equals("modId") && result.get(0) == null) {
                        result.set(0, value);
                    } else if (table.equals("[[mixins]]") && key.equals("config")) {
                        result.add(value);
                    }
                }
            }
        }
        if (result.get(0) == null) {
            throw new IllegalStateException("No [[mods]] modId in " + url);
        }
        return result;
    }

    /** Reads class files with ASM only, so no class is loaded before its mixins are ready. */
    private static String findModClass(List<Path> entries, String modId) throws IOException {
        for (Path entry : entries) {
            boolean jar = Files.isRegularFile(entry);
            try (FileSystem zip = jar ? FileSystems.newFileSystem(entry) : null) {
                Path root = jar ? zip.getPath("/") : entry;
                // Only the mods' own entries can hold the mod class.
                if (!Files.isRegularFile(root.resolve(MODS_TOML))) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(root)) {
                    Iterator<Path> classes = files.filter(file -> file.toString().endsWith(".class")).iterator();
                    while (classes.hasNext()) {
                        String found = modClassName(Files.readAllBytes(classes.next()), modId);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
        }
        throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") on the class path");
    }

    private static String modClassName(byte[] bytes, String modId) {
        String[] found = new String[1];
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                return !MOD_ANNOTATION.equals(descriptor) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("value".equals(name) && modId.equals(value)) {
                            found[0] = reader.getClassName().replace('/', '.');
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }
}
