/*
 * Picks a spawn position inside a crashed ship's bubble. It scans heights from 10 down to 1 above
 * the ship's origin Y, testing the centre column first and then square rings of radius 1 to 6. The
 * first position that passes isSafeSpawn is returned. If none passes, it places one block 12 above
 * the origin on the centre column, logs a warning and returns a position derived from that block.
 */
package com.torlerel.crash;

import com.torlerel.DeepSpaceMod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class CrashSpawnUtil {

    /**
     * Highest offset above shipOriginY that gets tested; the emergency block goes 2 above it.
     */
    private static final int SHIP_INTERIOR_TOP = 10;

    public static BlockPos findVerifiedSafeSpawn(ServerLevel level, CrashBubbleData bubble) {
        int cx     = bubble.shipCentreX();
        int cz     = bubble.shipCentreZ();
        int floorY = bubble.shipOriginY;

        // Scanning top-down returns the highest passing spot first; dy = 0 is never tested.
        for (int dy = SHIP_INTERIOR_TOP; dy >= 1; dy--) {
            int testY = floorY + dy;

            BlockPos centre = new BlockPos(cx, testY, cz);
            if (isSafeSpawn(level, centre)) return centre;

            // Search outward in square rings around the centre at this height
            for (int r = 1; r <= 6; r++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Skips inner cells so only each ring's perimeter is visited; r = 2 tests
                        // 16 cells (25 minus the inner 9).
                        if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                        BlockPos candidate = new BlockPos(cx + dx, testY, cz + dz);
                        if (isSafeSpawn(level, candidate)) return candidate;
                    }
                }
            }
        }

        // No safe spot found: place a single block above the ship and spawn on it
        int emergencyFloorY = floorY + SHIP_INTERIOR_TOP + 2;
        // For example, floorY 64 puts the emergency block at y 76.
        BlockPos floor  = new BlockPos(cx, emergencyFloorY, cz);
        BlockPos spawn  = floor.m_7494_();
        level.m_46597_(floor, Blocks.f_50069_.m_49966_());
        DeepSpaceMod.LOGGER.warn("[CrashSpawnUtil] Emergency spawn platform at {} for [{},{}]",
                floor, cx, cz);
        return spawn;
    }

    public static boolean isSafeSpawn(ServerLevel level, BlockPos feet) {
        // Rejects low positions before doing any block lookups.
        if (feet.m_123342_() <= level.m_141937_() + 5) return false;
        if (!level.m_8055_(feet).m_60795_()) return false;
        if (!level.m_8055_(feet.m_7494_()).m_60795_()) return false;
        if (!level.m_8055_(feet.m_6630_(2)).m_60795_()) return false;
        BlockState floor = level.m_8055_(feet.m_7495_());
        // The three earlier lookups must pass m_60795_ and this one must fail it for the position
        // to count as safe.
        return !floor.m_60795_();
    }
}
