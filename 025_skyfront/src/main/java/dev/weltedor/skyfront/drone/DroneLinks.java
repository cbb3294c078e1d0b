package dev.weltedor.skyfront.drone;

import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.util.ChunkLoadHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side bookkeeping of drones and their pilots.
 * <ul>
 *   <li>{@link #remember(DroneEntity)} records where a drone was last seen.</li>
 *   <li>{@link #controllerChanged(DroneEntity, UUID, UUID)} keeps a per-pilot
 *       index of the drone each pilot controls.</li>
 *   <li>{@link #reconnectWhenLoaded} loads the chunk a drone was last seen in
 *       and queues a reconnect, which {@link #serverTick(MinecraftServer)}
 *       completes once the drone is loaded.</li>
 * </ul>
 */
public final class DroneLinks {

    /** How long a pending reconnect waits for the drone before giving up. */
    private static final int CONNECT_TIMEOUT_TICKS = 20 * 10;

    /**
     * Snapshot of a drone at its last remember(): its dimension, its chunk and its control range
     * at that moment. reconnectWhenLoaded uses it both for the distance check and as the chunk to
     * load.
     */
    private record Sighting(ResourceKey<Level> dimension, ChunkPos chunk,
            double controlRange) {}

    /** A reconnect waiting for the drone's chunk to load. */
    private static final class Pending {
        private final UUID drone;
        private final Sighting where;
        private final BiConsumer<ServerPlayer, DroneEntity> connect;
        /**
         * Counts down once per server tick, and only while the drone is still missing. 20 * 10
         * gives 200 ticks.
         */
        private int ticksLeft = CONNECT_TIMEOUT_TICKS;

        private Pending(UUID drone, Sighting where,
                BiConsumer<ServerPlayer, DroneEntity> connect) {
            this.drone = drone;
            this.where = where;
            this.connect = connect;
        }
    }

    /**
     * Keyed by drone UUID. An entry is overwritten by each remember() and dropped only by
     * forget().
     */
    private static final Map<UUID, Sighting> LAST_SEEN = new HashMap<>();

    /**
     * The loaded drone each pilot currently controls, kept up to date by
     * {@link #controllerChanged}.
     */
    private static final Map<UUID, DroneEntity> FLOWN_BY = new HashMap<>();

    /** keyed by pilot */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private DroneLinks() {
    }

    /* ------------------------------------------------------------------
     * sighting
     * ---------------------------------------------------------------- */

    public static void remember(DroneEntity drone) {
        // Returns without recording when the level's f_46443_ is set.
        if (drone.m_9236_().f_46443_) return;
        LAST_SEEN.put(drone.m_20148_(),
                new Sighting(drone.m_9236_().m_46472_(), drone.m_146902_(),
                        drone.controlRange()));
    }

    public static void forget(DroneEntity drone) {
        LAST_SEEN.remove(drone.m_20148_());
    }

    /**
     * Keeps {@link #FLOWN_BY} in step with who controls the drone.
     */
    public static void controllerChanged(DroneEntity drone,
            @Nullable UUID previous, @Nullable UUID next) {
        if (drone.m_9236_().f_46443_) return;
        // The old pilot's entry is removed only if it still points at this drone, so a pilot
        // already mapped to another drone keeps that mapping.
        if (previous != null && FLOWN_BY.get(previous) == drone) FLOWN_BY.remove(previous);
        if (next != null) {
            FLOWN_BY.put(next, drone);
            // the new controller no longer needs a pending reconnect
            PENDING.remove(next);
        }
    }

    /** The position of {@code player}'s current drone, or {@code null}. */
    @Nullable
    public static Vec3 pilotView(ServerPlayer player) {
        // Cheap exit before the per-player lookup. An entry that fails the checks below is left in
        // the map here.
        if (FLOWN_BY.isEmpty()) return null;
        DroneEntity drone = FLOWN_BY.get(player.m_20148_());
        return drone != null && !drone.m_213877_()
                && drone.m_9236_() == player.m_9236_()
                && drone.isControlledBy(player)
                ? drone.m_20182_() : null;
    }

    /**
     * Passes every pilot in the drone's level who still controls it, together
     * with the drone's position, to {@code action}.
     */
    public static void forEachPilotView(BiConsumer<ServerPlayer, Vec3> action) {
        if (FLOWN_BY.isEmpty()) return;
        for (var entry : FLOWN_BY.entrySet()) {
            DroneEntity drone = entry.getValue();
            // Skips stale entries without removing them: the drone has m_213877_ set, its level is
            // not a ServerLevel, the pilot is not found in that level, or the pilot no longer
            // controls the drone.
            if (!drone.m_213877_() && drone.m_9236_() instanceof ServerLevel level
                    && level.m_46003_(entry.getKey()) instanceof ServerPlayer pilot
                    && drone.isControlledBy(pilot)) {
                action.accept(pilot, drone.m_20182_());
            }
        }
    }

    /** The drone {@code pilot} currently controls, or {@code null}. */
    @Nullable
    public static DroneEntity flownBy(ServerPlayer pilot) {
        DroneEntity drone = FLOWN_BY.get(pilot.m_20148_());
        // Stale entries are pruned lazily here, on lookup, rather than when the drone goes away.
        if (drone != null && (drone.m_213877_() || !drone.isControlledBy(pilot))) {
            FLOWN_BY.remove(pilot.m_20148_());
            return null;
        }
        return drone;
    }

    /* ------------------------------------------------------------------
     * reconnecting to a drone in flight
     * ---------------------------------------------------------------- */

    /**
     * Starts waiting for {@code droneId} to be reachable for {@code pilot}.
     *
     * @return {@code false} when {@code droneId} was never seen, was seen in
     *         another dimension, or lies beyond its control range plus 16
     *         blocks from the pilot.
     */
    public static boolean reconnectWhenLoaded(ServerPlayer pilot, UUID droneId,
            BiConsumer<ServerPlayer, DroneEntity> connect) {
        Sighting where = LAST_SEEN.get(droneId);
        if (where == null || where.dimension() != pilot.m_9236_().m_46472_()) {
            return false;
        }
        // Only horizontal distance counts. Squares are compared to avoid a square root; for
        // example, a control range of 100 gives a reach of 116, so a squared distance above 13456
        // is rejected.
        double dx = where.chunk().m_151390_() + 0.5 - pilot.m_20185_();
        double dz = where.chunk().m_151393_() + 0.5 - pilot.m_20189_();
        double reach = where.controlRange() + 16.0;
        if (dx * dx + dz * dz > reach * reach) {
            return false;
        }
        // A pilot holds at most one pending reconnect. A new call replaces the previous one and
        // restarts its timeout at 200 ticks.
        PENDING.put(pilot.m_20148_(), new Pending(droneId, where, connect));
        load(pilot.m_284548_(), where.chunk());
        return true;
    }

    /**
     * Completes every pending reconnect whose drone is loaded, times out the
     * ones that waited too long, and re-requests the chunk once a second
     * while waiting. Entries whose pilot left or changed level are dropped.
     */
    public static void serverTick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        Iterator<Map.Entry<UUID, Pending>> entries = PENDING.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<UUID, Pending> entry = entries.next();
            Pending pending = entry.getValue();
            ServerPlayer pilot = server.m_6846_().m_11259_(entry.getKey());
            ServerLevel level = server.m_129880_(pending.where.dimension());
            // The pilot must still be online, must not have m_9232_ set, and must be in the
            // dimension where the drone was last seen.
            if (pilot == null || pilot.m_9232_()
                    || level == null || pilot.m_9236_() != level) {
                entries.remove();
                continue;
            }
            if (!(level.m_8791_(pending.drone) instanceof DroneEntity drone)
                    || drone.m_213877_()) {
                // Starting from 200, the chunk is re-requested at 180, 160, ... 20 ticks left. At
                // 0 the entry is dropped and the pilot gets the drone_missing message.
                if (--pending.ticksLeft <= 0) {
                    entries.remove();
                    pilot.m_5661_(Component.m_237115_("message.sfw.drone.drone_missing"), true);
                } else if ((pending.ticksLeft % 20) == 0) {
                    load(level, pending.where.chunk());
                }
                continue;
            }
            // The entry is removed through the iterator before connect runs. If connect reaches
            // controllerChanged, its PENDING.remove then finds nothing, so the map is not changed
            // under this iteration.
            entries.remove();
            pending.connect.accept(pilot, drone);
        }
    }

    /** Keeps {@code chunk} loaded and ticking. */
    private static void load(ServerLevel level, ChunkPos chunk) {
        ChunkLoadHelper.keepTicking(level, chunk);
    }
}
