package com.torlerel.worldgen;

import com.torlerel.DeepSpaceMod;
import com.torlerel.compat.FTBChunksCompat;
import com.torlerel.compat.GTCEuCompat;
import com.torlerel.crash.CrashBubbleData;
import com.torlerel.registry.AsteroidDefinition;
import com.torlerel.registry.AsteroidRegistry;
import com.torlerel.util.PersonalSeedHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Spawn guarantee system.
 *
 * Ensures that at least certain asteroid types exist within guaranteed range
 * of the crash site.
 *
 * Scans the loaded chunks within 10 chunks of the crash site, identifies block
 * types present, then injects missing required types in new sectors.
 *
 * Guarantee list (in priority order):
 *   1. ice_asteroid -- need 2
 *   2. fe (iron)    -- need 1
 *   3. cu (copper)  -- need 1
 *   4. sn (tin)     -- need 1
 *   5. c (coal)     -- need 1
 */
public final class SpawnGuaranteeSystem {

    private SpawnGuaranteeSystem() {}

    // Salt reserved for guaranteed injection sectors.
    private static final long GUARANTEE_SALT = 0xCAFEBABEDEADBEEFL;

    // Minimum chunk distance between guaranteed asteroids.
    // Prevents two guaranteed asteroids from overlapping or clipping each other.
    private static final int MIN_INJECT_SEPARATION_CHUNKS = 2; // 32 blocks minimum

    // Radial band for injection: push guaranteed asteroids outward at varied radii.
    private static final int MIN_INJECT_RADIUS = 2;
    private static final int MAX_INJECT_RADIUS = 6;

    // How many placement retries before giving up for a guarantee.
    private static final int RETRY_ATTEMPTS = 12;

    // 10 (21x21 = 441 chunks) covers pre-existing asteroids within 160 blocks
    // of the crash site.
    private static final int SCAN_RADIUS_CHUNKS = 10;

    // Sampled hits of one key within this many blocks (two sample steps) belong to one asteroid.
    private static final int LINK_DIST = 8;

    // Required guarantees as [asteroid_id -> min_count].
    //
    // Keys with a trailing "_" are prefixes: the chunk scan in
    // identifyAsteroidInChunk records matching ore blocks under that key, and
    // injection places the "<prefix>stone_asteroid" variant.
    private static final Map<String, Integer> REQUIRED = new LinkedHashMap<>();
    static {
        // Insertion order is the priority order: earlier keys get lower sector indices.
        REQUIRED.put("ice_asteroid",       2);
        REQUIRED.put("iron_",              1);
        REQUIRED.put("copper_",            1);
        REQUIRED.put("tin_",               1);
        REQUIRED.put("coal_",              1);
    }

    /**
     * Main entry point.
     *
     * @return the chunk positions that received injected asteroid blocks.
     */
    public static Set<ChunkPos> ensureGuarantees(ServerLevel level, CrashBubbleData bubble) {
        Map<String, Integer> present = scanForPresentAsteroids(level, bubble.centerChunkX, bubble.centerChunkZ);

        DeepSpaceMod.LOGGER.debug("[SpawnGuarantee] Present near crash site: {}", present);

        // Track previously injected positions for separation check.
        List<int[]> injectedPositions = new ArrayList<>();
        java.util.Set<ChunkPos> touched = new HashSet<>();

        int sectorIndex = 0;
        // This is always 6, counted from the needs rather than from what is missing, so each wedge
        // is 60 degrees whatever is already present.
        int totalSectors = REQUIRED.values().stream().mapToInt(Integer::intValue).sum();

        for (var req : REQUIRED.entrySet()) {
            String key = req.getKey();
            int needed = req.getValue();
            // present counts asteroids: groups of sampled matching blocks, a lone hit not counted.
            int count = present.getOrDefault(key, 0);

            for (int i = count; i < needed; i++) {
                // key may be an exact ID or a prefix (ending in "_")
                String targetId = key.endsWith("_") ? key + "stone_asteroid" : key;
                boolean ok = injectGuaranteedAsteroid(level, bubble, targetId, sectorIndex, totalSectors,
                        injectedPositions, touched);
                if (ok) {
                    DeepSpaceMod.LOGGER.info("[SpawnGuarantee] Injected {} (sector {}/{})",
                            targetId, sectorIndex + 1, totalSectors);
                } else {
                    DeepSpaceMod.LOGGER.warn("[SpawnGuarantee] Could not find suitable position for {} -- skipped", targetId);
                }
                // The index advances even after a failed injection, so later guarantees keep their
                // own wedges.
                sectorIndex++;
            }
        }
        return touched;
    }

