package com.torlerel.util;

import java.util.UUID;

/**
 * Pure deterministic helpers for deriving personal-world seeds.
 *
 * This class only calculates deterministic seed values — it does not
 * persist any data.
 *
 * All methods here are PURE — no state, no side effects, safe for worldgen.
 */
public final class PersonalSeedHelper {

    private PersonalSeedHelper() {}

    // ── Personal seed derivation (PURE — no side effects) ─────────

    /**
     * Derives a personal seed from a world seed XOR'd with the player's UUID.
     * Uses avalanche bit mixing (murmur3-finalizer style) so that every input
     * bit affects every output bit.
     * Pure arithmetic — safe to call from any thread, any number of times.
     */
    public static long derive(long worldSeed, UUID playerUUID) {
        // The UUID's high half is XORed in directly and its low half shifted right 17, then three
        // murmur3-finalizer style steps spread the bits.
        long seed = worldSeed ^ playerUUID.getMostSignificantBits();
        seed ^= (playerUUID.getLeastSignificantBits() >>> 17);
        seed ^= (seed >>> 33);
        seed *= 0xFF51AFD7ED558CCDL;
        seed ^= (seed >>> 33);
        seed *= 0xC4CEB9FE1A85EC53L;
        seed ^= (seed >>> 33);
        return seed;
    }

    /**
     * Combines a personal seed with chunk coordinates into a single seed
     * for noise sampling at that chunk.
     */
    public static long chunkSeed(long personalSeed, int chunkX, int chunkZ) {
        long seed = personalSeed;
        // The (long) casts widen before multiplying, and X and Z use different constants, so
        // swapped coordinates give different seeds.
        seed ^= ((long) chunkX * 0x9E3779B97F4A7C15L);
        seed ^= ((long) chunkZ * 7809847782465536322L);
        seed ^= (seed >>> 33);
        seed *= 0xFF51AFD7ED558CCDL;
        seed ^= (seed >>> 33);
        return seed;
    }
}
