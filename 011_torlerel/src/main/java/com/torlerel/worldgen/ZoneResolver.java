package com.torlerel.worldgen;

import com.torlerel.registry.AsteroidRegistry;
import com.torlerel.registry.ZoneDefinition;

/**
 * Resolves which ring zone a given chunk position falls into based on
 * its block-space distance from the crash site.
 */
public final class ZoneResolver {

    private ZoneResolver() {}

    /**
     * Returns the ZoneDefinition matching the given chunk's distance from crash site.
     *
     * @param chunkX      The chunk's X coordinate.
     * @param chunkZ      The chunk's Z coordinate.
     * @param crashChunkX Crash site center chunk X.
     * @param crashChunkZ Crash site center chunk Z.
     * @return The matching ZoneDefinition, or the zone resolved for the maximum distance as fallback.
     */
    public static ZoneDefinition resolve(int chunkX, int chunkZ, int crashChunkX, int crashChunkZ) {
        // The distance is taken between chunk coordinates, so every block in a chunk resolves to
        // the same zone.
        double blockDistance = computeBlockDistance(chunkX, chunkZ, crashChunkX, crashChunkZ);
        ZoneDefinition zone = AsteroidRegistry.resolveZone(blockDistance);

        if (zone == null) {
            // Fall back to the widest ring.
            zone = AsteroidRegistry.resolveZone(Integer.MAX_VALUE);
        }
        return zone;
    }

    /**
     * Computes the approximate block-space distance from crash site
     * using Euclidean distance on chunk coordinates times 16.
     */
    public static double computeBlockDistance(int chunkX, int chunkZ, int crashChunkX, int crashChunkZ) {
        double dx = (chunkX - crashChunkX) * 16.0;
        double dz = (chunkZ - crashChunkZ) * 16.0;
        // For example, 3 chunks in X and 4 in Z give sqrt(48² + 64²) = 80 blocks.
        return Math.sqrt(dx * dx + dz * dz);
    }
}
