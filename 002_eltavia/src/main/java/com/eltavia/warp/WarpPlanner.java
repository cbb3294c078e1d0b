package com.eltavia.warp;

import com.eltavia.EltaViaMod;
import com.eltavia.integration.adastra.AdAstraIntegration;
import com.eltavia.integration.ftbchunks.FTBChunksIntegration;
import com.eltavia.ship.ShipStructure;

import java.util.HashSet;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class WarpPlanner {
    private static final Random RANDOM = new Random();

    /** Single background thread for random location searches. Reused across calls. */
    private static final ExecutorService SEARCH_EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                // The thread is a daemon, so a queued or running search does not keep the JVM
                // alive at shutdown.
                Thread t = new Thread(r, "eltavia-location-search");
                t.setDaemon(true);
                return t;
            });

    /** Warmup ticks by ship tier (index 0=T1 … 3=T4). */
    private static final int[] BASE_WARMUP_TICKS = { 900, 600, 450, 300 };
    private static final int   HOP_BONUS_TICKS   = 150;  // per dimension hop (~7.5 s)

    /**
     * Margin added on every side of the ship's bounding box when checking for obstructions. A ship
     * spanning X 0..9 is checked over X -8..17, which is 26 columns.
     */
    private static final int SAFETY_BUFFER = 8;
    // Y-range for random orbit / deep-space placement
    private static final int DEEP_SPACE_SAFE_Y_MIN   = 140;
    private static final int DEEP_SPACE_SAFE_Y_RANGE = 140; // Y 140–279
    // Fixed Y for random placement on Ad Astra surface dimensions
    private static final int PLANETARY_SURFACE_SKY_Y = 200;

    /**
     * Async variant of plan().
     *
     * The validation, dimension resolution and tier checks run synchronously on the
     * calling thread. The location search and finishPlan() run on a background thread;
     * the resulting plan is handed back to the server thread via server.execute().
     *
     * @param callback receives the plan (on the server thread once a search has run)
     */
    public static void planAsync(MinecraftServer server, Player player,
            ShipStructure ship, ResourceLocation destDim, @Nullable BlockPos destXYZ,
            Consumer<WarpPlan> callback) {

        // Phase 0 — fail fast (synchronous)
        if (AdAstraIntegration.isForbidden(destDim)) {
            // Early failures call the callback directly on the calling thread. Callers must accept
            // a callback on either this thread or the server thread.
            callback.accept(WarpPlan.failed(WarpPlan.Status.PERMISSION_DENIED,
                "Warping to \"" + destDim + "\" is not permitted. " +
                "Use a portal or respawn anchor to return to the Overworld."));
            return;
        }
        if (!ship.isSealed()) {
            callback.accept(WarpPlan.failed(WarpPlan.Status.INVALID_HULL,
                "Ship hull is not sealed.")); return;
        }
        if (!ship.hasEnoughAirlocks()) {
            callback.accept(WarpPlan.failed(WarpPlan.Status.INVALID_HULL,
                "Need >=2 airlocks (have "+ship.getAirlockCount()+").")); return;
        }
        if (!ship.hasSufficientThrust()) {
            callback.accept(WarpPlan.failed(WarpPlan.Status.INSUFFICIENT_THRUST,
                "Lift "+ship.getTotalLift()+" < Mass "+ship.getMass()+". Add more thrusters.")); return;
        }

        // FTB Chunks: block ships parked in claimed chunks the caller cannot move
        if (EltaViaMod.FTB_CHUNKS_LOADED) {
            ServerLevel srcLevel = resolveLevel(server, ship.getDimension());
            // If the ship's current dimension cannot be resolved, the ownership check is skipped
            // rather than failing.
            if (srcLevel != null && !FTBChunksIntegration.canMoveShip(player, srcLevel, ship)) {
                callback.accept(WarpPlan.failed(WarpPlan.Status.PERMISSION_DENIED,
                    "permission_denied: The ship's current location is in a chunk you don't own."));
                return;
            }
        }

        ServerLevel destLevel = resolveLevel(server, destDim);
        if (destLevel == null) {
            callback.accept(WarpPlan.failed(WarpPlan.Status.UNKNOWN_DIMENSION,
                "Dimension \""+destDim+"\" is not loaded or does not exist.")); return;
        }
        if (EltaViaMod.AD_ASTRA_LOADED) {
            Optional<Integer> req = AdAstraIntegration.getRequiredTier(destDim);
            // A ship whose tier equals the required tier passes. Only a strictly lower level is
            // rejected.
            if (req.isPresent() && ship.getTier().level < req.get()) {
                callback.accept(WarpPlan.failed(WarpPlan.Status.TIER_RESTRICTED,
                    "Destination requires Tier "+req.get()+" ship. " +
                    "Your ship is "+ship.getTier().displayName+". " +
                    "Upgrade hull and thrusters to T"+req.get()+".")); return;
            }
        }

        if (destXYZ != null) {
            // Explicit destination: verify it's clear; fall back to spiral search if obstructed.
            // The spiral respects the same FTB Chunks, dim-Y, and Ad Astra constraints.
            final BlockPos finalDestXYZ = destXYZ;
            // The searches run on one shared thread, so concurrent requests are served strictly
            // one after another.
            SEARCH_EXECUTOR.submit(() -> {
                WarpPlan result;
                try {
                    if (isDestinationClear(destLevel, ship, finalDestXYZ)) {
                        // Preferred location is free — use it directly.
                        result = finishPlan(server, player, ship, destDim, destLevel,
                                finalDestXYZ, true /* explicitCoords */);
                    } else {
                        // Preferred location is obstructed — search within 1024 blocks.
                        EltaViaMod.LOGGER.warn(
                            "[EltaVia] Explicit destination {} is obstructed; searching within 1024 blocks for nearest safe location.",
                            finalDestXYZ);
                        // The nearby search centres on the requested X and Z only. The requested Y
                        // is replaced by the Y rules of makeSpiralCandidate.
                        BlockPos nearby = findNearestSafeFromPoint(destLevel, ship, player,
                                finalDestXYZ.m_123341_(), finalDestXYZ.m_123343_(), 1024);
                        if (nearby != null) {
                            EltaViaMod.LOGGER.info(
                                "[EltaVia] Nearby search found safe spot at {} ({}m from requested destination).",
                                nearby, (int) Math.sqrt(Math.pow(nearby.m_123341_() - finalDestXYZ.m_123341_(), 2)
                                        + Math.pow(nearby.m_123343_() - finalDestXYZ.m_123343_(), 2)));
                            // explicitCoords=true: the nearby spot stands in for the requested destination.
                            result = finishPlan(server, player, ship, destDim, destLevel,
                                    nearby, true);
                        } else {
                            result = WarpPlan.failed(WarpPlan.Status.DESTINATION_BLOCKED,
                                "Destination " + fmtPos(finalDestXYZ)
                                + " is obstructed and no safe spot could be found within 1024 blocks. "
                                + "Try different coordinates.");
                        }
                    }
                } catch (Exception e) {
                    EltaViaMod.LOGGER.error("[EltaVia] planAsync explicit-dest search threw", e);
                    result = WarpPlan.failed(WarpPlan.Status.DESTINATION_BLOCKED,
                        "Location search error: " + e.getMessage());
                }
                final WarpPlan finalResult = result;
                // The result is posted back with server.execute, so the callback runs on the
                // server thread, not on the search thread.
                server.execute(() -> callback.accept(finalResult));
            });
            return;
        }

        // Phase 3 — random destination: findSafeLocation() on background thread
        SEARCH_EXECUTOR.submit(() -> {
            WarpPlan result;
            try {
                BlockPos found = findSafeLocation(destLevel, ship, player);
                if (found == null) {
                    result = WarpPlan.failed(WarpPlan.Status.DESTINATION_BLOCKED,
                        "Could not find a safe landing location in " + destDim.m_135815_() +
                        ". All positions were obstructed or claimed. Try specifying coordinates.");
                } else {
                    result = finishPlan(server, player, ship, destDim, destLevel, found,
                            false /* explicitCoords */);
                }
            } catch (Exception e) {
                EltaViaMod.LOGGER.error("[EltaVia] planAsync search threw", e);
                result = WarpPlan.failed(WarpPlan.Status.DESTINATION_BLOCKED,
                    "Location search error: " + e.getMessage());
            }
            final WarpPlan finalResult = result;
            server.execute(() -> callback.accept(finalResult));
        });
    }

    /**
     * Async RTP variant — same checks as planAsync, but always searches randomly within a
     * ±100,000 block square around the origin instead of the default ±2000 search.
     */
    public static void planAsyncRtp(MinecraftServer server, Player player,
            ShipStructure ship, ResourceLocation destDim,
            Consumer<WarpPlan> callback) {

        if (AdAstraIntegration.isForbidden(destDim)) {
            callback.accept(WarpPlan.failed(WarpPlan.Status.PERMISSION_DENIED,
                "Warping to \"" + destDim + "\" is not permitted. " +
                "Use a portal or respawn anchor to return to the Overworld."));
            return;
        }
        if (!ship.isSealed()) {
            callback.accept(WarpPlan.failed(WarpPlan.Status.INVALID_HULL, "Ship hull is not sealed.")); return;
        }
        if (!ship.hasEnoughAirlocks()) {
            callback.accept(WarpPlan.failed(WarpPlan.Status.INVALID_HULL,
                "Need >=2 airlocks (have " + ship.getAirlockCount() + ").")); return;
        }
        if (!ship.hasSufficientThrust()) {
            callback.accept(WarpPlan.failed(WarpPlan.Status.INSUFFICIENT_THRUST,
                "Lift " + ship.getTotalLift() + " < Mass " + ship.getMass() + ". Add more thrusters.")); return;
        }

        if (EltaViaMod.FTB_CHUNKS_LOADED) {
            ServerLevel srcLevel = resolveLevel(server, ship.getDimension());
            if (srcLevel != null && !FTBChunksIntegration.canMoveShip(player, srcLevel, ship)) {
                callback.accept(WarpPlan.failed(WarpPlan.Status.PERMISSION_DENIED,
                    "permission_denied: The ship's current location is in a chunk you don't own."));
                return;
            }
        }

        ServerLevel destLevel = resolveLevel(server, destDim);
        if (destLevel == null) {
            callback.accept(WarpPlan.failed(WarpPlan.Status.UNKNOWN_DIMENSION,
                "Dimension \"" + destDim + "\" is not loaded or does not exist.")); return;
        }
        if (EltaViaMod.AD_ASTRA_LOADED) {
            Optional<Integer> req = AdAstraIntegration.getRequiredTier(destDim);
            if (req.isPresent() && ship.getTier().level < req.get()) {
                callback.accept(WarpPlan.failed(WarpPlan.Status.TIER_RESTRICTED,
                    "Destination requires Tier " + req.get() + " ship. Your ship is " +
                    ship.getTier().displayName + ". Upgrade hull and thrusters to T" + req.get() + "."));
                return;
            }
        }

        // Background search within the RTP radius
        SEARCH_EXECUTOR.submit(() -> {
            WarpPlan result;
            try {
                // RTP has no spiral fallback. After 128 ground attempts and, where applicable, 64
                // aerial attempts, it returns null.
                BlockPos found = findSafeLocationInRadius(destLevel, ship, player, 100_000);
                if (found == null) {
                    result = WarpPlan.failed(WarpPlan.Status.DESTINATION_BLOCKED,
                        "Could not find a safe RTP location in " + destDim.m_135815_() + ". " +
                        "All positions were obstructed or claimed. Try specifying coordinates manually.");
                } else {
                    result = finishPlan(server, player, ship, destDim, destLevel, found, false);
                }
            } catch (Exception e) {
                EltaViaMod.LOGGER.error("[EltaVia] planAsyncRtp search threw", e);
                result = WarpPlan.failed(WarpPlan.Status.DESTINATION_BLOCKED,
                    "RTP location search error: " + e.getMessage());
            }
            final WarpPlan finalResult = result;
            server.execute(() -> callback.accept(finalResult));
        });
    }

    /** Creates the final valid WarpPlan after a safe destination has been resolved. */
    private static WarpPlan finishPlan(MinecraftServer server, Player player,
            ShipStructure ship, ResourceLocation destDim, ServerLevel destLevel,
            BlockPos resolvedDest, boolean explicitCoords) {

        // This is the only obstruction check that plan() applies to caller-supplied coordinates.
        // For asynchronous searches it repeats the check already passed by the search.
        if (!isDestinationClear(destLevel, ship, resolvedDest)) {
            return WarpPlan.failed(WarpPlan.Status.DESTINATION_BLOCKED,
                "Destination " + fmtPos(resolvedDest) + " is obstructed.");
        }

        // The claim check runs only after the obstruction check passes. An obstructed and claimed
        // spot therefore reports DESTINATION_BLOCKED.
        if (EltaViaMod.FTB_CHUNKS_LOADED
                && !FTBChunksIntegration.hasPermission(player, destLevel, ship, resolvedDest)) {
            return WarpPlan.failed(WarpPlan.Status.PERMISSION_DENIED,
                "permission_denied: The destination is in a chunk claimed by another player.");
        }

        // Distance is measured from the ship's current core position, so the resolved destination
        // should be a core position in the same frame.
        int warmupTicks = calculateWarmup(ship, ship.getDimension(), destDim,
                ship.getCorePos(), resolvedDest);
        double fuelPerThruster = calculateFuelPerThruster(ship, warmupTicks);
        return WarpPlan.valid(ship, destDim, resolvedDest, fuelPerThruster, warmupTicks, explicitCoords);
    }

    public static WarpPlan plan(MinecraftServer server, Player player,
            ShipStructure ship, ResourceLocation destDim, @Nullable BlockPos destXYZ) {

        // 1. Permission: forbidden destination dimensions
        if (AdAstraIntegration.isForbidden(destDim))
            return WarpPlan.failed(WarpPlan.Status.PERMISSION_DENIED,
                "Warping to \"" + destDim + "\" is not permitted.");

        // 2. Hull check
        if (!ship.isSealed())
            return WarpPlan.failed(WarpPlan.Status.INVALID_HULL, "Ship hull is not sealed.");

        // 3. Airlock check
        if (!ship.hasEnoughAirlocks())
            return WarpPlan.failed(WarpPlan.Status.INVALID_HULL,
                "Need >=2 airlocks (have "+ship.getAirlockCount()+").");

        // 4. Thrust check
        if (!ship.hasSufficientThrust()) {
            return WarpPlan.failed(WarpPlan.Status.INSUFFICIENT_THRUST,
                "Lift "+ship.getTotalLift()+" < Mass "+ship.getMass()+". Add more thrusters.");
        }

        // 4.5 FTB Chunks: block ships parked in claimed chunks the caller cannot move
        if (EltaViaMod.FTB_CHUNKS_LOADED) {
            ServerLevel srcLevel = resolveLevel(server, ship.getDimension());
            if (srcLevel != null && !FTBChunksIntegration.canMoveShip(player, srcLevel, ship)) {
                return WarpPlan.failed(WarpPlan.Status.PERMISSION_DENIED,
                    "permission_denied: The ship's current location is in a chunk you don't own.");
            }
        }

        // 5. Destination resolve
        ServerLevel destLevel = resolveLevel(server, destDim);
        if (destLevel == null)
            return WarpPlan.failed(WarpPlan.Status.UNKNOWN_DIMENSION,
                "Dimension \""+destDim+"\" is not loaded or does not exist.");

        // 6. Tier gate
        if (EltaViaMod.AD_ASTRA_LOADED) {
            Optional<Integer> req = AdAstraIntegration.getRequiredTier(destDim);
            if (req.isPresent() && ship.getTier().level < req.get()) {
                return WarpPlan.failed(WarpPlan.Status.TIER_RESTRICTED,
                    "Destination requires Tier "+req.get()+" ship. " +
                    "Your ship is "+ship.getTier().displayName+". " +
                    "Upgrade hull and thrusters to T"+req.get()+".");
            }
        }

        // 7. Safe location (synchronous search on the calling thread)
        BlockPos resolvedDest = destXYZ;
        // Caller-supplied coordinates get no fallback search here. An obstructed position fails in
        // finishPlan instead.
        if (resolvedDest == null) {
            resolvedDest = findSafeLocation(destLevel, ship, player);
            if (resolvedDest == null)
                return WarpPlan.failed(WarpPlan.Status.DESTINATION_BLOCKED,
                    "Could not find a safe landing location in "+destDim.m_135815_()+". " +
                    "All random positions were obstructed or claimed. Try specifying coordinates.");
        }
        // explicitCoords is true only when the caller supplied coordinates. Randomly found
        // positions are marked false.
        return finishPlan(server, player, ship, destDim, destLevel, resolvedDest, destXYZ != null);
    }

    // ── Energy formula ────────────────────────────────────────────────────────

    static int calculateWarmup(ShipStructure ship, ResourceLocation srcDim,
            ResourceLocation destDim, BlockPos srcPos, BlockPos destPos) {

        // The tier level is clamped to the table, so level 0 or below uses index 0 (900 ticks) and
        // level 5 or above uses index 3 (300 ticks).
        int tierIdx   = Math.max(0, Math.min(ship.getTier().level - 1, BASE_WARMUP_TICKS.length - 1));
        int base      = BASE_WARMUP_TICKS[tierIdx];
        int hopBonus  = 0;

        // Cross-dimension warps ignore distance and add 150 ticks per hop, with one hop when Ad
        // Astra is absent. A tier-2 ship making 2 hops gets 600 + 300 = 900 ticks.
        if (!srcDim.equals(destDim)) {
            // Different dimensions: standard travel — add time for hops.
            int hops = EltaViaMod.AD_ASTRA_LOADED
                    ? AdAstraIntegration.getHopDistance(srcDim, destDim) : 1;
            hopBonus = hops * HOP_BONUS_TICKS;
        } else {
            // Same dimension: add 20 ticks (1 second) per 1000 blocks of Euclidean distance
            double d = Math.sqrt(
                    Math.pow(destPos.m_123341_() - srcPos.m_123341_(), 2) +
                    Math.pow(destPos.m_123342_() - srcPos.m_123342_(), 2) +
                    Math.pow(destPos.m_123343_() - srcPos.m_123343_(), 2));
            // The integer cast drops partial kilometres. A tier-2 ship moving 2,500 blocks gets
            // 600 + 2 * 20 = 640 ticks, and a move under 1,000 blocks adds nothing.
            hopBonus = (int)(d / 1000.0) * 20;
        }
        return base + hopBonus;
    }

    /**
     * Fuel scales linearly with warmup at 1,200 ticks per unit. 640 ticks gives about 0.533, and
     * 300 ticks gives 0.25.
     */
    static double calculateFuelPerThruster(ShipStructure ship, int warmupTicks) {
        return warmupTicks / 1_200.0;
    }

    // ── Safe location search ──────────────────────────────────────────────────

    private static boolean isDestinationClear(ServerLevel level, ShipStructure ship, BlockPos destCore) {
        BlockPos srcCore = ship.getCorePos();
        BlockPos offset = destCore.m_121996_(srcCore);

        Set<BlockPos> destShipBlocks = new HashSet<>();
        for (BlockPos sp : ship.getShipBlocks()) {
            destShipBlocks.add(sp.m_121955_(offset));
        }
        for (BlockPos sp : ship.getExteriorAttachedBlocks()) {
            destShipBlocks.add(sp.m_121955_(offset));
        }

        int baseMinX = ship.getMinPos().m_123341_() + offset.m_123341_() - SAFETY_BUFFER;
        int baseMinY = ship.getMinPos().m_123342_() + offset.m_123342_() - SAFETY_BUFFER;
        int baseMinZ = ship.getMinPos().m_123343_() + offset.m_123343_() - SAFETY_BUFFER;
        int baseMaxX = ship.getMaxPos().m_123341_() + offset.m_123341_() + SAFETY_BUFFER;
        int baseMaxY = ship.getMaxPos().m_123342_() + offset.m_123342_() + SAFETY_BUFFER;
        int baseMaxZ = ship.getMaxPos().m_123343_() + offset.m_123343_() + SAFETY_BUFFER;

        // Exterior attached blocks can reach past the 8-block margin, so the scan box grows to
        // include them. It is never shrunk below the margin.
        for (BlockPos ext : ship.getExteriorAttachedBlocks()) {
            BlockPos d = ext.m_121955_(offset);
            if (d.m_123341_() < baseMinX) baseMinX = d.m_123341_();
            if (d.m_123342_() < baseMinY) baseMinY = d.m_123342_();
            if (d.m_123343_() < baseMinZ) baseMinZ = d.m_123343_();
            if (d.m_123341_() > baseMaxX) baseMaxX = d.m_123341_();
            if (d.m_123342_() > baseMaxY) baseMaxY = d.m_123342_();
            if (d.m_123343_() > baseMaxZ) baseMaxZ = d.m_123343_();
        }

        // The Y bounds are clamped to the level's vertical range, so a ship placed near the top or
        // bottom is only scanned where the level has cells.
        int minX = baseMinX, minY = Math.max(level.m_141937_(), baseMinY), minZ = baseMinZ;
        int maxX = baseMaxX, maxY = Math.min(level.m_151558_()-1, baseMaxY), maxZ = baseMaxZ;

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        // Scan order is x, then z, then y, and the method returns on the first obstruction. Cost
        // is the full box volume only when the destination is clear.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    mutable.m_122178_(x, y, z);
                    // Cells the ship itself will occupy at the destination are skipped. Without
                    // this, a ship warping a short distance could be blocked by its own current
                    // blocks.
                    if (destShipBlocks.contains(mutable)) {
                        continue;
                    }
                    BlockState bs = level.m_8055_(mutable);
                    // A non-air cell is an obstruction when it is unbreakable (m_60800_ is
                    // negative) or blocks motion. Cells where m_60795_() is true never block a landing.
                    if (!bs.m_60795_() && (bs.m_60800_(level, mutable) < 0.0F || bs.m_280296_())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Nullable
    static BlockPos findSafeLocation(ServerLevel level, ShipStructure ship) {
        return findSafeLocation(level, ship, null);
    }

    /**
     * Random destination finder within X/Z ±2000.
     *
     * Phase 1 — up to 128 random candidates. Y: orbit / deep-space → 140–279;
     * Ad Astra surface dims → fixed Y 200; other dims → terrain heightmap + ship height + 3,
     * at least sea level + 10, capped below the build limit.
     *
     * Phase 2 — Aerial: for other surface dimensions, 64 more random candidates placed
     * 16–32 blocks higher above the sampled terrain.
     *
     * Phase 3 — Spiral: systematic search within 1024 blocks of the origin using
     * findNearestSafeFromPoint().
     */
    @Nullable
    static BlockPos findSafeLocation(ServerLevel level, ShipStructure ship, @Nullable Player player) {
        boolean isOrbit    = EltaViaMod.AD_ASTRA_LOADED
                && AdAstraIntegration.isOrbit(level.m_46472_().m_135782_());
        boolean isDeepSpace = isDeepSpaceDimension(level);
        boolean isAdAstraSurf = isAdAstraSurface(level);

        Random rng = new Random();

        // Phase 1 — primary: 128 random candidates
        for (int attempt = 0; attempt < 128; attempt++) {
            // nextInt(4000) - 2000 yields -2000..1999, so the +2000 edge is never picked.
            int x = rng.nextInt(4000) - 2000;
            int z = rng.nextInt(4000) - 2000;
            int y;
            if (isOrbit || isDeepSpace) {
                // Gives Y from 140 to 279 inclusive.
                y = 140 + rng.nextInt(140);
            } else if (isAdAstraSurf) {
                // Fixed altitude for Ad Astra surface dimensions.
                y = 200;
            } else {
                int terrain = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Y is the terrain height plus ship height plus 3, raised to at least m_5736_() +
                // 10. With m_5736_() at 63, terrain at 70 and a ship 12 tall, Y = max(73, 85) =
                // 85.
                y = Math.max(level.m_5736_() + 10, terrain + ship.height() + 3);
                // The cap is applied after the floor, so when the two conflict the cap wins and Y
                // can end up below the floor.
                y = Math.min(y, level.m_151558_() - ship.height() - 5);
            }
            BlockPos candidate = new BlockPos(x, y, z);
            if (isDestinationClear(level, ship, candidate)
                    && (!EltaViaMod.FTB_CHUNKS_LOADED || player == null
                        || FTBChunksIntegration.hasPermission(player, level, ship, candidate))) {
                return candidate;
            }
        }

        // Phase 2 — aerial fallback for surface dimensions
        // Place the ship 16–32 blocks above the sampled terrain.
        if (!isOrbit && !isDeepSpace && !isAdAstraSurf) {
            EltaViaMod.LOGGER.warn(
                "[EltaVia] Ground placement failed after 128 attempts; retrying with aerial fallback (16-32 blocks above terrain)");
            for (int attempt = 0; attempt < 64; attempt++) {
                int x = rng.nextInt(4000) - 2000;
                int z = rng.nextInt(4000) - 2000;
                int terrain = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // nextInt(17) returns 0..16, so the gap runs from 16 to 32 inclusive.
                int hoverGap = 16 + rng.nextInt(17); // 16–32 blocks above terrain
                int y = terrain + hoverGap + ship.height();
                y = Math.min(y, level.m_151558_() - ship.height() - 5);
                BlockPos candidate = new BlockPos(x, y, z);
                if (isDestinationClear(level, ship, candidate)
                        && (!EltaViaMod.FTB_CHUNKS_LOADED || player == null
                            || FTBChunksIntegration.hasPermission(player, level, ship, candidate))) {
                    EltaViaMod.LOGGER.info(
                        "[EltaVia] Aerial fallback succeeded at {}", candidate);
                    return candidate;
                }
            }
        }

        // Phase 3 — systematic spiral within 1024 blocks
        EltaViaMod.LOGGER.warn(
            "[EltaVia] Random location search exhausted after 192 attempts; " +
            "falling back to systematic spiral within 1024 blocks.");
        // The spiral is centred on 0,0 for every dimension type, not on any of the random
        // candidates tried above.
        BlockPos spiral = findNearestSafeFromPoint(level, ship, player, 0, 0, 1024);
        if (spiral != null) {
            EltaViaMod.LOGGER.info(
                "[EltaVia] Spiral Phase 3 found safe location at {}.", spiral);
            return spiral;
        }

        return null; // absolute fallback: DESTINATION_BLOCKED
    }

    /**
     * Like {@link #findSafeLocation} but searches within a square of ±{@code radius} blocks
     * around the origin (0, ~, 0) instead of the default ±2000 region used by standard warps.
     * There is no spiral fallback.
     *
     * Y is computed with the same rules as findSafeLocation.  FTB Chunks permission is
     * checked if available.
     *
     * @param radius half-side of the square search area in blocks (e.g. 100_000 for RTP)
     * @return a safe {@link BlockPos}, or {@code null} if none found after all attempts
     */
    @Nullable
    static BlockPos findSafeLocationInRadius(ServerLevel level, ShipStructure ship,
            @Nullable Player player, int radius) {

        boolean isOrbit    = EltaViaMod.AD_ASTRA_LOADED
                && AdAstraIntegration.isOrbit(level.m_46472_().m_135782_());
        boolean isDeepSpace = isDeepSpaceDimension(level);
        boolean isAdAstraSurf = isAdAstraSurface(level);

        // The +1 makes the range inclusive, -radius..radius. For 100,000 that means diameter
        // 200,001. radius must stay at or above 0 and small enough that diameter does not
        // overflow, because nextInt rejects a bound that is not positive.
        int diameter = radius * 2 + 1;
        Random rng = new Random();

        for (int attempt = 0; attempt < 128; attempt++) {
            int x = rng.nextInt(diameter) - radius;
            int z = rng.nextInt(diameter) - radius;
            int y;

            if (isOrbit || isDeepSpace) {
                y = 140 + rng.nextInt(140);
            } else if (isAdAstraSurf) {
                y = 200; // same fixed altitude as the primary findSafeLocation
            } else {
                int terrain   = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                y = Math.max(level.m_5736_() + 10, terrain + ship.height() + 3);
                y = Math.min(y, level.m_151558_() - ship.height() - 5);
            }

            BlockPos candidate = new BlockPos(x, y, z);
            if (isDestinationClear(level, ship, candidate)
                    && (!EltaViaMod.FTB_CHUNKS_LOADED || player == null
                        || FTBChunksIntegration.hasPermission(player, level, ship, candidate))) {
                return candidate;
            }
        }

        // Aerial fallback if broad surface search failed.
        if (!isOrbit && !isDeepSpace && !isAdAstraSurf) {
            EltaViaMod.LOGGER.warn(
                "[EltaVia] RTP ground placement failed after 128 attempts; retrying with aerial fallback");
            for (int attempt = 0; attempt < 64; attempt++) {
                int x = rng.nextInt(diameter) - radius;
                int z = rng.nextInt(diameter) - radius;
                int terrain = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                int hoverGap = 16 + rng.nextInt(17);
                int y = terrain + hoverGap + ship.height();
                y = Math.min(y, level.m_151558_() - ship.height() - 5);
                BlockPos candidate = new BlockPos(x, y, z);
                if (isDestinationClear(level, ship, candidate)
                        && (!EltaViaMod.FTB_CHUNKS_LOADED || player == null
                            || FTBChunksIntegration.hasPermission(player, level, ship, candidate))) {
                    EltaViaMod.LOGGER.info("[EltaVia] RTP aerial fallback succeeded at {}", candidate);
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * Systematic ring search from {@code (centerX, centerZ)} outward up to
     * {@code maxRadius} blocks.  Returns the position of the first clear, permitted cell.
     *
     * <ul>
     *   <li>Tries the pivot position (radius = 0) first.
     *   <li>Increases radius in steps of {@link #spiralStep}, scanning the north, south,
     *       west and east sides of each ring in that order.
     *   <li>Y is computed by {@link #makeSpiralCandidate}.
     * </ul>
     *
     * @return a safe {@link BlockPos}, or {@code null} if none found within {@code maxRadius}
     */
    @Nullable
    private static BlockPos findNearestSafeFromPoint(ServerLevel level, ShipStructure ship,
            @Nullable Player player, int centerX, int centerZ, int maxRadius) {

        boolean isOrbit = EltaViaMod.AD_ASTRA_LOADED
                && AdAstraIntegration.isOrbit(level.m_46472_().m_135782_());
        int step = spiralStep(ship);

        // Try the exact center (ring 0) first.
        BlockPos c0 = makeSpiralCandidate(level, ship, isOrbit, centerX, centerZ);
        if (isValidCandidate(level, ship, player, c0)) return c0;

        // Rings grow by step until maxRadius. With step 32 and maxRadius 1024 there are 32 rings,
        // and each candidate costs a full isDestinationClear scan.
        for (int r = step; r <= maxRadius; r += step) {
            // North side  — z = centerZ - r,   x from -r to +r
            for (int dx = -r; dx <= r; dx += step) {
                BlockPos c = makeSpiralCandidate(level, ship, isOrbit, centerX + dx, centerZ - r);
                if (isValidCandidate(level, ship, player, c)) return c;
            }
            // South side  — z = centerZ + r,   x from -r to +r
            for (int dx = -r; dx <= r; dx += step) {
                BlockPos c = makeSpiralCandidate(level, ship, isOrbit, centerX + dx, centerZ + r);
                if (isValidCandidate(level, ship, player, c)) return c;
            }
            // West side   — x = centerX - r,   corners already done
            for (int dz = -r + step; dz < r; dz += step) {
                BlockPos c = makeSpiralCandidate(level, ship, isOrbit, centerX - r, centerZ + dz);
                if (isValidCandidate(level, ship, player, c)) return c;
            }
            // East side   — x = centerX + r,   corners already done
            for (int dz = -r + step; dz < r; dz += step) {
                BlockPos c = makeSpiralCandidate(level, ship, isOrbit, centerX + r, centerZ + dz);
                if (isValidCandidate(level, ship, player, c)) return c;
            }
        }
        return null;
    }

    /**
     * Step size for the spiral search, scaled to ship footprint.
     * Minimum 32 blocks, maximum 64 blocks.
     */
    private static int spiralStep(ShipStructure ship) {
        int footprint = Math.max(ship.width(), ship.depth());
        return Math.max(32, Math.min(64, footprint + 16 + 4));
    }

    /**
     * Computes the pivot Y for a candidate spiral position: fixed Y 140 for orbit / deep-space,
     * fixed Y 200 for Ad Astra surfaces, otherwise the surface rules of {@link #findSafeLocation}.
     * Returns {@code null} if the surface has no room.
     */
    @Nullable
    private static BlockPos makeSpiralCandidate(ServerLevel level, ShipStructure ship,
            boolean isOrbit, int x, int z) {
        int y;
        if (isOrbit || isDeepSpaceDimension(level)) {
            // The spiral uses a single fixed Y of 140 here, unlike the random 140..279 used by the
            // random passes.
            y = 140;
        } else if (isAdAstraSurface(level)) {
            y = 200; // same fixed altitude as primary findSafeLocation
        } else {
            int terrain   = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            y = Math.max(level.m_5736_() + 10, terrain + ship.height() + 3);
            y = Math.min(y, level.m_151558_() - ship.height() - 5);
            // This returns null when the capped Y is not above m_141937_(). isValidCandidate
            // treats a null candidate as rejected, and the ring continues.
            if (y <= level.m_141937_()) return null;
        }
        return new BlockPos(x, y, z);
    }

    /** Returns true if {@code candidate} is a clear, permission-granted destination. */
    private static boolean isValidCandidate(ServerLevel level, ShipStructure ship,
            @Nullable Player player, @Nullable BlockPos candidate) {
        // This receives null candidates from makeSpiralCandidate.
        if (candidate == null) return false;
        if (!isDestinationClear(level, ship, candidate)) return false;
        // When player is null, the claim check is skipped entirely and only obstruction decides.
        if (EltaViaMod.FTB_CHUNKS_LOADED && player != null
                && !FTBChunksIntegration.hasPermission(player, level, ship, candidate)) return false;
        return true;
    }

    @Nullable
    private static ServerLevel resolveLevel(MinecraftServer server, ResourceLocation dim) {
        // This is a linear scan over all loaded levels, and it returns null when no level has a
        // matching id.
        for (ServerLevel l : server.m_129785_())
            if (l.m_46472_().m_135782_().equals(dim)) return l;
        return null;
    }

    private static String fmtPos(BlockPos p) {
        return p.m_123341_()+","+p.m_123342_()+","+p.m_123343_();
    }

    /** Returns true for the deep-space dimension. */
    private static boolean isDeepSpaceDimension(ServerLevel level) {
        // The match is on the full namespaced id string, so only this exact dimension counts as
        // deep space.
        return "deepspace:deep_space".equals(level.m_46472_().m_135782_().toString());
    }

    private static boolean isAdAstraSurface(ServerLevel level) {
        return EltaViaMod.AD_ASTRA_LOADED
                && AdAstraIntegration.hasSurface(level.m_46472_().m_135782_());
    }
}
