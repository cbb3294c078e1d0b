package com.torlerel.worldgen;

import com.torlerel.registry.AsteroidDefinition;
import com.torlerel.worldgen.ore.HostKey;

/**
 * Resolved asteroid with connection metadata. Returned by
 * {@link AsteroidSectorGrid#resolve}.
 *
 * <p>This carries a <b>world</b>-coordinate centre, not a sector-local
 * offset. All callers should treat the coordinates as block-aligned
 * world coords.</p>
 *
 * <p>When {@link #connected} is true the asteroid has a tether
 * (walkway) to one same-primary-block neighbour in an adjacent sector. The
 * exact metadata for that tether — including the neighbour's centre and a
 * walkway topY — is embedded so the walkway can be built on both chunks
 * independently, with no shared state.</p>
 */
public final class AsteroidCandidate {

    // ── Asteroid core ──────────────────────────────────────────
    public final int centerX;
    public final int centerY;
    public final int centerZ;
    public final int rx;
    public final int ry;
    public final int rz;
    public final AsteroidShapeType shape;
    public final AsteroidShapeType.Params shapeParams;
    public final AsteroidDefinition def;
    public final HostKey host;
    public final long shapeSeed;
    public final long oreSeed;

    // ── Connection / tether ────────────────────────────────────
    public final boolean connected;

    /** Neighbour centre X,Z — only meaningful when {@link #connected} is true. */
    public final int linkX, linkZ;

    /** Walkway top Y (max of both asteroids' effective top Y, clamped). */
    public final int walkTopY;

    /**
     * Walkway radius — average of both asteroids' average horizontal radii.
     * Clamped to at least 2. Only meaningful when connected is true.
     */
    public final int linkR;

    /**
     * Pair-wide seed used to determine whether this pair is connected.
     * Shared identically between both asteroids in a connected pair.
     */
    public final long linkSeed;
    /**
     * Each asteroid's effective top Y, clamped to 4..119. The walk* and link* fields below are
     * zero or null when connected is false.
     */
    public final int walkAtopY;
    public final int walkBtopY;
    /**
     * Sum of both vertical radii, at least 3.
     */
    public final int walkHeight;

    /**
     * Walkway bottom Y; always at least 1 and below walkTopY when connected.
     */
    public final int walkBotY;

    // Neighbour's centre Y, radii, definition and ore data.
    public final int linkCenterY, linkRx, linkRy, linkRz;
    public final AsteroidDefinition linkDef;
    public final com.torlerel.worldgen.ore.HostKey linkHost;
    public final long linkOreSeed;

    /** Whether ores are forced to come from the definition. */
    public final boolean forceDefOres;
    // ── Helpers ────────────────────────────────────────────────

    /** Bounding-box padding in blocks — used by chunk-overlap checks. */
    public int pad() { return 4; }

    /**
     * With pad 4, a centre at x=100 and rx=10 gives bounds 86..114.
     */
    public int minX() { return centerX - rx - pad(); }
    public int maxX() { return centerX + rx + pad(); }
    public int minZ() { return centerZ - rz - pad(); }
    public int maxZ() { return centerZ + rz + pad(); }

    /**
     * Returns true when the asteroid's AABB, expanded by connection
     * reach, overlaps the given chunk. Bounds are derived from world
     * coords; no chunk-local reasoning.
     */
    public boolean reachesChunk(int cx, int cz) {
        // Chunk cx covers blocks cx*16 .. cx*16+15; chunk 2 is 32..47.
        int chunkMinX = cx << 4, chunkMinZ = cz << 4;
        int chunkMaxX = chunkMinX + 15, chunkMaxZ = chunkMinZ + 15;
        int aMinX = minX(), aMaxX = maxX();
        int aMinZ = minZ(), aMaxZ = maxZ();
        // A tether reaches from this hull to the neighbour's centre, widened by the walkway radius
        // on both sides.
        if (connected) {
            aMinX = Math.min(aMinX, linkX) - linkR;
            aMaxX = Math.max(aMaxX, linkX) + linkR;
            aMinZ = Math.min(aMinZ, linkZ) - linkR;
            aMaxZ = Math.max(aMaxZ, linkZ) + linkR;
        }
        // Inclusive overlap on both axes; bounds that only touch a chunk edge still count.
        return aMaxX >= chunkMinX && aMinX <= chunkMaxX
                && aMaxZ >= chunkMinZ && aMinZ <= chunkMaxZ;
    }

    /**
     * Argument order differs from field order (walkBotY follows linkR, linkSeed follows the link
     * radii), so positional calls must follow this list exactly.
     */
    public AsteroidCandidate(
            int centerX, int centerY, int centerZ, int rx, int ry, int rz,
            AsteroidShapeType shape, AsteroidShapeType.Params shapeParams,
            AsteroidDefinition def, HostKey host,
            long shapeSeed, long oreSeed,
            boolean connected,
            int linkX, int linkZ, int walkTopY, int linkR,
            int walkBotY,
            int linkCenterY, int linkRx, int linkRy, int linkRz,
            long linkSeed,
            int walkAtopY, int walkBtopY, int walkHeight,
            AsteroidDefinition linkDef, com.torlerel.worldgen.ore.HostKey linkHost,
            long linkOreSeed,
            boolean forceDefOres) {
        this.centerX = centerX; this.centerY = centerY; this.centerZ = centerZ;
        this.rx = rx; this.ry = ry; this.rz = rz;
        this.shape = shape; this.shapeParams = shapeParams;
        this.def = def; this.host = host;
        this.shapeSeed = shapeSeed; this.oreSeed = oreSeed;
        this.connected = connected;
        this.linkX = linkX; this.linkZ = linkZ;
        this.walkTopY = walkTopY;
        this.linkR = linkR;
        this.walkBotY = walkBotY;
        this.linkCenterY = linkCenterY; this.linkRx = linkRx;
        this.linkRy = linkRy; this.linkRz = linkRz;
        this.linkSeed = linkSeed;
        this.walkAtopY = walkAtopY; this.walkBtopY = walkBtopY;
        this.walkHeight = walkHeight;
        this.linkDef = linkDef; this.linkHost = linkHost;
        this.linkOreSeed = linkOreSeed; this.forceDefOres = forceDefOres;
    }
}
