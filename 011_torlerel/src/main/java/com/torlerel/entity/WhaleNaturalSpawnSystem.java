package com.torlerel.entity;

import com.torlerel.DeepSpaceMod;
import com.torlerel.init.DSDimensions;
import com.torlerel.init.DSEntities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Natural sector spawning for Space Whales.
 *
 * DESIGN
 * ------
 * - Space Whales spawn in NATURAL local groups: 1–3 animals share the same sector.
 *   Each pod has 1–2 adults, plus a calf in 1/3 of pods.
 * - Spawn trigger: a player comes within 256 blocks of a sector's pod anchor point
 *   while no SpaceWhaleEntity is already near that anchor (checked once per ~100 ticks).
 * - Probability per visited sector: SPAWN_CHANCE_PCT % ("9 out of 100 zones" → 9%).
 * - Exclusion zone: pod anchors within 10000 blocks of X0 Z0 are never spawned into.
 * - Each spawned whale is placed near a pseudo-random point within the sector, at flight height.
 *
 * THREAD SAFETY: All logic runs on the server tick thread.
 */
public class WhaleNaturalSpawnSystem {

    // ── Tuning ─────────────────────────────────────────────────────────────────

    /** Sector size in chunks. */
    private static final int SECTOR_CHUNKS = 128;

    /** Percentage chance (0–100) that a freshly-visited sector spawns a whale. */
    private static final int SPAWN_CHANCE_PCT = 9;

    /** Exclusion radius around grid origin (X0 Z0). Pod anchors within
     *  this distance of (0,0) in space blocks are never used for whale spawning. */
    private static final double MIN_DIST = 10_000;

    /** Distance from the pod anchor within which a player triggers the spawn,
     *  and within which an existing SpaceWhaleEntity marks the sector as occupied. */
    private static final double TRIGGER_DIST = 256.0;

    /** Y altitude at which newly spawned whales hover. */
    private static final double FLIGHT_Y = 140.0;

    // ── Visited-sector set ──────────────────────────────────────────────────────

    /**
     * Sectors that have already been processed.  We store encoded 64-bit keys
     * so a sector is never spawned twice.
     * Hash = ((long)sx << 32) | (sz & 0xFFFFFFFFL).
     */
    private final Set<Long> spawnedSectors = new HashSet<>();

    /** Tick counter to throttle checks (runs every 100 ticks). */
    private int checkCooldown = 0;

    // ── Tick ───────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Post-decrement means the check runs when the counter is already 0 and then resets to
        // 100, so checks are 101 ticks apart. The very first END tick runs one.
        if (checkCooldown-- > 0) return;
        checkCooldown = 100; // check every 5 seconds

        // Only the deep-space level is scanned, and nothing happens while it is absent.
        ServerLevel level = event.getServer().m_129880_(DSDimensions.DEEP_SPACE);
        if (level == null) return;

        // Sector selection and pod layout depend only on this seed and the sector coordinates, so
        // every check picks the same sectors.
        long worldSeed = level.m_7328_();

