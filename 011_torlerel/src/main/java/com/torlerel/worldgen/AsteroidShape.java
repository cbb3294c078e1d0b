package com.torlerel.worldgen;

import com.torlerel.registry.AsteroidDefinition;
import com.torlerel.registry.AsteroidKind;
import com.torlerel.worldgen.ore.ForgeOreResolver;
import com.torlerel.worldgen.ore.HostKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Carves an irregular asteroid volume into a chunk.
 *
 * The candidate's shape is tested with a noise warp so edges stay jagged.
 * Solid relics get a thin outer shell of the definition's outer blocks over
 * an inner fill of the definition's inner blocks.
 *
 * Fluid bodies are not shelled: below the shell threshold the volume is
 * filled with the definition's fluid block.
 */
public final class AsteroidShape {

    // Rock relics: a minority get a solid core of a host ore, sized as a
    // fraction of the relic's radii and filled with a random density.
    private static final int SOLID_CORE_CHANCE = 6;   // 1-in-N relics are core-heavy
    private static final double CORE_RADIUS_MIN_FRAC = 0.30;
    private static final double CORE_RADIUS_MAX_FRAC = 0.55;
    private static final double CORE_FILL_MIN = 0.75;
    private static final double CORE_FILL_MAX = 1.0;

    private static final int CRATERS_PER_ASTEROID = 3;
    private static final int TUNNELS_PER_ASTEROID = 2;

    private AsteroidShape() {}

    public static void place(ChunkAccess chunk, AsteroidDefinition def,
                             int cx, int cy, int cz, long seed) {
        // The same seed always gives the same radii, centre clamp and candidate seeds.
        Random r = new Random(seed);
        int rxLo = 6;
        int rxHi = 16;
        // nextInt(10) gives radii 6..15 on X and Z.
        int rx = rxLo + r.nextInt(Math.max(1, rxHi - rxLo));
        int rz = rxLo + r.nextInt(Math.max(1, rxHi - rxLo));
        // ry is the X/Z mean times a factor in [0.3, 1.2), floored at 3. With rx = 10 and rz = 14,
        // the mean is 12 and ry spans 3..14.
        int ry = Math.max(3, (int) ((rx + rz) * 0.5 * (0.3 + r.nextDouble() * 0.9)));
        // Keeps the vertical extent plus a 2-block margin within 0..120. With ry = 10 and cy = 200
        // this gives 108; with cy = 0 it gives 12.
        int clampedCy = Math.max(0 + ry + 2, Math.min(cy, 120 - ry - 2));

        // The host is derived from the definition's primary block and drives the host ore pool.
        HostKey host = HostKey.fromBlock(def.primaryBlock());
        // Standalone relic: plain ellipsoid, no walkway link.
        AsteroidCandidate cand = new AsteroidCandidate(cx, clampedCy, cz,
                rx, ry, rz, com.torlerel.worldgen.AsteroidShapeType.ELLIPSOID,
                new com.torlerel.worldgen.AsteroidShapeType.Params(), def,
                host, seed ^ 0xdeadbeefL, seed ^ 0x5151a57e0defaceL,
                false, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L, 0, 0, 0, null, null, 0L, true);
        placeCandidate(chunk, cand);
    }

