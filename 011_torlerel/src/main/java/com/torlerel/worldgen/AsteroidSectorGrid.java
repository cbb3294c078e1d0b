package com.torlerel.worldgen;

import com.torlerel.registry.AsteroidDefinition;
import com.torlerel.registry.AsteroidRegistry;
import com.torlerel.worldgen.ore.HostKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless deterministic asteroid layout.
 *
 * <p>The world is tiled in <b>sectors</b>; each sector is a square of
 * 48 blocks (3 chunks per side). For every sector we deterministically
 * decide whether an asteroid exists, where it is, what shape, which
 * definition, and at what depth.</p>
 *
 * <p><b>Connections</b> are resolved on-the-fly from pure math — no
 * persistence, no per-player state, no storage of any kind. Any chunk
 * landing anywhere in the world can ask &quot;what asteroids belong to
 * me?&quot; and get a consistent answer without ever seeing a neighbour
 * chunk's data.</p>
 *
 * <p><b>Connection rule</b>: asteroid A links with B only if (a) same
 * primary block, (b) they are close (hull gap &le; 24 blocks), and
 * (c) a pair-hash rolls true. The walkway is built by both chunks
 * independently because it only uses world-coord inputs.</p>
 */
public final class AsteroidSectorGrid {

    private AsteroidSectorGrid() {}

    /** Vertical centre of the asteroid band. */
    private static final int BAND_CENTRE_Y = 60;

    // ── Internal raw sector info ───────────────────────────────

    private static final class Raw {
        final int cx, cy, cz;
        final int rx, ry, rz;
        final AsteroidShapeType shape;
        final AsteroidShapeType.Params params;
        final AsteroidDefinition def;
        final HostKey host;
        final long shapeSeed;
        final long oreSeed;

        Raw(int cx, int cy, int cz, int rx, int ry, int rz,
            AsteroidShapeType shape, AsteroidShapeType.Params params,
            AsteroidDefinition def, HostKey host,
            long shapeSeed, long oreSeed) {
            this.cx = cx; this.cy = cy; this.cz = cz;
            this.rx = rx; this.ry = ry; this.rz = rz;
            this.shape = shape; this.params = params;
            this.def = def; this.host = host;
            this.shapeSeed = shapeSeed; this.oreSeed = oreSeed;
        }

        /** The world-coord top Y of the asteroid. */
        int topY() { return cy + ry; }

        /** Effective top Y of the asteroid, accounting for the flat top
         *  of {@link AsteroidShapeType#FLAT_TOP_PLATFORM}. */
        int effTopY() {
            // The flat top sits at flatTopNorm of the vertical radius: ry 10 with flatTopNorm 0.2
            // puts it 2 blocks above centre.
            if (shape == AsteroidShapeType.FLAT_TOP_PLATFORM) {
                return cy + (int) Math.round(ry * params.flatTopNorm);
            }
            return cy + ry;
        }

        int avgR() {
            // Example: rx 9 and rz 12 give 10.5, rounded to 11.
            return (int) Math.round((rx + rz) / 2.0);
        }
    }

    // ── Public API ─────────────────────────────────────────────

