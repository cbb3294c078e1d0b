/*
 * Keeps an in-memory catalogue of gzipped NBT structure templates, keyed by bare filename and
 * drawn from two sources: .nbt resources in the deepspace namespace under structures, and .nbt
 * files anywhere beneath the config folder deepspace/structures. On each resource reload all three
 * maps are cleared, then packaged templates load first and config-folder files second, so a config
 * file with the same filename replaces the packaged one. Each successful read stores the parsed
 * tag, an entry flagged compile-time or runtime, and a cached size when the tag holds a size list
 * of at least three ints. Lookups read these maps, and the random pool is every loaded name except
 * the crashed ship and names starting with shop_.
 */
package com.torlerel.structures;

import com.torlerel.DeepSpaceMod;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * One shared instance is reached through getInstance, and the private constructor keeps it the
 * only one.
 */
public final class DeepSpaceStructureRegistry implements ResourceManagerReloadListener {

    private static final DeepSpaceStructureRegistry INSTANCE = new DeepSpaceStructureRegistry();

    /**
     * Parsed root tags by filename; its key set is what has, count, getAllNames and getPool
     * report.
     */
    private final ConcurrentHashMap<String, CompoundTag> loaded = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, StructureTemplateEntry> entries = new ConcurrentHashMap<>();
    /**
     * Holds {x, y, z} read from each template's size list; a template with no usable list has no
     * entry here.
     */
    private final ConcurrentHashMap<String, int[]> templateSizes = new ConcurrentHashMap<>();

    // Excluded from the random pool.
    public static final String CRASHED_SHIP_FILENAME = "crashed_ship.nbt";

    private static final String RESOURCE_PREFIX = "structures";

    /**
     * Resolved lazily by loadRuntimeStructures or getConfigDir and reused after that.
     */
    private Path configDir;

    private DeepSpaceStructureRegistry() {}

    public static DeepSpaceStructureRegistry getInstance() { return INSTANCE; }

    @Override
    public void m_6213_(ResourceManager manager) {
        Set<String> runtimeFilenames = entries.entrySet().stream()
                .filter(e -> !e.getValue().compileTime)
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());

        loaded.clear();
        entries.clear();
        templateSizes.clear();

        loadCompileTimeStructures(manager);
        loadRuntimeStructures();

