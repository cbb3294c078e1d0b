package com.torlerel.worldgen;

import com.torlerel.registry.PlanetDefinition;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Procedural planet generator.
 *
 * The outer part of the body is the SHELL block, the interior the INNER block; an
 * inner pass of ores (drawn from the rock-host pools when available) speckles the
 * core so a planet is worth harvesting.
 *
 * Only blocks inside the chunk being decorated are placed, so the decorator is
 * chunk-local.
 */
public final class PlanetShape {

    private PlanetShape() {}

    /**
     * Place the part of the planet that lies inside the given chunk.
     *
     * @param chunk    the chunk being decorated; only blocks inside its 16x16 column
     *                 bounding box are placed
     * @param def      resolved planet definition (PlanetRegistry id+block pool)
     * @param centerX  planet centre in world coords
     * @param centerY  planet centre Y
     * @param centerZ  planet centre in world coords
     * @param radius   radius in blocks
     * @param shellThick shell thickness (surface ring thickness)
     * @param seed     deterministic seed for ore placement
     */
    public static void placeInChunk(ChunkAccess chunk, PlanetDefinition def,
                                    int centerX, int centerY, int centerZ,
                                    int radius, int shellThick, long seed) {

        int chunkMinX = chunk.m_7697_().m_45604_();
        int chunkMinZ = chunk.m_7697_().m_45605_();
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;
        int worldMinY = chunk.m_141937_();
        int worldMaxY = chunk.m_151558_() - 1;

        int bboxMinX = centerX - radius;
        int bboxMaxX = centerX + radius;
        int bboxMinY = Math.max(centerY - radius, worldMinY);
        int bboxMaxY = Math.min(centerY + radius, worldMaxY);
        int bboxMinZ = centerZ - radius;
        int bboxMaxZ = centerZ + radius;

        int loX = Math.max(bboxMinX, chunkMinX);
        int hiX = Math.min(bboxMaxX, chunkMaxX);
        int loZ = Math.max(bboxMinZ, chunkMinZ);
        int hiZ = Math.min(bboxMaxZ, chunkMaxZ);
        // When the planet does not overlap this chunk, return before resolving blocks or building
        // the ore pool.
        if (loX > hiX || loZ > hiZ) return;

        BlockState shellState = resolveBlock(def.shellBlock);
        if (shellState == null) shellState = Blocks.f_50069_.m_49966_(); // stone
        BlockState innerState = resolveBlockOrFluid(def.innerBlock);
        // Without a usable inner block the whole body is solid shell.
        if (innerState == null) innerState = shellState;

        double rSq = (double) radius * radius;
        // When shellThick equals radius, innerRSq is 0 and every block is shell.
        double innerR = radius - shellThick;
        double innerRSq = innerR * innerR;

        // Per-planet core inset (use seed mix) -- ore speckle only fills the sphere inside coreR.
        int insetMin = 6, insetMax = 28;
        // coreInset is 6..28. For example, radius 40 with inset 28 gives coreR 12, and radius 16
        // with inset 14 or more is floored to coreR 2.
        int coreInset = insetMin + (int) (Math.abs(mix(seed, 1L)) % (insetMax - insetMin + 1));
        double coreR = Math.max(2, radius - coreInset);
        double coreRSq = coreR * coreR;
        // Veins are kept out of the outer 2 blocks.
        double skinR = radius - 2;
        double skinRSq = skinR * skinR;

        // Ore pool (may be empty -> bare planet, which is fine).
        java.util.List<BlockState> orePool;
        try {
            // Any failure while building the pool leaves the planet without ore rather than
            // aborting placement.
            orePool = buildOrePool(def, seed);
        } catch (Exception e) {
            orePool = new ArrayList<>();
        }
        boolean haveOre = orePool != null && !orePool.isEmpty();

        for (int x = loX; x <= hiX; x++) {
            double dx = x - centerX;
            double dxSq = dx * dx;
            for (int z = loZ; z <= hiZ; z++) {
                double dz = z - centerZ;
                double dxzSq = dxSq + dz * dz;
                // Columns outside the horizontal circle are skipped before the Y loop.
                if (dxzSq > rSq) continue;
                for (int y = bboxMinY; y <= bboxMaxY; y++) {
                    double dy = y - centerY;
                    // Squared distances are compared with squared radii throughout, which avoids a
                    // sqrt per block.
                    double dist = dxzSq + dy * dy;
                    if (dist > rSq) continue;

                    BlockState state = (dist >= innerRSq) ? shellState : innerState;

                    // Ore speckle: only inside the core of the planet, at a per-block
                    // rate of about one half using a stable hash so it's deterministic.
                    if (haveOre && dist <= coreRSq) {
                        // This takes the low 16 bits of a per-position hash, so h is in [0, 1) and
                        // a block gets the same answer in every chunk pass.
                        double h = cellHash(x, y, z, seed);
                        if (h < 0.5) {
                            // cellPick uses a differently salted seed, so the ore choice is not
                            // tied to the h value that triggered it.
                            state = orePool.get((int) (Math.abs(cellPick(x, y, z, seed)) % orePool.size()));
                        }
                    }

                    chunk.m_6978_(new BlockPos(x, y, z), state, false);
                }
            }
        }

        // Ore-vein clusters scattered between core and skin.
        if (haveOre) {
            try {
                // This runs after the body loop, so veins overwrite shell, inner and speckle
                // blocks.
                placeVeinShell(chunk, def, centerX, centerY, centerZ, coreR, skinR,
                        coreRSq, skinRSq, orePool, seed, chunkMinX, chunkMinZ);
            } catch (Exception e) {
                // Vein pass is best effort; the planet body is already placed.
            }
        }
    }

