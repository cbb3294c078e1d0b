/*
 * Exposes a Ship Core block entity to ComputerCraft computers as a peripheral, turning Lua calls
 * into status reads, warp planning and warmup, per-player bookmark management and GTCEu
 * computation queries. Nearly every Lua function runs its body through executeMainThreadTask. The
 * warp functions share one pattern: check power and warp state, rebuild the hull with forceRescan,
 * take the nearest player within 32 blocks as commander, resolve a destination, then store the
 * WarpPlanner result with setPendingPlan and, except in planWarp, start WarpExecutor.beginWarmup.
 * When no exact position is fixed, planning goes through planAsync or planAsyncRtp. The immediate
 * reply then only says a search started, and the outcome reaches every attached computer later as
 * an eltavia_plan_ready event. Replies are string-keyed maps built by fail, ok and the result
 * builders, wrapped by arr into a single return value.
 */
package com.eltavia.integration.cctweaked;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.bookmark.WarpBookmark;
import com.eltavia.bookmark.WarpBookmarkManager;
import com.eltavia.integration.adastra.AdAstraIntegration;
import com.eltavia.integration.gtceu.ShipComputationRegistry;
import com.eltavia.ship.ShipScanner;
import com.eltavia.ship.ShipStructure;
import com.eltavia.warp.WarpExecutor;
import com.eltavia.warp.WarpPlan;
import com.eltavia.warp.WarpPlanner;

import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Holds one block entity and the set of attached computers and no other state, so each call reads
 * the block entity's current values.
 */
public class ShipCorePeripheral implements IPeripheral {

    /**
     * Name of the Lua event queued in every branch of every asynchronous planning callback; its
     * one argument is a fail table or a result table, which takeoff, land and rtp extend with
     * destination fields.
     */
    public static final String EVENT_PLAN_READY = "eltavia_plan_ready";

    /**
     * Source of all ship state read here: power, cached structure, warp state, pending plan, last
     * warp origin, name and core id. Planning results are written back to it through
     * setPendingPlan.
     */
    private final ShipCoreBlockEntity blockEntity;
    /** All computers with this peripheral attached. Used to broadcast async plan results. */
    private final Set<IComputerAccess> attachedComputers = new CopyOnWriteArraySet<>();

    public ShipCorePeripheral(ShipCoreBlockEntity be) { this.blockEntity = be; }

    /**
     * Type string ComputerCraft reports for this peripheral, which Lua code sees through
     * peripheral.getType and can match with peripheral.find.
     */
    @Nonnull @Override public String getType() { return "eltavia_ship"; }

    @Override
    public void attach(@Nonnull IComputerAccess computer) {
        // Adding the computer here is what makes it receive eltavia_plan_ready events. A computer
        // attached after a search began still gets the result, because queueEventAll reads the set
        // when the result is delivered.
        attachedComputers.add(computer);
    }

    @Override
    public void detach(@Nonnull IComputerAccess computer) {
        // Once removed, the computer no longer receives plan events, even for a search it started
        // itself.
        attachedComputers.remove(computer);
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two peripherals match when their block entities give equal m_58899_ values, so separate
        // instances created for the same core compare equal.
        return other instanceof ShipCorePeripheral p
                && p.blockEntity.m_58899_().equals(blockEntity.m_58899_());
    }

    /** Fire a Lua event to every computer that currently has this peripheral attached. */
    private void queueEventAll(String event, Object... args) {
        // CopyOnWriteArraySet iterates over a snapshot, so attach or detach calls made during
        // delivery cannot disturb this loop.
        for (IComputerAccess computer : attachedComputers) {
            try {
                // The same args array goes to each computer; every caller here passes exactly one
                // map.
                computer.queueEvent(event, args);
            } catch (RuntimeException e) {
                // A failure for one computer is logged at debug level and the loop goes on, so the
                // remaining computers still receive the event.
                EltaViaMod.LOGGER.debug("[EltaVia:CC] queueEvent failed: {}", e.getMessage());
            }
        }
    }

    // ================================================================
    //  @LuaFunction -- exposed to ComputerCraft Lua
    //  All state-mutating methods run on the server main thread via
    //  executeMainThreadTask to avoid data races from CC coroutine threads.
    //  Each method's lambda runs entirely on the main thread after the
    //  computer's Lua coroutine yields.
    // ================================================================

