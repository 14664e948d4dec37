// Stand-in for Forge's FMLJavaModLoadingContext: the one mod event bus, plus the host's mod loading (construct @Mod class, register @EventBusSubscriber classes).
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    /**
     * One bus for all mods here; Forge gives each mod container its own mod event bus.
     */
    private final IEventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return modEventBus; }

    /**
     * Host hook: loads the mod as Forge would. Adds it to ModList (version from META-INF/mods.toml if
     * present), creates the @Mod class with its no-arg constructor, then registers every class of the
     * mod's code location annotated @Mod.EventBusSubscriber (for this mod and FMLEnvironment.dist) on
     * the FORGE or MOD bus. Afterwards the host posts RegisterEvent and FMLCommonSetupEvent on
     * getModEventBus().
     */
    public static Object loadMod(String modClassName) throws ReflectiveOperationException {
        Class<?> modClass = Class.forName(modClassName);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClassName + " is not annotated @Mod");
        String modId = mod.value();
        ModList.get().addMod(modId, readVersion(modClass, modId));
        net.minecraftforge.fml.ModLoadingContext.get().setActiveModId(modId);
        Object instance;
        try {
            var ctor = modClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            instance = ctor.newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw e;
        }
        injectSubscribers(modClass, modId);
        return instance;
    }

    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private static void injectSubscribers(Class<?> modClass, String modId) {
        ClassLoader loader = modClass.getClassLoader();
        for (String name : classesWithSubscriberAnnotation(modClass)) {
            Class<?> c;
            try {
                c = Class.forName(name, false, loader);
            } catch (Throwable t) {
                continue;
            }
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? INSTANCE.modEventBus : MinecraftForge.EVENT_BUS;
            bus.register(c);
        }
    }

    /** Class names under the mod class's code location whose class file mentions the annotation. */
    private static List<String> classesWithSubscriberAnnotation(Class<?> modClass) {
        List<String> out = new ArrayList<>();
        try {
            var src = modClass.getProtectionDomain().getCodeSource();
            if (src == null) return out;
            Path root = Paths.get(src.getLocation().toURI());
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        if (mentionsSubscriber(Files.readAllBytes(p))) {
                            String rel = root.relativize(p).toString().replace(java.io.File.separatorChar, '/');
                            out.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                        }
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        JarEntry e = en.nextElement();
                        if (!e.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            if (mentionsSubscriber(in.readAllBytes()))
                                out.add(e.getName().substring(0, e.getName().length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new RuntimeException("Scanning mod classes failed", e);
        }
        return out;
    }

    private static boolean mentionsSubscriber(byte[] classFile) {
        // Matches the annotation descriptor in the raw bytes, decoded as ISO-8859-1 so each byte
        // is one char; Forge reads annotations from its class scan data instead.
        return new String(classFile, StandardCharsets.ISO_8859_1).contains(SUBSCRIBER_DESC);
    }

    private static String readVersion(Class<?> modClass, String modId) {
        try (InputStream in = modClass.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (in == null) return "0.0NONE";
            String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A plain text search, unlike Forge's TOML parsing: the first version line after the
            // modId match is taken, and no file, match or line gives 0.0NONE.
            int at = toml.indexOf("modId=\"" + modId + "\"");
            if (at < 0) at = toml.indexOf("modId = \"" + modId + "\"");
            if (at < 0) return "0.0NONE";
            Matcher m = Pattern.compile("(?m)^\\s*version\\s*=\\s*\"([^\"]*)\"").matcher(toml);
            return m.find(at) ? m.group(1) : "0.0NONE";
        } catch (IOException e) {
            return "0.0NONE";
        }
    }
}
