package com.torlerel.crash;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Locates a landing zone for a crashed ship on an asteroid.
 *
 * Finds the top solid block at the centre column, then samples candidate
 * placements around it and scores them for flatness.
 */
public final class AsteroidSurfaceFinder {

    // Ship footprint in blocks.
    private static final int SHIP_W = 15;
    private static final int SHIP_D = 15;

    private AsteroidSurfaceFinder() {}

    /** Find a safe surface Y coordinate at (centreX, centreZ). */
    public static BlockPos findSurface(ServerLevel level, int centreX, int centreZ) {
        // Load the chunk before reading blocks.
        level.m_6325_(centreX >> 4, centreZ >> 4);

        // Search top-down for a solid block with air above it.
        for (int y = 120; y >= 0; y--) {
            // Scans from y=120 down to 0; a surface outside that range falls to the y=64 default.
            // The Y returned is the solid block itself, not the air above it.
            BlockPos candidate = new BlockPos(centreX, y, centreZ);
            if (isSolid(level, candidate) && isAir(level, candidate.m_7494_())) {
                // Found a surface - now check the 15x15 ship footprint for flatness.
                BlockPos flat = findFlatPlacement(level, candidate);
                return flat != null ? flat : candidate;
            }
        }
        // Fallback when no surface was found.
        return new BlockPos(centreX, 64, centreZ);
    }

    /**
     * Scores candidate 15x15 footprints around surfaceTop and returns the centre
     * of the best one, or surfaceTop itself if none reaches the threshold.
     */
    private static BlockPos findFlatPlacement(ServerLevel level, BlockPos surfaceTop) {
        int baseX = surfaceTop.m_123341_();
        int baseY = surfaceTop.m_123342_();
        int baseZ = surfaceTop.m_123343_();

        int bestScore = -1;
        BlockPos bestPos = null;

        // Try a 5x5 grid of candidate origins around the found top block.
        for (int dx = -SHIP_W / 2; dx <= SHIP_W / 2; dx += 3) {
            // The offsets per axis are -7, -4, -1, 2, 5, which gives 25 candidates.
            for (int dz = -SHIP_D / 2; dz <= SHIP_D / 2; dz += 3) {
                // ox is the footprint corner; the centre stored below is ox + 7 = baseX + dx. For
                // example, baseX 100 and dx -4 give corner 89 and centre 96.
                int ox = baseX + dx - SHIP_W / 2;
                int oz = baseZ + dz - SHIP_D / 2;
                // Every candidate is scored at baseY; Y never changes here.
                int score = scorePlacement(level, ox, baseY, oz);
                // The strict > keeps the first of equally scored candidates.
                if (score > bestScore) {
                    bestScore = score;
                    bestPos = new BlockPos(ox + SHIP_W / 2, baseY, oz + SHIP_D / 2);
                }
            }
        }
        // Threshold is 90 percent of the maximum score (one point per sampled block).
        int threshold = 90 * ((SHIP_W + 1) / 2) * ((SHIP_D + 1) / 2) / 100;
        return bestScore >= threshold ? bestPos : new BlockPos(baseX, baseY, baseZ);
    }

    private static int scorePlacement(ServerLevel level, int ox, int y, int oz) {
        int solidCount = 0;
        // Samples every second block at offsets 0..14, so 8 per axis and 64 in total. Each solid
        // block adds 1, and each non-air block above it subtracts 2.
        for (int dx = 0; dx < SHIP_W; dx += 2) {
            for (int dz = 0; dz < SHIP_D; dz += 2) {
                BlockPos below = new BlockPos(ox + dx, y, oz + dz);
                if (isSolid(level, below)) solidCount++;
                // Penalise placement where the block ABOVE the surface is not air
                // (means the area is overhang or ceiling).
                if (!isAir(level, below.m_7494_())) solidCount -= 2;
            }
        }
        // Clamped so that heavy penalties never push the score below 0.
        return Math.max(0, solidCount);
    }

    /**
     * Finds the first spawn-safe position above the ship origin: two air blocks
     * with a solid block below, scanning up to 12 blocks.
     */
    public static BlockPos findSafeShipInterior(ServerLevel level, BlockPos shipOrigin) {
        for (int dy = 1; dy <= 12; dy++) {
            // For dy=1 the ground checked is shipOrigin itself.
            BlockPos feet = shipOrigin.m_6630_(dy);
            BlockPos head = feet.m_7494_();
            BlockPos ground = feet.m_7495_();
            // Confirm the block below the feet is solid so the player
            // doesn't fall through a hole in the floor.
            if (isAir(level, feet) && isAir(level, head) && isSolid(level, ground)) {
                return feet;
            }
        }
        // Fallback: two blocks above the ship origin.
        return shipOrigin.m_6630_(2);
    }

    /** Alias of {@link #findSafeShipInterior}. */
    public static BlockPos findSafePlayerSpawn(ServerLevel level, BlockPos shipOrigin) {
        return findSafeShipInterior(level, shipOrigin);
    }

    private static boolean isSolid(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && state.m_60804_(level, pos);
    }
    private static boolean isAir(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60795_();
    }
}