    @LuaFunction
    public final Map<String, Object> getStatus() {
        // Reads block entity state directly instead of through executeMainThreadTask, so it
        // returns a plain table. An unpowered core yields the ERROR-only table from
        // unpoweredError, which has no success key.
        if (!blockEntity.isPowered()) return unpoweredError();
        ShipStructure ship = blockEntity.getCachedStructure();
        // Uses the cached structure and never calls forceRescan, so these values reflect the last
        // scan rather than the hull as it stands now.
        if (ship == null) return fail("no_ship_detected", "No ship structure cached -- place Ship Core inside a sealed hull and wait a moment.");

        Map<String, Object> r = new HashMap<>();
        r.put("success",      true);
        r.put("name",         blockEntity.getShipName());
        r.put("tier",         ship.getTier().level);
        r.put("mass",         ship.getMass());
        r.put("lift",         ship.getTotalLift());
        r.put("sealed",       ship.isSealed());
        r.put("airlocks",     ship.getAirlockCount());
        r.put("thrusters",    ship.getThrusterCount());
        // The warp state appears as its constant name in lower case.
        r.put("warpState",    blockEntity.getWarpState().name().toLowerCase());
        r.put("dimension",    ship.getDimension().toString());
        // Coordinates come from the structure's core position, not from the block entity's own
        // position.
        r.put("x",            ship.getCorePos().m_123341_());
        r.put("y",            ship.getCorePos().m_123342_());
        r.put("z",            ship.getCorePos().m_123343_());
        // Reflects getPendingPlan, which the planning calls set and cancelWarp clears.
        r.put("hasPlan",            blockEntity.getPendingPlan() != null);
        r.put("warpReady",          ship.isWarpReady());
        r.put("hasOxygenDistributor", ship.hasOxygenDistributor());
        // The four origin fields are present only once an origin dimension has been recorded;
        // goBack reads the same pair to plan its return.
        if (blockEntity.getLastWarpOriginDim() != null) {
            r.put("lastOriginDim", blockEntity.getLastWarpOriginDim().toString());
            r.put("lastOriginX",   blockEntity.getLastWarpOriginPos().m_123341_());
            r.put("lastOriginY",   blockEntity.getLastWarpOriginPos().m_123342_());
            r.put("lastOriginZ",   blockEntity.getLastWarpOriginPos().m_123343_());
        }
        return r;
    }

    /** Returns a 1-indexed table of supported planet/dimension IDs for use in planWarp/startWarp. */
    @LuaFunction
    public final Map<Integer, String> getPlanets() {
        // Errors are reported in-band: the only entry, at key 1, is a string beginning with
        // ERROR:, so callers must check the first value's prefix because no success flag exists.
        if (!blockEntity.isPowered()) {
            Map<Integer, String> err = new HashMap<>();
            err.put(1, "ERROR:Ship Core is unpowered");
            return err;
        }
        // Ids come from the Ad Astra integration in its own list order; the power check is the
        // only condition applied here.
        List<String> planets = AdAstraIntegration.getKnownDimensionIds();
        Map<Integer, String> table = new HashMap<>();
        // Shifts to Lua's 1-based indexing: a list of three ids becomes keys 1, 2 and 3, and an
        // empty list gives an empty table.
        for (int i = 0; i < planets.size(); i++) table.put(i + 1, planets.get(i));
        return table;
    }