    /**
     * Returns the set of asteroid candidates that either originate in
     * the chunk {@code (cx, cz)} or reach into it due to a connection
     * walkway. Pure function of seed and chunk coords — safe to call
     * from any thread.
     */
    public static List<AsteroidCandidate> resolve(long seed, int cx, int cz) {
        // Sectors are 3 chunks wide; scan the 5×5 sectors around this chunk.
        final int S = 3;
        // floorDiv keeps negative chunks in the right sector: cx -1 and -3 are sector -1, cx -4 is
        // sector -2.
        int thisSx = Math.floorDiv(cx, S);
        int thisSz = Math.floorDiv(cz, S);
        // A linked neighbour is at most one sector over, and the walkway extends up to linkR past
        // its centre into a second sector; scanning ±2 sectors covers that reach.
        final int r = 2;
        List<AsteroidCandidate> out = new ArrayList<>();
        for (int sx = thisSx - r; sx <= thisSx + r; sx++) {
            for (int sz = thisSz - r; sz <= thisSz + r; sz++) {
                AsteroidCandidate c = resolveConnected(seed, sx, sz);
                if (c != null && c.reachesChunk(cx, cz)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /**
     * Resolves an asteroid candidate's connection metadata by looking
     * at the raw (pre-connection) versions of itself and its 8
     * neighbours. Produces a fully-populated {@link AsteroidCandidate}.
     */
    private static AsteroidCandidate resolveConnected(long seed, int sx, int sz) {
        // Raw base for sector (sx, sz). No self-connection logic.
        Raw a = rawSector(seed, sx, sz);
        if (a == null) {
            return null;
        }

        // Connection default: none
        boolean connected = false;
        int linkX = 0, linkZ = 0;
        int walkTopY = 0;
        int walkBotY = 0;
        int linkR = 0;
        int linkCy = 0;
        int linkRx = 0, linkRy = 0, linkRz = 0;
        long linkSeed = 0L;
        int walkAtopY = 0;
        int walkBtopY = 0;
        int walkHeight = 0;
        com.torlerel.worldgen.ore.HostKey linkHost = null;
        long linkOreSeed = 0L;
        com.torlerel.registry.AsteroidDefinition linkDef = null;

        // The outer condition stops after the first link, so each asteroid keeps only the first
        // qualifying neighbour in dx-then-dz scan order.
        for (int dx = -1; dx <= 1 && !connected; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                int nsx = sx + dx;
                int nsz = sz + dz;
                Raw b = rawSector(seed, nsx, nsz);
                if (b == null) {
                    continue;
                }
                if (!a.def.primaryBlock().equals(b.def.primaryBlock())) {
                    continue;
                }

                // Cheap pair-check: connect only if hull-edge gap is small.
                double dXz = Math.hypot(a.cx - b.cx, a.cz - b.cz);
                // Horizontal centre distance minus both X radii: centres 40 apart with rx 10 and 8
                // leave a gap of 22, which passes.
                double gap = dXz - a.rx - b.rx;
                if (gap > 24.0) continue;

                long ph = pairHash(seed, sx, sz, nsx, nsz);
                // pairHash is symmetric, so both asteroids of a pair get the same roll; 0..29
                // connects, about 30% of eligible pairs.
                int roll = (int) (Math.abs(ph) % 100L);
                if (roll >= 30) continue;

                // Connected!
                connected = true;
                linkX = b.cx;
                linkZ = b.cz;
                linkCy = b.cy;
                linkRx = b.rx; linkRy = b.ry; linkRz = b.rz;
                linkSeed = ph;
                walkAtopY = Math.max(4, Math.min(a.effTopY(), 119));
                walkBtopY = Math.max(4, Math.min(b.effTopY(), 119));
                walkHeight = Math.max(3, a.ry + b.ry);
                walkTopY = Math.max(walkAtopY, walkBtopY);
                // Example: tops 70 and 64, ry 8 and 6: height 14, top 70, bottom min(64-14, 69) =
                // 50.
                walkBotY = Math.max(1,
                        Math.min(Math.min(walkAtopY, walkBtopY) - walkHeight, walkTopY - 1));
                // avgR values 10 and 12 give 11; never below 2.
                linkR = Math.max(2, (int) Math.round((a.avgR() + b.avgR()) / 2.0));
                linkDef = b.def; linkHost = b.host;
                linkOreSeed = b.oreSeed;
                break;
            }
        }

        // This grid always passes false for forceDefOres.
        return new AsteroidCandidate(
                a.cx, a.cy, a.cz, a.rx, a.ry, a.rz,
                a.shape, a.params, a.def, a.host,
                a.shapeSeed, a.oreSeed,
                connected,
                linkX, linkZ, walkTopY, linkR, walkBotY,
                linkCy, linkRx, linkRy, linkRz,
                linkSeed,
                walkAtopY, walkBtopY, walkHeight,
                linkDef, linkHost, linkOreSeed,
                false);
    }

    // ── Pair-hash: deterministic connection roll ───────────────

    /** Symmetric hash of two sector coords; identical for both
     *  asteroids in a pair so both agree on whether they connect. */
    private static long pairHash(long seed, int ax, int az, int bx, int bz) {
        // Symmetric: order by smaller-then-larger so hash(A,B) = hash(B,A).
        long k1 = (((long) ax) << 32) ^ (az & 0xFFFFFFFFL);
        long k2 = (((long) bx) << 32) ^ (bz & 0xFFFFFFFFL);
        // Ordering the packed keys makes hash(A,B) equal hash(B,A).
        long lo = Math.min(k1, k2), hi = Math.max(k1, k2);
        long h = seed ^ lo * -7046029254386353131L;     // 0x9E3779B97F4A7C15
        h ^= hi * -4417276706812531889L;
        h ^= (h >>> 33);
        h *= -49064778989728563L;                 // 0xFF51AFD7ED558CCD
        h ^= (h >>> 33);
        return h;
    }

    // ── Raw sector lookup ──────────────────────────────────────

    /**
     * Deterministic generation for a single sector. Returns
     * {@code null} when no asteroid exists for this cell (~12%).
     */
    private static Raw rawSector(long seed, int sx, int sz) {
        // Sector coords are spread by fixed multipliers, then mixed so neighbouring sectors get
        // unrelated values.
        long s = seed ^ sx * -7046029254386353131L ^ sz * 7809847782465536322L;
        s ^= (s >>> 30);
        s *= -4658895280553007687L;
        s ^= (s >>> 27);
        s *= -7723592293110705685L;
        s ^= (s >>> 31);

        // Gate: asteroid exists with ~88% probability per sector
        int existsRoll = (int) (Math.abs(s) % 100L);
        // Rolls 0..87 keep an asteroid, about 88% of sectors.
        if (existsRoll >= 88) return null;

        // Re-seed a sub-generator so each field has an independent stream.
        long s2 = s ^ 0xdeadc0debeefa1b2L;
        s2 ^= (s2 >>> 30);
        s2 *= -4658895280553007687L;
        s2 ^= (s2 >>> 27);

        // Primary block (from registry). Null = no definitions.
        AsteroidDefinition def = AsteroidRegistry.selectUniform(s);
        if (def == null) return null;

        // World-space position: random offset INSIDE the sector, with a
        // small padding so we never sit on the sector boundary.
        final int S = 3;
        final int sectorBlocks = S * 16;
        // A 48-block sector minus 16 gives offsets 8..39; sector 2 centres fall in x 104..135.
        int marginX = (int) (Math.abs(s2) % Math.max(1, sectorBlocks - 16)) + 8;
        int marginZ = (int) (Math.abs(s2 >> 12) % Math.max(1, sectorBlocks - 16)) + 8;
        int centerX = sx * sectorBlocks + marginX;
        int centerZ = sz * sectorBlocks + marginZ;

        // Size — horizontal radii 6..15 blocks.
        int rMin = 6, rMax = 16;
        int span = Math.max(1, rMax - rMin);
        int rx = rMin + (int) (Math.abs(s2 >> 20) % span);
        // span 10 gives horizontal radii 6..15.
        int rz = rMin + (int) (Math.abs(s2 >> 28) % span);
        // The factor runs 0.35..1.19 of the mean radius: rx=rz=10 gives ry 3..11, never below 3.
        int ry = Math.max(3, (int) ((rx + rz) * 0.5
                * (0.35 + (Math.abs(s2 >> 36) % 100L) / 100.0 * 0.85)));

        // Shape
        AsteroidShapeType.Params params = new AsteroidShapeType.Params();
        int shapeRoll = (int) (Math.abs(s2 >> 44) % 100L);
        AsteroidShapeType shape =
                shapeRoll < 40 ? AsteroidShapeType.ELLIPSOID
                : shapeRoll < 70 ? AsteroidShapeType.SPHERE
                : shapeRoll < 88 ? AsteroidShapeType.CRESCENT
                : AsteroidShapeType.FLAT_TOP_PLATFORM;
        if (shape == AsteroidShapeType.SPHERE) {
            // A sphere overwrites all three radii with the mean, at least 6, discarding the ry
            // rolled above.
            int rr = Math.max(rMin, (rx + rz) / 2);
            rx = rr; ry = rr; rz = rr;
        }
        if (shape == AsteroidShapeType.CRESCENT) {
            // biteOffX 0.85..1.24 and biteR 0.80..1.14, in normalised units.
            params.biteOffX = 0.85 + (Math.abs(s2 >> 50) % 40L) / 100.0;
            params.biteR    = 0.80 + (Math.abs(s2 >> 54) % 35L) / 100.0;
        }
        if (shape == AsteroidShapeType.FLAT_TOP_PLATFORM) {
            // flatTopNorm 0.05..0.34.
            params.flatTopNorm = 0.05 + (Math.abs(s2 >> 50) % 30L) / 100.0;
        }

        // Y placement — around the band centre, keeping the whole
        // asteroid within y 0..120.
        int yVar = (int) (Math.abs(s2 >>> 58) % 61L) - 30; // -30..+30
        int bandStart = BAND_CENTRE_Y;
        // Clamped to ry+2 .. 118-ry so the asteroid spans y 2..118; ry 11 allows centres 13..107.
        int centerY = Math.max(
                0 + ry + 2,
                Math.min(bandStart + yVar, 120 - ry - 2));

        // HostKey / ore seed
        HostKey host = HostKey.fromBlock(def.primaryBlock());
        // XOR with fixed constants gives shape and ore their own seeds from the same sector value.
        long shapeSeed = s ^ 0xdeadbeefL;
        long oreSeed   = s ^ 0x5151a57e0defaceL;

        return new Raw(centerX, centerY, centerZ, rx, ry, rz,
                shape, params, def, host, shapeSeed, oreSeed);
    }

}
