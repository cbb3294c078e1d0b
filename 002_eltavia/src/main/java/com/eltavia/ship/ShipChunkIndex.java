/*
 * Keeps a process-wide, concurrent index from dimension and chunk key to the ship cores whose
 * blocks overlap that chunk. Registering adds a core to the bucket of each listed chunk.
 * Unregistering removes it from every bucket in the dimension and drops any bucket or dimension
 * map left empty, so re-registering replaces a ship's old coverage. Lookups return the stored
 * bucket, or an empty set when nothing is registered there.
 */
package com.eltavia.ship;

import com.eltavia.blockentity.ShipCoreBlockEntity;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class ShipChunkIndex {
    private ShipChunkIndex() { }

    /**
     * Buckets are concurrent key sets, so readers can iterate them while cores are being added or
     * removed.
     */
    private static final ConcurrentHashMap<ResourceLocation, ConcurrentHashMap<Long, Set<ShipCoreBlockEntity>>> INDEX = new ConcurrentHashMap<>();

    // ──── Registry mutations ──────────────────────────────────────────────────

    public static void registerShip(ResourceLocation dim, ShipCoreBlockEntity core, Set<Long> chunkLongs) {
        // Null or empty input is ignored, so a ship with no chunks never creates a dimension map.
        if (dim == null || core == null || chunkLongs == null || chunkLongs.isEmpty()) return;
        final ConcurrentHashMap<Long, Set<ShipCoreBlockEntity>> dimMap =
            INDEX.computeIfAbsent(dim, k -> new ConcurrentHashMap<>());
        for (final Long chunkKey : chunkLongs) {
            dimMap.computeIfAbsent(chunkKey,
                k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(core);
        }
    }

    public static void unregisterShip(ResourceLocation dim, ShipCoreBlockEntity core) {
        if (dim == null || core == null) return;
        final ConcurrentHashMap<Long, Set<ShipCoreBlockEntity>> dimMap = INDEX.get(dim);
        if (dimMap == null) return;
        // Every chunk in the dimension is scanned, not just the core's own chunks, and any bucket
        // left empty is dropped.
        dimMap.entrySet().removeIf(e -> {
            final Set<ShipCoreBlockEntity> bucket = e.getValue();
            bucket.remove(core);
            return bucket.isEmpty();
        });
        // The two-argument remove only takes out the entry if dim still maps to this exact map.
        if (dimMap.isEmpty()) INDEX.remove(dim, dimMap);
    }

    public static void reregisterShip(ResourceLocation dim, ShipCoreBlockEntity core, Set<Long> newChunkLongs) {
        // Unregistering first clears chunks the ship has left: moving from chunks {A,B} to {B,C}
        // leaves the core listed in B and C only.
        unregisterShip(dim, core);
        registerShip(dim, core, newChunkLongs);
    }

    // ──── Lookups ──────────────────────────────────────────────────────────

    public static Set<ShipCoreBlockEntity> getShipsAt(ResourceLocation dim, ChunkPos chunkPos) {
        if (dim == null || chunkPos == null) return Set.of();
        return getShipsAt(dim, chunkPos.m_45588_());
    }

    public static Set<ShipCoreBlockEntity> getShipsAt(ResourceLocation dim, long chunkLong) {
        final ConcurrentHashMap<Long, Set<ShipCoreBlockEntity>> dimMap = INDEX.get(dim);
        if (dimMap == null) return Set.of();
        final Set<ShipCoreBlockEntity> bucket = dimMap.get(chunkLong);
        // The bucket is returned as is, not copied, so its contents can change after this call
        // returns.
        return bucket != null ? bucket : Set.of();
    }

    public static Set<ShipCoreBlockEntity> getShipsAt(Level level, BlockPos pos) {
        if (level == null || pos == null) return Set.of();
        // Shifting block x and z right by 4 gives chunk coordinates, so x = -1 falls in chunk -1
        // and x = 17 falls in chunk 1.
        return getShipsAt(
            level.m_46472_().m_135782_(),
            ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)
        );
    }

    // ──── Diagnostic / testing helpers ─────────────────────────────────────

    public static int totalChunkEntries() {
        int n = 0;
        // This counts chunk buckets across all dimensions, not ships, so a ship spanning three
        // chunks adds three.
        for (final ConcurrentHashMap<Long, Set<ShipCoreBlockEntity>> dimMap : INDEX.values()) n += dimMap.size();
        return n;
    }

    public static void clear() {
        INDEX.clear();
    }

    @Nullable
    static ConcurrentHashMap<Long, Set<ShipCoreBlockEntity>> dimMap(ResourceLocation dim) {
        return INDEX.get(dim);
    }
}