    @LuaFunction
    public final MethodResult cancelWarp(ILuaContext context) throws LuaException {
        // Cancellation does not check warp state, so it reports ok whenever the core is powered
        // and has a cached structure, whether or not a warp was running.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(unpoweredError());
            ShipStructure ship = blockEntity.getCachedStructure();
            if (ship == null) return arr(fail("no_ship"));
            ServerLevel level = serverLevel();
            // With no level or no player within range, p stays null and that null is passed to
            // WarpExecutor.cancel unchanged.
            ServerPlayer p = level != null ? nearestPlayer(level) : null;
            WarpExecutor.cancel(ship.getShipId(), p);
            // Clearing the stored plan after cancelling makes getStatus report hasPlan false
            // afterwards.
            blockEntity.setPendingPlan(null);
            return arr(ok());
        });
    }

    /**
     * Accepts a dimension name and optional coordinates. Triggers an async location search
     * if coordinates are omitted and fires EVENT_PLAN_READY when it completes.
     */
    @LuaFunction
    public final MethodResult planWarp(ILuaContext context,
            String dimension, Optional<Integer> ox, Optional<Integer> oy, Optional<Integer> oz) throws LuaException {
        // The guards run in a fixed order (power, active warp, level, rescan, commander,
        // dimension) and the first one that fails decides the returned error code.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(unpoweredError());
            if (blockEntity.getWarpState().isActive()) return arr(fail("warp_in_progress"));

            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));

            // forceRescan rebuilds the structure before planning, so the plan uses the current
            // hull rather than the cached one. On failure the scan result's name, lowercased,
            // becomes the error code and the scan's message is passed along.
            ShipScanner.ScanReport scan = blockEntity.forceRescan();
            if (!scan.isSuccess()) return arr(fail(scan.result().name().toLowerCase(), scan.message()));

            // The nearest player within 32 blocks is passed to the planner as commander; with
            // nobody in range nothing is planned.
            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            // resolveDimId returns null only when none of its rules yields an id.
            ResourceLocation dimId = resolveDimId(dimension);
            if (dimId == null) return arr(fail("unknown_planet", "Unknown dimension: " + dimension));

            // Coordinates count only when all three are given. For example, passing x and y but no
            // z discards both and starts a location search instead.
            boolean hasCoords = ox.isPresent() && oy.isPresent() && oz.isPresent();
            BlockPos dest = hasCoords ? new BlockPos(ox.get(), oy.get(), oz.get()) : null;
            MinecraftServer server = level.m_7654_();
            ShipStructure structure = scan.structure();

            if (hasCoords) {
                // Synchronous path: the plan exists before the lambda returns, so the caller gets
                // the full plan table at once and no event follows.
                WarpPlan plan = WarpPlanner.plan(server, commander, structure, dimId, dest);
                // A null plan reports plan_failed with a fixed message, while an invalid plan
                // reports its status name in lower case with its own message.
                if (plan == null || !plan.isValid())
                    return arr(fail(plan != null ? plan.getStatus().name().toLowerCase() : "plan_failed",
                            plan != null ? plan.getMessage() : "Could not create warp plan."));
                blockEntity.setPendingPlan(plan);
                // searching is false because the plan is already complete.
                return arr(buildPlanResult(plan, false));
            } else {
                // Asynchronous path: the callback runs once the search finishes, and the warp
                // state may have changed since the guard above, so it checks again before storing
                // anything.
                WarpPlanner.planAsync(server, commander, structure, dimId, null, plan -> {
                    // The guard above rejected an active warp, so an active state here means a
                    // warp began while the search ran. That warp wins, this plan is discarded and
                    // the computers get a warp_in_progress failure.
                    if (blockEntity.getWarpState().isActive()) { queueEventAll(EVENT_PLAN_READY, fail("warp_in_progress")); return; }
                    if (!plan.isValid()) { queueEventAll(EVENT_PLAN_READY, fail(plan.getStatus().name().toLowerCase(), plan.getMessage())); return; }
                    blockEntity.setPendingPlan(plan);
                    // The event carries the same table the synchronous path would have returned.
                    queueEventAll(EVENT_PLAN_READY, buildPlanResult(plan, false));
                });
                // Immediate reply for the search path; it holds no destination data, which arrives
                // only with the event.
                Map<String, Object> searching = new HashMap<>();
                searching.put("success", true);
                searching.put("searching", true);
                searching.put("message", "Location search started. Listen for '" + EVENT_PLAN_READY + "' event.");
                return arr(searching);
            }
        });
    }

    /**
     * Same as planWarp but starts warmup immediately once ready.
     */
    @LuaFunction
    public final MethodResult startWarp(ILuaContext context,
            String dimension, Optional<Integer> ox, Optional<Integer> oy, Optional<Integer> oz) throws LuaException {
        // Same steps as planWarp, except that every successful plan is also handed to
        // WarpExecutor.beginWarmup and the replies carry only warmupSeconds.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(unpoweredError());
            if (blockEntity.getWarpState().isActive()) return arr(fail("warp_in_progress"));

            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));

            ShipScanner.ScanReport scan = blockEntity.forceRescan();
            if (!scan.isSuccess()) return arr(fail(scan.result().name().toLowerCase(), scan.message()));

            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            ResourceLocation dimId = resolveDimId(dimension);
            if (dimId == null) return arr(fail("unknown_planet", "Unknown dimension: " + dimension));

            boolean hasCoords = ox.isPresent() && oy.isPresent() && oz.isPresent();
            BlockPos dest = hasCoords ? new BlockPos(ox.get(), oy.get(), oz.get()) : null;
            MinecraftServer server = level.m_7654_();
            ShipStructure structure = scan.structure();

            if (hasCoords) {
                WarpPlan plan = WarpPlanner.plan(server, commander, structure, dimId, dest);
                if (plan == null || !plan.isValid())
                    return arr(fail(plan != null ? plan.getStatus().name().toLowerCase() : "plan_failed",
                            plan != null ? plan.getMessage() : "Could not create warp plan."));
                // setPendingPlan always runs before beginWarmup, in both the synchronous and the
                // asynchronous branch.
                blockEntity.setPendingPlan(plan);
                WarpExecutor.beginWarmup(server, commander, blockEntity, plan);
                // Unlike planWarp, the reply leaves out destination, coordinates and fuel; only
                // success and warmupSeconds are returned.
                return arr(buildWarmupResult(plan));
            } else {
                WarpPlanner.planAsync(server, commander, structure, dimId, null, plan -> {
                    if (blockEntity.getWarpState().isActive()) { queueEventAll(EVENT_PLAN_READY, fail("warp_in_progress")); return; }
                    if (!plan.isValid()) { queueEventAll(EVENT_PLAN_READY, fail(plan.getStatus().name().toLowerCase(), plan.getMessage())); return; }
                    blockEntity.setPendingPlan(plan);
                    WarpExecutor.beginWarmup(server, commander, blockEntity, plan);
                    queueEventAll(EVENT_PLAN_READY, buildWarmupResult(plan));
                });
                Map<String, Object> searching = new HashMap<>();
                searching.put("success", true);
                searching.put("searching", true);
                searching.put("message", "Location search started. Listen for '" + EVENT_PLAN_READY + "' event.");
                return arr(searching);
            }
        });
    }

    /** Auto-takeoff: plans warp to the orbit of the current dimension and begins warmup. */
    @LuaFunction
    public final MethodResult takeoff(ILuaContext context) throws LuaException {
        // The destination is derived, not given: the rescanned structure's dimension is mapped to
        // its orbit, and the search always runs asynchronously with no fixed position.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(unpoweredError());
            if (blockEntity.getWarpState().isActive()) return arr(fail("warp_in_progress"));

            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));

            ShipScanner.ScanReport scan = blockEntity.forceRescan();
            if (!scan.isSuccess()) return arr(fail(scan.result().name().toLowerCase(), scan.message()));

            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            ResourceLocation orbit = AdAstraIntegration.getOrbitForSurface(scan.structure().getDimension());
            // A null from getOrbitForSurface means the current dimension has no orbit mapping,
            // reported as takeoff_unavailable together with the dimension id.
            if (orbit == null) return arr(fail("takeoff_unavailable", "No orbit defined for dimension: " + scan.structure().getDimension()));

            MinecraftServer server = level.m_7654_();
            ShipStructure structure = scan.structure();
            // Effectively final copy captured by the callback, which adds it to the event table as
            // destination.
            ResourceLocation fOrbit = orbit;
            WarpPlanner.planAsync(server, commander, structure, fOrbit, null, plan -> {
                if (blockEntity.getWarpState().isActive()) { queueEventAll(EVENT_PLAN_READY, fail("warp_in_progress")); return; }
                if (!plan.isValid()) { queueEventAll(EVENT_PLAN_READY, fail(plan.getStatus().name().toLowerCase(), plan.getMessage())); return; }
                blockEntity.setPendingPlan(plan);
                WarpExecutor.beginWarmup(server, commander, blockEntity, plan);
                Map<String, Object> r = buildWarmupResult(plan);
                // Adds the destination because buildWarmupResult carries only success and
                // warmupSeconds.
                r.put("destination", fOrbit.toString());
                queueEventAll(EVENT_PLAN_READY, r);
            });
            Map<String, Object> searching = new HashMap<>();
            searching.put("success", true); searching.put("searching", true);
            // The reply names the target through orbit.m_135815_() even though no landing spot has
            // been found yet.
            searching.put("message", "Launching to " + orbit.m_135815_() + ". Listen for '" + EVENT_PLAN_READY + "' event.");
            return arr(searching);
        });
    }

    /** Auto-land: plans warp to the surface of the corresponding celestial body (orbit dims only). */
    @LuaFunction
    public final MethodResult land(ILuaContext context) throws LuaException {
        // Mirrors takeoff with the mapping reversed: getSurfaceForOrbit turns the current
        // dimension into a surface, and a null result means the ship is not in a mapped orbit,
        // reported as land_unavailable.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(unpoweredError());
            if (blockEntity.getWarpState().isActive()) return arr(fail("warp_in_progress"));

            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));

            ShipScanner.ScanReport scan = blockEntity.forceRescan();
            if (!scan.isSuccess()) return arr(fail(scan.result().name().toLowerCase(), scan.message()));

            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            ResourceLocation surface = AdAstraIntegration.getSurfaceForOrbit(scan.structure().getDimension());
            if (surface == null) return arr(fail("land_unavailable", "Not in an orbit dimension: " + scan.structure().getDimension()));

            MinecraftServer server = level.m_7654_();
            ShipStructure structure = scan.structure();
            ResourceLocation fSurface = surface;
            WarpPlanner.planAsync(server, commander, structure, fSurface, null, plan -> {
                if (blockEntity.getWarpState().isActive()) { queueEventAll(EVENT_PLAN_READY, fail("warp_in_progress")); return; }
                if (!plan.isValid()) { queueEventAll(EVENT_PLAN_READY, fail(plan.getStatus().name().toLowerCase(), plan.getMessage())); return; }
                blockEntity.setPendingPlan(plan);
                WarpExecutor.beginWarmup(server, commander, blockEntity, plan);
                Map<String, Object> r = buildWarmupResult(plan);
                r.put("destination", fSurface.toString());
                queueEventAll(EVENT_PLAN_READY, r);
            });
            Map<String, Object> searching = new HashMap<>();
            searching.put("success", true); searching.put("searching", true);
            searching.put("message", "Descending to " + surface.m_135815_() + ". Listen for '" + EVENT_PLAN_READY + "' event.");
            return arr(searching);
        });
    }

    /**
     * Returns to the position where the last warp departed from
     * by planning a new warp back there and beginning warmup.
     */
    @LuaFunction
    public final MethodResult goBack(ILuaContext context) throws LuaException {
        // The recorded origin is checked before the warp state, so a core with no origin reports
        // no_origin even while a warp is active.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(unpoweredError());
            ResourceLocation originDim = blockEntity.getLastWarpOriginDim();
            BlockPos originPos = blockEntity.getLastWarpOriginPos();
            if (originDim == null || originPos == null)
                return arr(fail("no_origin", "No previous warp origin recorded for this ship."));

            if (blockEntity.getWarpState().isActive()) return arr(fail("warp_in_progress"));

            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));

            ShipScanner.ScanReport scan = blockEntity.forceRescan();
            if (!scan.isSuccess()) return arr(fail(scan.result().name().toLowerCase(), scan.message()));

            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            MinecraftServer server = level.m_7654_();
            // Plans synchronously to the exact recorded position, so no event follows; the reply
            // echoes the origin so scripts can confirm the target.
            WarpPlan plan = WarpPlanner.plan(server, commander, scan.structure(), originDim, originPos);
            if (plan == null || !plan.isValid())
                return arr(fail(plan != null ? plan.getStatus().name().toLowerCase() : "plan_failed",
                        plan != null ? plan.getMessage() : "Could not create warp plan."));

            blockEntity.setPendingPlan(plan);
            WarpExecutor.beginWarmup(server, commander, blockEntity, plan);
            Map<String, Object> r = buildWarmupResult(plan);
            r.put("originDim", originDim.toString());
            r.put("originX", originPos.m_123341_());
            r.put("originY", originPos.m_123342_());
            r.put("originZ", originPos.m_123343_());
            return arr(r);
        });
    }

    /**
     * Random Teleport: async search for a location in the current dimension.
     * Fires EVENT_PLAN_READY when done.
     */
    @LuaFunction
    public final MethodResult rtp(ILuaContext context) throws LuaException {
        // The target dimension is the core's own level, read through level.m_46472_().m_135782_()
        // rather than from the structure; planAsyncRtp chooses the position.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(unpoweredError());
            if (blockEntity.getWarpState().isActive()) return arr(fail("warp_in_progress"));

            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));

            ShipScanner.ScanReport scan = blockEntity.forceRescan();
            if (!scan.isSuccess()) return arr(fail(scan.result().name().toLowerCase(), scan.message()));

            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            ResourceLocation dimId = level.m_46472_().m_135782_();
            MinecraftServer server = level.m_7654_();
            ShipStructure structure = scan.structure();

            // Unlike the other asynchronous callbacks, this one adds the chosen position and fuel,
            // since the caller supplied neither.
            WarpPlanner.planAsyncRtp(server, commander, structure, dimId, plan -> {
                if (blockEntity.getWarpState().isActive()) { queueEventAll(EVENT_PLAN_READY, fail("warp_in_progress")); return; }
                if (!plan.isValid()) { queueEventAll(EVENT_PLAN_READY, fail(plan.getStatus().name().toLowerCase(), plan.getMessage())); return; }
                blockEntity.setPendingPlan(plan);
                WarpExecutor.beginWarmup(server, commander, blockEntity, plan);
                Map<String, Object> r = buildWarmupResult(plan);
                r.put("destination", dimId.toString());
                r.put("destX", plan.getDestinationCore().m_123341_());
                r.put("destY", plan.getDestinationCore().m_123342_());
                r.put("destZ", plan.getDestinationCore().m_123343_());
                r.put("fuelPerThruster", plan.getFuelPerThruster());
                queueEventAll(EVENT_PLAN_READY, r);
            });
            Map<String, Object> searching = new HashMap<>();
            searching.put("success", true); searching.put("searching", true);
            searching.put("message", "RTP search started in " + dimId.m_135815_() + ". Listen for '" + EVENT_PLAN_READY + "' event.");
            return arr(searching);
        });
    }

    @LuaFunction
    public final MethodResult name(ILuaContext context) throws LuaException {
        // When powered, the name is returned as a bare string rather than a table. When unpowered,
        // a fail table with code unpowered comes back instead of the unpoweredError shape, so
        // callers must check the value's type.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(fail("unpowered", "Ship Core is unpowered."));
            return new Object[]{ blockEntity.getShipName() };
        });
    }

    @LuaFunction
    public final MethodResult rename(ILuaContext context, String newName) throws LuaException {
        // Validation lives in setShipName, which returns null on success or an error key; the
        // switch only turns known keys into readable messages.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(fail("unpowered", "Ship Core is unpowered."));
            String errKey = blockEntity.setShipName(newName);
            if (errKey != null) {
                // For example, name_too_long maps to the 32-character message, while an unlisted
                // key such as x becomes Invalid name: x.
                String msg = switch (errKey) {
                    case "name_empty"           -> "Name must not be empty.";
                    case "name_too_long"        -> "Name must be 32 characters or fewer.";
                    case "name_invalid_chars"   -> "Name may only contain letters, numbers, _, -, and .";
                    default                     -> "Invalid name: " + errKey;
                };
                return arr(fail(errKey, msg));
            }
            Map<String, Object> r = new HashMap<>();
            // The reply echoes newName exactly as passed.
            r.put("success", true); r.put("name", newName);
            return arr(r);
        });
    }

    @LuaFunction
    public final MethodResult saveBookmark(ILuaContext context, String name,
                   Optional<String> dim, Optional<Integer> ox,
                   Optional<Integer> oy, Optional<Integer> oz) throws LuaException {
        // There is no power check here, unlike the warp functions, so bookmarks can be saved while
        // the core is unpowered.
        return context.executeMainThreadTask(() -> {
            // Length is checked before validateName, so a 40-character name gets name_too_long
            // even if its characters are also invalid.
            if (name.length() > 32)
                return arr(fail("name_too_long", "Bookmark name must be 32 characters or fewer."));
            // validateName returns null for a rejected name; the returned string, not the raw
            // argument, is what gets stored and echoed.
            String validName = WarpBookmark.validateName(name);
            if (validName == null)
                return arr(fail("name_invalid_chars",
                        "Bookmark name may only contain letters, numbers, _, -, and ."));

            String dimension;
            int x, y, z;

            // Three cases: all four location arguments given, only some given, or none given.
            boolean hasExplicit = dim.isPresent() && ox.isPresent() && oy.isPresent() && oz.isPresent();
            if (hasExplicit) {
                ResourceLocation dimId = resolveDimId(dim.get());
                if (dimId == null) return arr(fail("unknown_planet", "Unknown dimension: " + dim.get()));
                dimension = dimId.toString();
                x = ox.get(); y = oy.get(); z = oz.get();
            } else if (dim.isPresent() || ox.isPresent() || oy.isPresent() || oz.isPresent()) {
                return arr(fail("missing_coords",
                        "If providing explicit coordinates, dimension, x, y, and z are all required."));
            } else {
                // With no location arguments, the bookmark takes the cached structure's dimension
                // and core position, without a rescan.
                ShipStructure ship = blockEntity.getCachedStructure();
                if (ship == null) return arr(fail("no_ship_detected", "No ship structure cached. Place Ship Core inside a sealed hull."));
                dimension = ship.getDimension().toString();
                x = ship.getCorePos().m_123341_();
                y = ship.getCorePos().m_123342_();
                z = ship.getCorePos().m_123343_();
            }

            // Level and commander are looked up after the location, so a bad location is reported
            // before a missing player.
            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));
            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            // savedAt is wall-clock milliseconds, which getBookmark later returns unchanged.
            WarpBookmark bm = new WarpBookmark(validName, dimension, x, y, z, System.currentTimeMillis());
            // Bookmarks are stored under commander.m_20148_(), so whichever player stands nearest
            // decides whose list receives this one.
            WarpBookmarkManager.save(level.m_7654_(), commander.m_20148_(), bm, true);

            Map<String, Object> r = new HashMap<>();
            r.put("success", true);   r.put("name", bm.name());
            r.put("dimension", bm.dimension());
            r.put("x", bm.x()); r.put("y", bm.y()); r.put("z", bm.z());
            return arr(r);
        });
    }

    @LuaFunction
    public final MethodResult listBookmarks(ILuaContext context, Optional<Integer> oPage) throws LuaException {
        // No power check; the list read is the one stored under the nearest player within 32
        // blocks.
        return context.executeMainThreadTask(() -> {
            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));
            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            List<WarpBookmark> all = WarpBookmarkManager.list(level.m_7654_(), commander.m_20148_());
            // Five entries per page. For example, 12 bookmarks give totalPages = ceil(12 / 5) = 3,
            // and page 3 covers list indices 10 and 11.
            int perPage = 5;
            int totalCount = all.size();
            // An empty list gives zero pages rather than one.
            int totalPages = totalCount == 0 ? 0 : (int) Math.ceil((double) totalCount / perPage);
            int page = oPage.orElse(1);

            // The range check is skipped for an empty list, so any page number then succeeds, with
            // an empty bookmarks table and the requested page echoed back.
            if (totalCount > 0 && (page < 1 || page > totalPages))
                return arr(fail("invalid_page", "Page " + page + " does not exist. Valid range: 1 - " + totalPages + "."));

            Map<String, Object> r = new HashMap<>();
            r.put("success", true); r.put("page", page);
            r.put("totalPages", totalPages); r.put("totalCount", totalCount);

            Map<Integer, Object> bookmarks = new HashMap<>();
            if (totalCount > 0) {
                // For page 3 of 12: from = 10 and to = min(15, 12) = 12, so the slice holds two
                // entries.
                int from = (page - 1) * perPage;
                int to = Math.min(from + perPage, totalCount);
                List<WarpBookmark> slice = all.subList(from, to);
                for (int i = 0; i < slice.size(); i++) {
                    WarpBookmark bm = slice.get(i);
                    Map<String, Object> entry = new HashMap<>();
                    entry.put("name", bm.name()); entry.put("dimension", bm.dimension());
                    entry.put("x", bm.x()); entry.put("y", bm.y()); entry.put("z", bm.z());
                    // Keys restart at 1 on every page, so a script needs both page and key to know
                    // an entry's place in the full list.
                    bookmarks.put(i + 1, entry);
                }
            }
            r.put("bookmarks", bookmarks);
            return arr(r);
        });
    }

    @LuaFunction
    public final MethodResult getBookmark(ILuaContext context, String name) throws LuaException {
        // The name is lowercased before lookup, so Home and home find the same bookmark, while the
        // error message quotes the name as typed.
        return context.executeMainThreadTask(() -> {
            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));
            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            Optional<WarpBookmark> opt = WarpBookmarkManager.find(level.m_7654_(), commander.m_20148_(), name.toLowerCase());
            if (opt.isEmpty()) return arr(fail("bookmark_not_found", "No bookmark named \"" + name + "\" found."));
            WarpBookmark bm = opt.get();
            Map<String, Object> r = new HashMap<>();
            r.put("success", true); r.put("name", bm.name()); r.put("dimension", bm.dimension());
            r.put("x", bm.x()); r.put("y", bm.y()); r.put("z", bm.z()); r.put("savedAt", bm.savedAt());
            return arr(r);
        });
    }

    /**
     * Plans a warp to a bookmark's stored coordinates and begins warmup.
     * Use cancelWarp() to abort.
     */
    @LuaFunction
    public final MethodResult warpToBookmark(ILuaContext context, String name) throws LuaException {
        // The bookmark is looked up before the rescan, so an unknown name fails without scanning
        // the hull; the warp_in_progress failure here carries its own message instead of repeating
        // the code.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(unpoweredError());
            if (blockEntity.getWarpState().isActive()) return arr(fail("warp_in_progress", "A warp is already active."));
            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));
            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            Optional<WarpBookmark> opt = WarpBookmarkManager.find(level.m_7654_(), commander.m_20148_(), name.toLowerCase());
            if (opt.isEmpty()) return arr(fail("bookmark_not_found", "No bookmark named \"" + name + "\" found."));
            WarpBookmark bm = opt.get();

            ShipScanner.ScanReport scan = blockEntity.forceRescan();
            if (!scan.isSuccess()) return arr(fail(scan.result().name().toLowerCase(), scan.message()));

            // The stored dimension string goes through resolveDimId again; if it no longer
            // resolves, the call reports unknown_planet.
            ResourceLocation dimId = resolveDimId(bm.dimension());
            if (dimId == null) return arr(fail("unknown_planet", "Stored dimension is no longer valid: " + bm.dimension()));

            BlockPos dest = new BlockPos(bm.x(), bm.y(), bm.z());
            MinecraftServer server = level.m_7654_();
            // Synchronous plan to the stored position, so no event follows; the reply reports the
            // bookmark's own coordinates.
            WarpPlan plan = WarpPlanner.plan(server, commander, scan.structure(), dimId, dest);
            if (plan == null || !plan.isValid())
                return arr(fail(plan != null ? plan.getStatus().name().toLowerCase() : "plan_failed",
                        plan != null ? plan.getMessage() : "Could not create warp plan."));

            blockEntity.setPendingPlan(plan);
            WarpExecutor.beginWarmup(server, commander, blockEntity, plan);
            Map<String, Object> r = new HashMap<>();
            r.put("success", true);
            r.put("warmupSeconds", plan.getWarmupSeconds());
            r.put("bookmarkName", bm.name());
            r.put("destination", dimId.toString());
            r.put("destX", bm.x());
            r.put("destY", bm.y());
            r.put("destZ", bm.z());
            return arr(r);
        });
    }

    @LuaFunction
    public final MethodResult deleteBookmark(ILuaContext context, String name) throws LuaException {
        // Deletes by the lowercased name and echoes that form, so deleting Home reports deleted as
        // home.
        return context.executeMainThreadTask(() -> {
            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));
            ServerPlayer commander = nearestPlayer(level);
            if (commander == null) return arr(fail("no_player_nearby", "No player within 32 blocks of the Ship Core."));

            boolean deleted = WarpBookmarkManager.delete(level.m_7654_(), commander.m_20148_(), name.toLowerCase());
            if (!deleted) return arr(fail("bookmark_not_found", "No bookmark named \"" + name + "\" found."));
            Map<String, Object> r = new HashMap<>();
            r.put("success", true); r.put("deleted", name.toLowerCase());
            return arr(r);
        });
    }

    // -------------------------------------------------------------------------
    //  GTCEu CWU queries
    //  Requires GTCEu to be loaded -- returns {success=true, cwu=0} if not.
    // -------------------------------------------------------------------------

    /** Total CWU/t available to this ship core in its current dimension. */
    @LuaFunction
    public final MethodResult getTotalCWU(ILuaContext context) throws LuaException {
        // Without GTCEu the reply still has success true, with cwu 0 and a message, so scripts
        // must read message to tell that case from zero capacity.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(unpoweredError());
            Map<String, Object> r = new HashMap<>();
            if (!EltaViaMod.GTCEU_LOADED) {
                r.put("success", true); r.put("cwu", 0); r.put("message", "GTCEu not loaded");
                return arr(r);
            }
            ServerLevel level = serverLevel();
            if (level == null) return arr(fail("no_level"));
            var reg = ShipComputationRegistry.get(level);
            // Capacity is looked up by the core's id together with the id of the level the core is
            // in.
            int cwu = reg.getTotalAvailableCWUt(blockEntity.getCoreId(), level.m_46472_().m_135782_());
            r.put("success", true); r.put("cwu", cwu);
            return arr(r);
        });
    }

    /**
     * CWU/t required for the current ship mass (mass 0 when no ship is cached).
     */
    @LuaFunction
    public final MethodResult getRequiredCWU(ILuaContext context) throws LuaException {
        // Needs no level: the requirement depends only on mass, which is 0 when no structure is
        // cached, and the reply includes the mass used.
        return context.executeMainThreadTask(() -> {
            if (!blockEntity.isPowered()) return arr(unpoweredError());
            Map<String, Object> r = new HashMap<>();
            if (!EltaViaMod.GTCEU_LOADED) {
                r.put("success", true); r.put("cwu", 0); r.put("message", "GTCEu not loaded");
                return arr(r);
            }
            ShipStructure ship = blockEntity.getCachedStructure();
            int mass = ship != null ? ship.getMass() : 0;
            int req  = ShipComputationRegistry.getRequiredCWUt(mass);
            r.put("success", true); r.put("cwu", req); r.put("mass", mass);
            return arr(r);
        });
    }

    // ================================================================
    //  Result builders
    // ================================================================

    private Map<String, Object> buildPlanResult(WarpPlan plan, boolean searching) {
        // planWarp uses this for both its synchronous reply and its event, and always passes
        // searching false; destination and coordinates come from the plan itself.
        Map<String, Object> r = new HashMap<>();
        r.put("success", true); r.put("searching", searching);
        r.put("destination", plan.getDestinationDimension().toString());
        r.put("destX", plan.getDestinationCore().m_123341_());
        r.put("destY", plan.getDestinationCore().m_123342_());
        r.put("destZ", plan.getDestinationCore().m_123343_());
        r.put("fuelPerThruster", plan.getFuelPerThruster());
        r.put("warmupSeconds",   plan.getWarmupSeconds());
        return r;
    }

    /**
     * Minimal table for calls that start warmup; callers add fields such as destination when they
     * need them.
     */
    private Map<String, Object> buildWarmupResult(WarpPlan plan) {
        Map<String, Object> r = new HashMap<>();
        r.put("success", true); r.put("warmupSeconds", plan.getWarmupSeconds());
        return r;
    }

    // ================================================================
    //  Helpers
    // ================================================================

    @Nullable
    private ServerLevel serverLevel() {
        // The instanceof test is false for a null level as well as a non-server one, giving null
        // here; most callers turn that into no_level, while cancelWarp simply skips the player
        // lookup.
        return blockEntity.m_58904_() instanceof ServerLevel sl ? sl : null;
    }

    /**
     * Searches around the core with radius 32.0, the same 32 blocks quoted in every
     * no_player_nearby message; a result that is not a ServerPlayer counts as no player.
     */
    @Nullable
    private ServerPlayer nearestPlayer(ServerLevel level) {
        BlockPos pos = blockEntity.m_58899_();
        Player p = level.m_45924_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 32.0, false);
        return p instanceof ServerPlayer sp ? sp : null;
    }

    /**
     * Rules apply in order: Ad Astra's own name lookup when that mod is loaded, then a literal id
     * when the input has a colon, then a fixed name table, then the ad_astra namespace. For
     * example, Jupiter_Orbit lowercases to jupiter_orbit and becomes ad_extendra:jupiter_orbit,
     * while Moon Base becomes ad_astra:moon_base.
     */
    @Nullable
    private static ResourceLocation resolveDimId(String input) {
        if (EltaViaMod.AD_ASTRA_LOADED) {
            ResourceLocation found = AdAstraIntegration.findDimensionByName(input);
            if (found != null) return found;
        }
        if (input.contains(":")) {
            // If ResourceLocation rejects a colon-containing input, the exception is swallowed and
            // the input falls through to the name table.
            try { return new ResourceLocation(input); } catch (Exception ignored) {}
        }
        // The table matches on the lowercased input; named cases keep the input as lowercased, and
        // only the default branch also replaces spaces with underscores.
        return switch (input.toLowerCase()) {
            // Vanilla dimensions
            case "overworld"                               -> new ResourceLocation("minecraft", "overworld");
            case "nether"                                  -> new ResourceLocation("minecraft", "the_nether");
            case "end"                                     -> new ResourceLocation("minecraft", "the_end");
            // Deep Space
            case "deep_space", "deepspace"                 -> new ResourceLocation("deepspace", "deep_space");
            // Ad Extendra planets (surface + orbit)
            case "b",          "b_orbit"                   -> new ResourceLocation("ad_extendra", input.toLowerCase());
            // Surface and orbit names share a branch and reuse the lowercased input as the path,
            // so ceres gives ad_extendra:ceres and ceres_orbit gives ad_extendra:ceres_orbit.
            case "ceres",      "ceres_orbit"               -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "eris",       "eris_orbit"                -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "gonggong",   "gonggong_orbit"            -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "haumea",     "haumea_orbit"              -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "jupiter",    "jupiter_orbit"             -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "makemake",   "makemake_orbit"            -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "neptune",    "neptune_orbit"             -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "orcus",      "orcus_orbit"               -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "pluto",      "pluto_orbit"               -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "quaoar",     "quaoar_orbit"              -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "saturn",     "saturn_orbit"              -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "sedna",      "sedna_orbit"               -> new ResourceLocation("ad_extendra", input.toLowerCase());
            case "uranus",     "uranus_orbit"              -> new ResourceLocation("ad_extendra", input.toLowerCase());
            // Asteroid belt
            case "asteroid_belt", "asteroid_belt_orbit"    -> new ResourceLocation("sogcore", input.toLowerCase());
            // Anything else is assumed to be in the Ad Astra namespace
            default -> new ResourceLocation("ad_astra", input.toLowerCase().replace(" ", "_"));
        };
    }

    /**
     * Wraps one value as the Object[] that ComputerCraft turns into Lua return values, so each of
     * these calls returns a single table or string.
     */
    private static Object[] arr(Object value) { return new Object[]{ value }; }

    /**
     * The code doubles as the message, so fail of no_level has both error and message set to
     * no_level.
     */
    private static Map<String, Object> fail(String code) { return fail(code, code); }
    /**
     * Common failure shape: success false, a machine-readable error code and a human-readable
     * message.
     */
    private static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> r = new HashMap<>();
        r.put("success", false); r.put("error", code); r.put("message", msg);
        return r;
    }

    /**
     * Unlike fail, this table has only an ERROR key and no success field, so a script reading
     * success gets nil from it.
     */
    private static Map<String, Object> unpoweredError() {
        Map<String, Object> r = new HashMap<>();
        r.put("ERROR", "Ship Core is unpowered");
        return r;
    }

    /**
     * Success table with no payload, returned by cancelWarp.
     */
    private static Map<String, Object> ok() {
        Map<String, Object> r = new HashMap<>();
        r.put("success", true);
        return r;
    }
}