    /**
     * Place sparse vein clusters within the mantle band (between core and skin),
     * to give the planet a few concentrated ore pockets in addition to the
     * per-block speckle.
     */
    private static void placeVeinShell(ChunkAccess chunk, PlanetDefinition def,
                                       int cx, int cy, int cz,
                                       double coreR, double skinR,
                                       double coreRSq, double skinRSq,
                                       java.util.List<BlockState> orePool,
                                       long seed, int chunkMinX, int chunkMinZ) {
        // Every chunk of the planet uses the same seed. Each call replays the same 2600 veins and
        // keeps only the blocks inside this chunk, so veins crossing chunk borders line up.
        Random rng = new Random(seed ^ 0xC0FFEE_FACEBEEFL);
        int veinSize = 5; // upper bound for the vein radius
        double bandLo = Math.max(coreR, 1.0);
        // The band is kept at least one block wide so the radius draw has a nonzero range.
        double bandHi = Math.max(skinR, bandLo + 1.0);

        for (int i = 0; i < 2600; i++) {
            double rr = bandLo + rng.nextDouble() * (bandHi - bandLo);
            double theta = rng.nextDouble() * Math.PI * 2.0;
            // acos(1 - 2u) spreads directions evenly over the sphere instead of bunching them at
            // the poles.
            double phi = Math.acos(1.0 - 2.0 * rng.nextDouble());
            int bx = cx + (int) (rr * Math.sin(phi) * Math.cos(theta));
            int by = cy + (int) (rr * Math.cos(phi));
            int bz = cz + (int) (rr * Math.sin(phi) * Math.sin(theta));
            // Ore and vein radius are drawn before any chunk filtering. Moving a draw behind a
            // check would desync the veins between chunks.
            BlockState ore = orePool.get(rng.nextInt(orePool.size()));

            // vr is 2..5, because nextInt(4) gives 0..3.
            int vr = 2 + rng.nextInt(Math.max(1, veinSize - 1));
            for (int ddx = -vr; ddx <= vr; ddx++) {
                int x = bx + ddx;
                if (x < chunkMinX || x >= chunkMinX + 16) continue;
                for (int ddy = -vr; ddy <= vr; ddy++) {
                    int y = by + ddy;
                    if (y < -64 || y > 319) continue;
                    for (int ddz = -vr; ddz <= vr; ddz++) {
                        int z = bz + ddz;
                        if (z < chunkMinZ || z >= chunkMinZ + 16) continue;
                        if (ddx * ddx + ddy * ddy + ddz * ddz <= vr * vr) {
                            double d = (double) (x - cx) * (x - cx)
                                     + (double) (y - cy) * (y - cy)
                                     + (double) (z - cz) * (z - cz);
                            // This is checked per block, so a vein whose centre lies in the band
                            // loses the parts that reach into the core or the skin.
                            if (d <= coreRSq || d > skinRSq) continue;
                            chunk.m_6978_(new BlockPos(x, y, z), ore, false);
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Ore pool resolution.
    // ------------------------------------------------------------------

    private static java.util.List<BlockState> buildOrePool(PlanetDefinition def, long seed) {
        java.util.List<BlockState> pool = new ArrayList<>();
        HostKey host = rockHost(def.shellBlock);

        if (host != null && ForgeOreResolver.ready()) {
            java.util.List<String> mats = new ArrayList<>(ForgeOreResolver.materialsFor(host));
            if (!mats.isEmpty()) {
                Random rng = new Random(seed ^ 0xA11CE0FFL);
                java.util.Collections.shuffle(mats, rng);
                // Subset between 50-100% so different planets get different ore mixes.
                int keep = Math.max(4, (int) (mats.size() * (0.5 + rng.nextDouble() * 0.5)));
                keep = Math.min(keep, mats.size());
                for (int i = 0; i < keep; i++) {
                    String m = mats.get(i);
                    Block v = ForgeOreResolver.vanilla(host, m);
                    Block g = ForgeOreResolver.gt(host, m);
                    // Weight each material with 2-5 copies of its vanilla and GT variants, where present.
                    int w = 2 + rng.nextInt(4);
                    for (int k = 0; k < w; k++) {
                        if (v != null) pool.add(v.m_49966_());
                        if (g != null) pool.add(g.m_49966_());
                        if (v == null && g == null) break;
                    }
                }
            }
        }
        // The definition's ores are used only when the rock-host path produced nothing; unknown
        // ids are dropped.
        if (pool.isEmpty()) {
            // Fall back to whatever the planet definition listed.
            for (ResourceLocation rl : def.ores) {
                Block b = ForgeRegistries.BLOCKS.getValue(rl);
                if (b != null && b != Blocks.f_50016_) pool.add(b.m_49966_());
            }
        }
        return pool;
    }

    private static HostKey rockHost(ResourceLocation shell) {
        // Only the listed vanilla rocks and gtceu red_granite or marble shells get a host. Every
        // other shell falls back to the definition's ore list.
        if (shell == null) return null;
        String ns = shell.m_135827_();
        String p = shell.m_135815_();
        if ("minecraft".equals(ns)) {
            switch (p) {
                case "stone", "deepslate", "granite", "diorite", "andesite",
                     "tuff", "basalt" -> { return HostKey.fromBlock(shell); }
            }
        }
        if ("gtceu".equals(ns) && (p.contains("red_granite") || p.contains("marble"))) {
            return HostKey.fromBlock(shell);
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Deterministic per-block hashing (chunk-decoration must be deterministic).
    // ------------------------------------------------------------------

    private static long mix(long a, long b) {
        // Multiply-xorshift mixing makes neighbouring coordinates and seeds give unrelated
        // outputs.
        long h = a ^ (b * 0x9E3779B97F4A7C15L);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    private static double cellHash(int x, int y, int z, long seed) {
        long h = mix(seed, ((long) x * 0x9E3779B97F4A7C15L)
                ^ ((long) y * 0x6C62272E07BB0142L)
                ^ ((long) z * -3335678366873096957L));
        return (h & 0xFFFFL) / 65536.0;
    }

    private static long cellPick(int x, int y, int z, long seed) {
        return mix(seed ^ 0x5DEECE66DL,
                ((long) x * -3335678366873096957L)
                ^ ((long) y * 0x9E3779B97F4A7C15L)
                ^ ((long) z * 0x6C62272E07BB0142L));
    }

    private static BlockState resolveBlock(ResourceLocation rl) {
        if (rl == null) return null;
        Block b = ForgeRegistries.BLOCKS.getValue(rl);
        return (b != null && b != Blocks.f_50016_) ? b.m_49966_() : null;
    }

    private static BlockState resolveBlockOrFluid(ResourceLocation rl) {
        if (rl == null) return null;
        Block b = ForgeRegistries.BLOCKS.getValue(rl);
        // A block id wins. Otherwise the id is looked up as a fluid and the block derived from it
        // is used.
        if (b != null && b != Blocks.f_50016_) return b.m_49966_();
        Fluid f = ForgeRegistries.FLUIDS.getValue(rl);
        if (f != null && f != Fluids.f_76191_) {
            Block fluidBlock = f.m_76145_().m_76188_().m_60734_();
            if (fluidBlock != Blocks.f_50016_) return fluidBlock.m_49966_();
        }
        return null;
    }
}
