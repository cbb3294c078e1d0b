// Stand-in for Forge's ModLoader: the host's mod loading. Finds @Mod and @Mod.EventBusSubscriber classes by reading
// class files (without loading classes of the other side), builds each mod on its own event bus, fires the registry,
// capability, entity attribute and lifecycle events and loads the configs. Also notes the @GameTestHolder classes.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLConstructModEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final String GAME_TEST_HOLDER = "Lnet/minecraftforge/gametest/GameTestHolder;";
    private static final Map<String, String> gameTestHolders = new TreeMap<>();
    private static Dist loadedDist;
    private static Path resourceRoot;

    private ModLoader() {
    }

    /** What the class files say about one class. */
    private static final class Found {
        String className;
        String modId;
        boolean subscriber;
        String subscriberModId = "";
        String bus = "FORGE";
        List<String> dists;
        String gameTestNamespace;
    }

    /** Loads every mod once per program, for the given physical side. */
    public static synchronized void load(Dist dist) {
        load(dist, () -> { });
    }

    /** As load(Dist), running beforeSetup (the client's registration events) after the configs load, before setup. */
    public static synchronized void load(Dist dist, Runnable beforeSetup) {
        if (loadedDist != null) {
            if (loadedDist != dist) throw new IllegalStateException("Mods already loaded for " + loadedDist);
            return;
        }
        loadedDist = dist;
        FMLEnvironment.dist = dist;
        List<Found> found = scan();
        Map<String, Found> modClasses = new TreeMap<>();
        for (Found f : found) if (f.modId != null) modClasses.put(f.modId, f);
        for (Found f : found) if (f.gameTestNamespace != null) gameTestHolders.put(f.className, f.gameTestNamespace);

        List<ModContainer> containers = new ArrayList<>();
        for (Found f : modClasses.values()) {
            String pkg = f.className.contains(".") ? f.className.substring(0, f.className.lastIndexOf('.')) : "";
            ModContainer c = new ModContainer(f.modId, pkg);
            ModList.get().add(c);
            containers.add(c);
        }
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // Mods are constructed one at a time in mod id order; Forge constructs them in parallel,
        // sorted by their dependencies.
        for (ModContainer c : containers) {
            inContext(c, () -> {
                try {
                    Class<?> cls = Class.forName(modClasses.get(c.getModId()).className, true, cl);
                    c.mod = construct(cls, c);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to construct mod " + c.getModId(), e);
                }
            });
            LOGGER.info("Constructed mod {}", c.getModId());
        }
        for (Found f : found) {
            if (!f.subscriber || f.dists != null && !f.dists.contains(dist.name())) continue;
            ModContainer owner = owner(containers, f);
            if ("MOD".equals(f.bus) && owner == null) {
                LOGGER.warn("No mod owns subscriber {}", f.className);
                continue;
            }
            Runnable subscribe = () -> {
                try {
                    Class<?> cls = Class.forName(f.className, true, cl);
                    ("MOD".equals(f.bus) ? owner.getEventBus() : MinecraftForge.EVENT_BUS).register(cls);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            };
            if (owner != null) inContext(owner, subscribe); else subscribe.run();
        }
        postToMods(FMLConstructModEvent::new);
        BuiltInRegistries.f_257033_.getClass();
        List<MappedRegistry<?>> registries = new ArrayList<>(RegistryManager.ACTIVE.all());
        registries.sort(Comparator.comparingInt(r -> registryOrder(r.m_123023_().m_135782_().m_135815_())));
        for (MappedRegistry<?> r : registries) {
            for (ModContainer c : containers) inContext(c, () -> c.getEventBus().post(new RegisterEvent(r.m_123023_())));
        }
        postToMods(RegisterCapabilitiesEvent::new);
        postToMods(() -> new EntityAttributeCreationEvent(ForgeHooks.FORGE_ATTRIBUTES));
        postToMods(() -> new EntityAttributeModificationEvent(ForgeHooks.ATTRIBUTE_ADDITIONS));
        loadConfigs(ModConfig.Type.COMMON);
        if (dist == Dist.CLIENT) loadConfigs(ModConfig.Type.CLIENT);
        beforeSetup.run();
        postToMods(FMLCommonSetupEvent::new);
        postToMods(dist == Dist.CLIENT ? FMLClientSetupEvent::new : FMLDedicatedServerSetupEvent::new);
        // Forge posts InterModEnqueueEvent and InterModProcessEvent before load completion;
        // neither is posted here.
        postToMods(FMLLoadCompleteEvent::new);
    }

    /** The @GameTestHolder classes found, with their namespaces. */
    public static Map<String, String> gameTestHolders() {
        return gameTestHolders;
    }

    public static Dist loadedDist() {
        return loadedDist;
    }

    private static int registryOrder(String path) {
        return switch (path) {
            case "block" -> 0;
            case "fluid" -> 1;
            case "item" -> 2;
            default -> 3;
        };
    }

    /**
     * Forge gives a subscriber without modid to the mod of the file holding it, and skips one
     * whose modid names a different mod. Here all classes share one root, so the longest package
     * prefix of the class name wins: with mods in a.b and a.b.c, class a.b.c.X goes to a.b.c. An
     * empty package matches anything, and an unmatched modid gives null, after which a FORGE-bus
     * subscriber is still registered.
     */
    private static ModContainer owner(List<ModContainer> containers, Found f) {
        ModContainer best = null;
        for (ModContainer c : containers) {
            if (!f.subscriberModId.isEmpty()) {
                if (c.getModId().equals(f.subscriberModId)) return c;
                continue;
            }
            if ((f.className.startsWith(c.packageName() + ".") || c.packageName().isEmpty())
                    && (best == null || c.packageName().length() > best.packageName().length())) best = c;
        }
        return best;
    }

    /** Loads (or creates) the configs of the given type of every mod under run/config. */
    public static void loadConfigs(ModConfig.Type type) {
        for (ModContainer c : ModList.get().containers()) {
            for (ModConfig config : c.configs()) {
                if (config.getType() == type) inContext(c, () -> config.load(FMLPaths.CONFIGDIR.get()));
            }
        }
    }

    public static void unloadConfigs(ModConfig.Type type) {
        for (ModContainer c : ModList.get().containers())
            for (ModConfig config : c.configs()) if (config.getType() == type && config.getConfigData() != null) config.unload();
    }

    /** Posts one event to every mod's own bus in turn, with that mod as the active one (the client host posts its
     *  registration events this way). */
    public static <E extends Event> E postEvent(E event) {
        for (ModContainer c : ModList.get().containers()) inContext(c, () -> c.getEventBus().post(event));
        return event;
    }

    /** The folder (or jar) holding the program's classes and resources. */
    public static synchronized Path resourceRoot() {
        if (resourceRoot == null) {
            try {
                Path root = Path.of(ModLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                resourceRoot = Files.isDirectory(root) ? root : FileSystems.newFileSystem(root).getPath("/");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return resourceRoot;
    }

    /** Posts a fresh event to each mod's own bus, with that mod as the active one. */
    public static void postToMods(Supplier<? extends Event> factory) {
        for (ModContainer c : ModList.get().containers()) {
            Event e = factory.get();
            inContext(c, () -> {
                c.getEventBus().post(e);
                // Each mod's enqueued work runs right after that mod's handlers; Forge posts to
                // mods in parallel and runs the queued work on the main thread after all of them
                // have handled the event.
                if (e instanceof ParallelDispatchEvent p) p.runEnqueuedWork();
            });
        }
    }

    private static void inContext(ModContainer c, Runnable r) {
        ModLoadingContext ctx = ModLoadingContext.get();
        ModContainer before = ctxActive();
        ctx.setActiveContainer(c);
        try {
            r.run();
        } finally {
            ctx.setActiveContainer(before);
        }
    }

    private static ModContainer ctxActive() {
        try {
            return ModLoadingContext.get().getActiveContainer();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private static Object construct(Class<?> cls, ModContainer c) throws ReflectiveOperationException {
        for (Constructor<?> k : cls.getDeclaredConstructors()) {
            Class<?>[] p = k.getParameterTypes();
            Object[] args = new Object[p.length];
            boolean ok = true;
            for (int i = 0; i < p.length; i++) {
                if (p[i] == FMLJavaModLoadingContext.class) args[i] = FMLJavaModLoadingContext.get();
                else if (p[i] == IEventBus.class) args[i] = c.getEventBus();
                else if (p[i] == ModContainer.class) args[i] = c;
                else if (p[i] == Dist.class) args[i] = FMLEnvironment.dist;
                else ok = false;
            }
            if (!ok) continue;
            k.setAccessible(true);
            try {
                return k.newInstance(args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException re ? re : new IllegalStateException(e.getCause());
            }
        }
        throw new NoSuchMethodException("No usable constructor in " + cls.getName());
    }

    /** Reads the annotations of every class file next to this one (a folder or a jar). */
    private static List<Found> scan() {
        List<Found> out = new ArrayList<>();
        try {
            Path root = Path.of(ModLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                scanTree(root, out);
            } else {
                try (FileSystem fs = FileSystems.newFileSystem(root)) {
                    scanTree(fs.getPath("/"), out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        out.sort(Comparator.comparing(f -> f.className));
        return out;
    }

    private static void scanTree(Path root, List<Found> out) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(p)) {
                    Found f = read(new ClassReader(in));
                    if (f != null) out.add(f);
                }
            }
        }
    }

    private static Found read(ClassReader reader) {
        Found f = new Found();
        f.className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (MOD.equals(desc)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) f.modId = (String) value;
                        }
                    };
                }
                if (GAME_TEST_HOLDER.equals(desc)) {
                    f.gameTestNamespace = "minecraft";
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) f.gameTestNamespace = (String) value;
                        }
                    };
                }
                if (SUBSCRIBER.equals(desc)) {
                    f.subscriber = true;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("modid".equals(name)) f.subscriberModId = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            if ("bus".equals(name)) f.bus = value;
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            if (!"value".equals(name)) return null;
                            f.dists = new ArrayList<>();
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String descriptor, String value) {
                                    f.dists.add(value);
                                }
                            };
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return f.modId != null || f.subscriber || f.gameTestNamespace != null ? f : null;
    }
}