    /**
     * Fill one placed region. Solid relics get a thin outer shell over the
     * inner fill; fluid relics are filled with the fluid block. Position and
     * size come from the candidate.
     */
    public static void placeCandidate(ChunkAccess chunk, AsteroidCandidate cand) {
        AsteroidDefinition def = cand.def;
        Random rng = new Random(cand.shapeSeed);
        int cx = cand.centerX;
        int cy = cand.centerY;
        int cz = cand.centerZ;
        int rx = cand.rx;
        int ry = cand.ry;
        int rz = cand.rz;

        // These two picks draw from the shape rng, and resolveBlock draws only when its list is
        // non-empty. Reordering, adding or removing any rng draw before the voxel loop changes
        // every later roll for the same shapeSeed.
        BlockState outer = resolveBlock(def.outerShell, rng, Blocks.f_50069_.m_49966_());
        BlockState inner = resolveBlock(def.innerBlocks, rng, Blocks.f_50069_.m_49966_());
        // Gravity-layered rocks: innerBlocks[0] fills below the centre,
        // innerBlocks[1] above it.
        BlockState innerBottom = inner;
        BlockState innerTop = inner;
        // Layering needs at least two inner ids. An id that doesn't resolve leaves that half on
        // the picked inner block.
        if (def.gravityLayered && def.innerBlocks.size() >= 2) {
            net.minecraft.world.level.block.Block bBot = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(def.innerBlocks.get(0));
            net.minecraft.world.level.block.Block bTop = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(def.innerBlocks.get(1));
            if (bBot != null && bBot != Blocks.f_50016_) innerBottom = bBot.m_49966_();
            if (bTop != null && bTop != Blocks.f_50016_) innerTop = bTop.m_49966_();
        }

        // Water-ice asteroids: ~25 % of the outer shell becomes packed_ice.
        // Deterministic per voxel via the block coords so regeneration matches.
        BlockState iceOuter = state("minecraft:packed_ice");
        // The blend is off when packed_ice isn't registered.
        boolean iceBlend = def.kind == AsteroidKind.WATER_ICE && iceOuter != null;

        int worldMinX = chunk.m_7697_().m_45604_();
        int worldMinZ = chunk.m_7697_().m_45605_();

        // Noise seed so each relic's warp differs.
        long nx = rng.nextLong();
        long ny = rng.nextLong();
        long nz = rng.nextLong();

        // Solid-core override (rock only, a chosen minority): inside an inner
        // core ellipsoid, cells become the core ore with probability coreFill.
        boolean solidCore = def.kind == AsteroidKind.ROCK
                && rng.nextInt(SOLID_CORE_CHANCE) == 0;
        double coreRx = 0;
        double coreRy = 0;
        double coreRz = 0;
        double coreFill = 0.0;
        BlockState coreOre = Blocks.f_50016_.m_49966_(); // AIR = disabled
        if (solidCore) {
            double f = CORE_RADIUS_MIN_FRAC
                    + rng.nextDouble() * (CORE_RADIUS_MAX_FRAC - CORE_RADIUS_MIN_FRAC);
            coreRx = rx * f;
            coreRy = ry * f;
            coreRz = rz * f;
            coreFill = CORE_FILL_MIN + rng.nextDouble() * (CORE_FILL_MAX - CORE_FILL_MIN);
            // The core ore comes from its own Random seeded off oreSeed rather than from rng, so
            // the size of the host pool cannot shift the shape rolls that follow.
            BlockState c = pickHostOre(cand, new Random(cand.oreSeed ^ 0xc04e5eedL));
            if (c != null) coreOre = c;
        }

        // Example: a smallest axis of 4 gives 0.5, 10 gives 0.8, and 2 or less gives 0, so every
        // cell is shell.
        double shellThreshold = computeShellThreshold(rx, ry, rz);

        com.torlerel.worldgen.AsteroidShapeType.Params sp = cand.shapeParams;
        for (int x = cx - rx - 3; x <= cx + rx + 3; x++) {
            // Only this chunk's 16x16 columns are written. Neighbouring chunks write their own
            // parts of the same relic.
            if (x < worldMinX || x >= worldMinX + 16) continue;
            for (int z = cz - rz - 3; z <= cz + rz + 3; z++) {
                if (z < worldMinZ || z >= worldMinZ + 16) continue;
                for (int y = cy - ry - 2; y <= cy + ry + 2; y++) {
                    // Cells outside y 0..120 are never written.
                    if (y < 0 || y > 120) continue;
                    double nxv = (double) (x - cx) / rx;
                    double nyv = (double) (y - cy) / ry;
                    double nzv = (double) (z - cz) / rz;

                    // Warp the shape test with a slow coherent noise so edges
                    // stay jagged.
                    double warp = valueNoise(x, y, z,
                            nx ^ ny ^ nz) * 0.18;
                    // Coarse outcrop noise passed to the shape test.
                    double outcropN = cellNoise01(x >> 2, 0, z >> 2, cand.shapeSeed ^ 0xc0017L);

                    if (!cand.shape.inside(nxv, nyv, nzv, warp, outcropN, sp)) continue;
                    // dist is the squared normalised radius minus the warp, so the shell/inner
                    // boundary follows the warped surface rather than the plain ellipsoid.
                    double dist = nxv * nxv + nyv * nyv + nzv * nzv - warp;
                    // Fluid relics never get a shell; every accepted cell goes to the fluid branch
                    // below.
                    boolean isShell = dist > shellThreshold && !def.isFluidAsteroid();
                    // About 6 % of shell cells are left unset, chosen by coordinate hash, which
                    // pits the surface. These cells skip the core and ore logic below.
                    if (isShell && cellNoise01(x, y, z, cand.shapeSeed ^ 0xe0de5L) * 100.0 < 6.0) continue;

                    // The core only applies when an ore was resolved; otherwise coreOre stays at
                    // the disabled state set above.
                    if (solidCore && coreOre != Blocks.f_50016_.m_49966_()) {
                        double canX = (x - cx) / coreRx;
                        double canY = (y - cy) / coreRy;
                        double canZ = (z - cz) / coreRz;
                        if (canX * canX + canY * canY + canZ * canZ <= 1.0) {
                            // Each core cell turns to ore with probability coreFill (0.75 up to
                            // 1.0). The rest fall through to the normal fill.
                            if (cellNoise01(x, y, z, cand.shapeSeed ^ 0xc04e5eedL) < coreFill) {
                                chunk.m_6978_(new BlockPos(x, y, z), coreOre, false);
                                continue;
                            }
                            // else fall through — carve as normal interior.
                        }
                    }

                    // Gravity-layered rock: bottom/top inner block by height.
                    BlockState layeredInner = def.gravityLayered
                            ? (y < cy ? innerBottom : innerTop) : inner;

                    BlockState st;
                    // Fluid interior: lava wins if either the fluid path or the first inner id's
                    // path contains "lava". Otherwise a registered fluid block is used, falling
                    // back to inner. With no fluid id the layered inner is used.
                    if (def.isFluidAsteroid() && dist <= shellThreshold) {
                        String fName = def.fluid != null ? def.fluid.m_135815_() : "";
                        String innerPath = def.innerBlocks.stream().map(net.minecraft.resources.ResourceLocation::m_135815_).findFirst().orElse("");
                        boolean hasLava = fName.contains("lava") || innerPath.contains("lava");
                        if (hasLava) st = Blocks.f_49991_.m_49966_();
                        else if (!fName.isEmpty()) {
                            net.minecraft.world.level.block.Block fb = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(def.fluid);
                            st = (fb != null && fb != Blocks.f_50016_) ? fb.m_49966_() : inner;
                        } else st = layeredInner;
                    } else {
                        // ((x+y+z) & 3) == 0 selects one cell in four by coordinate alone. For
                        // example (1,2,1) sums to 4 and becomes ice, while (1,1,1) sums to 3 and
                        // stays outer.
                        st = dist > shellThreshold
                                ? (iceBlend && ((x + y + z) & 3) == 0 ? iceOuter : outer)
                                : layeredInner;
                    }
                    chunk.m_6978_(new BlockPos(x, y, z), st, false);
                }
            }
        }

        // Carve craters + tunnels.
        for (int c = 0; c < CRATERS_PER_ASTEROID; c++) {
            carveCrater(chunk, cx, cy, cz, rx, ry, rz, rng);
        }
        for (int t = 0; t < TUNNELS_PER_ASTEROID; t++) {
            carveTunnel(chunk, cx, cy, cz, rx, ry, rz, rng);
        }

        // Damaged tops: about 35 % of non-fluid relics get 1-2 broad air pits
        // carved into the top face.
        if (!def.isFluidAsteroid()
                && cellNoise01(cx, 0, cz, cand.shapeSeed ^ 0xc4a7e5L) * 100.0 < 35.0) {
            // Flat-topped shapes sit their top surface at flatTopNorm of ry above the centre;
            // other shapes use the full ry.
            int topSurfaceY = cand.shape == com.torlerel.worldgen.AsteroidShapeType.FLAT_TOP_PLATFORM
                    ? cy + (int) Math.round(ry * cand.shapeParams.flatTopNorm)
                    : cy + ry;
            // nextInt(2) gives one or two pits.
            int nCr = 1 + rng.nextInt(Math.max(1, 2));
            for (int c = 0; c < nCr; c++) carveTopCrater(chunk, cx, topSurfaceY, cz, rx, rz, rng);
        }

        // Ore pass.
        placeOres(chunk, cand, inner, outer);

        // Linked relic: build the walkway toward its partner.
        if (cand.connected) buildWalkway(chunk, cand, inner, outer);
    }

