package com.torlerel.worldgen;

/**
 * Supported asteroid silhouettes. All shapes are evaluated in a
 * <i>normalised</i> ellipsoid space (each local coordinate divided by the
 * corresponding radius). A shape returns {@code true} iff the
 * normalised point lies inside the implied surface.
 *
 * <p>The base ellipsoid {@code (x/rx)² + (y/ry)² + (z/rz)² &le; 1} is
 * layered with optional stylistic cuts:</p>
 * <ul>
 *   <li>{@link #ELLIPSOID} — plain ellipsoid, no cut</li>
 *   <li>{@link #SPHERE} — like ELLIPSOID but with {@code rx == ry == rz};
 *       the sector grid forces this by setting all radii to the same value</li>
 *   <li>{@link #FLAT_TOP_PLATFORM} — solid below a flat Y plane; above it
 *       only low noise-driven mounds remain</li>
 *   <li>{@link #CRESCENT} — crescent moon silhouette via horizontal bite</li>
 * </ul>
 */
public enum AsteroidShapeType {
    ELLIPSOID,
    SPHERE,
    FLAT_TOP_PLATFORM,
    CRESCENT;

    /**
     * Shape-specific geometry parameters. All values are optional —
     * each shape reads only what it needs.
     */
    public static final class Params {
        /** Y (normalised) where the flat top slab begins. 0 = dead centre. */
        public double flatTopNorm = 0.20;
        /** 0…1 — how much bumpy mounds add above the flat top (so the
         *  top isn't a perfect flat plane; some local high spots). */
        public double outcropChance = 0.28;
        /** Cut X-offset for CRESCENT (normalised). */
        public double biteOffX = 1.05;
        /** Cut Z-offset for CRESCENT (normalised). */
        public double biteOffZ = 0.00;
        /** Cut radius for CRESCENT (normalised). */
        public double biteR = 0.95;
    }

    /**
     * Tests whether a point in normalised ellipsoid coordinates is
     * "inside" this shape. The core ellipsoid equation is offset by
     * {@code warp}, and {@code noise} raises the mounds on a flat top.
     *
     * @param nx, ny, nz    normalised local coords of the query point
     * @param warp          value subtracted from the squared distance
     * @param noise         surface noise value
     * @param p             per-shape parameters
     * @return              true iff the point is inside the final surface
     */
    public boolean inside(double nx, double ny, double nz,
                          double warp, double noise, Params p) {
        // Positive warp shrinks the distance and pushes the surface outward; negative warp pulls
        // it in.
        double d = nx * nx + ny * ny + nz * nz - warp;
        // Checked first, so the shape cases below can only remove points from the warped
        // ellipsoid, never add them.
        if (d > 1.0) return false;

        switch (this) {
            case FLAT_TOP_PLATFORM:
                // Everything at or below the slab level is solid; above it a point stays only
                // under a mound.
                if (ny <= p.flatTopNorm) return true;
                // With flatTopNorm 0.2, outcropChance 0.28 and noise 1 the mound top is 0.2 +
                // 0.8*0.28 = 0.424; noise 0 leaves the bare plane.
                double moundTop = p.flatTopNorm
                        + (1.0 - p.flatTopNorm) * p.outcropChance * noise;
                return ny <= moundTop;

            case CRESCENT:
                // Points within biteR of (biteOffX, 0, biteOffZ) are cut; with defaults the cut
                // reaches nx = 1.05 - 0.95 = 0.10 on the centre line.
                double bx = nx - p.biteOffX;
                double bz = nz - p.biteOffZ;
                double bite = bx * bx + ny * ny + bz * bz;
                return bite > p.biteR * p.biteR;

            case ELLIPSOID:
            case SPHERE:
            default:
                return true;
        }
    }
}
