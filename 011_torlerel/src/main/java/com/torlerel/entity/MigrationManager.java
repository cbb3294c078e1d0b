package com.torlerel.entity;

import com.torlerel.DeepSpaceMod;
import com.torlerel.entity.goal.MigrationCircleGoal;
import com.torlerel.init.DSDimensions;
import com.torlerel.init.DSEntities;
import com.torlerel.worldgen.PlanetCandidate;
import com.torlerel.worldgen.PlanetSectorGrid;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Manages space whale migration events triggered at real-time noon and midnight.
 *
 * With players in the dimension, the pod spawns at the southern edge of the
 * players' view distance and heads for the planet within view distance that
 * is closest to any player. If no planet is in view, the planet nearest to
 * the average player position is used. If no players are in the dimension,
 * a deterministic planet pick is used.
 *
 * The pod flies according to MigrationCircleGoal.
 */
public class MigrationManager {

    /**
     * A single shared instance, so the fired flags and eventCounter span all ticks.
     */
    public static final MigrationManager INSTANCE = new MigrationManager();

    private int lastFiredHour = -1;
    private boolean firedAM = false;  // whether AM (midnight) has fired this day
    private boolean firedPM = false;  // whether PM (noon) has fired this day
    private int eventCounter = 0;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END phases. Acting in END only keeps this to one
        // check per tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = event.getServer();

        // Determine current hour from server real time
        LocalTime now = LocalTime.now();
        int hour = now.getHour();
        int minute = now.getMinute();

        boolean isMidnight = (hour == 0);
        boolean isNoon = (hour == 12);

        // Fire AM (midnight) event once at the start of hour 0
        if (isMidnight && !firedAM && minute == 0) {
            firedAM = true;
            // Firing one event re-arms the other, so noon can fire after midnight and the other
            // way round.
            firedPM = false;
            triggerMigration(server);
        } else if (isNoon && !firedPM && minute == 0) {
            // Fire PM (noon) event once at the start of hour 12
            firedPM = true;
            firedAM = false;
            triggerMigration(server);
        }

