package com.torlerel.crash;

import com.torlerel.DeepSpaceMod;
import com.torlerel.compat.FTBChunksCompat;
import com.torlerel.util.PersonalSeedHelper;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Finds and reserves a chunk region for a new player's crash site,
 * then returns the populated {@link CrashBubbleData}.
 *
 * Search order:
 * <ol>
 *   <li>Expanding square rings outward from the given centre (default 0, 0).</li>
 *   <li>At each candidate centre, check {@link DSWorldData#isTooCloseToExistingBubble}
 *       to avoid overlapping another player's bubble.</li>
 *   <li>Also call {@link FTBChunksCompat#isChunkClaimed} for the chunks around the
 *       candidate to avoid FTB Chunks claims.</li>
 * </ol>
 *
 * The search radius is capped at {@value #MAX_SPIRAL_RADIUS} chunks from the centre.
 */
public final class CrashBubbleAllocator {

    /**
     * Ring radii are 0, 128, ..., 1920, which is 16 rings; 2000 itself is never a ring radius.
     */
    private static final int MAX_SPIRAL_RADIUS = 2000; // chunks from the search centre
    private static final int SPIRAL_STEP       = 128;  // ring spacing in chunks

    private CrashBubbleAllocator() {}

    // Public API

    /**
     * Returns the existing bubble for this player, or allocates a new one.
     *
     * @param level  the server level where the player is logging in
     * @param player the player logging in
     * @return a valid {@link CrashBubbleData}, or {@code null} if allocation failed
     */
    @Nullable
    public static CrashBubbleData getOrAllocate(ServerLevel level, ServerPlayer player) {
        return getOrAllocate(level, player, 0, 0);
    }

    /**
     * Variant with an explicit search centre in chunk coordinates.
     *
     * <p>If the player already has a bubble, that one is returned without reallocating.
     */
    @Nullable
    public static CrashBubbleData getOrAllocate(ServerLevel level, ServerPlayer player, int baseCx, int baseCz) {
        DSWorldData worldData = DSWorldData.getOrCreate(level);
        UUID playerUUID = player.m_20148_();

        // Return existing bubble immediately
        if (worldData.hasBubble(playerUUID)) {
            // An existing bubble is returned as stored, whatever search centre was passed.
            return worldData.getBubble(playerUUID);
        }

        // Derive per-player seed
        long worldSeed = level.m_7328_();
        // Derived before the search, so it is computed even when allocation fails.
        long personalSeed = PersonalSeedHelper.derive(worldSeed, playerUUID);

        // Spiral search for a free chunk centre, seeded AT the caller-provided origin
        int centerCx = baseCx, centerCz = baseCz;
        boolean found = false;

        outer:
        for (int ring = 0; ring <= MAX_SPIRAL_RADIUS; ring += SPIRAL_STEP) {
            for (int[] offset : spiralPoints(ring)) {
                int cx = baseCx + offset[0];
                int cz = baseCz + offset[1];

                // A candidate must pass both checks; the first passing point in ring order wins.
                if (worldData.isTooCloseToExistingBubble(cx, cz)) continue;
                if (isBubbleRegionClaimed(level, cx, cz)) continue;

                centerCx = cx;
                centerCz = cz;
                found = true;
                break outer;
            }
        }

        if (!found) {
            DeepSpaceMod.LOGGER.error("[CrashBubbleAllocator] Could not find safe spawn for player {} after {}+ chunk search",
                    player.m_7755_().getString(), MAX_SPIRAL_RADIUS);
            return null;
        }

        // Reserve and allocate
        worldData.reserveChunkCentre(centerCx, centerCz);

        // For example, chunk 3 gives block 3*16+8 = 56, and chunk -2 gives -24.
        int shipOriginX = centerCx * 16 + 8; // middle of the centre chunk
        // Y is always 64 here.
        int shipOriginY = 64;
        int shipOriginZ = centerCz * 16 + 8;

        CrashBubbleData bubble = new CrashBubbleData(
                playerUUID, centerCx, centerCz,
                shipOriginX, shipOriginY, shipOriginZ,
                personalSeed);

        worldData.addBubble(bubble);
        worldData.releaseReservation(centerCx, centerCz); // fully committed now

        DeepSpaceMod.LOGGER.info("[CrashBubbleAllocator] Allocated crash site for {} at chunk [{},{}] (seed={})",
                player.m_7755_().getString(), centerCx, centerCz, personalSeed);

        return bubble;
    }

    /**
     * Checks the 5×5 chunk grid around (centerCx, centerCz), plus a sparser wider
     * area, for FTB Chunks claims. Returns {@code true} if any checked chunk is claimed.
     */
    private static boolean isBubbleRegionClaimed(ServerLevel level, int centerCx, int centerCz) {
        // 25 chunks: every neighbour within 2 chunks, including the centre.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (FTBChunksCompat.isChunkClaimed(level, centerCx + dx, centerCz + dz)) {
                    return true;
                }
            }
        }
        // Also sample every second chunk within 15 chunks of the centre.
        int r = 15;
        // Odd offsets only (-15, -13, ..., 15), 16 per axis and 256 checks; even offsets outside
        // the inner 5×5 grid are not checked.
        for (int dx = -r; dx <= r; dx += 2) {
            for (int dz = -r; dz <= r; dz += 2) {
                if (FTBChunksCompat.isChunkClaimed(level, centerCx + dx, centerCz + dz)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Generates the (dx, dz) points forming a square ring at the given radius,
     * starting from the (-radius, -radius) corner.
     */
    private static int[][] spiralPoints(int radius) {
        if (radius == 0) {
            return new int[][]{{0, 0}};
        }
        // count = 8·radius. For radius 128 the size is 257 and there are 1024 points, matching the
        // four edge loops (257+256+256+255).
        int size  = radius * 2 + 1;
        int count = size * 4 - 4; // perimeter of the square ring
        int[][] pts = new int[count][2];
        int idx = 0;
        // Top edge
        for (int x = -radius; x <= radius; x++) pts[idx++] = new int[]{x, -radius};
        // Right edge (excluding top corner already counted)
        for (int z = -radius + 1; z <= radius; z++) pts[idx++] = new int[]{radius, z};
        // Bottom edge
        for (int x = radius - 1; x >= -radius; x--) pts[idx++] = new int[]{x, radius};
        // Left edge (excluding both corners already counted)
        for (int z = radius - 1; z > -radius; z--) pts[idx++] = new int[]{-radius, z};
        return pts;
    }
}