        DeepSpaceMod.LOGGER.info(
                "[DeepSpace_Structures] Reload complete: {} structures loaded ({} in random pool).",
                loaded.size(),
                getPool().size()
        );
    }

    private void loadCompileTimeStructures(ResourceManager manager) {
        // Gzipped .nbt templates under the "deepspace" namespace's structures folder.
        Map<ResourceLocation, Resource> resources =
                manager.m_214159_(RESOURCE_PREFIX,
                        loc -> loc.m_135815_().endsWith(".nbt") &&
                                loc.m_135827_().equals("deepspace"));

        for (Map.Entry<ResourceLocation, Resource> entry
                : resources.entrySet()) {
            ResourceLocation loc = entry.getKey();
            // For the path structures/ships/a.nbt this gives a.nbt; folders are dropped, so
            // packaged files with the same name in different folders share one key and the one
            // iterated last wins.
            String filename = extractFilename(loc.m_135815_());
            if (filename == null) continue;
            if (entries.containsKey(filename) && !entries.get(filename).compileTime) continue;

            try (InputStream is = entry.getValue().m_215507_()) {
                // A null result means unreadable data. It is skipped, and readNbtGzip logs the
                // warning, because no exception reaches the catch below.
                CompoundTag nbt = readNbtGzip(is);
                if (nbt != null) {
                    loaded.put(filename, nbt);
                    entries.put(filename, new StructureTemplateEntry(filename, true));
                    cacheTemplateSize(filename, nbt);
                    DeepSpaceMod.LOGGER.info("[DeepSpace_Structures] [INFO] Loaded compile-time: {} (namespace={})",
                            filename, loc.m_135827_());
                }
            } catch (Exception e) {
                DeepSpaceMod.LOGGER.warn("[DeepSpace_Structures] Skipping invalid compile-time NBT {}: {}",
                        filename, e.getMessage());
            }
        }
    }

    /**
     * Public so config-folder files can be loaded without a full reload; used alone it only adds
     * or overwrites entries and never removes those whose files were deleted.
     */
    public void loadRuntimeStructures() {
        if (configDir == null)
            configDir = FMLPaths.CONFIGDIR.get().resolve("deepspace").resolve("structures");

        try {
            // A failure here is only logged, and the isDirectory check below then ends the scan.
            Files.createDirectories(configDir);
        } catch (IOException e) {
            DeepSpaceMod.LOGGER.warn("[DeepSpace_Structures] Could not create config dir {}: {}",
                    configDir, e.getMessage());
        }

        if (!Files.isDirectory(configDir)) return;

        // Files.walk recurses into subfolders and must be closed, hence the try-with-resources;
        // keys are bare filenames, so with one name in two subfolders the file walked last wins.
        try (Stream<Path> paths = Files.walk(configDir)) {
            paths
                    .filter(p -> p.toString().endsWith(".nbt"))
                    .filter(Files::isRegularFile)
                    .forEach(this::loadRuntimeFile);
        } catch (IOException e) {
            DeepSpaceMod.LOGGER.warn("[DeepSpace_Structures] Error scanning config dir: {}", e.getMessage());
        }
    }

    /**
     * Each file is read on its own, so a bad file is logged and skipped without stopping the walk.
     */
    private void loadRuntimeFile(Path file) {
        String filename = file.getFileName().toString();
        try (InputStream is = Files.newInputStream(file)) {
            CompoundTag nbt = readNbtGzip(is);
            if (nbt != null) {
                loaded.put(filename, nbt);
                entries.put(filename, new StructureTemplateEntry(filename, false));
                cacheTemplateSize(filename, nbt);
                DeepSpaceMod.LOGGER.info("[DeepSpace_Structures] [INFO] Loaded runtime: {}", filename);
            }
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.warn("[DeepSpace_Structures] Skipping invalid runtime NBT {}: {}",
                    filename, e.getMessage());
        }
    }

    /**
     * Returns a fresh list, so callers can change it without touching the registry.
     */
    public List<String> getAllNames() { return new ArrayList<>(loaded.keySet()); }

    public List<String> getPool() {
        return loaded.keySet().stream()
                .filter(name -> !name.equals(CRASHED_SHIP_FILENAME))
                .filter(name -> !name.startsWith("shop_"))
                .collect(Collectors.toList());
    }

    @Nullable public CompoundTag getTemplate(String filename) { return loaded.get(filename); }
    @Nullable public StructureTemplateEntry getEntry(String filename) { return entries.get(filename); }
    public boolean has(String filename) { return loaded.containsKey(filename); }
    /**
     * When nothing was cached, a new {0, 0, 0} array is returned instead of null.
     */
    public int[] getTemplateSize(String filename) {
        int[] size = templateSizes.get(filename);
        return size != null ? size : new int[]{0, 0, 0};
    }
    public int count() { return loaded.size(); }
    public Path getConfigDir() {
        if (configDir == null)
            configDir = FMLPaths.CONFIGDIR.get().resolve("deepspace").resolve("structures");
        return configDir;
    }

    @Nullable
    private static CompoundTag readNbtGzip(InputStream is) {
        try (GZIPInputStream gzip = new GZIPInputStream(is);
             DataInputStream dis = new DataInputStream(gzip)) {
            return NbtIo.m_128928_(dis);
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.warn("[DeepSpace_Structures] Could not read gzipped NBT: {}", e.getMessage());
            return null;
        }
    }

    private void cacheTemplateSize(String filename, CompoundTag nbt) {
        try {
            if (!nbt.m_128441_("size")) return;
            // Type 3 asks for a list of ints; a list with fewer than three entries caches nothing,
            // while size [5, 7, 9] caches {5, 7, 9}.
            ListTag sizeTag = nbt.m_128437_("size", 3);
            if (sizeTag.size() < 3) return;
            templateSizes.put(filename, new int[]{sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2)});
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.debug("[DeepSpace_Structures] Could not read size for {}: {}", filename, e.getMessage());
        }
    }

    @Nullable
    private static String extractFilename(String path) {
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        return name.endsWith(".nbt") ? name : null;
    }
}