    /**
     * Scatter ore through the relic's interior. The pool depends on the relic
     * kind: rock relics draw from a per-relic subset of their host's materials,
     * other kinds from fixed palettes and the definition's ores. Seeded by
     * cand.oreSeed so re-placing matches.
     */
    private static void placeOres(ChunkAccess chunk, AsteroidCandidate cand,
                                  BlockState inner, BlockState outer) {
        AsteroidDefinition def = cand.def;
        int budget = oreBudget(cand);
        Random rng = new Random(cand.oreSeed);
        // Forced definition ores: scatter the definition's weighted ore pool
        // at the full budget.
        if (cand.forceDefOres) {
            List<BlockState> pool = buildGuaranteedPool(def);
            if (!pool.isEmpty()) {
                scatter(chunk, cand, pool, budget, rng);
            }
            return;
        }
        // The relic kind decides which ore pool fills it.
        switch (def.kind) {
            case ROCK -> {
                List<BlockState> pool = buildHostOrePool(cand, rng);
                // The definition's ores are used only when the host yields no materials.
                if (pool.isEmpty()) pool = resolvePool(def.ores); // safety net only
                scatter(chunk, cand, pool, budget, rng);
            }
            case WATER_ICE -> {
                // Ice relics: fossil, bone and packed ice plus the definition's ores.
                List<BlockState> pool = mutableStates(
                        "deepspace:fossil", "minecraft:bone_block", "minecraft:packed_ice");
                pool.addAll(resolvePool(def.ores));
                // Ice relics use a quarter of the budget; a budget of 400 gives 100 blocks.
                scatter(chunk, cand, pool, budget / 4, rng);
            }
            case DIRT -> {
                // Dirt relics: coal, fossil and bone.
                List<BlockState> pool = mutableStates(
                        "minecraft:coal_ore", "deepspace:fossil", "minecraft:bone_block");
                // Dirt relics use a fifth of the budget; a budget of 400 gives 80 blocks.
                scatter(chunk, cand, pool, budget / 5, rng);
            }
            default -> {
                // Other kinds: sparse scatter of the definition's own ores.
                List<BlockState> pool = resolvePool(def.ores);
                if (!pool.isEmpty()) {
                    scatter(chunk, cand, pool, budget / 4, rng);
                }
            }
        }
    }