        // Reset fired flags when leaving these hours
        if (!isMidnight && !isNoon) {
            if (hour != 0) firedAM = false;
            if (hour != 12) firedPM = false;
        }
    }

    /**
     * Spawn a migration event: 3–8 space whales.
     *
     * Planet choice:
     * 1. If players are in the dim, find all planets within view distance of
     *    ANY player → pick the one closest to any player.
     * 2. If none nearby, find the nearest planet to the average player pos.
     * 3. If NO players in the dim, fall back to the deterministic planet pick
     *    (pickMigrationPlanet).
     */
    public void triggerMigration(MinecraftServer server) {
        ServerLevel level = server.m_129880_(DSDimensions.DEEP_SPACE);
        if (level == null) {
            DeepSpaceMod.LOGGER.warn("[MigrationManager] Deep Space dimension not loaded — skipping migration");
            return;
        }

        long worldSeed = level.m_7328_();
        // Each trigger advances eventCounter, so two events with the same world seed still get
        // different seeds.
        long eventSeed = worldSeed ^ (eventCounter++ * 0x9e3779b97f4a7c15L);
        eventSeed = (eventSeed ^ (eventSeed >>> 30)) * 0xbf58476d1ce4e5b9L;
        eventSeed = (eventSeed ^ (eventSeed >>> 27));

        List<ServerPlayer> players = level.m_6907_();
        double spawnZ, spawnX;
        PlanetCandidate planet = null;

        if (!players.isEmpty()) {
            // ─── Player-aware mode: find planets within view distance ───
            int viewDist = server.m_6846_().m_11312_();
            // A sector spans 16×16 chunks.
            int S = 16;

            int southmostChunkZ = Integer.MIN_VALUE;
            int southmostChunkX = 0;

            // Track all candidate planets
            List<PlanetCandidate> loadedPlanets = new ArrayList<>();

            for (ServerPlayer player : players) {
                int pChunkX = player.m_146902_().f_45578_;
                int pChunkZ = player.m_146902_().f_45579_;
                double pBlockX = player.m_20185_();
                double pBlockZ = player.m_20189_();

                // Track southmost chunk
                int candidateSouthChunkZ = pChunkZ + viewDist;
                // The largest chunk Z is the southmost. With a strict > on ties, the first player
                // in the list keeps it, and spawn X comes from that same player.
                if (candidateSouthChunkZ > southmostChunkZ) {
                    southmostChunkZ = candidateSouthChunkZ;
                    southmostChunkX = pChunkX;
                }

                // Scan sectors around this player, with a margin
                int playerSectorX = Math.floorDiv(pChunkX, S);
                int playerSectorZ = Math.floorDiv(pChunkZ, S);
                // The sector scan radius, e.g. viewDist 10: (160+80)/256 = 0, plus 2, gives 2, a
                // 5×5 sector block. viewDist 32 gives (512+80)/256 = 2, plus 2, giving 4.
                int viewDistSectors = ((viewDist * 16 + 80) / (S * 16)) + 2;

                for (int dsx = -viewDistSectors; dsx <= viewDistSectors; dsx++) {
                    for (int dsz = -viewDistSectors; dsz <= viewDistSectors; dsz++) {
                        int sx = playerSectorX + dsx;
                        int sz = playerSectorZ + dsz;
                        // The sector's centre chunk, e.g. sx = -1 gives -16 + 8 = -8.
                        int cx = sx * S + S / 2;
                        int cz = sz * S + S / 2;
                        List<PlanetCandidate> nearby =
                            PlanetSectorGrid.resolve(
                                worldSeed, cx, cz);
                        // Check if this planet is within this player's
                        // view distance plus the planet radius
                        for (var p : nearby) {
                            // True distance is needed here because it is compared with a block
                            // radius. With viewDist 10 a planet counts if its centre is within 160
                            // blocks plus its radius.
                            double dist = Math.sqrt(
                                Math.pow(p.centerX - pBlockX, 2) +
                                Math.pow(p.centerZ - pBlockZ, 2));
                            if (dist <= viewDist * 16.0 + p.radius) {
                                // Deduplicate
                                boolean dup = loadedPlanets.stream().anyMatch(
                                    c -> Math.abs(c.centerX - p.centerX) < 100
                                      && Math.abs(c.centerZ - p.centerZ) < 100);
                                if (!dup) loadedPlanets.add(p);
                            }
                        }
                    }
                }
            }

            // Spawn above the southmost chunk centre
            spawnZ = southmostChunkZ * 16.0 + 8.0;
            spawnX = southmostChunkX * 16.0 + 8.0;

            // Pick planet: prefer one within view of a player,
            // else the nearest to the average player position
            if (!loadedPlanets.isEmpty()) {
                // Among visible planets, pick the one closest to any player
                planet = loadedPlanets.stream().min(
                    Comparator.comparingDouble(
                        c -> players.stream().mapToDouble(p -> {
                            double dx = c.centerX - p.m_20185_();
                            double dz = c.centerZ - p.m_20189_();
                            return dx * dx + dz * dz;
                        }).min().orElse(Double.MAX_VALUE)
                    )
                ).orElse(null);
            } else {
                // None in view; find nearest to average player pos
                planet = pickNearestPlanetToPlayers(worldSeed, players);
                if (planet == null) {
                    DeepSpaceMod.LOGGER.warn("[MigrationManager] No planet found near players — using dimension centre");
                }
            }
        } else {
            // ─── Fallback mode: no players — use the normal deterministic pick ───
            planet = pickMigrationPlanet(worldSeed, eventSeed);
            if (planet == null) {
                DeepSpaceMod.LOGGER.warn("[MigrationManager] No planet found for migration — using dimension centre");
            }
            double fallbackCX = planet != null ? planet.centerX : 0.0;
            double fallbackCZ = planet != null ? planet.centerZ : 0.0;
            spawnX = fallbackCX;
            // With no players, the pod starts 512 blocks south of the planet, or at (0, 512) when
            // no planet was found.
            spawnZ = fallbackCZ + 256.0 + 256.0;
        }

        double centreX = planet != null ? planet.centerX : spawnX;
        // With no planet, the centre is placed 512 blocks north of the spawn point, matching the
        // no-player spacing.
        double centreZ = planet != null ? planet.centerZ : spawnZ - 256.0 - 256.0;
        double flightY = 150.0;

        // Spawn migration pod: 3–8 whales
        Random rng = new Random(eventSeed);
        // nextInt(6) gives 0 to 5, so the pod holds 3 to 8 whales.
        int podSize = 3 + rng.nextInt(6);

        // eventCounter was already advanced, so minus one is the number this event's seed used.
        DeepSpaceMod.LOGGER.info("[MigrationManager] Migration event #{}: {} whales → planet ({}, {}), spawn ({}, {})",
            eventCounter - 1, podSize, (int) centreX, (int) centreZ,
            (int) spawnX, (int) spawnZ);

        List<SpaceWhaleEntity> pod = new ArrayList<>();
        for (int i = 0; i < podSize; i++) {
            // A null whale is skipped, so the pod can end up smaller than podSize. The final log
            // reports the real count.
            SpaceWhaleEntity whale = DSEntities.SPACE_WHALE.get().m_20615_(level);
            if (whale != null) {
                // The angles are spread evenly over a full turn, e.g. podSize 4 gives 0, π/2, π
                // and 3π/2.
                double angleOffset = (Math.PI * 2.0 / podSize) * i;
                // X is jittered by up to ±16 blocks. Z and Y are the same for every whale.
                double whaleSpawnX = spawnX + (rng.nextDouble() - 0.5) * 32.0;
                double whaleSpawnZ = spawnZ;
                double whaleSpawnY = flightY;

                whale.m_6034_(whaleSpawnX, whaleSpawnY, whaleSpawnZ);
                whale.m_20242_(true);

                // Store migration data
                whale.migrationAngle = angleOffset;
                whale.migrationCentreX = centreX;
                whale.migrationCentreZ = centreZ;
                whale.migrationFlightY = flightY;

                // Mark as migrating
                whale.setMigrating(true);

                // Finalize spawn
                whale.m_6518_(level, level.m_6436_(whale.m_20183_()),
                    MobSpawnType.EVENT, null, null);

                level.m_7967_(whale);
                pod.add(whale);
            }
        }

        DeepSpaceMod.LOGGER.info("[MigrationManager] Spawned {} migration whales.", pod.size());
    }

    /**
     * Accelerates an ongoing migration event to its final stage (retreat).
     *
     * @return the number of whales that were accelerated, or 0 if none were
     *         in a mid-migration state.
     */
    public int progressMigration(MinecraftServer server) {
        ServerLevel level = server.m_129880_(DSDimensions.DEEP_SPACE);
        if (level == null) return 0;

        int count = 0;
        for (SpaceWhaleEntity whale : level.m_45976_(SpaceWhaleEntity.class,
                AABB.m_165882_(Vec3.f_82478_, 200000, 2000, 200000))) {
            if (!whale.isMigrating()) continue;

            // Find the MigrationCircleGoal and force it to skip to retreat
            for (WrappedGoal wrapped : whale.f_21345_.m_148105_()) {
                // count rises once per MigrationCircleGoal found, so it matches the number of
                // whales only when each whale holds one such goal.
                if (wrapped.m_26015_() instanceof MigrationCircleGoal mg) {
                    mg.skipToRetreat();
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Picks a planet for migration deterministically from the event seed.
     * Scans a 17×17 sector grid around the origin.
     */
    private static PlanetCandidate pickMigrationPlanet(long worldSeed, long eventSeed) {
        List<PlanetCandidate> candidates = new ArrayList<>();
        int searchR = 8;  // 17×17 grid of sectors around the origin
        for (int sx = -searchR; sx <= searchR; sx++) {
            for (int sz = -searchR; sz <= searchR; sz++) {
                // Sector centres in the same chunk units as the player scan, e.g. sx = -8 gives
                // -120.
                int cx = sx * 16 + 8;
                int cz = sz * 16 + 8;
                List<PlanetCandidate> nearby =
                    PlanetSectorGrid.resolve(
                        worldSeed, cx, cz);
                for (var p : nearby) {
                    boolean dup = candidates.stream().anyMatch(
                        c -> Math.abs(c.centerX - p.centerX) < 100
                          && Math.abs(c.centerZ - p.centerZ) < 100
                    );
                    if (!dup) candidates.add(p);
                }
            }
        }
        if (candidates.isEmpty()) return null;

        // Deterministic pick from the candidate list
        int idx = (int) (Math.abs(eventSeed) % candidates.size());
        return candidates.get(idx);
    }

    /**
     * Picks the planet nearest to the average of all player positions.
     */
    private static PlanetCandidate pickNearestPlanetToPlayers(
            long worldSeed, List<ServerPlayer> players) {
        double avgX = players.stream().mapToDouble(Entity::m_20185_).average().orElse(0);
        double avgZ = players.stream().mapToDouble(Entity::m_20189_).average().orElse(0);

        int S = 16;
        // Blocks are converted to chunks and then to sectors, both rounding toward negative
        // infinity, e.g. avgX -20 gives chunk -2 and then sector -1.
        int avgSectorX = Math.floorDiv((int) Math.floor(avgX / 16.0), S);
        int avgSectorZ = Math.floorDiv((int) Math.floor(avgZ / 16.0), S);

        // Search a wide area around the average sector
        int searchR = 12;
        List<PlanetCandidate> candidates = new ArrayList<>();
        for (int dsx = -searchR; dsx <= searchR; dsx++) {
            for (int dsz = -searchR; dsz <= searchR; dsz++) {
                int sx = avgSectorX + dsx;
                int sz = avgSectorZ + dsz;
                int cx = sx * S + S / 2;
                int cz = sz * S + S / 2;
                List<PlanetCandidate> nearby =
                    PlanetSectorGrid.resolve(
                        worldSeed, cx, cz);
                for (var p : nearby) {
                    boolean dup = candidates.stream().anyMatch(
                        c -> Math.abs(c.centerX - p.centerX) < 100
                          && Math.abs(c.centerZ - p.centerZ) < 100
                    );
                    if (!dup) candidates.add(p);
                }
            }
        }
        if (candidates.isEmpty()) return null;

        // Pick nearest to the average player position
        return candidates.stream().min(
            Comparator.comparingDouble(
                c -> {
                    double dx = c.centerX - avgX;
                    double dz = c.centerZ - avgZ;
                    return dx * dx + dz * dz;
                }
            )
        ).orElse(null);
    }
}
