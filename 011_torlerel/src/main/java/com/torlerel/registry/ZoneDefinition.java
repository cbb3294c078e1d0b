package com.torlerel.registry;

import java.util.List;

/**
 * A named zone in the galaxy, defined by a distance range.
 */
public final class ZoneDefinition {

    public final String id;
    public final String name;

    /** Inner boundary (blocks, inclusive). */
    public final int distanceMin;
    /** Outer boundary (blocks, exclusive). */
    public final int distanceMax;

    /** Tiers associated with this zone. */
    public final List<String> tiers;

    /**
     * If distanceMin is not below distanceMax, contains() is false for every distance.
     */
    public ZoneDefinition(String id, String name, int distanceMin, int distanceMax,
                           List<String> tiers) {
        this.id          = id;
        this.name        = name;
        this.distanceMin = distanceMin;
        this.distanceMax = distanceMax;
        // Copied into an immutable list, so later changes to the caller's list do not affect the
        // zone, and a null list or element throws here.
        this.tiers       = List.copyOf(tiers);
    }

    /** @return true if {@code blockDistance} falls within [min, max). */
    public boolean contains(double blockDistance) {
        return blockDistance >= distanceMin && blockDistance < distanceMax;
    }
}
