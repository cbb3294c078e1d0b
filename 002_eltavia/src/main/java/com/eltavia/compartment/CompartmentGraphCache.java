/*
 * Maps block positions to compartment ids, and compartment ids to a sealed flag and a linked
 * distributor provider id, all in concurrent maps held by one shared instance. Both queries go
 * through the position map first, so a position reports sealed or covered only after
 * setCompartment has placed it and the compartment has its own entry. invalidateRegion drops only
 * position entries, leaving the per-compartment flags and links; invalidateAll empties all three
 * maps.
 */
package com.eltavia.compartment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Thread-safe cache for compartment analysis results.
 */
public class CompartmentGraphCache {

    private static final CompartmentGraphCache INSTANCE = new CompartmentGraphCache();

    public static CompartmentGraphCache get() { return INSTANCE; }

    // position → compartment ID
    private final Map<Long, Integer> posToCompartment = new ConcurrentHashMap<>();
    // compartment ID → sealed flag
    private final Map<Integer, Boolean> compartmentSealed = new ConcurrentHashMap<>();
    // compartment ID → linked distributor provider ID
    private final Map<Integer, String> compartmentDistributor = new ConcurrentHashMap<>();

    public boolean isInsideLinkedDistributorCoverage(BlockPos pos) {
        // A position never passed to setCompartment, or removed by invalidateRegion, has no id and
        // reports false; coverage only needs some provider entry for the id, whichever provider it
        // is.
        Integer cid = posToCompartment.get(pos.m_121878_());
        if (cid == null) return false;
        return compartmentDistributor.containsKey(cid);
    }

    public boolean isSealed(BlockPos pos) {
        Integer cid = posToCompartment.get(pos.m_121878_());
        if (cid == null) return false;
        // Boolean.TRUE.equals turns a missing sealed entry into false without unboxing null.
        return Boolean.TRUE.equals(compartmentSealed.get(cid));
    }

    public void setCompartment(BlockPos pos, int compartmentId) {
        posToCompartment.put(pos.m_121878_(), compartmentId);
    }

    public void setSealedState(int compartmentId, boolean sealed) {
        compartmentSealed.put(compartmentId, sealed);
    }

    public void linkDistributor(int compartmentId, String providerId) {
        compartmentDistributor.put(compartmentId, providerId);
    }

    public void unlinkDistributor(String providerId) {
        // Removes every compartment linked to this provider, so one provider linked to several
        // compartments is dropped from all of them in one call.
        compartmentDistributor.entrySet().removeIf(e -> e.getValue().equals(providerId));
    }

    /** Invalidate all position entries inside a bounding box (inclusive). */
    public void invalidateRegion(BlockPos min, BlockPos max) {
        posToCompartment.entrySet().removeIf(e -> {
            // Keys are turned back into positions with m_122022_, and each of the three
            // coordinates is compared inclusively, so a position equal to min or max on an axis is
            // removed too.
            BlockPos p = BlockPos.m_122022_(e.getKey());
            return p.m_123341_() >= min.m_123341_() && p.m_123341_() <= max.m_123341_()
                    && p.m_123342_() >= min.m_123342_() && p.m_123342_() <= max.m_123342_()
                    && p.m_123343_() >= min.m_123343_() && p.m_123343_() <= max.m_123343_();
        });
    }

    public void invalidateAll() {
        posToCompartment.clear();
        compartmentSealed.clear();
        compartmentDistributor.clear();
    }
}