    /** Ore pool for one relic from its host. */
    private static List<BlockState> buildHostOrePool(AsteroidCandidate cand, Random rng) {
        return hostOrePool(cand.host, rng);
    }

    /**
     * Shuffles the host's materials, keeps 2-4 of them and adds each kept
     * material's vanilla and GT ore block 2-6 times.
     */
    private static List<BlockState> hostOrePool(HostKey host, Random rng) {
        List<BlockState> pool = new ArrayList<>();
        List<String> mats = new ArrayList<>(ForgeOreResolver.materialsFor(host));
        if (mats.isEmpty()) return pool;
        Collections.shuffle(mats, rng);
        // Keeps 2..4 materials, never more than the host has.
        int keep = Math.min(mats.size(), 2 + rng.nextInt(3));
        for (int i = 0; i < keep; i++) {
            String m = mats.get(i);
            Block v = ForgeOreResolver.vanilla(host, m);
            Block g = ForgeOreResolver.gt(host, m);
            // Each kept material is added 2..6 times, and that repeat count is its weight in the
            // pool.
            int w = 2 + rng.nextInt(5);
            for (int k = 0; k < w; k++) {
                if (v != null) pool.add(v.m_49966_());
                if (g != null) pool.add(g.m_49966_());
                // A material with neither block resolved adds nothing, so its loop stops after the
                // first pass.
                if (v == null && g == null) break;
            }
        }
        return pool;
    }

    private static BlockState pickHostOre(AsteroidCandidate cand, Random rng) {
        List<BlockState> p = buildHostOrePool(cand, rng);
        // Returns null only when both pools are empty, which leaves the core disabled.
        if (p.isEmpty()) p = resolvePool(cand.def.ores);
        return p.isEmpty() ? null : p.get(rng.nextInt(p.size()));
    }

    /** Scatter {@code count} blocks from {@code pool} over the relic's interior. */
    private static void scatter(ChunkAccess chunk, AsteroidCandidate cand,
                                List<BlockState> pool, int count, Random rng) {
        // An empty pool or a non-positive count places nothing and draws nothing from rng.
        if (pool.isEmpty() || count <= 0) return;
        int cx = cand.centerX;
        int cy = cand.centerY;
        int cz = cand.centerZ;
        int rx = cand.rx;
        int ry = cand.ry;
        int rz = cand.rz;
        int worldMinX = chunk.m_7697_().m_45604_();
        int worldMinZ = chunk.m_7697_().m_45605_();
        com.torlerel.worldgen.AsteroidShapeType.Params sp = cand.shapeParams;
        for (int i = 0; i < count; i++) {
            // t in [0.10, 0.85) keeps ore out of the very centre and off the outer 15 % of each
            // radius. The acos form spreads directions evenly over the sphere.
            double t = 0.10 + rng.nextDouble() * 0.75;
            double theta = rng.nextDouble() * Math.PI * 2;
            double phi = Math.acos(1.0 - 2.0 * rng.nextDouble());
            double sx = t * Math.sin(phi) * Math.cos(theta);
            double sy = t * Math.cos(phi);
            double sz = t * Math.sin(phi) * Math.sin(theta);
            int ox = cx + (int) (rx * sx);
            int oy = cy + (int) (ry * sy);
            int oz = cz + (int) (rz * sz);
            // The random draws for a point happen before this check, so each chunk pass walks the
            // same sequence of points and keeps only those in its own columns.
            if (ox < worldMinX || ox >= worldMinX + 16 || oz < worldMinZ || oz >= worldMinZ + 16) continue;
            if (oy < 0 || oy > 120) continue;
            // Keep ore inside the relic's actual silhouette: voxels outside an
            // elongated/bifurcated hull would otherwise land in air and float.
            if (!cand.shape.inside(sx, sy, sz, 0.0, 1.0, sp)) continue;
            chunk.m_6978_(new BlockPos(ox, oy, oz),
                    pool.get(rng.nextInt(pool.size())), false);
        }
    }

    /** Ore scatter budget: 1.6 per unit of rx*ry*rz, clamped to 400..12000. */
    private static int oreBudget(AsteroidCandidate cand) {
        // The product is taken in long so large radii can't overflow before scaling.
        long vol = (long) cand.rx * cand.ry * cand.rz;
        // Examples: 10*8*12 = 960 gives 1536; 6*3*6 = 108 gives 172, which clamps to 400; the
        // 12000 cap is reached at a volume of 7500.
        return Math.max(400, Math.min((int) (vol * 1.6), 12000));
    }

