package com.eltavia.warp;

import com.eltavia.EltaViaMod;
import com.eltavia.compartment.CompartmentGraphCache;
import com.eltavia.field.FieldProvider;
import com.eltavia.field.FieldProviderRegistry;

import net.minecraft.core.BlockPos;

/**
 * RelocateSpatialWorldState.java
 * Executes the spatial-world resync pass after a ship has been relocated.
 *
 * Responsibilities:
 *   1. Rebase every FieldProvider whose id belongs to the relocated ship.
 *   2. Invalidate the CompartmentGraphCache for both old and new regions.
 */
public final class RelocateSpatialWorldState {

    private RelocateSpatialWorldState() {}

    /**
     * Run the post-warp world-state resync pass.
     *
     * @param shipId    Ship that just warped
     * @param oldMin    Old bounding-box min corner
     * @param oldMax    Old bounding-box max corner
     * @param offset    Warp vector applied to all coordinates
     * @param epoch     Warp epoch stamp passed to the provider rebase
     */
    public static void apply(String shipId,
                              BlockPos oldMin, BlockPos oldMax,
                              BlockPos offset,
                              long epoch) {
        EltaViaMod.LOGGER.debug("[EltaVia][SpatialRelocate] Relocating ship={} offset={}", shipId, offset);

        // 1. Rebase field providers whose id starts with the ship id.
        for (FieldProvider provider : FieldProviderRegistry.get().allProviders()) {
            // Matching is by prefix, so every provider whose id begins with this string is
            // rebased.
            if (!provider.providerId.startsWith(shipId)) continue;

            BlockPos oldPos = provider.position;
            BlockPos newPos = oldPos.m_121955_(offset);
            // Only translation is applied here; no rotation is taken into account.
            FieldProviderRegistry.get().rebase(provider.providerId, oldPos, newPos, epoch);
        }

        // 2. Invalidate compartment cache for old and new regions
        BlockPos newMin = oldMin.m_121955_(offset);
        BlockPos newMax = oldMax.m_121955_(offset);
        // Both regions are invalidated because the old one lost the ship and the new one gained
        // it.
        CompartmentGraphCache.get().invalidateRegion(oldMin, oldMax);
        CompartmentGraphCache.get().invalidateRegion(newMin, newMax);

        EltaViaMod.LOGGER.debug("[EltaVia][SpatialRelocate] Done. epoch={} oldBounds={}->{} newBounds={}->{}",
             epoch, oldMin, oldMax, newMin, newMax);
    }

    /**
     * Unregisters every field provider of the ship and invalidates the whole
     * compartment cache.
     */
    public static void invalidateAll(String shipId) {
        EltaViaMod.LOGGER.debug("[EltaVia][SpatialRelocate] Full invalidate ship={}", shipId);
        for (FieldProvider p : FieldProviderRegistry.get().allProviders()) {
            // The same prefix rule as in apply() selects providers, but these are unregistered
            // rather than rebased.
            if (p.providerId.startsWith(shipId)) {
                FieldProviderRegistry.get().unregister(p.providerId);
            }
        }
        // This clears the entire cache, not just the ship's regions.
        CompartmentGraphCache.get().invalidateAll();
    }
}
