/*
 * Decides which procedurally scattered planets affect a chunk by splitting the world into
 * 16×16-chunk sectors, each of which may hold at most one planet. resolve scans the sectors around
 * the chunk and keeps the candidates near enough to the chunk centre. resolveSector rebuilds each
 * sector's planet from the world seed and sector coordinates alone, so every chunk derives the
 * same planet for a given sector.
 */
package com.torlerel.worldgen;

import com.torlerel.registry.PlanetDefinition;
import com.torlerel.registry.PlanetRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves simulated planets for a given chunk coordinate.
 * Uses large sectors (16 chunks = 256 blocks), each with a 25% chance of holding a planet.
 * No validation, no retry -- just deterministic scatter.
 */
public final class PlanetSectorGrid {

    private PlanetSectorGrid() {}

    public static List<PlanetCandidate> resolve(long worldSeed, int cx, int cz) {
        int S = 16; // sector size in chunks
        int thisSectorX = Math.floorDiv(cx, S);
        int thisSectorZ = Math.floorDiv(cz, S);
        // Scanning two sectors each way covers 5×5 = 25 sectors, so any planet whose range reaches
        // this chunk from a neighbouring sector is still found.
        int searchR = 2;

        List<PlanetCandidate> results = new ArrayList<>();
        for (int sx = thisSectorX - searchR; sx <= thisSectorX + searchR; sx++) {
            for (int sz = thisSectorZ - searchR; sz <= thisSectorZ + searchR; sz++) {
                PlanetCandidate p = resolveSector(worldSeed, sx, sz);
                if (p != null) {
                    double chunkCentreX = cx * 16.0 + 8.0;
                    double chunkCentreZ = cz * 16.0 + 8.0;
                    double dx = chunkCentreX - p.centerX;
                    double dz = chunkCentreZ - p.centerZ;
                    double distToChunkCentre = Math.sqrt(dx * dx + dz * dz);
                    // Only include if chunk centre is within planet's spawn influence range
                    if (distToChunkCentre - 12 <= p.voidRadius()) {
                        results.add(p);
                    }
                }
            }
        }
        return results;
    }

    private static PlanetCandidate resolveSector(long worldSeed, int sectorX, int sectorZ) {
        // Folds both sector coordinates into the seed, then bit-mixes it so neighbouring sectors
        // get unrelated values.
        long s = worldSeed
                ^ ((long) sectorX * 0x9E3779B97F4A7C15L)
                ^ ((long) sectorZ * 0x6C62272E07BB0142L);
        s ^= s >>> 30;
        s *= 0xBF58476D1CE4E5B9L;
        s ^= s >>> 27;
        s *= 0x94D049BB133111EBL;
        s ^= s >>> 31;

        // 25% chance per sector
        int chancePct = (int) (Math.abs(s) % 100);
        // Values 0..24 out of 0..99 keep a planet, so roughly a quarter of sectors have one.
        if (chancePct >= 25) return null;

        // Position within sector
        long s2 = s ^ 0xDEADC0DEBEEFA1B2L;
        s2 ^= s2 >>> 30;
        s2 *= 0xBF58476D1CE4E5B9L;
        s2 ^= s2 >>> 27;

        int S = 16; // sector size in chunks
        int S2 = S / 2; // leave margins
        // The centre chunk lies 4 to 11 chunks into the sector; for sectorX = 1 that is chunks
        // 20..27.
        int centerChunkX = sectorX * S + S2 / 2 + (int) (Math.abs(s2) % S2);
        int centerChunkZ = sectorZ * S + S2 / 2 + (int) (Math.abs(s2 >> 8) % S2);
        int centerX = centerChunkX * 16 + 8;
        int centerZ = centerChunkZ * 16 + 8;

        // Radius 16-80 blocks
        int rMin = 16, rMax = 80;
        int radius = rMin + (int) (Math.abs(s2 >> 16) % (rMax - rMin + 1));

        int tMin = 8, tMax = 16;
        int shellThick = tMin + (int) (Math.abs(s2 >> 24) % (tMax - tMin + 1));
        int bandCentre = 60;
        int WORLD_MIN_Y = -64, WORLD_MAX_Y = 319;
        // With radius 16..80 the clamp bounds stay within -47..238, so centerY always comes out as
        // 60.
        int centerY = Math.max(WORLD_MIN_Y + radius + 1,
                Math.min(WORLD_MAX_Y - radius - 1, bandCentre));
        PlanetDefinition def = PlanetRegistry.select(s);
        // A sector with no registry selection holds no planet.
        if (def == null) return null;
        return new PlanetCandidate(centerX, centerY, centerZ, radius, shellThick, def, s2);
    }
}
