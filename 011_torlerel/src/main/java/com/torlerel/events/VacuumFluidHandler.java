package com.torlerel.events;

import com.torlerel.init.DSDimensions;

import earth.terrarium.adastra.api.systems.OxygenApi;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forge event handler for the Deep Space dimension.
 *
 * <h3>What it does</h3>
 * <ol>
 *   <li><b>Ice -> Water melt:</b> In Deep Space WITH oxygen an ICE or
 *       PACKED_ICE block is replaced by WATER.</li>
 *   <li><b>Water -> Ice freeze:</b> In Deep Space without oxygen a WATER
 *       or FLOWING_WATER block is solidified to ICE.</li>
 *   <li><b>Placed-fluid freeze:</b> Water placed by a fluid in Deep Space
 *       is turned into ice 5 ticks later unless oxygen is present.</li>
 * </ol>
 *
 * <h3>Performance strategy</h3>
 * <ul>
 *   <li>Only server levels are handled.</li>
 *   <li>A <em>breadth-first wave queue</em> (max {@value #MAX_CONVERSIONS_PER_TICK}
 *       block updates per server tick) propagates ice-melt / water-freeze
 *       outward from detection points so the spread is gradual.</li>
 *   <li>Only blocks near players are probed, minimising world-query
 *       overhead.</li>
 * </ul>
 */
public class VacuumFluidHandler {

    // -----------------------------------------------------------------------
    // Tunables
    // -----------------------------------------------------------------------

    /** Ticks between random probe passes around each player. */
    private static final int SCAN_INTERVAL_TICKS    = 10;
    /**
     * Each probe pass samples 80 positions per player inside a 97 x 49 x 97 box, which is about
     * 461,000 blocks. At one pass per 10 ticks, that is 8 samples per player per tick.
     */
    private static final int PROBE_SAMPLES_PER_PLAYER = 80;
    private static final int PROBE_RADIUS_XZ        = 48;
    private static final int PROBE_RADIUS_Y         = 24;

    /** Maximum ice<->water transitions executed per (server) tick. */
    private static final int MAX_CONVERSIONS_PER_TICK = 64;

    // -----------------------------------------------------------------------
    // Pending-freeze tracker used by the fluid-place event handler to
    // freeze newly-placed water where there is no oxygen.
    // -----------------------------------------------------------------------
    private final Queue<PendingFreeze> pendingFreezes = new ConcurrentLinkedQueue<>();

    /**
     * scheduledTick is the level game time plus the delay. An entry is due once the game time
     * reaches it.
     */
    private record PendingFreeze(BlockPos pos, long scheduledTick) {}

    // -----------------------------------------------------------------------
    // BFS spread queue (per-tick conversion work queue).
    // -----------------------------------------------------------------------
    private final Queue<BlockPos> spreadQueue = new ArrayDeque<>();
    /**
     * Both spread structures are touched only from the level tick, unlike pendingFreezes, which is
     * a concurrent queue. A position stays in spreadVisited until the whole queue drains, so it is
     * queued at most once per wave.
     */
    private final Set<BlockPos>   spreadVisited = new HashSet<>();

    // -----------------------------------------------------------------------
    // Event handlers
    // -----------------------------------------------------------------------

    /**
     * Fires when a fluid places a block into the world.
     * In Deep Space, placed water is queued to be frozen after a 5-tick delay.
     */
    @SubscribeEvent
    public void onFluidPlaced(BlockEvent.FluidPlaceBlockEvent event) {
        // Client levels and other dimensions never enqueue here, so every pending entry belongs to
        // the Deep Space level that drains it.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(DSDimensions.DEEP_SPACE)) return;

        Fluid fluid = event.getNewState().m_60819_().m_76152_();
        // Both the still and the flowing water fluid count.
        if (fluid == Fluids.f_76193_ || fluid == Fluids.f_76192_) {
            // Enqueue a pending freeze with a 5-tick delay.
            pendingFreezes.add(new PendingFreeze(
                event.getPos().m_7949_(),
                level.m_46467_() + 5L
            ));
        }
    }

    /**
     * Fires at the end of every level tick to:
     * <ol>
     *   <li>Drain the pendingFreezes queue (water->ice in Deep Space without O2).</li>
     *   <li>On SCAN_INTERVAL boundaries, randomly probe loaded chunks near
     *       all players and enqueue any block that needs conversion.</li>
     *   <li>Process the BFS spread queue (ice<->water block-by-block updates).</li>
     * </ol>
     */
    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase is handled, so the work runs once per level tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(DSDimensions.DEEP_SPACE)) return;

        long now = level.m_46467_();

        // -- 1. Drain pending freezes --------------------------------------
        pendingFreezes.removeIf(pf -> {
            // Entries not yet due stay queued, and the whole queue is walked on every tick.
            if (now < pf.scheduledTick()) return false;
            BlockPos pos = pf.pos();
            Fluid fluid = level.m_8055_(pos).m_60819_().m_76152_();
            // The block is re-read at the due tick, since it may have changed or gained oxygen
            // during the delay.
            if ((fluid == Fluids.f_76193_
              || fluid == Fluids.f_76192_)
                    && level.m_8055_(pos).m_60713_(Blocks.f_49990_)
                    && !hasOxygen(level, pos)) {
                // Still in Deep Space, no O2 -- freeze the water.
                level.m_7731_(pos, Blocks.f_50126_.m_49966_(), 3);
            }
            // Due entries are dropped even when nothing froze, and there is no retry.
            return true; // always remove from queue
        });

        // -- 2. Periodic region scan ----------------------------------------
        if (now % SCAN_INTERVAL_TICKS == 0) {
            // With SCAN_INTERVAL_TICKS = 10, this runs on game ticks 0, 10, 20 and so on.
            probeRandomBlocks(level);
        }

        // -- 3. Process BFS spread queue ------------------------------------
        processSpreadQueue(level);
    }

    // -----------------------------------------------------------------------
    // Scanning logic
    // -----------------------------------------------------------------------

    /**
     * Probes random block positions near players to avoid full chunk scans.
     */
    private void probeRandomBlocks(ServerLevel level) {
        List<ServerPlayer> players = level.m_6907_();
        if (players.isEmpty()) return;

        ThreadLocalRandom rng = ThreadLocalRandom.current();

        for (ServerPlayer player : players) {
            int px = player.m_146903_();
            int py = player.m_146904_();
            int pz = player.m_146907_();

            for (int i = 0; i < PROBE_SAMPLES_PER_PLAYER; i++) {
                // nextInt's upper bound is exclusive, so the +1 makes the offset range -48..48
                // inclusive.
                int x = px + rng.nextInt(-PROBE_RADIUS_XZ, PROBE_RADIUS_XZ + 1);
                int y = py + rng.nextInt(-PROBE_RADIUS_Y,  PROBE_RADIUS_Y  + 1);
                int z = pz + rng.nextInt(-PROBE_RADIUS_XZ, PROBE_RADIUS_XZ + 1);
                BlockPos pos = new BlockPos(x, y, z);

                if (!level.m_46749_(pos)) continue; // chunk not loaded
                // add returns false for a position already in the current wave, which keeps it
                // from being queued twice.
                if (needsConversion(level, pos) && spreadVisited.add(pos.m_7949_())) {
                    spreadQueue.add(pos.m_7949_());
                }
            }
        }
    }

    /** Process up to {@value #MAX_CONVERSIONS_PER_TICK} queued conversions. */
    private void processSpreadQueue(ServerLevel level) {
        int converted = 0;
        // Only actual conversions count toward the budget. Stale or unloaded entries are polled
        // without counting, so one tick can poll more than 64 entries.
        while (!spreadQueue.isEmpty() && converted < MAX_CONVERSIONS_PER_TICK) {
            BlockPos pos = spreadQueue.poll();
            // Positions in unloaded chunks are dropped, not requeued.
            if (!level.m_46749_(pos)) continue;

            BlockState state   = level.m_8055_(pos);
            // Conditions are re-checked at poll time, since the block or its oxygen may have
            // changed after it was queued.
            boolean hasOxygen  = hasOxygen(level, pos);

            if (isIce(state) && hasOxygen) {
                level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3); // -> water
                converted++;
                // Only converted blocks spread the wave, so the wave stops at blocks that need no
                // change.
                enqueueNeighbours(level, pos);
            } else if (isWater(state) && state.m_60713_(Blocks.f_49990_) && !hasOxygen) {
                level.m_7731_(pos, Blocks.f_50126_.m_49966_(), 3); // -> ice
                converted++;
                enqueueNeighbours(level, pos);
            }
        }
        // Clear the visited set if queue is now empty for the next wave.
        if (spreadQueue.isEmpty()) spreadVisited.clear();
    }

    /**
     * Neighbours are the six faces. A neighbour is marked visited even when it needs no conversion
     * now, so it cannot join this wave later.
     */
    private void enqueueNeighbours(ServerLevel level, BlockPos centre) {
        for (Direction dir : Direction.values()) {
            BlockPos neighbour = centre.m_121945_(dir);
            if (!level.m_46749_(neighbour)) continue;
            if (!spreadVisited.add(neighbour.m_7949_())) continue;
            if (needsConversion(level, neighbour)) {
                spreadQueue.add(neighbour.m_7949_());
            }
        }
    }

    /** Returns true if this block should be converted in this environment. */
    private static boolean needsConversion(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        boolean hasOxygen = hasOxygen(level, pos);
        if (isIce(state)   && hasOxygen)  return true;
        if (isWater(state) && !hasOxygen) return true;
        return false;
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private static boolean isIce(BlockState state) {
        return state.m_60713_(Blocks.f_50126_) || state.m_60713_(Blocks.f_50449_);
    }

    /**
     * Any block state holding water or flowing water matches, not only the water block itself.
     * Freezing then replaces only a plain water block with ice.
     */
    private static boolean isWater(BlockState state) {
        Fluid fs = state.m_60819_().m_76152_();
        return fs == Fluids.f_76193_ || fs == Fluids.f_76192_;
    }

    private static boolean hasOxygen(ServerLevel level, BlockPos pos) {
        // Any exception from the oxygen lookup counts as no oxygen, so water freezes and ice stays
        // frozen at that position.
        try {
            return OxygenApi.API.hasOxygen(level, pos);
        } catch (Exception ignored) {
            return false; // treat lookup failures as no oxygen
        }
    }
}
