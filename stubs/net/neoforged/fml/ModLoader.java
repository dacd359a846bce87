// Stand-in for NeoForge's mod loader: once per JVM, it scans each mod's classes (every classpath
// root holding META-INF/neoforge.mods.toml), constructs the @Mod classes with their mod bus, posts
// RegisterGameTestsEvent there, and registers the @EventBusSubscriber classes on the game bus.
package net.neoforged.fml;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {
    }

    public static synchronized void loadMods() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            ClassLoader classLoader = ModLoader.class.getClassLoader();
            for (URL modsToml : Collections.list(classLoader.getResources("META-INF/neoforge.mods.toml"))) {
                for (Class<?> type : classesOf(Path.of(modsToml.toURI()).getParent().getParent(), classLoader)) {
                    // Every annotated class goes on the game bus here, while NeoForge also honours
                    // the annotation's bus and dist settings.
                    if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                        NeoForge.EVENT_BUS.register(type);
                    }
                    if (type.isAnnotationPresent(Mod.class)) {
                        IEventBus modBus = BusBuilder.builder().build();
                        // NeoForge accepts one public @Mod constructor taking any of the event
                        // bus, the mod container and the dist, or none of them; this stub finds
                        // only a public constructor taking just the event bus, and fails loading
                        // otherwise.
                        type.getConstructor(IEventBus.class).newInstance(modBus);
                        modBus.post(new RegisterGameTestsEvent());
                    }
                }
            }
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Mod construction failed: " + exception.getCause().getMessage(), exception.getCause());
        } catch (IOException | URISyntaxException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Mod loading failed", exception);
        }
    }

    private static List<Class<?>> classesOf(Path root, ClassLoader classLoader) throws IOException, ClassNotFoundException {
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(root::relativize)
                    .map(Path::toString)
                    .filter(name -> name.endsWith(".class") && !name.endsWith("module-info.class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace(root.getFileSystem().getSeparator(), "."))
                    .sorted()
                    .toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name, false, classLoader));
        }
        return classes;
    }
}
