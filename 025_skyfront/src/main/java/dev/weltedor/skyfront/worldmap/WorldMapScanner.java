/*
 * Builds a top-down color map of a dimension's generated chunks by reading their saved NBT instead
 * of loading them into the world. startScan lists the chunk slots marked present in each region
 * file header and drops those the WorldMapData already reports as scanned. It then reads the rest
 * in batches through the level's async chunk reader and turns each chunk's center column into one
 * shaded RGB value with parseChunkColor, readPacked, findBlockAt, colorFor and baseColor. All
 * reading runs on one daemon worker thread. A generation counter and the isScanning flag let
 * stopScan cancel a run between batches, and let a newer run take over without an older run's
 * cleanup clearing its flag.
 */
package dev.weltedor.skyfront.worldmap;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads chunk surfaces from region storage as NBT, without loading the chunks.
 * Runs on one background worker thread with batched async reads.
 */
public class WorldMapScanner {

    private static final Logger LOGGER = LoggerFactory.getLogger("SFW-WorldMap");

    /**
     * Created lazily by getInstance with no locking, so each caller gets the same scanner only as
     * long as the first call is not raced.
     */
    private static WorldMapScanner instance;

    /**
     * A single daemon thread runs every scan body one after another, so a newly started scan
     * queues behind an older one that is still winding down, and the thread never keeps the JVM
     * alive.
     */
    private final ExecutorService scanExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SFW-MapScanner");
        t.setDaemon(true);
        return t;
    });

    /**
     * Cleared by stopScan or by the run that set it; the worker checks it only between batches, so
     * a stop takes effect after the current batch is stored.
     */
    private final AtomicBoolean isScanning = new AtomicBoolean(false);
    private final AtomicInteger progress = new AtomicInteger(0);
    /**
     * Each startScan takes a new value; a run whose value no longer matches stops at its next
     * batch check and leaves the flag alone in its finally block.
     */
    private final AtomicInteger scanGeneration = new AtomicInteger(0);
    /**
     * Written by the worker thread and read by getTotalChunks from other threads, hence volatile.
     */
    private volatile int totalChunks = 0;

    private WorldMapScanner() {}

    public static WorldMapScanner getInstance() {
        if (instance == null) {
            instance = new WorldMapScanner();
        }
        return instance;
    }

    /**
     * Start the map scan. Non-blocking.
     */
    public void startScan(ServerLevel level) {
        final int gen;
        // The check-and-set and the generation bump share the lock with the finally block, so a
        // run finishing at the same moment cannot clear the flag a new run just set.
        synchronized (this) {
            if (!isScanning.compareAndSet(false, true)) {
                LOGGER.info("[SFW] Map scan already in progress");
                return;
            }
            gen = scanGeneration.incrementAndGet();
        }

        // These values are read on the calling thread before the work moves to the scanner thread,
        // so the worker uses only these captured copies.
        WorldMapData mapData = WorldMapData.get(level);
        int worldMinY = level.m_141937_();
        // Bits per Y in the WORLD_SURFACE packed heightmap array
        int hmBits = Mth.m_14163_(level.m_141928_() + 1);

        CompletableFuture.runAsync(() -> {
            try {
                List<ChunkPos> allChunks = findExistingChunks(level);
                List<ChunkPos> toScan = new ArrayList<>();
                // Chunks the map already reports as scanned are skipped, so a repeat scan reads
                // only chunks written to disk since.
                for (ChunkPos pos : allChunks) {
                    if (!mapData.isChunkScanned(pos.f_45578_, pos.f_45579_)) {
                        toScan.add(pos);
                    }
                }

                totalChunks = toScan.size();
                progress.set(0);

                LOGGER.info("[SFW] World map: {} chunks on disk, {} new to scan ({} colors cached)",
                        allChunks.size(), toScan.size(), mapData.getColorCount());

                int batchSize = 128;
                for (int i = 0; i < toScan.size(); i += batchSize) {
                    if (!isScanning.get() || scanGeneration.get() != gen) {
                        LOGGER.info("[SFW] Map scan cancelled");
                        return;
                    }

                    int end = Math.min(i + batchSize, toScan.size());
                    List<ChunkPos> batch = toScan.subList(i, end);

                    // Submit the whole batch to the async regionfile reader, then gather
                    List<CompletableFuture<Optional<CompoundTag>>> futures = new ArrayList<>(batch.size());
                    for (ChunkPos pos : batch) {
                        // All reads of a batch are requested before any result is awaited, so up
                        // to 128 reads can be pending at once.
                        futures.add(level.m_7726_().f_8325_.m_223454_(pos));
                    }

                    for (int j = 0; j < batch.size(); j++) {
                        ChunkPos pos = batch.get(j);
                        int color = 0;
                        try {
                            // A read that fails, times out after 30 seconds or yields no tag
                            // leaves color at 0, and the chunk is still stored with that 0 rather
                            // than skipped.
                            Optional<CompoundTag> tagOpt = futures.get(j).get(30, TimeUnit.SECONDS);
                            if (tagOpt.isPresent()) {
                                color = parseChunkColor(tagOpt.get(), worldMinY, hmBits);
                            }
                        } catch (Exception ignored) {
                            // corrupted/unreadable chunk — store 0
                        }
                        mapData.putChunkColor(pos.f_45578_, pos.f_45579_, color);
                    }

                    int done = progress.addAndGet(batch.size());
                    // Logs about once per 64 batches of 128: done = 8192 gives 8192 % 8192 = 0 <
                    // 128, while done = 8320 gives 128 and is not logged.
                    if (done % (batchSize * 64) < batchSize) {
                        LOGGER.info("[SFW] Map scan progress: {}/{} chunks ({}%)",
                                done, totalChunks, totalChunks == 0 ? 100 : (done * 100 / totalChunks));
                    }
                }

                // Reached only when no cancellation check returned early.
                mapData.setScanComplete(true);
                LOGGER.info("[SFW] Map scan complete! {} chunk colors in the map", mapData.getColorCount());

            } catch (Exception e) {
                LOGGER.error("[SFW] Error during map scan", e);
            } finally {
                synchronized (this) {
                    // An older run that was superseded leaves the flag set for the newer run.
                    if (scanGeneration.get() == gen) {
                        isScanning.set(false);
                    }
                }
            }
        }, scanExecutor);
    }

    /**
     * Find all existing chunks on disk via region file headers
     */
    private List<ChunkPos> findExistingChunks(ServerLevel level) {
        List<ChunkPos> chunks = new ArrayList<>();
        Path worldPath = level.m_7654_().m_129843_(LevelResource.f_78182_);
        File regionDir = DimensionType.m_196975_(level.m_46472_(), worldPath).resolve("region").toFile();

        if (!regionDir.exists() || !regionDir.isDirectory()) {
            LOGGER.warn("[SFW] Region directory not found: {}", regionDir);
            return chunks;
        }

        File[] regionFiles = regionDir.listFiles((dir, name) -> name.endsWith(".mca"));
        if (regionFiles == null) {
            return chunks;
        }

        for (File regionFile : regionFiles) {
            String filename = regionFile.getName();
            // For "r.-1.2.mca", stripping "r." and ".mca" leaves "-1.2", which splits into "-1"
            // and "2"; any other shape is skipped.
            String[] parts = filename.replace("r.", "").replace(".mca", "").split("\\.");
            if (parts.length != 2) continue;

            try {
                int regionX = Integer.parseInt(parts[0]);
                int regionZ = Integer.parseInt(parts[1]);
                chunks.addAll(getChunksInRegion(regionFile, regionX, regionZ));
            } catch (NumberFormatException e) {
                LOGGER.warn("[SFW] Invalid region file name: {}", filename);
            }
        }

        return chunks;
    }

    /**
     * Read a region file header: each of the 1024 slots is an int,
     * non-zero means the chunk exists.
     */
    private List<ChunkPos> getChunksInRegion(File regionFile, int regionX, int regionZ) {
        List<ChunkPos> chunks = new ArrayList<>();

        try (RandomAccessFile raf = new RandomAccessFile(regionFile, "r")) {
            for (int z = 0; z < 32; z++) {
                for (int x = 0; x < 32; x++) {
                    // The header starts with 1024 four-byte entries, one per chunk slot, laid out
                    // x-fastest in rows of 32.
                    raf.seek(4L * (x + z * 32));
                    if (raf.readInt() != 0) {
                        // Slot x=3, z=5 of region (-1, 2) becomes chunk (-32 + 3, 64 + 5) = (-29,
                        // 69).
                        chunks.add(new ChunkPos(regionX * 32 + x, regionZ * 32 + z));
                    }
                }
            }
        } catch (Exception e) {
            // A short or unreadable file ends the loop, but the slots already found are still
            // returned.
            LOGGER.warn("[SFW] Error reading region file: {}", regionFile.getName());
        }

        return chunks;
    }

    /**
     * Distill one chunk's NBT into the top-down color of its center column
     * (8,8). 0 = no color (unfinished chunk, no surface or air on top).
     */
    private int parseChunkColor(CompoundTag chunkTag, int worldMinY, int hmBits) {
        // Any chunk whose Status is not "minecraft:full" counts as unpainted, since its surface
        // may not be final.
        if (!"minecraft:full".equals(chunkTag.m_128461_("Status"))) {
            return 0;
        }

        CompoundTag heightmaps = chunkTag.m_128469_("Heightmaps");
        long[] surface = heightmaps.m_128467_("WORLD_SURFACE");
        if (surface.length == 0) {
            return 0;
        }

        // WORLD_SURFACE stores one (packed) value per column, index x+z*16;
        // the value is (surfaceY - worldMinY + 1), 0 = nothing above minY
        int highest = readPacked(surface, hmBits, 8 + 8 * 16);
        if (highest <= 0) {
            return 0;
        }

        // With worldMinY = -64 and a stored value of 135, topY = -64 + 135 - 1 = 70.
        int topY = worldMinY + highest - 1;
        String block = findBlockAt(chunkTag, 8, topY, 8);
        return colorFor(block, topY);
    }

    /**
     * Values never straddle two longs: each long holds 64 / bits whole values and the leftover
     * high bits go unused. With bits = 9, perLong = 7, so index 136 lives in long 19 at shift (136
     * % 7) * 9 = 27. The caller must pass bits between 1 and 63.
     */
    private static int readPacked(long[] packed, int bits, int index) {
        int perLong = 64 / bits;
        int element = index / perLong;
        // An index beyond the packed array reads as 0
        if (element >= packed.length) {
            return 0;
        }
        int shift = (index % perLong) * bits;
        return (int) ((packed[element] >>> shift) & ((1L << bits) - 1));
    }

    /**
     * Find the block at a column position by scanning the section palettes
     */
    private static String findBlockAt(CompoundTag chunkTag, int x, int wy, int z) {
        // Sections are matched by their Y tag rather than by list position, so missing or
        // unordered sections are handled.
        ListTag sections = chunkTag.m_128437_("sections", 10);
        int sectionY = Math.floorDiv(wy, 16);

        for (int i = 0; i < sections.size(); i++) {
            CompoundTag section = sections.m_128728_(i);
            if (section.m_128445_("Y") != sectionY) continue;

            CompoundTag blockStates = section.m_128469_("block_states");
            ListTag palette = blockStates.m_128437_("palette", 10);
            // An empty palette in the matching section is treated as air.
            if (palette.isEmpty()) return "minecraft:air";
            // A single-entry palette, or one with no data array, means the whole section is that
            // one block.
            if (palette.size() == 1 || !blockStates.m_128441_("data")) {
                return palette.m_128728_(0).m_128461_("Name");
            }

            long[] data = blockStates.m_128467_("data");
            // Block-state indices use at least 4 bits, even for palettes that would fit in fewer.
            int bits = Math.max(4, Mth.m_14163_(palette.size()));
            // Indices go y-major, then z, then x: for (8, 70, 8) the section is 4 and the index is
            // 6 << 8 | 8 << 4 | 8 = 1672.
            int index = (wy & 15) << 8 | (z & 15) << 4 | (x & 15);
            int paletteIdx = readPacked(data, bits, index);
            // An index past the end of the palette yields air instead of an out-of-range lookup.
            if (paletteIdx >= palette.size()) {
                return "minecraft:air";
            }
            return palette.m_128728_(paletteIdx).m_128461_("Name");
        }

        // Section not stored = all air
        return "minecraft:air";
    }

    /** Flat top-down color with elevation shading */
    private static int colorFor(String block, int topY) {
        String id = block.startsWith("minecraft:") ? block.substring(10) : block;
        int base = baseColor(id);
        if (base == 0) {
            return 0; // air: unpainted
        }

        float shade;
        // Water and ice skip elevation shading and always get the same lightening.
        if (id.contains("water") || id.endsWith("ice")) {
            shade = 1.15f; // water: slightly lighter
        } else {
            // Elevation shading, 8 steps from Y=40 to Y=180, up to +30%
            float t = Mth.m_14036_((topY - 40) / 140f, 0f, 1f);
            t = Math.round(t * 7f) / 7f;
            shade = 1.0f + 0.3f * t;
        }

        // Each channel is scaled and capped at 255; grass 0x9ad16a at shade 1.171 becomes r 180, g
        // 244, b 124.
        int r = Math.min(255, (int) (((base >> 16) & 0xFF) * shade));
        int g = Math.min(255, (int) (((base >> 8) & 0xFF) * shade));
        int b = Math.min(255, (int) ((base & 0xFF) * shade));
        int color = (r << 16) | (g << 8) | b;
        // 0 is reserved for "no data", so a color that comes out fully black is bumped to the
        // darkest non-zero value.
        return color == 0 ? 0x010101 : color; // 0 means "no data" in the map
    }

    /**
     * Base colors per block id; 0 = air (unpainted). Unknown blocks
     * get a neutral gray so they never show as unpainted.
     */
    private static int baseColor(String id) {
        // Checks run top to bottom and the first match wins, so order matters: "deepslate" and
        // "sandstone" are caught before the general "stone" test, and "mossy_cobblestone" gets the
        // moss color. Only the three air ids return 0; every other id gets a non-zero color.
        if (id.equals("air") || id.equals("cave_air") || id.equals("void_air")) {
            return 0;
        }
        if (id.contains("water")) {
            return 0x5c93e0;
        }
        if (id.endsWith("ice")) {
            return 0xb8d8f5;
        }
        if (id.equals("lava")) {
            return 0xff8a2e;
        }
        if (id.equals("snow") || id.equals("snow_block") || id.equals("powder_snow")) {
            return 0xfafaff;
        }
        if (id.equals("grass_block")) {
            return 0x9ad16a;
        }
        if (id.endsWith("_leaves") || id.equals("mangrove_roots")) {
            return 0x6fae49;
        }
        if (id.endsWith("_log") || id.endsWith("_wood") || id.endsWith("_stem") || id.endsWith("_planks")) {
            return 0xa8814f;
        }
        if (id.contains("sandstone")) {
            return 0xeadca2;
        }
        if (id.equals("sand")) {
            return 0xf2e9b4;
        }
        if (id.equals("red_sand")) {
            return 0xdd8447;
        }
        if (id.equals("gravel")) {
            return 0xafafaf;
        }
        if (id.equals("clay")) {
            return 0xc2cbd9;
        }
        if (id.contains("deepslate")) {
            return 0x8c8c8c;
        }
        if (id.equals("dirt") || id.equals("coarse_dirt") || id.equals("rooted_dirt")
                || id.equals("dirt_path") || id.equals("farmland")) {
            return 0xb68a5e;
        }
        if (id.equals("podzol") || id.equals("mud") || id.equals("muddy_mangrove_roots")) {
            return 0x8a6e55;
        }
        if (id.equals("mycelium")) {
            return 0xa894a8;
        }
        if (id.contains("moss")) {
            return 0x8abf63;
        }
        if (id.contains("terracotta")) {
            return 0xdb8b63;
        }
        if (id.contains("basalt") || id.equals("blackstone")) {
            return 0x76767e;
        }
        if (id.equals("obsidian") || id.equals("crying_obsidian")) {
            return 0x4a4a66;
        }
        // The broad "nether" test catches any id that contains it and has not matched an earlier
        // rule.
        if (id.contains("netherrack") || id.contains("nether")) {
            return 0xb44a4a;
        }
        if (id.contains("end_stone")) {
            return 0xf0f0b4;
        }
        if (id.contains("stone") || id.contains("andesite") || id.contains("diorite")
                || id.contains("granite") || id.contains("tuff") || id.contains("calcite")
                || id.contains("cobble")) {
            return 0xb4b4b4;
        }
        // "grass_block" was matched exactly above, so this covers other grass, fern and bush ids.
        if (id.contains("grass") || id.contains("fern") || id.contains("bush")) {
            return 0x9ad16a;
        }
        if (id.contains("flower") || id.contains("tulip") || id.contains("orchid")) {
            return 0xb0ce73;
        }
        if (id.contains("mushroom") || id.contains("fungus")) {
            return 0xc49e8a;
        }
        if (id.contains("bamboo")) {
            return 0x8abf4e;
        }
        if (id.contains("cactus")) {
            return 0x77b052;
        }
        if (id.contains("pumpkin") || id.contains("melon")) {
            return 0xc4b04e;
        }
        if (id.contains("coral")) {
            return 0xe68ace;
        }
        if (id.contains("kelp") || id.contains("seagrass") || id.contains("lily")) {
            return 0x529e77;
        }
        // The fallback gray keeps unlisted blocks distinct from unpainted chunks.
        return 0xa0a0a0;
    }

    public void stopScan() {
        // The running worker sees this only at its next batch check; a new startScan may begin
        // right away and will queue behind the old run.
        isScanning.set(false);
    }

    public boolean isScanning() {
        return isScanning.get();
    }

    public int getProgress() {
        return progress.get();
    }

    public int getTotalChunks() {
        return totalChunks;
    }
}
