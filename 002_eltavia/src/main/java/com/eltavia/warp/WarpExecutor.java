package com.eltavia.warp;

import com.eltavia.EltaViaMod;
import com.eltavia.atmosphere.ShipAtmosphereManager;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.integration.adastra.AdAstraIntegration;
import com.eltavia.integration.ae2.AE2Integration;
import com.eltavia.integration.fluxnetworks.FluxNetworksIntegration;
import com.eltavia.integration.gtceu.GTCEuIntegration;
import com.eltavia.integration.gtceu.ShipComputationRegistry;
import com.eltavia.integration.gtna.GTNAIntegration;
import com.eltavia.persistence.ShipSnapshot;
import com.eltavia.ship.ShipStructure;
import com.eltavia.ship.WarpState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Manages the warp lifecycle of all active ship sessions.
 *
 * Call {@link #beginWarmup} to start a warp.
 * Sessions are ticked by {@link #onServerTick} once per server tick.
 * Call {@link #cancel} to abort.
 *
 * Stage order:
 *
 *   WARMING_UP  – countdown, consume computation, drain fuel
 *   FREEZE      – freeze machines, flag blocks, unregister atmosphere
 *   SNAP        – record origin, capture snapshot + player offsets
 *   ERASE       – erase source blocks
 *   LOAD_CHUNKS – forceLoad all footprint chunks at destination
 *   REBUILD     – write blocks into destination (instantaneous)
 *   NETS        – AE2 rebuild, GTCEu revalidate/remap, GTNA/Flux refresh, atmosphere
 *   WAITING_FOR_TELEPORT – short delay before teleporting players
 *   RESUME      – teleport players, reset core states, notify completion
 *   CLEANUP     – release forced chunk tickets after a delay
 *   DONE        – session removed
 */
@Mod.EventBusSubscriber(modid = "eltavia", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WarpExecutor {

    // ── active sessions keyed by ship UUID ──────────────────────────────────
    private static final Map<UUID, WarpSession> ACTIVE_SESSIONS = new ConcurrentHashMap<>();
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each tick is handled once and not twice.
        if (event.phase != TickEvent.Phase.END) return;

        // ── Pending warp sickness clears (from cancelled warps) ──────────
        if (!PENDING_EFFECT_CLEARS.isEmpty()) {
            List<UUID> expiredClears = new ArrayList<>();
            MinecraftServer srvForClears = ServerLifecycleHooks.getCurrentServer();
            if (srvForClears != null) {
                PENDING_EFFECT_CLEARS.forEach((uuid, ticksLeft) -> {
                    // A value of 200 reaches 0 on the 200th tick after cancel. If no server is
                    // available, nothing counts down that tick.
                    int remaining = ticksLeft - 1;
                    if (remaining <= 0) {
                        expiredClears.add(uuid);
                        // Find the player and clear the effects
                        for (ServerLevel level : srvForClears.m_129785_()) {
                            net.minecraft.world.entity.player.Player p = level.m_46003_(uuid);
                            if (p instanceof ServerPlayer sp) {
                                sp.m_21195_(MobEffects.f_19604_); // REMOVE Slowness
                                sp.m_21195_(MobEffects.f_19612_); // REMOVE Mining Fatigue
                                EltaViaMod.LOGGER.info("[EltaVia] Cleared warp sickness for {} after cancel delay",
                                        sp.m_7755_().getString());
                                break;
                            }
                        }
                    } else {
                        // put during forEach is allowed on a ConcurrentHashMap. Removal is
                        // collected and done after the loop.
                        PENDING_EFFECT_CLEARS.put(uuid, remaining);
                    }
                });
            }
            expiredClears.forEach(PENDING_EFFECT_CLEARS::remove);
        }
        // ── Post-teleport position locks ───────────────────────────────
        if (!POSITION_LOCKS.isEmpty()) {
            List<UUID> expiredLocks = new ArrayList<>();
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv != null) {
                POSITION_LOCKS.forEach((uuid, data) -> {
                    // The countdown runs even when the player is not online, so a lock expires
                    // after POSITION_LOCK_TICKS ticks either way. With 10 ticks, the player is
                    // pinned on ten ticks and removed after the tick that reaches 0.
                    data[5] -= 1; // decrement ticks remaining
                    // Find player in any level (they'll be in destLevel by now)
                    for (ServerLevel level : srv.m_129785_()) {
                        net.minecraft.world.entity.player.Player player = level.m_46003_(uuid);
                        if (player instanceof ServerPlayer sp) {
                            // Force pin position, rotation and motion
                            sp.m_6021_(data[0], data[1], data[2]);
                            sp.m_146922_((float) data[3]);
                            sp.m_146926_((float) data[4]);
                            sp.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
                            sp.f_19789_ = 0; // kill fall distance
                            EltaViaMod.LOGGER.debug(
                                    "[EltaVia] PositionLock tick {}: {} held at ({},{},{})",
                                    (int) data[5], uuid, data[0], data[1], data[2]);
                            break;
                        }
                    }
                    if (data[5] <= 0) expiredLocks.add(uuid);
                });
            }
            expiredLocks.forEach(POSITION_LOCKS::remove);
        }

        // Sessions are ticked in map order. Finished ones are removed only after iteration. A
        // concurrent cancel can remove an entry mid-loop without breaking it.
        List<UUID> done = new ArrayList<>();
        for (Map.Entry<UUID, WarpSession> entry : ACTIVE_SESSIONS.entrySet()) {
            entry.getValue().tick();
            if (entry.getValue().isDone()) done.add(entry.getKey());
        }
        done.forEach(ACTIVE_SESSIONS::remove);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Public API
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Begin a warp. Stores the session keyed by ship UUID so that
     * {@link #cancel} can be called from anywhere without an
     * explicit reference to the core BE.
     *
     * If a session already exists for this ship, the commander is told so
     * and no new session is started.
     */
    public static void beginWarmup(MinecraftServer server, Player commander,
                                   ShipCoreBlockEntity core, WarpPlan plan) {
        UUID shipId = plan.getShip().getShipId();

        // Guard: don't start a second warp for the same ship
        if (ACTIVE_SESSIONS.containsKey(shipId)) {
            // The duplicate check comes before the computation preflight, so a second request
            // never re-pins HPCA chunks.
            commander.m_213846_(Component.m_237113_(
                    "[EltaVia] Warp already in progress!"));
            return;
        }

        // Pre-flight: check HPCA has enough idle compute for the warmup duration
        if (EltaViaMod.GTCEU_LOADED && core.m_58904_() instanceof ServerLevel sl) {
            // The HPCA check and chunk pinning use the plan's warmup count, before the crew
            // multiplier adjusts the session below.
            String err = GTCEuIntegration.preflightComputationCheck(
                    plan.getShip(), sl);
            if (err != null) {
                broadcastShip(server, plan.getShip(), "§c[EltaVia] §f" + err);
                return;
            }

            // Pin chunks loaded so HPCA remains formed for the warmup
            GTCEuIntegration.forceHPCAChunks(sl, plan.getShip(),
                    plan.getWarmupTicks());
        }

        // The session is stored before the multiplier adjusts it, so ticksRemaining and
        // totalWarmupTicks must be changed together to keep the milestone math consistent.
        WarpSession session = new WarpSession(server, commander, core, plan);
        ACTIVE_SESSIONS.put(shipId, session);
        // Recompute ship modifiers on warmup start (crew/mods may have changed)
        // and apply warmup multiplier to reduce warmup duration.
        core.computeShipModifiers();
        float mult = core.getWarpWarmupMultiplier();
        if (mult < 1.0f) {
            // Only a multiplier below 1 changes the duration, and the result is never below 20
            // ticks. For example, 400 ticks at 0.5 gives 200, and 400 at 0.01 gives 4, raised to
            // 20.
            int adjusted = Math.max(20, (int)(session.ticksRemaining * mult));
            EltaViaMod.LOGGER.info("[EltaVia] Crew warmup modifier: {}x — ticks {} → {}", 
                String.format("%.2f", mult), session.ticksRemaining, adjusted);
            session.ticksRemaining = adjusted;
            session.totalWarmupTicks = adjusted;
        }
        core.setWarpState(WarpState.WARMING_UP);
        EltaViaMod.LOGGER.info("[EltaVia] Warmup started for ship {}, ticks={}",
                shipId, session.totalWarmupTicks);
        broadcastShip(server, plan.getShip(),
                String.format("§e[EltaVia] §fWarming up... (%.1fs)",
                        session.totalWarmupTicks / 20.0));

        // Apply warp sickness to players on the ship during warmup —
        // unless the ship has a Nav Core or passengers with nav protection.
        boolean hasNavProtection = plan.getShip().hasNavCore()
                || core.hasEntityNavProtection();

        if (!hasNavProtection) {
            // Sickness duration: warmup + 200 ticks (10s) recovery
            int sicknessDuration = session.totalWarmupTicks + 200;
            // For example, a 200-tick warmup gives 400 ticks of sickness, so it runs past arrival
            // by about 10 s.
            applyWarpSickness(server, plan.getShip(), core, sicknessDuration);
        } else {
            EltaViaMod.LOGGER.info(
                    "[EltaVia] Navigation protection present — warp sickness suppressed");
        }
    }

    /**
     * Apply Slowness I and Mining Fatigue I to all players within
     * the ship's bounding box.
     *
     * <p>Applied at warmup start. Duration is designed to outlast warmup
     * so players feel the disorientation recover after exiting warp.
     *
     * @param server    the server instance
     * @param ship      the ship structure (for AABB bounds)
     * @param core      the source core BE (for dimension)
     * @param durationTicks effect duration in ticks
     */
    private static void applyWarpSickness(MinecraftServer server,
                                          ShipStructure ship,
                                          ShipCoreBlockEntity core,
                                          int durationTicks) {
        if (!(core.m_58904_() instanceof ServerLevel srcLevel)) return;

        // Min is widened by 1 and max by 2 (3 on Y) since max names a block whose far face is one
        // unit further. For example, a ship spanning X 10 to 20 gives a box from 9 to 22.
        AABB shipAABB = new AABB(
                ship.getMinPos().m_123341_() - 1,
                ship.getMinPos().m_123342_() - 1,
                ship.getMinPos().m_123343_() - 1,
                ship.getMaxPos().m_123341_() + 2,
                ship.getMaxPos().m_123342_() + 3, // extra Y for players on top
                ship.getMaxPos().m_123343_() + 2);

        for (ServerPlayer player : srcLevel.m_6907_()) {
            // Players outside the widened ship box are left untouched.
            if (!shipAABB.m_82390_(player.m_20182_())) continue;

            // Amplifier is 0-indexed: 0 = level I, 1 = level II, etc.
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19604_, durationTicks, 0, false, true));
            // Mining Fatigue amplifier 0 = Mining Fatigue I
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19612_, durationTicks, 0, false, true));

            EltaViaMod.LOGGER.info(
                    "[EltaVia] Applied warp sickness ({} ticks) to {}",
                    durationTicks, player.m_7755_().getString());
        }
    }

    /**
     * Cancel a warp in progress.
     *
     * <p>Removes the active session, releases its chunks, stops the thrusters,
     * resets the core to IDLE and schedules a delayed warp sickness clear
     * for players aboard.
     *
     * @param shipId ship UUID
     * @param player the cancelling player
     * @return true if a warp was actually cancelled
     */
    public static boolean cancel(UUID shipId, Player player) {
        // Removing the session first stops onServerTick from ticking it. A false return means no
        // session was still warming up, since later stages are already queued and run to the end.
        WarpSession s = ACTIVE_SESSIONS.get(shipId);
        if (s == null || s.stage != WarpSession.Stage.WARMING_UP
                || !ACTIVE_SESSIONS.remove(shipId, s)) {
            return false;
        }
        s.releaseChunks();
        s.setThrustersWarmingUp(false);
        // Reset core state so it doesn't get permanently stuck.
        s.core.setWarpState(WarpState.IDLE);
        // Clear GTCEu warmup computation state
        if (EltaViaMod.GTCEU_LOADED && s.core.m_58904_() instanceof ServerLevel sl) {
            ShipComputationRegistry.get(sl).clearWarmupState(shipId);
        }
        broadcastShip(s.server, s.plan.getShip(),
                "§c[EltaVia] Warp cancelled.");

        // Schedule warp sickness to clear after a delay instead of
        // removing it the instant the warp is cancelled.
        // Find players currently on the ship and apply delayed clear.
        if (s.core.m_58904_() instanceof ServerLevel srcLevel) {
            ShipStructure ship = s.plan.getShip();
            AABB shipAABB = new AABB(
                    ship.getMinPos().m_123341_() - 1,
                    ship.getMinPos().m_123342_() - 1,
                    ship.getMinPos().m_123343_() - 1,
                    ship.getMaxPos().m_123341_() + 2,
                    ship.getMaxPos().m_123342_() + 3,
                    ship.getMaxPos().m_123343_() + 2);
            for (ServerPlayer sp : srcLevel.m_6907_()) {
                if (!shipAABB.m_82390_(sp.m_20182_())) continue;
                // Re-cancelling overwrites the pending delay with a fresh
                // CANCEL_CLEAR_DELAY_TICKS.
                PENDING_EFFECT_CLEARS.put(sp.m_20148_(), CANCEL_CLEAR_DELAY_TICKS);
                EltaViaMod.LOGGER.info(
                        "[EltaVia] Scheduled sickness clear in {} ticks for {} after cancel",
                        CANCEL_CLEAR_DELAY_TICKS, sp.m_7755_().getString());
            }
        }
        return true;
    }

    /** Returns true if a warp session is active for the given ship. */
    public static boolean hasActiveSession(UUID shipId) {
        return ACTIVE_SESSIONS.containsKey(shipId);
    }

    // ── Position lock: after teleport, force players to stay put for a few ticks
    private static final Map<UUID, double[]> POSITION_LOCKS = new ConcurrentHashMap<>(); // uuid -> [x,y,z,yRot,xRot,ticksRemaining]
    /**
     * The tick count is stored as a double in slot 5 of each lock array, next to x, y, z, yRot and
     * xRot.
     */
    private static final int POSITION_LOCK_TICKS = 10; // ~0.5s

    // ── Delayed warp sickness clearing after cancelled warp ──────────
    // When a warp is cancelled, schedule the slowness and mining fatigue
    // effects to be cleared after a short delay.
    private static final Map<UUID, Integer> PENDING_EFFECT_CLEARS = new ConcurrentHashMap<>(); // uuid -> ticksRemaining
    private static final int CANCEL_CLEAR_DELAY_TICKS = 200; // 10 seconds

    // ── warp sickness effects applied during warmup ──────────────────
    // Slowness + Mining Fatigue signal entry into warpspace.
    // Duration = warmup + 10s recovery window.
    private static final int POST_WARP_SICKNESS_TICKS = 200; // 10s recovery

    /** Broadcast message to all players near the ship in its dimension. */
    static void broadcastShip(MinecraftServer server, ShipStructure ship, String msg) {
        Component c = Component.m_237113_(msg);
        server.m_129785_().forEach(level -> {
            if (!level.m_46472_().m_135782_().equals(ship.getDimension())) return;
            BlockPos cp = ship.getCorePos();
            level.m_6907_().forEach(p -> {
                // Compares squared distance, so this reaches players within 512 blocks of the
                // ship's recorded core in its recorded dimension.
                if (p.m_20275_(cp.m_123341_(), cp.m_123342_(), cp.m_123343_()) < 512 * 512)
                    p.m_213846_(c);
            });
        });
    }

    /**
     * One warp attempt for one ship. Stage moves only forward, and DONE or FAILED are final.
     */
    static class WarpSession {

        final MinecraftServer server;
        final Player commander;
        final ShipCoreBlockEntity core;
        final WarpPlan plan;

        enum Stage { WARMING_UP, FREEZE, SNAP, ERASE, LOAD_CHUNKS, REBUILD, NETS, WAITING_FOR_TELEPORT, RESUME, CLEANUP, DONE, FAILED }
        private Stage stage = Stage.WARMING_UP;

        private int ticksRemaining;
        private int totalWarmupTicks;
        private int ticksSinceLastDrain = 0;
        /**
         * 20 ticks times 60, which is one drain per minute of warmup.
         */
        private static final int DRAIN_INTERVAL = 20 * 60;

        // Working state
        private ServerLevel srcLevel;
        private ServerLevel destLevel;
        private BlockPos destCore;
        private final Set<ChunkPos> forcedChunks = new HashSet<>();

        // Player teleport: uuid → offset from source ship core (dx, dy, dz, yRot, xRot)
        private final Map<UUID, double[]> capturedOffsets = new HashMap<>();

        private ShipSnapshot snapshot;
        private ShipRelocationContext relocationCtx;

        // Delayed teleport countdown: gives destination blocks time to initialize
        // before teleporting players.
        private int teleportCountdown = 0;
        private static final int TELEPORT_DELAY_TICKS = 5; // ~0.25s delay after rebuild

        // Countdown for cleanup stage (spooling down after teleport)
        private int cleanupCountdown = 0;
        private static final int CLEANUP_DELAY_TICKS = 60; // ~3s

        // Minimum clearance between the ship's lowest exterior block and the ground below it.
        private static final int GROUND_CLEARANCE = 8;

        WarpSession(MinecraftServer server, Player commander,
                    ShipCoreBlockEntity core, WarpPlan plan) {
            this.server    = server;
            this.commander = commander;
            this.core      = core;
            this.plan      = plan;
            this.totalWarmupTicks = plan.getWarmupTicks();
            // The warmup starts at the plan's count, and beginWarmup may shorten it afterwards.
            this.ticksRemaining = totalWarmupTicks;
            // Set warming up immediately so thrusters flame during warmup
            server.execute(() -> this.setThrustersWarmingUp(true));
        }

        boolean isDone() { return stage == Stage.DONE || stage == Stage.FAILED; }

        void tick() {
            if (isDone()) return;
            switch (stage) {
                case WARMING_UP -> tickWarmup();
                case WAITING_FOR_TELEPORT -> tickWaitForTeleport();
                case CLEANUP    -> tickCleanup();
                // Only the countdown stages are ticked. The other stages advance by queuing the
                // next stage from the one before, so ticking them here would run them twice.
                default         -> {} // other stages run via server.execute()
            }
        }

        // ── warmup ────────────────────────────────────────────────────────────

        private void tickWarmup() {
            // Check and consume HPCA computation every warmup tick;
            // fail the warp if the requirement isn't met.
            if (EltaViaMod.GTCEU_LOADED) {
                ServerLevel srcLevel = resolveLevel(plan.getShip().getDimension());
                if (srcLevel != null) {
                    // If the source level cannot be resolved, the check is skipped and warmup
                    // continues.
                    if (!GTCEuIntegration.checkAndConsumeCWU(plan.getShip(), srcLevel)) {
                        fail("Insufficient HPCA computation (CWU requirement not met).");
                        return;
                    }
                }
            }
            // The computation check runs before the countdown, so a failed check fails the warp
            // without counting that tick.
            ticksRemaining--;
            ticksSinceLastDrain++;
            // Fuel is drained every 1200 ticks (60 s) of warmup. A warmup shorter than that never
            // drains fuel.
            if (ticksSinceLastDrain >= DRAIN_INTERVAL) {
                ticksSinceLastDrain = 0;
                if (!drainFuel()) { fail("A thruster ran out of fuel."); return; }
            }
            int elapsed = totalWarmupTicks - ticksRemaining;
            for (int pct : new int[]{25, 50, 75}) {
                // A milestone fires when elapsed equals the truncated share. For a 200-tick
                // warmup, 25% fires at elapsed 50 with 150 ticks (7.5 s) left. Warmups under 4
                // ticks skip 25%, because the target is 0 and elapsed is at least 1.
                if (elapsed == (int)(totalWarmupTicks * pct / 100.0))
                    broadcast(String.format("§e[EltaVia] §fWarmup %d%% -- %.0fs remaining.",
                            pct, ticksRemaining / 20.0));
            }
            // At 20 ticks per second these are the 3, 2 and 1 second marks.
            if (ticksRemaining == 60) broadcast("§e[EltaVia] §fWarping in §c3§f...");
            else if (ticksRemaining == 40) broadcast("§e[EltaVia] §fWarping in §c2§f...");
            else if (ticksRemaining == 20) broadcast("§e[EltaVia] §fWarping in §c1§f...");
            if (ticksRemaining <= 0) {
                // Thrusters stay warming up through FREEZE stage
                setThrustersWarmingUp(true); // keep flaming through freeze
                stage = Stage.FREEZE;
                // The stage is set before the next step is queued, so tick() ignores the session
                // until FREEZE finishes.
                server.execute(this::stageFreeze);  // execute directly, no next-tick delay
            }
        }

        private void tickWaitForTeleport() {
            // With a countdown of 5, RESUME is queued on the fifth tick.
            if (--teleportCountdown <= 0) {
                stage = Stage.RESUME;
                server.execute(this::stageResume);
            }
        }

        private void tickCleanup() {
            if (--cleanupCountdown <= 0) {
                releaseChunks();
                stage = Stage.DONE;
            }
        }

        // ── stage 1: FREEZE ───────────────────────────────────────────────────

        private void stageFreeze() {
            // Each stage is a queued task. It re-checks isDone because fail() may already have
            // ended the session before this task runs.
            if (isDone()) return;
            try {
                ShipStructure ship = plan.getShip();
                srcLevel  = resolveLevel(ship.getDimension());
                destLevel = resolveLevel(plan.getDestinationDimension());
                if (srcLevel == null || destLevel == null) { fail("Dimension not loaded."); return; }

                core.setWarpState(WarpState.WARPING);
                if (EltaViaMod.GTCEU_LOADED) GTCEuIntegration.freezeMachines(srcLevel, ship);
                GTNAIntegration.flagRelocatingBlocks(srcLevel, ship);
                relocationCtx = ShipRelocationContext.create(
                        srcLevel, destLevel, ship, plan.getDestinationCore(),
                        ShipRelocationContext.Rotation.NONE);

                // Unregister ship atmosphere from the source dimension before departure.
                ShipAtmosphereManager.unregisterBeforeWarp(srcLevel, ship);

                stage = Stage.SNAP;
                server.execute(this::stageSnap);  // execute directly
            } catch (Exception e) { fail("Freeze: " + e.getMessage()); }
        }

        // ── stage 2: SNAP ─────────────────────────────────────────────────────

        private void stageSnap() {
            if (isDone()) return;
            try {
                ShipStructure ship = plan.getShip();

                // Record origin for return-warp before erasing
                core.recordWarpOrigin(ship.getDimension(), ship.getCorePos());

                snapshot = ShipSnapshot.capture(srcLevel, ship);

                // Capture each player's offset from the source ship's CORE block position:
                // relX = player.x - core.x.
                // destPos = destCore + (playerPos - sourceCore) gives the equivalent spot
                // in the destination dimension.
                Vec3 srcCoreVec = Vec3.m_82528_(ship.getCorePos());
                // This box must match the ones in applyWarpSickness and cancel, so the same
                // players are sickened, carried and later cleared. X/Z get -1 and +2 because max
                // is an inclusive block coordinate; Y gets +3 for players standing on the roof.
                AABB shipAABB = new AABB(
                        ship.getMinPos().m_123341_() - 1,
                        ship.getMinPos().m_123342_() - 1,
                        ship.getMinPos().m_123343_() - 1,
                        ship.getMaxPos().m_123341_() + 2,
                        ship.getMaxPos().m_123342_() + 3,
                        ship.getMaxPos().m_123343_() + 2);
                for (ServerPlayer player : srcLevel.m_6907_()) {
                    if (!shipAABB.m_82390_(player.m_20182_())) continue;
                    // The offset is taken from the core's block position, not from the ship's
                    // minimum. For example, core (100,64,100) and player (102.5,65,99.3) give
                    // (2.5,1,-0.7), and a destination core at (500,80,-20) later puts the player
                    // at (502.5,81,-20.7).
                    double relX = player.m_20185_() - srcCoreVec.f_82479_;
                    double relY = player.m_20186_() - srcCoreVec.f_82480_;
                    double relZ = player.m_20189_() - srcCoreVec.f_82481_;
                    capturedOffsets.put(player.m_20148_(),
                            new double[]{relX, relY, relZ,
                                    player.m_146908_(), player.m_146909_()});
                    EltaViaMod.LOGGER.info(
                            "[EltaVia] Captured player {} offset ({},{},{}) from core {}",
                            player.m_7755_().getString(),
                            fmt(relX), fmt(relY), fmt(relZ), ship.getCorePos());
                }
                EltaViaMod.LOGGER.info("[EltaVia] {} player(s) aboard for warp",
                        capturedOffsets.size());

                stage = Stage.ERASE;
                server.execute(this::stageErase);  // execute directly
            } catch (Exception e) { fail("Snap: " + e.getMessage()); }
        }

        // ── stage 3: ERASE ────────────────────────────────────────────────────

        private void stageErase() {
            if (isDone()) return;
            try {
                snapshot.eraseSource(srcLevel);
                stage = Stage.LOAD_CHUNKS;
                server.execute(this::stageLoadChunks);  // execute directly
            } catch (Exception e) { fail("Erase: " + e.getMessage()); }
        }

        // ── stage 4: LOAD CHUNKS ──────────────────────────────────────────────

        private void stageLoadChunks() {
            if (isDone()) return;
            try {
                destCore = plan.getDestinationCore();
                ShipStructure ship = plan.getShip();
                BlockPos srcCore = ship.getCorePos();

                // Compute the footprint in DESTINATION coordinates.
                // The destination ship footprint is offset from destCore by the
                // same delta as ship.minPos is from srcCore.
                int destMinX = destCore.m_123341_() + (ship.getMinPos().m_123341_() - srcCore.m_123341_());
                int destMinZ = destCore.m_123343_() + (ship.getMinPos().m_123343_() - srcCore.m_123343_());
                int destMaxX = destCore.m_123341_() + (ship.getMaxPos().m_123341_() - srcCore.m_123341_());
                int destMaxZ = destCore.m_123343_() + (ship.getMaxPos().m_123343_() - srcCore.m_123343_());

                // Convert to chunk coords with +/-1 chunk margin.
                int minCX = Math.floorDiv(destMinX, 16) - 1;
                // floorDiv keeps negative coordinates in the right chunk: block -5 is in chunk -1,
                // not chunk 0, so the margin gives -2. Y is not needed because a chunk covers the
                // full height.
                int minCZ = Math.floorDiv(destMinZ, 16) - 1;
                int maxCX = Math.floorDiv(destMaxX, 16) + 1;
                int maxCZ = Math.floorDiv(destMaxZ, 16) + 1;

                EltaViaMod.LOGGER.info(
                        "[EltaVia] Ship footprint in {}: blocks ({},{})..({},{}) = chunks ({},{})..({},{}) ({} total)",
                        destLevel.m_46472_().m_135782_(),
                        destMinX, destMinZ, destMaxX, destMaxZ,
                        minCX, minCZ, maxCX, maxCZ,
                        (maxCX - minCX + 1) * (maxCZ - minCZ + 1));

                // Force-load all footprint chunks at the destination dimension.
                for (int cx = minCX; cx <= maxCX; cx++) {
                    for (int cz = minCZ; cz <= maxCZ; cz++) {
                        forcedChunks.add(new ChunkPos(cx, cz));
                        destLevel.m_8602_(cx, cz, true);
                        destLevel.m_6325_(cx, cz); // ensure loaded
                    }
                }
                EltaViaMod.LOGGER.info("[EltaVia] Force-loaded {} chunks",
                        forcedChunks.size());

                // Finalise destCore: if no explicit destination, compute terrain-safe Y
                if (plan.getDestinationXYZ() == null) {
                    // Only the Y of the core moves here and X/Z stay as planned, so the chunks
                    // forced above still cover the whole footprint. The chunks are forced first so
                    // the heightmap read inside computeSafeY sees loaded terrain.
                    BlockPos safe = computeSafeY(destLevel, ship, destCore);
                    if (safe != null) destCore = safe;
                }
                EltaViaMod.LOGGER.info("[EltaVia] Dest core finalised: {} in {}",
                        destCore, destLevel.m_46472_().m_135782_());

                stage = Stage.REBUILD;
                server.execute(this::stageRebuild);  // execute directly
            } catch (Exception e) { fail("LoadChunks: " + e.getMessage()); }
        }

// ── stage 5: REBUILD ──────────────────────────────────────────────────

        private void stageRebuild() {
            if (isDone()) return;
            try {
                // Direct synchronous restore – all footprint chunks are force-loaded.
                snapshot.restore(destLevel, destCore);
                stage = Stage.NETS;
                server.execute(this::stageNets);  // execute directly
            } catch (Exception e) { fail("Rebuild: " + e.getMessage()); }
        }

// ── stage 6: NETS ─────────────────────────────────────────────────────

        private void stageNets() {
            if (isDone()) return;
            try {
                ShipStructure ship = plan.getShip();
                if (EltaViaMod.AE2_LOADED) AE2Integration.rebuildNetworks(destLevel, ship, destCore);
                if (EltaViaMod.GTCEU_LOADED) {
                    // Multiblocks are revalidated before machines resume. The registry remap runs
                    // after both and is keyed by the source core, which plan.getShip() still
                    // reports because the ship structure is not moved.
                    GTCEuIntegration.revalidateMultiblocks(destLevel, ship, destCore);
                    GTCEuIntegration.resumeAfterWarp(destLevel, ship, destCore);
                    // Sync the ship registry from old to new dimension.
                    // Uses srcCore as the lookup key.
                    GTCEuIntegration.remapRegistryAfterJump(
                            destLevel, ship, ship.getCorePos(), destCore);
                }
                if (EltaViaMod.GTNA_LOADED && relocationCtx != null)
                    GTNAIntegration.remapAfterWarp(relocationCtx, ship);
                if (EltaViaMod.FLUX_LOADED)
                    FluxNetworksIntegration.refreshAfterWarp(destLevel, ship, destCore);

                // Register ship atmosphere at the destination.
                ShipAtmosphereManager.registerAfterWarp(destLevel, ship, destCore);

                // Delay teleport slightly to let destination blocks initialize.
                teleportCountdown = TELEPORT_DELAY_TICKS;
                // RESUME is reached only through tickWaitForTeleport, which waits
                // TELEPORT_DELAY_TICKS ticks after the destination is built.
                stage = Stage.WAITING_FOR_TELEPORT;
            } catch (Exception e) { fail("Nets: " + e.getMessage()); }
        }

        // ── stage 7: RESUME ───────────────────────────────────────────────────

        private void stageResume() {
            if (isDone()) return;
            try {
// Teleport players using offsets computed from the ORIGINAL ship position.
                teleportAllPlayers();

                // The source core and the rebuilt destination core are separate block entities, so
                // each is reset to IDLE on its own.
                core.setWarpState(WarpState.IDLE);

                // Reset destination core state (mirrors origin core reset above).
                if (destLevel != null) {
                    BlockEntity destBE = destLevel.m_7702_(destCore);
                    if (destBE instanceof ShipCoreBlockEntity destCoreEntity) {
                        destCoreEntity.setWarpState(WarpState.IDLE);
                        destCoreEntity.setPendingPlan(null);
                        destCoreEntity.invalidateCachedStructure();
                        // Carry the warp origin record from source so the player
                        // can return-warp home from the destination.
                        if (core.getLastWarpOriginDim() != null && core.getLastWarpOriginPos() != null) {
                            // The origin was recorded on the source core during SNAP. Copying it
                            // lets the rebuilt core offer a return warp.
                            destCoreEntity.recordWarpOrigin(
                                    core.getLastWarpOriginDim(), core.getLastWarpOriginPos());
                        }
                        EltaViaMod.LOGGER.info(
                                "[EltaVia] Destination core state reset to IDLE at {}", destCore);
                    } else {
                        EltaViaMod.LOGGER.warn(
                                "[EltaVia] Could not find ShipCoreBlockEntity at destination {}", destCore);
                    }
                }

                // destCore is set at this point, so the thruster reset targets the translated
                // destination positions.
                setThrustersWarmingUp(false);

                // Schedule delayed cleanup (chunk release) after teleport
                cleanupCountdown = CLEANUP_DELAY_TICKS;
                // Forced chunks stay loaded for CLEANUP_DELAY_TICKS after arrival before
                // tickCleanup releases them.
                stage = Stage.CLEANUP;

                Component doneMsg = Component.m_237113_("§a[EltaVia] §fWarp complete! Arrived at §e"
                        + plan.getDestinationDimension().m_135815_()
                        + String.format(" §f(%d, %d, %d)",
                        destCore.m_123341_(), destCore.m_123342_(), destCore.m_123343_()));
                for (ServerPlayer p : destLevel.m_6907_()) {
                    if (p.m_20275_(destCore.m_123341_(), destCore.m_123342_(), destCore.m_123343_()) < 512 * 512)
                        p.m_213846_(doneMsg);
                }
                EltaViaMod.LOGGER.info("[EltaVia] Warp complete for ship {}",
                        plan.getShip().getShipId());

            // ── Spatial relocation hook ─────────────────────────────────
try {
                // The relocation hook has its own try that catches Throwable. The stage is already
                // CLEANUP, so a failure here is only logged and does not fail a warp that has
                // completed.
                ShipStructure ship = plan.getShip();
                BlockPos srcCore = ship.getCorePos();
                if (destCore != null && srcCore != null) {
                    BlockPos offset = new BlockPos(
                            destCore.m_123341_() - srcCore.m_123341_(),
                            destCore.m_123342_() - srcCore.m_123342_(),
                            destCore.m_123343_() - srcCore.m_123343_());
                    // Epoch is the destination's game time, or 0 if no destination level is set.
                    long epoch = (destLevel != null) ? destLevel.m_46467_() : 0;
                    RelocateSpatialWorldState.apply(
                            ship.getShipId().toString(),
                            ship.getMinPos(), ship.getMaxPos(),
                            offset, epoch);
                }
            } catch (Throwable t) {
                EltaViaMod.LOGGER.warn("[EltaVia] Spatial relocation hook failed: {}", t.getMessage());
            }
        } catch (Exception e) { fail("Resume: " + e.getMessage()); }
    }

        // ── player teleport ───────────────────────────────────────────────────

        /**
         * Teleport all offset-captured players to the destination.
         *
         * Destination position is computed from the ORIGINAL ship core position:
         *   destPos = destCore + (playerPos - sourceCorePos)
         *
         * Also performs per-player collision checks: if the computed destination
         * is blocked, searches upward for a clear spot, falling back to one block up.
         */
        private void teleportAllPlayers() {
            if (capturedOffsets.isEmpty()) {
                EltaViaMod.LOGGER.info("[EltaVia] No players aboard to teleport.");
                return;
            }

            // Build uuid → ServerPlayer map across all dimensions
            Map<UUID, ServerPlayer> allPlayers = new java.util.HashMap<>();
            // Players are looked up in every level because a carried player may have changed
            // dimension since SNAP.
            server.m_129785_().forEach(level ->
                    level.m_6907_().forEach(p -> allPlayers.put(p.m_20148_(), p)));

            Vec3 destCoreVec = Vec3.m_82528_(destCore);

            EltaViaMod.LOGGER.info("[EltaVia] Teleporting players. Forced chunks: {}, destCore: {}",
                    forcedChunks.size(), destCore);
            // Diagnostic: verify chunk status
            for (ChunkPos cp : forcedChunks) {
                net.minecraft.world.level.chunk.LevelChunk chunk =
                        destLevel.m_7726_().m_62227_(cp.f_45578_, cp.f_45579_, false);
                EltaViaMod.LOGGER.debug("[EltaVia] Chunk ({},{}) status: {}",
                        cp.f_45578_, cp.f_45579_, chunk != null ? chunk.m_6415_() : "NOT_LOADED");
            }
for (Map.Entry<UUID, double[]> entry : capturedOffsets.entrySet()) {
                UUID uuid = entry.getKey();
                double[] rel = entry.getValue();
                ServerPlayer player = allPlayers.get(uuid);
                // A player who logged out since SNAP is skipped, and no lock is registered for
                // them.
                if (player == null) {
                    EltaViaMod.LOGGER.warn("[EltaVia] Player {} not found for teleport!", uuid);
                    continue;
                }

                // Compute destination from the captured core offset
                double rawX = destCoreVec.f_82479_ + rel[0];
                double rawY = destCoreVec.f_82480_ + rel[1];
                double rawZ = destCoreVec.f_82481_ + rel[2];
                float yRot  = (float) rel[3];
                float xRot  = (float) rel[4];

                // Ensure the player AABB has free space at the arrival Y.
                // Add +0.05 margin above floor so lerp never rests inside the floor block.
                double safeY = findSafePlayerY(destLevel, rawX, rawY + 0.05, rawZ);

                // Diagnostic: verify collision state at arrival position
                int bx = (int)Math.floor(rawX);
                int bz = (int)Math.floor(rawZ);
                int by = (int)Math.floor(safeY);
                EltaViaMod.LOGGER.info("[EltaVia] Teleporting {} rel=({},{},{}) rawY={} safeY={} dest=({},{},{})",
                        player.m_7755_().getString(),
                        fmt(rel[0]), fmt(rel[1]), fmt(rel[2]),
                        fmt(rawY), fmt(safeY),
                        fmt(rawX), fmt(safeY), fmt(rawZ));
                EltaViaMod.LOGGER.info("[EltaVia]   Block at feet ({},{},{}): {} solid={} hasCollision={}",
                        bx, by, bz,
                        destLevel.m_8055_(new BlockPos(bx, by, bz)).m_60734_().m_7705_(),
                        destLevel.m_8055_(new BlockPos(bx, by, bz)).m_280296_(),
                        !destLevel.m_45772_(new net.minecraft.world.phys.AABB(bx, by, bz, bx+1, by+1, bz+1)));
                EltaViaMod.LOGGER.info("[EltaVia]   Block at head ({},{},{}): {} solid={} hasCollision={}",
                        bx, by+1, bz,
                        destLevel.m_8055_(new BlockPos(bx, by+1, bz)).m_60734_().m_7705_(),
                        destLevel.m_8055_(new BlockPos(bx, by+1, bz)).m_280296_(),
                        !destLevel.m_45772_(new net.minecraft.world.phys.AABB(bx, by+1, bz, bx+1, by+2, bz+1)));

// Dismount first so a vehicle doesn't keep the player at the old position.
                player.m_8127_();

                // Reset motion and fall distance
                player.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
                player.f_19789_ = 0; // reset fall distance

                final double ftx = rawX; final double fty = safeY; final double ftz = rawZ;
                final float fYRot = yRot; final float fXRot = xRot;

                // The player's current level is compared, not the source, so a player already in
                // the destination takes the plain path.
                if (player.m_9236_() == destLevel) {
                    // Same dimension — plain teleport, no dimension change needed.
                    player.m_6021_(ftx, fty, ftz);
                    player.m_146922_(fYRot);
                    player.m_146926_(fXRot);
                    EltaViaMod.LOGGER.info("[EltaVia] Same-dim teleport to ({},{},{})",
                            fmt(ftx), fmt(fty), fmt(ftz));
                } else {
                    // Different dimension — use a custom ITeleporter
                    // to force the destination position.
                    player.changeDimension(destLevel, new ITeleporter() {
                        @Override
                        public Entity placeEntity(Entity entity, ServerLevel currentWorld,
                                                  ServerLevel destWorld, float yaw,
                                                  Function<Boolean, Entity> repositionEntity) {
                            // Set position before reposition
                            entity.m_6034_(ftx, fty, ftz);
                            // The position is set on the entity before reposition and again on the
                            // result, because the result may be a different entity object.
                            entity.m_146922_(fYRot);
                            entity.m_146926_(fXRot);
                            Entity result = repositionEntity.apply(true);
                            // Re-set position and rotation on the repositioned entity.
                            result.m_6034_(ftx, fty, ftz);
                            // Motion and fall distance are cleared on the result as well, since
                            // earlier clears were made on the entity before the move.
                            result.m_146922_(fYRot);
                            result.m_146926_(fXRot);
                            if (result instanceof ServerPlayer sp) {
                                sp.m_20256_(net.minecraft.world.phys.Vec3.f_82478_); // reset motion
                                sp.f_19789_ = 0;
                            }
                            EltaViaMod.LOGGER.info("[EltaVia] placeEntity pos: ({},{},{})",
                                    fmt(result.m_20185_()), fmt(result.m_20186_()), fmt(result.m_20189_()));
                            return result;
                        }

                        @Override
                        public boolean isVanilla() { return false; }
                    });
                }

                // Lock player at destination for a few ticks after the teleport.
                POSITION_LOCKS.put(uuid, new double[]{ftx, fty, ftz, fYRot, fXRot, POSITION_LOCK_TICKS});
                // The lock re-pins the same position and rotation each tick for
                // POSITION_LOCK_TICKS ticks in onServerTick.
                EltaViaMod.LOGGER.info("[EltaVia] Position lock registered for {} ticks at ({},{},{})",
                        POSITION_LOCK_TICKS, fmt(ftx), fmt(fty), fmt(ftz));
            }
        }

        /** Format coordinate to 3 decimal places. */
        private static String fmt(double d) {
            return String.format("%.3f", d);
        }

        /**
         * Find a Y where the player AABB clears ALL blocks.
         * Player AABB = width 0.6 (0.3 half each side) + height 1.8.
         * The 0.3-block edges can clip into adjacent columns, so a real
         * AABB collision check is used.
         */
        private double findSafePlayerY(ServerLevel level, double x, double rawY, double z) {
            final double HW = 0.3;   // half width
            final double H  = 1.8;   // height

            // Search upward from floor(rawY) + 0 to + 12.
            // In bumpy terrain the feet block and head block can be in different Y levels.
            // We search for a Y where the entire player AABB is collision-free.
            for (int dy = 0; dy <= 12; dy++) {
                // Candidates are whole-block Ys from floor(rawY) up to 12 blocks higher, so a
                // player on a half-height surface comes out at a whole Y or higher.
                double testY = Math.floor(rawY) + dy;
                // Stop if player would be above build limit
                if (testY + H > level.m_151558_()) break;

                AABB playerBox = new AABB(
                        x - HW, testY, z - HW,
                        x + HW, testY + H, z + HW
                );
                // m_45772_ = is the box completely free of block collisions?
                if (level.m_45772_(playerBox)) {
                    if (dy > 0) {
                        EltaViaMod.LOGGER.info(
                                "[EltaVia] findSafePlayerY: {}->{} (+{} blocks, AABB clear)",
                                fmt(rawY), fmt(testY), dy);
                    }
                    return testY;
                }
                if (dy <= 2) {
                    EltaViaMod.LOGGER.debug(
                            "[EltaVia] findSafePlayerY: Y={} blocked (AABB collision)", fmt(testY));
                }
            }

            // Last resort: place at rawY+1 even if blocked
            EltaViaMod.LOGGER.warn(
                    "[EltaVia] findSafePlayerY: no clear AABB found near Y={}, using +1",
                    fmt(rawY));
            // This fallback is the only fractional result. rawY here already includes the caller's
            // 0.05, so 65.05 returns 66.05 without any collision check.
            return rawY + 1.0;
        }

        // ── safe Y ────────────────────────────────────────────────────────────

        private BlockPos computeSafeY(ServerLevel level, ShipStructure ship, BlockPos plannedCore) {
            boolean isOrbit = EltaViaMod.AD_ASTRA_LOADED
                    && AdAstraIntegration.isOrbit(level.m_46472_().m_135782_());
            if (isOrbit) return plannedCore;

            int x = plannedCore.m_123341_();
            int z = plannedCore.m_123343_();
            // Terrain is sampled only in the core's column, so ground under other parts of the
            // footprint is not considered.
            int terrain = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // A terrain height of zero or less keeps the planned core unchanged instead of
            // building a Y from it.
            if (terrain <= 0) return plannedCore;

            int lowestBlockY = ship.getMinPos().m_123342_();
            for (BlockPos ext : ship.getExteriorAttachedBlocks())
                if (ext.m_123342_() < lowestBlockY) lowestBlockY = ext.m_123342_();

            int coreToLowest = ship.getCorePos().m_123342_() - lowestBlockY;
            // Puts the ship's lowest block, exterior attachments included, GROUND_CLEARANCE above
            // the terrain. For example, terrain 70, core at Y 64 and lowest block at Y 60 give
            // coreToLowest 4 and safeY 82, so the lowest block sits at 78 with air from 70 to 77.
            int safeY = terrain + GROUND_CLEARANCE + coreToLowest;
            // Clamp so the whole ship stays below the build height limit
            safeY = Math.min(safeY, level.m_151558_() - ship.height() - 5);
            // The clamp keeps the top of the ship 5 blocks under the build limit and can pull
            // safeY back below the clearance target.
            EltaViaMod.LOGGER.info("[EltaVia] computeSafeY: terrain={} coreToLowest={} clearance={} -> safeY={} (was {})",
                    terrain, coreToLowest, GROUND_CLEARANCE, safeY, plannedCore.m_123342_());
            return new BlockPos(x, safeY, z);
        }

        // ── chunk release ─────────────────────────────────────────────────────

        void releaseChunks() {
            // Clearing the set makes a repeat call a no-op, so cancel, fail and cleanup may all
            // call it.
            if (destLevel == null || forcedChunks.isEmpty()) return;
            EltaViaMod.LOGGER.info("[EltaVia] Releasing {} forced chunks", forcedChunks.size());
            for (ChunkPos cp : forcedChunks)
                destLevel.m_8602_(cp.f_45578_, cp.f_45579_, false);
            forcedChunks.clear();
        }

        // ── thruster helpers ──────────────────────────────────────────────────

        /**
         * Toggle warming-up flame state on all ship thrusters.
         * During warmup: uses the source ship's blocks in the source dimension.
         * After teleport: uses the destination ship's blocks (destLevel + offset).
         */
        private void setThrustersWarmingUp(boolean warming) {
            ShipStructure ship = plan.getShip();
            BlockPos srcCore = ship.getCorePos();

            // During warmup: use srcLevel and source positions (ship hasn't moved).
            // After teleport: use destLevel with destination-translated positions.
            ServerLevel level = warming
                ? resolveLevel(ship.getDimension())
                : (destLevel != null ? destLevel : resolveLevel(ship.getDimension()));
            if (level == null) return;

            // Compute offset: after teleport, destination ship is at destCore + same offset.
            // The translation: destPos = srcPos - srcCore + destCore.
            BlockPos offset = warming ? BlockPos.f_121853_ : (destCore != null
                ? destCore.m_121996_(srcCore)  // destCore - srcCore
                : BlockPos.f_121853_);

            // While warming, the offset is zero and source positions are used. Otherwise the
            // offset is destCore minus srcCore, or zero if no destination was set yet, for example
            // on a failure during warmup.
            for (BlockPos pos : ship.getShipBlocks()) {
                BlockPos target = pos.m_7918_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());
                if (level.m_7702_(target) instanceof ShipThrusterBlockEntity t)
                    t.setWarmingUp(warming);
            }
        }

        private boolean drainFuel() {
            // Drain from the source ship blocks before teleport
            ShipStructure ship = plan.getShip();
            ServerLevel level = resolveLevel(ship.getDimension());
            // An unresolved level counts as enough fuel.
            if (level == null) return true;
            boolean ok = true;
            // Every thruster is drained even after one runs dry, because ok is only cleared and
            // the loop is not left early.
            for (BlockPos pos : ship.getShipBlocks()) {
                if (level.m_7702_(pos) instanceof ShipThrusterBlockEntity t && !t.consumeFuelTick()) {
                    EltaViaMod.LOGGER.warn("[EltaVia] Thruster at {} out of fuel", pos);
                    ok = false;
                }
            }
            return ok;
        }

        // ── utils ─────────────────────────────────────────────────────────────

        private ServerLevel resolveLevel(ResourceLocation dim) {
            return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
        }

        private void fail(String reason) {
            EltaViaMod.LOGGER.error("[EltaVia] Warp FAILED for ship {}: {}", plan.getShip().getShipId(), reason);
            // fail resets only the source core. Stages already completed, such as erase or
            // rebuild, are not undone.
            core.setWarpState(WarpState.IDLE);
            // Setting FAILED makes isDone true, so queued stage tasks stop and onServerTick
            // removes the session.
            stage = Stage.FAILED;
            setThrustersWarmingUp(false); // reset thruster state
            releaseChunks();
            // Clear GTCEu warmup computation state
            if (EltaViaMod.GTCEU_LOADED && core.m_58904_() instanceof ServerLevel sl) {
                ShipComputationRegistry.get(sl).clearWarmupState(plan.getShip().getShipId());
            }
            broadcast("§c[EltaVia] Warp failed: " + reason);
        }

        private void broadcast(String msg) { broadcastShip(server, plan.getShip(), msg); }
    }
}