    private static Map<String, Integer> scanForPresentAsteroids(ServerLevel level, int cx, int cz) {
        Map<String, List<BlockPos>> hits = new HashMap<>();
        for (int dx = -SCAN_RADIUS_CHUNKS; dx <= SCAN_RADIUS_CHUNKS; dx++) {
            for (int dz = -SCAN_RADIUS_CHUNKS; dz <= SCAN_RADIUS_CHUNKS; dz++) {
                int ccx = cx + dx, ccz = cz + dz;
                if (!level.m_7232_(ccx, ccz)) continue;
                LevelChunk chunk = level.m_6325_(ccx, ccz);
                identifyAsteroidInChunk(chunk, hits);
            }
        }
        Map<String, Integer> found = new HashMap<>();
        hits.forEach((key, list) -> found.put(key, countAsteroids(list)));
        return found;
    }

    /** Joins hits within LINK_DIST of each other into asteroids; counts those of two hits or more. */
    private static int countAsteroids(List<BlockPos> hits) {
        List<List<BlockPos>> groups = new ArrayList<>();
        for (BlockPos p : hits) {
            List<BlockPos> home = null;
            for (var it = groups.iterator(); it.hasNext(); ) {
                List<BlockPos> g = it.next();
                if (g.stream().noneMatch(q -> q.m_123331_(p) <= LINK_DIST * LINK_DIST)) continue;
                if (home == null) home = g;
                else { home.addAll(g); it.remove(); }
            }
            if (home == null) groups.add(home = new ArrayList<>());
            home.add(p);
        }
        // A single hit is a stray block, not an asteroid.
        return (int) groups.stream().filter(g -> g.size() > 1).count();
    }

    private static void identifyAsteroidInChunk(LevelChunk chunk, Map<String, List<BlockPos>> found) {
        // Check for block presence to identify asteroid type.
        // Sample every 4th block in X, Z and Y (Y 0..120) from the chunk's min corner.
        int sx = chunk.m_7697_().m_45604_(); // chunk min X
        int sz = chunk.m_7697_().m_45605_(); // chunk min Z
        for (int lx = 0; lx < 16; lx += 4) {
            for (int lz = 0; lz < 16; lz += 4) {
                // The scan covers 4x4 columns by 31 Y levels (0, 4, ..., 120), giving 496 samples
                // per chunk. Blocks above Y 120 or between sample points are not seen.
                for (int y = 0; y <= 120; y += 4) {
                    BlockPos pos = new BlockPos(sx + lx, y, sz + lz);
                    var bs = chunk.m_8055_(pos);
                    ResourceLocation rl = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(bs.m_60734_());
                    if (rl == null) continue;
                    // Only the path is matched, so any namespace counts, and one block can count
                    // under several keys.
                    String p = rl.m_135815_();
                    // Ice
                    if (p.equals("packed_ice") || p.equals("ice"))         found.computeIfAbsent("ice_asteroid", k -> new ArrayList<>()).add(pos);
                    // Iron asteroids / ore chunks
                    if (p.equals("iron_ore") || p.contains("_iron_ore") || p.equals("iron_block")) found.computeIfAbsent("iron_", k -> new ArrayList<>()).add(pos);
                    // Copper asteroids
                    if (p.equals("copper_ore") || p.contains("_copper_ore")) found.computeIfAbsent("copper_", k -> new ArrayList<>()).add(pos);
                    // Tin (cassiterite)
                    if (p.equals("tin_ore") || p.contains("_tin_ore") || p.contains("_cassiterite_ore")) found.computeIfAbsent("tin_", k -> new ArrayList<>()).add(pos);
                    // Coal
                    if (p.equals("coal_ore") || p.contains("_coal_ore"))   found.computeIfAbsent("coal_", k -> new ArrayList<>()).add(pos);
                }
            }
        }
    }

