package com.eltavia.field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Static index of all ACTIVE oxygen and gravity field projectors in all dimensions.
 *
 * Coverage queries iterate only providers registered in chunks within nine
 * chunks of the query position and matching the query's dimension.
 *
 * Callers pass the ResourceKey<Level> directly, or null to skip the
 * dimension check.
 */
public class FieldProviderRegistry {

    /**
     * There is a single shared index, so all callers see the same maps.
     */
    private static final FieldProviderRegistry INSTANCE = new FieldProviderRegistry();

    public static FieldProviderRegistry get() {
        return INSTANCE;
    }

    /** Per-chunk buckets keyed by packed chunk coordinates to speed up range queries. */
    private final Map<Long, List<FieldProvider>> byChunk = new ConcurrentHashMap<>();

    /** Flat map keyed by providerId for direct lookup. */
    private final Map<String, FieldProvider> byId = new ConcurrentHashMap<>();

    // ── Registration ────────────────────────────────────────────────────────

    /**
     * Register an active provider under its id and in the chunk bucket of its
     * position.
     */
    public void register(FieldProvider provider) {
        byId.put(provider.providerId, provider);
        bucketInsert(provider);
    }

    /**
     * Unregister a provider by id.
     */
    public void unregister(String providerId) {
        FieldProvider provider = byId.remove(providerId);
        if (provider == null) return;
        bucketRemove(provider, provider.position);
    }

    /**
     * Move a provider to a new position. Updates the spatial bucket, the
     * canonical position and the relocation tick. Does NOT change the
     * dimension key.
     */
    public void rebase(String providerId, BlockPos oldPos, BlockPos newPos, long epoch) {
        FieldProvider provider = byId.get(providerId);
        if (provider == null) return;
        // Removal looks only in oldPos's chunk, so oldPos must be where the provider was last
        // bucketed. Removal runs before the position changes and insertion after, because
        // bucketInsert reads the new position.
        bucketRemove(provider, oldPos);
        provider.position = newPos;
        provider.lastRelocationTick = epoch;
        bucketInsert(provider);
    }

    // ── Queries (containment-based, consumption-free) ───────────────────────
    //
    // Coverage is defined by register(...) membership:
    // "exists an active oxygen field whose canonical position is within 128
    // blocks" decides coverage without consuming fuel.

    /** Predicate to tell whether a specific provider currently has fuel/energy to emit. */
    @FunctionalInterface
    public interface OxygenFuelGate {
        boolean hasFuel(String providerId);
    }

    /** True iff dimension key matches (null-safe on either side). */
    private static boolean matchesDimension(FieldProvider p, ResourceKey<Level> dimKey) {
        // A null key on either side matches every dimension, so dimension-agnostic queries see all
        // providers.
        if (dimKey == null || p.dimensionKey == null) return true;  // permissive when either key is missing
        return p.dimensionKey.equals(dimKey);
    }

    /**
     * Coverage query (consumption-free).
     *
     * Returns true iff at least one active oxygen field in the given dimension
     * has the query position within its range and currently emits oxygen.
     *
     * If fuelGate is null, fuel availability check is skipped.
     */
    public boolean hasOxygenCoverage(ResourceKey<Level> dimKey, BlockPos pos, OxygenFuelGate fuelGate) {
        // Coverage needs one provider passing every filter with hasOxygen set. Nothing is
        // consumed.
        return findAnyActiveOxygenWithO2(dimKey, pos, fuelGate) != null;
    }

    /** Convenience overload resolving the dimension from a Level. */
    public boolean hasOxygenCoverage(Level level, BlockPos pos, OxygenFuelGate fuelGate) {
        return hasOxygenCoverage(level != null ? level.m_46472_() : null, pos, fuelGate);
    }

    /** Dimension-agnostic variant. */
    public boolean hasOxygenCoverage(BlockPos pos, OxygenFuelGate fuelGate) {
        return hasOxygenCoverage((ResourceKey<Level>) null, pos, fuelGate);
    }

    /**
     * Direct CO2 coverage query.
     *
     * Returns true iff at least one active oxygen provider in the given
     * dimension has the query position within range, passes the fuel gate,
     * and emits carbon dioxide.
     */
    public boolean hasCO2Coverage(ResourceKey<Level> dimKey, BlockPos pos, OxygenFuelGate fuelGate) {
        for (FieldProvider p : neighborProviders(pos)) {
            if (p.type != FieldType.OXYGEN) continue;
            if (!matchesDimension(p, dimKey)) continue;
            if (!p.isWithinRange(pos)) continue;
            // Uses the same filter chain as the oxygen query but succeeds on the carbon dioxide
            // flag instead.
            if (fuelGate != null && !fuelGate.hasFuel(p.providerId)) continue;
            if (p.hasCarbonDioxide) return true;
        }
        return false;
    }

    /** Convenience overload resolving the dimension from a Level. */
    public boolean hasCO2Coverage(Level level, BlockPos pos, OxygenFuelGate fuelGate) {
        return hasCO2Coverage(level != null ? level.m_46472_() : null, pos, fuelGate);
    }

    /** Dimension-agnostic variant. */
    public boolean hasCO2Coverage(BlockPos pos, OxygenFuelGate fuelGate) {
        return hasCO2Coverage((ResourceKey<Level>) null, pos, fuelGate);
    }

