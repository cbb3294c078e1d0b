package dev.weltedor.skyfront.drone;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.DroneFlightState;
import dev.weltedor.skyfront.drone.network.DroneLinkPayload;
import dev.weltedor.skyfront.port.PacketDistributor;

import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Streams the chunks and entities around a drone to its pilot while the drone
 * needs a long-range link, and walks the pilot's own surroundings back in
 * once the feed ends.
 *
 * <p>Chunks are sent in batches of {@link #CHUNK_BUDGET}, nearest first,
 * every {@link #REFRESH_TICKS} ticks; the entities around the drone are
 * re-judged every {@link #ENTITY_RESCAN_TICKS} ticks.
 */
public final class DroneLongRange {

    /**
     * Chunks are streamed on every second tick of the drone.
     */
    private static final int REFRESH_TICKS = 2;
    /**
     * At most this many chunks are sent per pass; a reseed uses the same limit per server tick.
     */
    private static final int CHUNK_BUDGET = 10;

    /** Radius, in chunks, of the square streamed around the drone. */
    public static int streamRadius() {
        return SkyfrontConfig.DRONE_CHUNK_RADIUS.get();
    }

    /** The streamed radius plus one chunk. */
    public static int loadedRadius() {
        return streamRadius() + 1;
    }

    private static final Map<UUID, Feed> FEEDS = new ConcurrentHashMap<>();

    /** Chunks still to be re-sent around pilots whose feed ended. */
    private static final Map<UUID, Reseed> RESEEDS = new HashMap<>();

    private static final int ENTITY_RESCAN_TICKS = 5;
    private static final int ENTITY_STREAM_CHUNKS = 16;

    /** One pilot's stream of one drone. */
    private static final class Feed {
        private final DroneEntity drone;
        private final ServerLevel level;

        /** Chunks this feed has sent. */
        private final LongOpenHashSet held = new LongOpenHashSet();

        /** Ids of the entities shown to the pilot at the last scan. */
        private IntOpenHashSet shown = new IntOpenHashSet();

        /** Whether the pilot's chunk cache centre was moved to the drone. */
        private boolean tookGrid;

        private Feed(DroneEntity drone, ServerLevel level) {
            this.drone = drone;
            this.level = level;
        }

        /**
         * Whether {@code entity} is shown to the pilot: the drone itself
         * always, other worthwhile entities (not the pilot) within
         * {@link #ENTITY_STREAM_CHUNKS} chunks of the drone, one chunk more
         * for an entity already shown.
         */
        private boolean shows(ServerPlayer pilot, Entity entity, boolean alreadyShown) {
            if (drone.m_213877_() || entity.m_9236_() != level
                    || pilot.m_9236_() != level) {
                return false;
            }
            if (entity == drone) return true;
            if (entity == pilot || !worthShowing(entity)) return false;
            // Hysteresis: a new entity must be within 16 chunks, but one already shown stays until
            // it is 18 chunks away, so entities at the edge do not flicker.
            int reach = ENTITY_STREAM_CHUNKS + (alreadyShown ? 1 : 0);
            ChunkPos at = entity.m_146902_();
            ChunkPos centre = drone.m_146902_();
            // Measured per axis, so the area is a square, not a circle.
            return Math.abs(at.f_45578_ - centre.f_45578_) <= reach
                    && Math.abs(at.f_45579_ - centre.f_45579_) <= reach;
        }
    }

    /** Chunks queued to be re-sent to a player. */
    private static final class Reseed {
        private final UUID player;
        private final Deque<Long> pending;

        private Reseed(UUID player, Deque<Long> pending) {
            this.player = player;
            this.pending = pending;
        }
    }

    private DroneLongRange() {
    }

    /**
     * Sends the drone's flight state to the pilot and, while the drone needs
     * a long-range link and shares the pilot's level, drives the pilot's feed:
     * chunks every {@link #REFRESH_TICKS} ticks, entities every
     * {@link #ENTITY_RESCAN_TICKS} ticks.
     */
    public static void tick(DroneEntity drone, ServerPlayer pilot) {
        // Any failure is logged and swallowed, so the drone's own tick carries on.
        try {
            if (PacketDistributor.hasChannel(pilot)) {
                DroneFlightState state = new DroneFlightState();
                drone.captureFlightState(state);
                PacketDistributor.sendToPlayer(pilot, new DroneLinkPayload(
                        drone.m_19879_(),
                        BuiltInRegistries.f_256780_.m_7447_(drone.m_6095_()),
                        drone.linkAckSeq(),
                        state));
            }

            if (!drone.needsLongRangeLink()
                    || !(drone.m_9236_() instanceof ServerLevel level)
                    || pilot.m_9236_() != level) {
                return;
            }

            // an active feed supersedes any reseed still running for this pilot
            RESEEDS.remove(pilot.m_20148_());

            Feed feed = FEEDS.get(pilot.m_20148_());
            // Switching to another drone ends the old feed first, which hands its entities back to
            // the tracker.
            if (feed == null || feed.drone != drone) {
                if (feed != null) endFeed(pilot, feed);
                feed = new Feed(drone, level);
                FEEDS.put(pilot.m_20148_(), feed);
            }

            // Both cadences follow the drone's f_19797_; on multiples of 10, chunks and entities
            // are both handled in the same tick.
            if (drone.f_19797_ % REFRESH_TICKS == 0) {
                streamChunks(feed, pilot);
            }
            if (drone.f_19797_ % ENTITY_RESCAN_TICKS == 0) {
                rescanEntities(feed, pilot);
            }
        } catch (Throwable failure) {
            DroneMod.LOGGER.error("Long-range link tick failed for drone {}", drone.m_19879_(), failure);
        }
    }

    /** Whether {@code player}'s feed has sent the chunk at {@code x}, {@code z}. */
    public static boolean streams(ServerPlayer player, ServerLevel level, int x, int z) {
        if (FEEDS.isEmpty()) return false;
        Feed feed = FEEDS.get(player.m_20148_());
        // A chunk counts only in the feed's own level.
        return feed != null && feed.level == level && feed.held.contains(ChunkPos.m_45589_(x, z));
    }

    /** Whether {@code player}'s feed shows {@code entity}. */
    public static boolean shows(ServerPlayer player, Entity entity, boolean alreadyShown) {
        if (FEEDS.isEmpty()) return false;
        Feed feed = FEEDS.get(player.m_20148_());
        return feed != null && feed.shows(player, entity, alreadyShown);
    }

    /**
     * Re-judges the tracked entities around the drone: newly shown ones and
     * ones no longer shown get their tracker entry updated for the pilot.
     */
    private static void rescanEntities(Feed feed, ServerPlayer pilot) {
        DroneEntity drone = feed.drone;
        ServerLevel level = feed.level;
        // 288 blocks is 18 chunks, wider than the 17-chunk reach of an already shown entity. The
        // box also extends 64 blocks past the level's vertical bounds.
        double reach = 288.0;
        AABB around = new AABB(
                drone.m_20185_() - reach, level.m_141937_() - 64.0, drone.m_20189_() - reach,
                drone.m_20185_() + reach, level.m_151558_() + 64.0, drone.m_20189_() + reach);

        IntOpenHashSet now = new IntOpenHashSet();
        for (Entity other : level.m_6249_(null, around, e -> true)) {
            TrackerAccess.Entry tracked = TrackerAccess.tracked(level, other.m_19879_());
            // Entities without a tracker entry are never shown.
            if (tracked == null) continue;

            boolean seen = tracked.sfw$seenBy().contains(pilot.f_8906_);
            if (feed.shows(pilot, other, seen)) {
                now.add(other.m_19879_());
                // Only newly shown entities touch the tracker; ones already seen by the pilot are
                // left alone.
                if (!seen) tracked.sfw$updatePlayer(pilot);
            }
        }

        // entities shown last scan but not this one
        IntOpenHashSet left = feed.shown;
        // The old set is swapped out before removeAll mutates it, so feed.shown is never altered
        // in place.
        feed.shown = now;
        left.removeAll(now);
        IntIterator iterator = left.iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            TrackerAccess.Entry tracked = TrackerAccess.tracked(level, id);
            if (tracked != null) tracked.sfw$updatePlayer(pilot);
        }
    }

    /** Live, non-spectator entities other than items and experience orbs. */
    private static boolean worthShowing(Entity entity) {
        return !entity.m_213877_() && !entity.m_5833_()
                && !(entity instanceof ItemEntity) && !(entity instanceof ExperienceOrb);
    }

    /**
     * Centres the pilot's chunk cache on the drone and sends up to
     * {@link #CHUNK_BUDGET} not yet sent, loaded chunks of the square around
     * it, nearest first. Chunks that left the square are forgotten without
     * being unloaded.
     */
    private static void streamChunks(Feed feed, ServerPlayer pilot) {
        ServerLevel level = feed.level;
        LongOpenHashSet held = feed.held;
        ChunkPos centre = feed.drone.m_146902_();

        // Re-sent on every pass, even when the drone has not changed chunk.
        pilot.f_8906_.m_9829_(new ClientboundSetChunkCacheCenterPacket(centre.f_45578_, centre.f_45579_));
        // Once set it stays set; endFeed queues a reseed only when it is true.
        feed.tookGrid = true;

        LongOpenHashSet wanted = new LongOpenHashSet();
        List<Long> fresh = new ArrayList<>();
        int radius = streamRadius();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                long chunk = ChunkPos.m_45589_(centre.f_45578_ + dx, centre.f_45579_ + dz);
                wanted.add(chunk);
                if (!held.contains(chunk)) fresh.add(chunk);
            }
        }

        // nearest first
        fresh.sort(Comparator.comparingLong(chunkKey -> distanceSqr((long) chunkKey, centre)));

        // Forgotten chunks are re-sent if the drone brings them back into the square.
        held.removeIf(chunkKey -> !wanted.contains(chunkKey));

        int budget = CHUNK_BUDGET;
        // Example: a radius of 8 gives 17 x 17 = 289 chunks. At 10 per pass every 2 ticks, the
        // square fills in about 58 ticks if all chunks are loaded.
        for (long chunk : fresh) {
            LevelChunk loaded = level.m_7726_().m_7131_(
                    ChunkPos.m_45592_(chunk), ChunkPos.m_45602_(chunk));
            // Unloaded chunks cost no budget and stay absent from held, so they are tried again on
            // the next pass.
            if (loaded == null) continue; // not loaded
            sendChunk(pilot, level, loaded);
            held.add(chunk);
            if (--budget <= 0) break;
        }
    }

    /**
     * Ends the feed of {@code drone}. With a {@code pilot}, only that pilot's
     * feed is ended, and only if it belongs to {@code drone}; without one,
     * every feed of {@code drone} is dropped without tear-down.
     */
    public static void release(DroneEntity drone, @Nullable ServerPlayer pilot) {
        if (pilot == null) {
            // No tear-down: entities are not handed back and no reseed is queued.
            FEEDS.values().removeIf(candidate -> candidate.drone == drone);
            return;
        }
        Feed feed = FEEDS.get(pilot.m_20148_());
        if (feed == null || feed.drone != drone) {
            return;
        }
        endFeed(pilot, feed);
    }

    /**
     * Removes {@code feed} if it is still the pilot's and, while the pilot is
     * in the feed's level, hands the shown entities back to the tracker and,
     * if the feed re-centred the pilot's chunk cache, queues a reseed.
     */
    private static void endFeed(ServerPlayer pilot, Feed feed) {
        // The two-argument remove only removes the mapping if it is still this feed, so a newer
        // feed for the pilot survives.
        FEEDS.remove(pilot.m_20148_(), feed);
        // A pilot that has m_9232_ set, or is in another level, only loses the map entry.
        if (pilot.m_9232_() || pilot.m_9236_() != feed.level) return;

        for (int id : feed.shown) {
            // Each entity gets its own try, so one failure does not stop the rest from being
            // handed back.
            try {
                TrackerAccess.Entry tracked = TrackerAccess.tracked(feed.level, id);
                if (tracked != null) tracked.sfw$updatePlayer(pilot);
            } catch (Throwable failure) {
                DroneMod.LOGGER.error("Could not hand a streamed entity back to the tracker for {}",
                        pilot.m_36316_().getName(), failure);
            }
        }

        if (!feed.tookGrid) {
            return;
        }

        try {
            queueReseed(pilot, feed.level);
        } catch (Throwable failure) {
            DroneMod.LOGGER.error("Long-range link tear-down failed for {}",
                    pilot.m_36316_().getName(), failure);
        }
    }

    /**
     * Re-centres the pilot's chunk cache on the pilot and queues every chunk
     * within the server's view distance (at least 2) around them, nearest
     * first, to be re-sent by {@link #serverTick}.
     */
    private static void queueReseed(ServerPlayer pilot, ServerLevel level) {
        ChunkPos home = pilot.m_146902_();
        pilot.f_8906_.m_9829_(new ClientboundSetChunkCacheCenterPacket(home.f_45578_, home.f_45579_));
        // Example: a view of 2 gives 5 x 5 = 25 chunks. A view of 10 gives 21 x 21 = 441 chunks,
        // about 45 server ticks at 10 per tick.
        int view = Math.max(2, pilot.f_8924_.m_6846_().m_11312_());
        List<Long> box = new ArrayList<>();
        for (int dx = -view; dx <= view; dx++) {
            for (int dz = -view; dz <= view; dz++) {
                box.add(ChunkPos.m_45589_(home.f_45578_ + dx, home.f_45579_ + dz));
            }
        }
        box.sort(Comparator.comparingLong(chunk -> distanceSqr((long) chunk, home)));
        // Replaces any reseed still queued for this pilot.
        RESEEDS.put(pilot.m_20148_(), new Reseed(pilot.m_20148_(), new ArrayDeque<>(box)));
    }

    /**
     * Sends each queued reseed up to {@link #CHUNK_BUDGET} loaded chunks per
     * server tick; a reseed ends when its queue empties or its player is gone.
     */
    public static void serverTick(MinecraftServer server) {
        if (RESEEDS.isEmpty()) return;
        RESEEDS.values().removeIf(reseed -> {
            try {
                ServerPlayer pilot = server.m_6846_().m_11259_(reseed.player);
                if (pilot == null || pilot.m_9232_()) return true;
                Level current = pilot.m_9236_();
                if (!(current instanceof ServerLevel level)) return true;
                int budget = CHUNK_BUDGET;
                // Unloaded chunks are polled and dropped without spending budget, and are not
                // retried.
                while (budget > 0 && !reseed.pending.isEmpty()) {
                    long chunk = reseed.pending.poll();
                    LevelChunk loaded = level.m_7726_().m_7131_(
                            ChunkPos.m_45592_(chunk), ChunkPos.m_45602_(chunk));
                    if (loaded != null) {
                        sendChunk(pilot, level, loaded);
                        budget--;
                    }
                }
                // Returning true drops the reseed; it stays queued only while chunks remain.
                return reseed.pending.isEmpty();
            } catch (Throwable failure) {
                DroneMod.LOGGER.error("Long-range reseed failed", failure);
                // A failing reseed is dropped rather than retried.
                return true;
            }
        });
    }

    /** Squared distance, in chunks, between a packed chunk and a {@link ChunkPos}. */
    private static long distanceSqr(long chunk, ChunkPos from) {
        long dx = ChunkPos.m_45592_(chunk) - from.f_45578_;
        long dz = ChunkPos.m_45602_(chunk) - from.f_45579_;
        // Example: chunk (3, -4) measured from (0, 0) gives 9 + 16 = 25.
        return dx * dx + dz * dz;
    }

    private static void sendChunk(ServerPlayer pilot, ServerLevel level, LevelChunk chunk) {
        pilot.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(chunk, level.m_5518_(), null, null));
    }
}
