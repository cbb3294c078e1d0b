/*
 * Per-level saved data that keeps a color for each chunk, keyed by chunk coordinates packed into
 * one long, along with the set of scanned chunks and a scan-complete flag. get loads this data
 * from the level's data storage or creates it. putChunkColor, setScanComplete and clear mark it
 * dirty so it gets saved. collectSquare reads the colors back as a square grid.
 */
package dev.weltedor.skyfront.worldmap;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class WorldMapData extends SavedData {

    private static final String DATA_NAME = "skyfront_world_map";
    /** Saved data with a different palette version is discarded on load. */
    private static final int PALETTE_VERSION = 2;

    /**
     * Only nonzero colors are stored; a chunk scanned with color 0 appears only in scannedChunks.
     */
    private final Map<Long, Integer> chunkColors = new ConcurrentHashMap<>();
    private final Set<Long> scannedChunks = ConcurrentHashMap.newKeySet();
    private volatile boolean scanComplete = false;

    public static WorldMapData load(CompoundTag tag) {
        WorldMapData data = new WorldMapData();
        int pv = tag.m_128451_("paletteVersion");
        // A missing paletteVersion reads as 0 and also mismatches, so such data loads empty.
        if (pv != PALETTE_VERSION) {
            return data;
        }
        long[] keys = tag.m_128467_("colorKeys");
        int[] values = tag.m_128465_("colorValues");
        // Pairs beyond the shorter array are dropped; for example, 5 keys and 4 values load 4
        // colors.
        int n = Math.min(keys.length, values.length);
        for (int i = 0; i < n; i++) {
            data.chunkColors.put(keys[i], values[i]);
        }
        long[] scannedArr = tag.m_128467_("scanned");
        for (long s : scannedArr) {
            data.scannedChunks.add(s);
        }
        data.scanComplete = tag.m_128471_("scanComplete");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        int size = chunkColors.size();
        long[] keys = new long[size];
        int[] values = new int[size];
        int i = 0;
        for (var entry : chunkColors.entrySet()) {
            // The size was read before iterating, so entries added during the copy may be left out
            // of this save.
            if (i >= keys.length) break;
            keys[i] = entry.getKey();
            values[i] = entry.getValue();
            i++;
        }
        tag.m_128388_("colorKeys", keys);
        tag.m_128385_("colorValues", values);

        long[] scannedArr = new long[scannedChunks.size()];
        i = 0;
        for (long s : scannedChunks) {
            if (i >= scannedArr.length) break;
            scannedArr[i++] = s;
        }
        tag.m_128388_("scanned", scannedArr);
        tag.m_128379_("scanComplete", scanComplete);
        tag.m_128405_("paletteVersion", PALETTE_VERSION);
        return tag;
    }

    public static WorldMapData get(ServerLevel level) {
        var storage = level.m_8895_();
        // Builds the instance through load if saved data exists, otherwise starts from an empty
        // instance.
        return storage.m_164861_(
            WorldMapData::load,
            WorldMapData::new,
            DATA_NAME
        );
    }

    public void putChunkColor(int chunkX, int chunkZ, int color) {
        if (color != 0) {
            chunkColors.put(packChunkPos(chunkX, chunkZ), color);
        }
        scannedChunks.add(packChunkPos(chunkX, chunkZ));
        m_77762_();
    }

    public boolean isChunkScanned(int chunkX, int chunkZ) {
        return scannedChunks.contains(packChunkPos(chunkX, chunkZ));
    }

    /**
     * Returns a row-major grid with side 2r+1 and 0 for chunks without a color; for example,
     * radius 1 gives 9 cells, and offset dx=1, dz=-1 lands at index 0*3+2 = 2.
     */
    public int[] collectSquare(int centerChunkX, int centerChunkZ, int radiusChunks) {
        int size = radiusChunks * 2 + 1;
        int[] grid = new int[size * size];

        for (int dz = -radiusChunks; dz <= radiusChunks; dz++) {
            for (int dx = -radiusChunks; dx <= radiusChunks; dx++) {
                long key = packChunkPos(centerChunkX + dx, centerChunkZ + dz);
                Integer color = chunkColors.get(key);
                if (color != null) {
                    int idx = (dz + radiusChunks) * size + (dx + radiusChunks);
                    grid[idx] = color;
                }
            }
        }
        return grid;
    }

    public boolean isScanComplete() {
        return scanComplete;
    }

    public void setScanComplete(boolean complete) {
        this.scanComplete = complete;
        m_77762_();
    }

    public int getColorCount() {
        return chunkColors.size();
    }

    public void clear() {
        chunkColors.clear();
        scannedChunks.clear();
        scanComplete = false;
        m_77762_();
    }

    /**
     * The low 32 bits hold x and the high 32 bits hold z; masking keeps a negative x from filling
     * the high half with sign bits, so (-1, 0) packs to 0xFFFFFFFF.
     */
    public static long packChunkPos(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }
}