    /**
     * Permissive coverage probe.
     *
     * Returns true iff at least one active oxygen provider that passes the
     * fuel gate (if given) has the query position in range, regardless of
     * which gases it currently emits.
     */
    public boolean hasAnyActiveOxygenField(ResourceKey<Level> dimKey, BlockPos pos, OxygenFuelGate fuelGate) {
        for (FieldProvider p : neighborProviders(pos)) {
            if (p.type != FieldType.OXYGEN) continue;
            if (!matchesDimension(p, dimKey)) continue;
            if (!p.isWithinRange(pos)) continue;
            // No gas flag is read, so a provider that passes the fuel gate covers even with both
            // emission flags false.
            if (fuelGate != null && !fuelGate.hasFuel(p.providerId)) continue;
            return true;
        }
        return false;
    }

    /** Convenience overload resolving the dimension from a Level. */
    public boolean hasAnyActiveOxygenField(Level level, BlockPos pos, OxygenFuelGate fuelGate) {
        return hasAnyActiveOxygenField(level != null ? level.m_46472_() : null, pos, fuelGate);
    }

    /** Dimension-agnostic variant. */
    public boolean hasAnyActiveOxygenField(BlockPos pos, OxygenFuelGate fuelGate) {
        return hasAnyActiveOxygenField((ResourceKey<Level>) null, pos, fuelGate);
    }

    // ── Gravity ──────────────────────────────────────────────────────────────

    /**
     * Returns the nearest active gravity provider in the same dimension whose
     * range covers the given position, or null if none. On equal distance the
     * provider with the smaller packed position wins.
     */
    public FieldProvider nearestGravityProvider(ResourceKey<Level> dimKey, BlockPos pos) {
        FieldProvider best = null;
        // Starting at MAX_VALUE means the first in-range provider always wins its comparison.
        double bestDist = Double.MAX_VALUE;
        long bestHash = Long.MAX_VALUE;
        for (FieldProvider p : neighborProviders(pos)) {
            if (p.type != FieldType.GRAVITY) continue;
            if (!matchesDimension(p, dimKey)) continue;
            if (!p.isWithinRange(pos)) continue;
            double d = p.distanceTo(pos);
            long hash = BlockPos.m_121882_(p.position.m_123341_(), p.position.m_123342_(), p.position.m_123343_());
            // Equal distances fall back to the smaller packed position, so the winner does not
            // depend on bucket iteration order.
            if (d < bestDist || (d == bestDist && hash < bestHash)) {
                best = p;
                bestDist = d;
                bestHash = hash;
            }
        }
        return best;
    }

    /** Convenience overload resolving the dimension from a Level. */
    public FieldProvider nearestGravityProvider(Level level, BlockPos pos) {
        return nearestGravityProvider(level != null ? level.m_46472_() : null, pos);
    }

    /** Dimension-agnostic variant. */
    public FieldProvider nearestGravityProvider(BlockPos pos) {
        return nearestGravityProvider((ResourceKey<Level>) null, pos);
    }

    // ── Introspection ────────────────────────────────────────────────────────

    public FieldProvider getById(String id) {
        return byId.get(id);
    }

    public Collection<FieldProvider> allProviders() {
        // This is a live view of the id map, and iteration is weakly consistent with concurrent
        // register and unregister.
        return byId.values();
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private FieldProvider findAnyActiveOxygenWithO2(ResourceKey<Level> dimKey, BlockPos pos, OxygenFuelGate fuelGate) {
        for (FieldProvider p : neighborProviders(pos)) {
            if (p.type != FieldType.OXYGEN) continue;
            if (!matchesDimension(p, dimKey)) continue;
            if (!p.isWithinRange(pos)) continue;
            // The fuel gate runs only after the type, dimension and range checks and before the
            // oxygen flag. The first passing provider in bucket order is returned.
            if (fuelGate != null && !fuelGate.hasFuel(p.providerId)) continue;
            if (!p.hasOxygen) continue;
            return p;
        }
        return null;
    }

    /**
     * Collects all providers registered in the chunk buckets within
     * chunkRadius chunks of pos.
     */
    private Iterable<FieldProvider> neighborProviders(BlockPos pos) {
        // The arithmetic shift rounds toward negative infinity, so x = -1 lands in chunk -1, not
        // chunk 0 as division would give.
        int cx = pos.m_123341_() >> 4;
        int cz = pos.m_123343_() >> 4;
        // Expand by one extra chunk beyond the radius to catch fields at the ring boundary.
        int chunkRadius = (FieldProvider.RADIUS / 16) + 1;
        // With RADIUS 128 this is 128 / 16 + 1 = 9 chunks, so 19 × 19 = 361 buckets are read. Only
        // x and z are bucketed; the vertical limit comes from isWithinRange.
        List<FieldProvider> result = new ArrayList<>();
        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                long key = ChunkPos.m_45589_(cx + dx, cz + dz);
                List<FieldProvider> bucket = byChunk.get(key);
                // Each bucket is copied into a fresh list, so callers loop over a snapshot without
                // holding bucket locks.
                if (bucket != null) result.addAll(bucket);
            }
        }
        return result;
    }

    private void bucketInsert(FieldProvider p) {
        long key = chunkKey(p.position);
        // Synchronized bucket lists let inserts, removals and the copy in neighborProviders run
        // without extra locking.
        byChunk.compute(key, (k, b) -> {
            if (b == null) b = Collections.synchronizedList(new ArrayList<>());
            b.add(p);
            return b;
        });
    }

    private void bucketRemove(FieldProvider p, BlockPos atPos) {
        long key = chunkKey(atPos);
        byChunk.computeIfPresent(key, (k, bucket) -> {
            // Drops every entry with this id from the bucket, duplicates included.
            bucket.removeIf(fp -> fp.providerId.equals(p.providerId));
            // Empty buckets are removed so the map holds only occupied chunks.
            return bucket.isEmpty() ? null : bucket;
        });
    }

    private static long chunkKey(BlockPos pos) {
        return ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }
}
