package com.torlerel.worldgen;

import com.torlerel.registry.PlanetDefinition;

/**
 * Immutable record of a planet's placement, definition and noise seed.
 */
public final class PlanetCandidate {

    // ── Geometry ────────────────────────────────────────────────
    /** World-coord X of the planet's center. */
    public final int centerX;
    /** World-coord Y of the planet's center. */
    public final int centerY;
    /** World-coord Z of the planet's center. */
    public final int centerZ;
    /** Planet radius in blocks. */
    public final int radius;
    /** Shell thickness in blocks. */
    public final int shellThick;

    // ── Definition + seed ───────────────────────────────────────
    /** The planet definition that this placement resolved. */
    public final PlanetDefinition def;
    /** Deterministic random seed for this planet. */
    public final long seed;

    /**
     * Plain field copy; def is stored as passed.
     */
    public PlanetCandidate(int centerX, int centerY, int centerZ,
                           int radius, int shellThick,
                           PlanetDefinition def, long seed) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.radius = radius;
        this.shellThick = shellThick;
        this.def = def;
        this.seed  = seed;
    }

    /** Radius of the cleared space around the center: 1.5× radius plus 32 blocks. */
    public double voidRadius() {
        // Example: radius 40 gives 40*1.5 + 32 = 92 blocks.
        return radius * 1.5 + 32;
    }

}