    /** Combined ore pool of both ends, each rolled from its own host and seed;
     *  ordered by seed so either relic builds the identical pool. */
    private static List<BlockState> buildWalkwayOrePool(AsteroidCandidate cand) {
        long sA = cand.oreSeed;
        long sB = cand.linkOreSeed;
        HostKey hA = cand.host;
        HostKey hB = cand.linkHost;
        AsteroidDefinition dA = cand.def;
        AsteroidDefinition dB = cand.linkDef;
        // Ordering by seed makes the pool identical whichever end builds it. Equal seeds put this
        // relic's side first, and because the seeds match, the result is the same either way.
        boolean aFirst = sA <= sB;
        List<BlockState> pool = new ArrayList<>();
        addSidePool(pool, aFirst ? hA : hB, aFirst ? sA : sB, aFirst ? dA : dB);
        addSidePool(pool, aFirst ? hB : hA, aFirst ? sB : sA, aFirst ? dB : dA);
        return pool;
    }

    private static void addSidePool(List<BlockState> pool, HostKey host, long oreSeed,
            AsteroidDefinition def) {
        // Hosts with no materials fall back to the definition's ores. A null def adds nothing, so
        // one side may contribute an empty list.
        List<BlockState> p = hostOrePool(host, new Random(oreSeed ^ 0xde51deL));
        if (p.isEmpty() && def != null) p = resolvePool(def.ores);
        pool.addAll(p);
    }

    /**
     * Build the walkway slab from this relic toward its linked one. The deck
     * height ramps from walkAtopY to walkBtopY; the column radius tapers
     * slightly toward the ends and is noise-jittered. The slab is walkHeight
     * thick (at least 3): a shell-block deck on top, inner block below with
     * about 6 % ore. A few cells are dropped. Cells inside either relic's
     * ellipsoid are skipped so the walkway doesn't bleed into them.
     */
    private static void buildWalkway(ChunkAccess chunk, AsteroidCandidate cand,
                                     BlockState inner, BlockState outer) {
        int worldMinX = chunk.m_7697_().m_45604_();
        int worldMinZ = chunk.m_7697_().m_45605_();
        int x0 = cand.centerX;
        int z0 = cand.centerZ;
        int x1 = cand.linkX;
        int z1 = cand.linkZ;
        int r = Math.max(2, cand.linkR);
        long bridgeSeed = cand.linkSeed;
        int aTop = cand.walkAtopY;
        int bTop = cand.walkBtopY;
        int thickness = Math.max(3, cand.walkHeight);
        double aRx = Math.max(1, cand.rx);
        double aRy = Math.max(1, cand.ry);
        double aRz = Math.max(1, cand.rz);
        double bRx = Math.max(1, cand.linkRx);
        double bRy = Math.max(1, cand.linkRy);
        double bRz = Math.max(1, cand.linkRz);
        // Steps is the larger axis delta, so consecutive centres move at most one block per axis.
        // Zero means both relics share X/Z, and no walkway is built.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        if (steps == 0) return;

        // Normalised squared distance up to which a cell counts as inside a
        // relic and is skipped; 1.0 = on the ellipsoid surface.
        double clip = 1.22;
        List<BlockState> orePool = buildWalkwayOrePool(cand);

        for (int s = 0; s <= steps; s++) {
            double f = (double) s / steps;
            int bx = (int) Math.round(x0 + (x1 - x0) * f);
            int bz = (int) Math.round(z0 + (z1 - z0) * f);
            int rampTop = (int) Math.round(aTop + (bTop - aTop) * f);
            // The taper is 1.0 at the midpoint (f = 0.5) and 0.8 at either end (f = 0 or 1).
            double taper = 1.0 - 0.20 * Math.pow(2.0 * f - 1.0, 2.0);
            // Scales the radius by 0.62 up to just under 1.0, varying per column centre.
            double rNoise = 0.62 + 0.38 * cellNoise01(bx, 0, bz, bridgeSeed ^ 0x4a11d7L);
            int rCol = Math.max(2, (int) Math.round(r * taper * rNoise));
            int rColSq = rCol * rCol;
            for (int dx = -rCol; dx <= rCol; dx++) {
                for (int dz = -rCol; dz <= rCol; dz++) {
                    if (dx * dx + dz * dz > rColSq) continue;
                    int x = bx + dx;
                    int z = bz + dz;
                    if (x < worldMinX || x >= worldMinX + 16) continue;
                    if (z < worldMinZ || z >= worldMinZ + 16) continue;
                    // The hash maps to a jitter of -1, 0 or +1. The clamp keeps the top in 2..119.
                    int colTop = rampTop + (int) Math.round(cellNoise01(x, 0, z, bridgeSeed ^ 0x70b5eedL) * 2.0 - 1.0);
                    colTop = Math.max(2, Math.min(colTop, 119));
                    // With a top of 60 and thickness 3 the slab covers 58..60. The bottom never
                    // goes below 1.
                    int colBot = Math.max(1, colTop - thickness + 1);
                    // Fill the whole slab BETWEEN the walkable top and the
                    // bottom — an open gap under the deck would drop you
                    // through to the void.
                    for (int y = colBot; y <= colTop; y++) {
                        // Inside-relic clip: skip any voxel that is already
                        // inside either relic's volume so the slab never adds
                        // geometry INSIDE a relic.
                        double eax = (x - cand.centerX) / aRx, eay = (y - cand.centerY) / aRy, eaz = (z - cand.centerZ) / aRz;
                        if (eax * eax + eay * eay + eaz * eaz <= clip) continue;
                        double ebx = (x - cand.linkX) / bRx, eby = (y - cand.linkCenterY) / bRy, ebz = (z - cand.linkZ) / bRz;
                        if (ebx * ebx + eby * eby + ebz * ebz <= clip) continue;
                        // Drop ~3% of deck cells and ~6% of the rest.
                        double er = (y == colTop) ? 3.0 : 6.0;
                        if (cellNoise01(x, y, z, bridgeSeed) * 100.0 < er) continue;
                        BlockState st;
                        if (y == colTop) st = outer;
                        else if (!orePool.isEmpty() && cellNoise01(x, y, z, bridgeSeed ^ 0x5e11L) * 100.0 < 6.0) {
                            // deterministic per-voxel pick from the pair's own pool
                            int idx = (int) (cellNoise01(x, y, z, bridgeSeed ^ 0x15e12L) * orePool.size());
                            // Keeps idx within the pool even at the top of the hash range.
                            if (idx >= orePool.size()) idx = orePool.size() - 1;
                            st = orePool.get(idx);
                        } else st = inner;
                        chunk.m_6978_(new BlockPos(x, y, z), st, false);
                    }
                }
            }
        }
    }

