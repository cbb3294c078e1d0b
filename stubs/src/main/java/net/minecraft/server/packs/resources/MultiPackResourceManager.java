// Stand-in for Minecraft's MultiPackResourceManager: here one pack, the program's class path (the mods' own
// assets/ or data/ folders, in directories or jars).
package net.minecraft.server.packs.resources;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    private final String root;

    /**
     * Unlike the game's manager, which is built from a list of packs, this one takes only the pack
     * type. Every lookup then reads the program's class path as a single pack named
     * "mod_resources".
     */
    public MultiPackResourceManager(PackType type) {
        this.root = type.m_10305_();
    }

    private static String[] classPath() {
        return System.getProperty("java.class.path").split(File.pathSeparator);
    }

    /** getNamespaces(): the folders under this pack type's root, in directories or jars */
    @Override
    public Set<String> m_7187_() {
        Set<String> out = new TreeSet<>();
        for (String entry : classPath()) {
            File[] folders = new File(entry, root).listFiles(File::isDirectory);
            if (folders != null) for (File folder : folders) out.add(folder.getName());
            else if (entry.endsWith(".jar") && new File(entry).isFile()) {
                try (JarFile jar = new JarFile(entry)) {
                    jar.stream().map(e -> e.getName().split("/")).filter(p -> p.length > 2 && p[0].equals(root)).forEach(p -> out.add(p[1]));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return out;
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        String name = root + "/" + id.m_135827_() + "/" + id.m_135815_();
        ClassLoader loader = MultiPackResourceManager.class.getClassLoader();
        if (loader.getResource(name) == null) return Optional.empty();
        return Optional.of(new Resource("mod_resources", () -> {
            InputStream in = loader.getResourceAsStream(name);
            if (in == null) throw new IOException("Resource vanished: " + name);
            return in;
        }));
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (String entry : classPath()) {
            File file = new File(entry);
            try {
                if (file.isDirectory()) {
                    Path top = file.toPath().resolve(root);
                    if (!Files.isDirectory(top)) continue;
                    try (Stream<Path> files = Files.walk(top)) {
                        files.filter(Files::isRegularFile).forEach(p -> add(out, top.relativize(p).toString().replace(File.separatorChar, '/'), path, filter, () -> Files.newInputStream(p)));
                    }
                } else if (file.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(file)) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            JarEntry je = e.nextElement();
                            if (je.isDirectory() || !je.getName().startsWith(root + "/")) continue;
                            String name = je.getName();
                            add(out, name.substring(root.length() + 1), path, filter, () -> {
                                try (JarFile j = new JarFile(file)) {
                                    return new ByteArrayInputStream(j.getInputStream(j.getEntry(name)).readAllBytes());
                                }
                            });
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    private static void add(Map<ResourceLocation, Resource> out, String relative, String path, Predicate<ResourceLocation> filter,
                            Resource.IoSupplier<InputStream> opener) {
        int slash = relative.indexOf('/');
        if (slash <= 0) return;
        String namespace = relative.substring(0, slash);
        String file = relative.substring(slash + 1);
        if (!file.startsWith(path + "/")) return;
        ResourceLocation id = ResourceLocation.m_135820_(namespace + ":" + file);
        // When several class-path entries hold the same id, the first one found is kept, as
        // ClassLoader.getResource in m_213713_ also does. In the game's manager, a later pack
        // overrides an earlier one.
        if (id != null && filter.test(id) && !out.containsKey(id)) out.put(id, new Resource("mod_resources", opener));
    }
}