    private static boolean injectGuaranteedAsteroid(ServerLevel level, CrashBubbleData bubble,
                                                     String asteroidId, int sectorIndex,
                                                     int totalSectors,
                                                     List<int[]> injectedSoFar,
                                                     java.util.Set<ChunkPos> touched) {
        AsteroidDefinition def = AsteroidRegistry.getAsteroid(asteroidId);
        if (def == null) {
            DeepSpaceMod.LOGGER.error("[SpawnGuarantee] Unknown asteroid ID: {}", asteroidId);
            return false;
        }

        // Distribute guaranteed asteroids across distinct angular sectors to prevent
        // two of them landing on top of each other.
        long seed = bubble.personalSeed ^ asteroidId.hashCode() ^ sectorIndex;
        Random rng = new Random(seed);

        // Each guaranteed asteroid gets its own angular wedge (total = 2*PI / totalSectors).
        double sectorWidth  = 2 * Math.PI / Math.max(1, totalSectors);
        double sectorCentre = sectorIndex * sectorWidth;

        // Jitter within the sector so it doesn't always hit the centre.
        double jitter = (rng.nextDouble() - 0.5) * sectorWidth * 0.6;
        double angle  = sectorCentre + jitter;

        // Radius: spiral outward to RETRY_ATTEMPTS attempts.
        int radiusRange = MAX_INJECT_RADIUS - MIN_INJECT_RADIUS;

        for (int attempt = 0; attempt < RETRY_ATTEMPTS; attempt++) {
            // Spread radius across the band; later attempts probe further out.
            double radiusFrac = (double) attempt / RETRY_ATTEMPTS;
            // radiusRange is 4. Attempt 0 gives 2 + 0 plus jitter, clamped to 2..3; attempt 11
            // gives 2 + 3 plus jitter, clamped to 3..6.
            int radius = MIN_INJECT_RADIUS
                    + (int) (radiusRange * (0.2 + radiusFrac * 0.8))
                    + rng.nextInt(4) - 2; // -2..+1 jitter
            radius = Math.max(MIN_INJECT_RADIUS, Math.min(MAX_INJECT_RADIUS, radius));

            // Narrow cone per attempt so successive retries probe different headings.
            double attemptAngle = angle + (rng.nextDouble() - 0.5) * sectorWidth * 0.3;
            int tcx = bubble.centerChunkX + (int)(radius * Math.cos(attemptAngle));
            int tcz = bubble.centerChunkZ + (int)(radius * Math.sin(attemptAngle));

            // Skip if the centre or any neighbour chunk is FTBChunks-claimed (player bases).
            if (isClaimedAround(level, tcx, tcz)) continue;

            // Check separation from all previously injected guaranteed asteroids.
            boolean tooClose = false;
            for (int[] prev : injectedSoFar) {
                int ddx = Math.abs(tcx - prev[0]);
                int ddz = Math.abs(tcz - prev[1]);
                // A spot is rejected only when it is within one chunk on both axes; two chunks
                // apart on either axis passes.
                if (ddx < MIN_INJECT_SEPARATION_CHUNKS && ddz < MIN_INJECT_SEPARATION_CHUNKS) {
                    tooClose = true;
                    break;
                }
            }
            if (tooClose) continue;

            // Block-space centre, with a Y scatter.
            int cx = tcx * 16 + 8;
            int cz = tcz * 16 + 8;
            // The range 12..107 lies inside the Y 0..120 range the scan samples.
            int cy = 12 + rng.nextInt(96); // Y range [12, 107]

            if (bubble.shipIntersectsSphere(cx, cy, cz, 16, 8)) continue;

            // This is the same value as GUARANTEE_SALT, written out as a literal; changing one
            // does not change the other.
            long chunkSeed = PersonalSeedHelper.chunkSeed(bubble.personalSeed, tcx, tcz)
                    ^ 0xCAFEBABEDEADBEEFL;

            // Place the centre chunk plus the 8-neighbourhood so the asteroid
            // is not clipped at chunk boundaries.
            ChunkAccess centerChunk = level.m_6325_(tcx, tcz);
            // All nine calls get the same centre and seed, so they describe one asteroid.
            com.torlerel.worldgen.AsteroidShape.place(
                    centerChunk, def, cx, cy, cz, chunkSeed);
            // Every chunk written is recorded for the caller, including the neighbours.
            touched.add(new net.minecraft.world.level.ChunkPos(tcx, tcz));
            for (int ddx = -1; ddx <= 1; ddx++) {
                for (int ddz = -1; ddz <= 1; ddz++) {
                    if (ddx == 0 && ddz == 0) continue;
                    ChunkAccess neighbourChunk = level.m_6325_(tcx + ddx, tcz + ddz);
                    com.torlerel.worldgen.AsteroidShape.place(
                            neighbourChunk, def, cx, cy, cz, chunkSeed);
                    touched.add(new net.minecraft.world.level.ChunkPos(tcx + ddx, tcz + ddz));
                }
            }

            // Place ore veins and fluid veins via GT API.
            if (def.hasDrillingVein) {
                com.torlerel.compat.GTCEuCompat.placeFluidVein(level, def, cx, cz);
                DeepSpaceMod.LOGGER.info("[SpawnGuarantee] Injected fluid vein for {} at [{},{}] fluid={}",
                        def.id, cx, cz, def.fluid);
            }
            if (!def.ores.isEmpty()) {
                com.torlerel.compat.GTCEuCompat.placeOreVein(level, def, cx, cz);
                DeepSpaceMod.LOGGER.info("[SpawnGuarantee] Injected ore vein for {} at [{},{}]",
                        def.id, cx, cz);
            }

            // Only successful placements enter the separation list.
            injectedSoFar.add(new int[]{tcx, tcz});
            return true;
        }
        // All 12 attempts were rejected and nothing was written.
        return false;
    }

    private static boolean isClaimedAround(ServerLevel level, int tcx, int tcz) {
        for (int ddx = -1; ddx <= 1; ddx++) {
            for (int ddz = -1; ddz <= 1; ddz++) {
                if (FTBChunksCompat.isChunkClaimed(level, tcx + ddx, tcz + ddz)) return true;
            }
        }
        return false;
    }
}