    /**
     * Excavate one broad crater on the +Y top face of the relic: an air
     * sphere centred half its radius above the top surface, with horizontal
     * jitter; the radius scales with the relic's smaller horizontal axis.
     */
    private static void carveTopCrater(ChunkAccess chunk, int cx, int topY, int cz,
                                       int rx, int rz, Random rng) {
        // With rx = 10 and rz = 8, maxR is 8, craterR is 4..7, and the centre is offset -4..+4 on
        // X and Z.
        int maxR = Math.max(3, Math.min(rx, rz));
        int craterR = Math.max(3, maxR / 2 + rng.nextInt(Math.max(1, maxR / 2)));
        int ox = cx + (rng.nextInt(maxR + 1) - maxR / 2);
        int oz = cz + (rng.nextInt(maxR + 1) - maxR / 2);
        // Raising the sphere centre by half its radius means only its lower part bites into the
        // top face.
        int oy = topY + craterR / 2;
        int worldMinX = chunk.m_7697_().m_45604_();
        int worldMinZ = chunk.m_7697_().m_45605_();
        int rSq = craterR * craterR;
        for (int dx = -craterR; dx <= craterR; dx++) {
            for (int dy = -craterR; dy <= craterR; dy++) {
                for (int dz = -craterR; dz <= craterR; dz++) {
                    if (dx * dx + dy * dy + dz * dz > rSq) continue;
                    int x = ox + dx;
                    int y = oy + dy;
                    int z = oz + dz;
                    if (x < worldMinX || x >= worldMinX + 16) continue;
                    if (z < worldMinZ || z >= worldMinZ + 16) continue;
                    if (y < 0 || y > 120) continue;
                    chunk.m_6978_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), false);
                }
            }
        }
    }

    private static void carveCrater(ChunkAccess chunk, int cx, int cy, int cz,
                                    int rx, int ry, int rz, Random rng) {
        double theta = rng.nextDouble() * Math.PI * 2;
        double phi = rng.nextDouble() * Math.PI;
        // The radius is 2..5, and the centre lies on the ellipsoid surface at the sampled angles.
        int craterR = 2 + rng.nextInt(4);
        int ox = cx + (int) (rx * Math.sin(phi) * Math.cos(theta));
        int oy = cy + (int) (ry * Math.cos(phi));
        int oz = cz + (int) (rz * Math.sin(phi) * Math.sin(theta));
        int worldMinX = chunk.m_7697_().m_45604_();
        int worldMinZ = chunk.m_7697_().m_45605_();
        for (int dx = -craterR; dx <= craterR; dx++) {
            for (int dy = -craterR; dy <= craterR; dy++) {
                for (int dz = -craterR; dz <= craterR; dz++) {
                    int x = ox + dx, y = oy + dy, z = oz + dz;
                    if (x < worldMinX || x >= worldMinX + 16) continue;
                    if (z < worldMinZ || z >= worldMinZ + 16) continue;
                    if (y < 0 || y > 120) continue;
                    // The 0.7 weight on dy makes the cavity taller than it is wide. The dy loop
                    // still caps it at ±craterR.
                    double d = (dx * dx + dy * dy * 0.7 + dz * dz) / (double) (craterR * craterR);
                    if (d <= 1.0) {
                        chunk.m_6978_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), false);
                    }
                }
            }
        }
    }

    private static void carveTunnel(ChunkAccess chunk, int cx, int cy, int cz,
                                    int rx, int ry, int rz, Random rng) {
        // Dig a straight tunnel through the relic, either vertical or
        // horizontal along X or Z, offset randomly from the centre.
        boolean vertical = rng.nextBoolean();
        int tunnelRadius = 1;
        int worldMinX = chunk.m_7697_().m_45604_();
        int worldMinZ = chunk.m_7697_().m_45605_();
        if (vertical) {
            // The tunnel axis is offset up to half the radius minus one to either side. Tunnels
            // are 3 blocks wide.
            int tx = cx + (rng.nextInt(Math.max(1, rx / 2)) * (rng.nextBoolean() ? 1 : -1));
            int tz = cz + (rng.nextInt(Math.max(1, rz / 2)) * (rng.nextBoolean() ? 1 : -1));
            // Tunnel goes vertically through the volume from bottom to top.
            for (int y = cy - ry; y <= cy + ry; y++) {
                if (y < 0 || y > 120) continue;
                for (int dx = -tunnelRadius; dx <= tunnelRadius; dx++) {
                    for (int dz = -tunnelRadius; dz <= tunnelRadius; dz++) {
                        int x = tx + dx;
                        int z = tz + dz;
                        if (x < worldMinX || x >= worldMinX + 16) continue;
                        if (z < worldMinZ || z >= worldMinZ + 16) continue;
                        chunk.m_6978_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), false);
                    }
                }
            }
        } else {
            boolean alongX = rng.nextBoolean();
            int ty = cy + (rng.nextInt(Math.max(1, ry / 2)) * (rng.nextBoolean() ? 1 : -1));
            if (alongX) {
                int tz = cz + (rng.nextInt(Math.max(1, rz / 2)) * (rng.nextBoolean() ? 1 : -1));
                for (int x = cx - rx; x <= cx + rx; x++) {
                    if (x < worldMinX || x >= worldMinX + 16) continue;
                    // The extra +1 row makes horizontal tunnels 4 blocks tall against a width of
                    // 3.
                    for (int dy = -tunnelRadius; dy <= tunnelRadius + 1; dy++) {
                        for (int dz = -tunnelRadius; dz <= tunnelRadius; dz++) {
                            int y = ty + dy;
                            int z = tz + dz;
                            if (y < 0 || y > 120) continue;
                            if (z < worldMinZ || z >= worldMinZ + 16) continue;
                            chunk.m_6978_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), false);
                        }
                    }
                }
            } else {
                int tx = cx + (rng.nextInt(Math.max(1, rx / 2)) * (rng.nextBoolean() ? 1 : -1));
                for (int z = cz - rz; z <= cz + rz; z++) {
                    if (z < worldMinZ || z >= worldMinZ + 16) continue;
                    for (int dy = -tunnelRadius; dy <= tunnelRadius + 1; dy++) {
                        for (int dx = -tunnelRadius; dx <= tunnelRadius; dx++) {
                            int y = ty + dy;
                            int x = tx + dx;
                            if (y < 0 || y > 120) continue;
                            if (x < worldMinX || x >= worldMinX + 16) continue;
                            chunk.m_6978_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), false);
                        }
                    }
                }
            }
        }
    }

    private static List<BlockState> resolvePool(List<ResourceLocation> ores) {
        List<BlockState> l = new ArrayList<>();
        for (ResourceLocation rl : ores) {
            net.minecraft.world.level.block.Block b = ForgeRegistries.BLOCKS.getValue(rl);
            // Ids that don't resolve are dropped, so the pool may be shorter than the id list or
            // empty.
            if (b != null && b != Blocks.f_50016_) l.add(b.m_49966_());
        }
        return l;
    }

    /** Resolve a list of block ids, skipping any that aren't in the registry. */
    private static List<BlockState> mutableStates(String... ids) {
        List<BlockState> l = new ArrayList<>();
        for (String id : ids) {
            BlockState s = state(id);
            if (s != null) l.add(s);
        }
        return l;
    }

    /** {@code id} as a BlockState, or null when the block isn't registered here. */
    private static BlockState state(String id) {
        net.minecraft.world.level.block.Block b =
                ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
        // Returns null when the id isn't registered or resolves to the excluded block, so callers
        // can skip it.
        return (b == null || b == Blocks.f_50016_) ? null : b.m_49966_();
    }

    /** Linear interpolation. */
    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    // -----------------------------------------------------------------------
    // Noise helpers (chunk-locality-safe; computed from voxel coords alone).
    // -----------------------------------------------------------------------
    /**
     * 3D value-noise: samples {@link #cellNoise01} at the 8 corners of the
     * 4-block cell containing (x,y,z) and trilinear-blends them with a
     * smoothstep fade, mapped to [-1, 1]. Depends on the coordinates alone,
     * so chunk reloads reproduce the warp exactly.
     */
    private static double valueNoise(int x, int y, int z, long seed) {
        // floorDiv keeps negative coordinates in the correct cell. For x = -1 the cell is -1 and
        // tx is 0.75.
        final int S = 4;                       // blob cell edge, in blocks
        int x0 = Math.floorDiv(x, S);
        int y0 = Math.floorDiv(y, S);
        int z0 = Math.floorDiv(z, S);

        // Fractional position inside the cell, smoothstepped so there's no
        // directional grid artifact at cell boundaries.
        double tx = (x - x0 * S) / (double) S;
        double ty = (y - y0 * S) / (double) S;
        double tz = (z - z0 * S) / (double) S;
        // The smoothstep has zero slope at 0 and 1, so the blend has no kink at cell edges.
        tx = tx * tx * (3.0 - 2.0 * tx);
        ty = ty * ty * (3.0 - 2.0 * ty);
        tz = tz * tz * (3.0 - 2.0 * tz);

        // 8 cell-corner hashes in [0,1].
        double c000 = cellNoise01(x0, y0, z0, seed);
        double c100 = cellNoise01(x0 + 1, y0, z0, seed);
        double c010 = cellNoise01(x0, y0 + 1, z0, seed);
        double c110 = cellNoise01(x0 + 1, y0 + 1, z0, seed);
        double c001 = cellNoise01(x0, y0, z0 + 1, seed);
        double c101 = cellNoise01(x0 + 1, y0, z0 + 1, seed);
        double c011 = cellNoise01(x0, y0 + 1, z0 + 1, seed);
        double c111 = cellNoise01(x0 + 1, y0 + 1, z0 + 1, seed);

        // Trilinear blend (x, then y, then z), then remap [0,1] -> [-1,1].
        double x00 = lerp(c000, c100, tx);
        double x10 = lerp(c010, c110, tx);
        double x01 = lerp(c001, c101, tx);
        double x11 = lerp(c011, c111, tx);
        double yA = lerp(x00, x10, ty);
        double yB = lerp(x01, x11, ty);
        // The result lies in [-1, 1], which gives a warp within ±0.18 at the call site.
        return lerp(yA, yB, tz) * 2.0 - 1.0;
    }

    /** Per-cell hash → double in [0, 1). */
    private static double cellNoise01(int x, int y, int z, long seed) {
        // The result depends only on the coordinates and the seed, so any chunk computes the same
        // value for the same cell.
        long h = ((long) x * 0x9e3779b97f4a7c15L)
                ^ ((long) y * 7809847782465536322L)
                ^ ((long) z * -3335678366873096957L)
                ^ seed;
        h ^= h >>> 30;
        h *= 0xbf58476d1ce4e5b9L;
        h ^= h >>> 27;
        h *= 0x94d049bb133111ebL;
        h ^= h >>> 31;
        // Map low 16 bits to [0, 1).
        return (h & 0xFFFFL) / 65536.0;
    }

    /** Pool of the definition's ore blocks: those whose path contains the
     *  definition id's prefix (before the first '_') get weight 8, the rest 1,
     *  so the chosen material dominates. */
    private static List<BlockState> buildGuaranteedPool(AsteroidDefinition def) {
        List<BlockState> pool = new ArrayList<>();
        // No ores means an empty pool, and the caller places nothing.
        if (def.ores.isEmpty()) return pool;
        // Token from the definition id (e.g. "aluminum"); name-agnostic so it
        // works on any install / pack.
        String token = def.id;
        // The token is the id up to the first '_'. Ids with no '_', or with one at position 0, use
        // the whole id. For "aluminum_rich" the token is "aluminum", and "aluminum_ore" then gets
        // weight 8.
        int us = token.indexOf('_');
        if (us > 0) token = token.substring(0, us);
        for (net.minecraft.resources.ResourceLocation rl : def.ores) {
            net.minecraft.world.level.block.Block b = ForgeRegistries.BLOCKS.getValue(rl);
            if (b == null || b == Blocks.f_50016_) continue;
            net.minecraft.world.level.block.state.BlockState st = b.m_49966_();
            int w = rl.m_135815_().contains(token) ? 8 : 1;
            for (int i = 0; i < w; i++) pool.add(st);
        }
        return pool;
    }

    /** Shell depth in blocks, measured along the relic's smallest semi-axis. */
    private static final int SHELL_THICKNESS = 2;

    /** Normalised squared distance above which a cell is shell rather than
     *  inner: {@code 1 - SHELL_THICKNESS / minAxis}, clamped at 0. */
    private static double computeShellThreshold(int rx, int ry, int rz) {
        int minAxis = Math.min(rx, Math.min(ry, rz));
        // A zero or negative axis counts as 1, so the threshold becomes 0.
        if (minAxis < 1) minAxis = 1;
        double t = 1.0 - (SHELL_THICKNESS / (double) minAxis);
        return Math.max(0.0, t);
    }

    private static BlockState resolveBlock(List<ResourceLocation> ids, Random rng, BlockState fallback) {
        // An empty list returns the fallback without drawing from rng, which shifts every later
        // draw.
        if (ids.isEmpty()) return fallback;
        ResourceLocation rl = ids.get(rng.nextInt(ids.size()));
        Block block = ForgeRegistries.BLOCKS.getValue(rl);
        // Fall back rather than place AIR when a definition's preferred
        // block isn't registered in this install.
        if (block == null || block == Blocks.f_50016_) return fallback;
        return block.m_49966_();
    }
}