        // For each player in the space dimension, check surrounding sectors
        for (ServerPlayer player : level.m_6907_()) {
            // A player nearer than 10000 − 256 = 9744 blocks to the origin cannot be within 256 of
            // any anchor at 10000 or more, so such players are skipped.
            double px = player.m_20185_(), pz = player.m_20189_();

            // Skip players too deep inside the exclusion zone to trigger any pod
            if (Math.sqrt(px * px + pz * pz) < MIN_DIST - TRIGGER_DIST) continue;

            // Sectors are 128 × 16 = 2048 blocks wide. floorDiv keeps negative coordinates in the
            // right sector: x −1 maps to sector −1, not 0.
            int playerSX = Math.floorDiv((int) px, (int)(SECTOR_CHUNKS * 16.0));
            int playerSZ = Math.floorDiv((int) pz, (int)(SECTOR_CHUNKS * 16.0));

            // Check a 3×3 neighbourhood of sectors around every player
            for (int dsx = -1; dsx <= 1; dsx++) {
                for (int dsz = -1; dsz <= 1; dsz++) {
                    int sx = playerSX + dsx;
                    int sz = playerSZ + dsz;
                    // sz is masked to 32 bits so a negative value cannot fill the sx half. For
                    // example, sx 1 and sz −1 pack to 0x00000001FFFFFFFF.
                    long key = ((long) sx << 32) | (sz & 0xFFFFFFFFL);

                    // Only spawned or occupied sectors are recorded, and only in this instance's
                    // memory. Unselected and out-of-range sectors are recomputed on every check.
                    if (spawnedSectors.contains(key)) continue; // already_processed

                    // ── Deterministic probability from world seed + sector coords ──
                    long hash = worldSeed
                            ^ (sx * (-7046029254386353131L))
                            ^ (sz * (7809847782465536322L));
                    // These mixing steps spread the coordinate bits so that adjacent sectors get
                    // unrelated values.
                    hash ^= hash >>> 30; hash *= (-4658895280553007687L);
                    hash ^= hash >>> 27; hash *= (-7723592293110705685L);
                    hash ^= hash >>> 31;

                    // pct ranges from 0 to 99, so pct < 9 selects on average 9 of every 100
                    // sectors.
                    int pct = (int)(Math.abs(hash) % 100);
                    if (pct >= SPAWN_CHANCE_PCT) continue; // sector not selected

                    // ── Determine pod anchor point inside the sector ──────────
                    // Use a second deterministic sub-hash for pod position
                    long hash2 = hash ^ 0xDEADC0DEBEEFCAFEL;
                    hash2 ^= hash2 >>> 30; hash2 *= (-4658895280553007687L);
                    hash2 ^= hash2 >>> 27;

                    int sectorSize = (int)(SECTOR_CHUNKS * 16.0);
                    // The anchor offset is 0–2047 on each axis, so the anchor stays inside its
                    // sector. Z takes bits shifted by 8. For example, sector sx 5 starts at x
                    // 10240.
                    double podX = sx * sectorSize + (Math.abs(hash2) % sectorSize);
                    double podZ = sz * sectorSize + (Math.abs(hash2 >> 8) % sectorSize);

                    // Exclusion zone check
                    if (Math.sqrt(podX * podX + podZ * podZ) < MIN_DIST) {
                        // The test applies to the anchor, not the sector, so a sector crossing the
                        // 10000 ring can still spawn.
                        continue;
                    }
                    // Only spawn if the player is within trigger range of the pod anchor
                    double dx = podX - px; double dz = podZ - pz;
                    // Squared comparison: 256² = 65536.
                    if (dx * dx + dz * dz <= TRIGGER_DIST * TRIGGER_DIST) {
                        // Check no existing whale is already near this pod
                        List<SpaceWhaleEntity> nearby = level.m_45976_(
                                SpaceWhaleEntity.class,
                                new AABB(podX - TRIGGER_DIST, FLIGHT_Y - 50, podZ - TRIGGER_DIST,
                                         podX + TRIGGER_DIST, FLIGHT_Y + 50, podZ + TRIGGER_DIST));

                        // The occupancy box spans ±256 around the anchor and Y 90–190, so whales
                        // outside that band are not counted. An occupied sector is recorded and
                        // never spawns later, even after its whales leave.
                        if (!nearby.isEmpty()) {
                            spawnedSectors.add(key); // already occupied
                            continue;
                        }

                        // ── Spawn pod: 1–3 whales at slightly jittered positions ──
                        int whaleCount = 1 + (int)(Math.abs(hash2 >> 16) % 2); // 1–2 adults
                        // Adult count and calf come from separate bits of hash2, so a given sector
                        // always produces the same pod.
                        boolean hasCalf = (Math.abs(hash2 >> 18) % 3 == 0);    // calf 1/3 of pods
                        int totalWhales = whaleCount + (hasCalf ? 1 : 0);

                        for (int i = 0; i < totalWhales; i++) {
                            SpaceWhaleEntity whale = (SpaceWhaleEntity) DSEntities.SPACE_WHALE.get().m_20615_(level);
                            // A failed creation skips only that whale; the sector is still
                            // recorded below.
                            if (whale == null) continue;
                            // Each offset is −16 to 15 blocks per axis, taken from bits of hash2
                            // shifted by the whale's index.
                            double jx = podX + (Math.abs(hash2 >> (20 + i * 4)) % 32) - 16;
                            double jz = podZ + (Math.abs(hash2 >> (24 + i * 4)) % 32) - 16;
                            whale.m_6034_(jx, FLIGHT_Y, jz);
                            whale.m_20242_(true);
                            // Last of the pod = calf
                            if (i >= whaleCount) whale.m_6863_(true);
                            // This call must come after positioning, because its argument is
                            // computed from the whale's current position.
                            whale.m_6518_(level, level.m_6436_(whale.m_20183_()),
                                    MobSpawnType.NATURAL, null, null);
                            level.m_7967_(whale);
                        }

                        spawnedSectors.add(key);
                        DeepSpaceMod.LOGGER.debug("[WhaleSpawn] Spawned pod ({} adults, baby={}) at ({}, {})",
                                whaleCount, hasCalf, (int) podX, (int) podZ);
                    }
                }
            }
        }
    }
}
