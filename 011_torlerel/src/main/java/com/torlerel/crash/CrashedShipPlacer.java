package com.torlerel.crash;

import com.torlerel.DSConstants;
import com.torlerel.DeepSpaceMod;
import com.torlerel.blocks.BreederReactorBlockEntity;
import com.torlerel.compat.FTBChunksCompat;
import com.torlerel.init.DSBlocks;
import com.torlerel.registry.AsteroidDefinition;
import com.torlerel.registry.AsteroidRegistry;
import com.torlerel.util.PersonalSeedHelper;
import com.torlerel.worldgen.AsteroidShape;
import com.gregtechceu.gtceu.api.blockentity.PipeBlockEntity;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Places the crashed ship structure into a player's personal bubble.
 *
 * Two placement modes:
 *   place()          -- places the ship floating at a fixed height (y = 60).
 *   placeOnGround()  -- places the ship on the highest surface block under its
 *                       footprint and fills lower columns with stone up to the
 *                       ship floor.
 *
 * After the structure template is placed, the block entities in the ship volume
 * are re-initialised, and every pipe block entity is queued for a forced visual
 * sync that is retried each server tick (from +3 to +300 ticks) until players
 * are tracking the pipe's chunks.
 */
public final class CrashedShipPlacer {

    // ---- Ship structure dimensions ------------------------------------
    public static final int    SHIP_W             = 15;
    public static final int    SHIP_D             = 15;
    /**
     * The pipe scan and initMachines each reach 2 blocks above this height.
     */
    public static final int    SHIP_INTERIOR_HEIGHT = 9;

    // ---- Starter asteroid sizing -------------------------------------
    private static final int STARTER_ASTEROID_RADIUS = 14;

    // ----------------------------------------------------------------
    //  PER-TICK RETRY QUEUE -- forced visual sync of pipe BEs once
    //  players are tracking their chunks.
    // ----------------------------------------------------------------

    private record PendingPipeSync(ServerLevel level, Map<BlockPos, Set<ChunkPos>> pipesByChunk, int startTick) {}

    /** Pending pipe syncs, drained and re-filled by onServerTickEnd. */
    private static final ConcurrentLinkedQueue<PendingPipeSync> PENDING_SYNCS = new ConcurrentLinkedQueue<>();

    /** Maximum ticks to retry before an entry is dropped. 300 ticks = 15 sec */
    private static final int SYNC_TIMEOUT_TICKS = 300;

    /** Cached reflective ChunkMap.getPlayers(ChunkPos, boolean) method.
     *  getPlayersFailed is set once the reflective lookup or call fails, after
     *  which all players of the level are used instead. */
    private static volatile Method cachedGetPlayers = null;
    /**
     * Static, so one failed lookup switches every level to the all-players fallback for the rest
     * of the run. Nothing resets it.
     */
    private static volatile boolean getPlayersFailed = false;

    /**
     * Keyed by the concrete block entity class. Only classes with a public syncNow(boolean),
     * declared or inherited, ever get an entry.
     */
    private static final ConcurrentHashMap<Class<?>, Method> cachedSyncNow = new ConcurrentHashMap<>();

    // ------------------------------------------------------------------ Universal BE revive

    /**
     * Walks every block entity in and around the ship volume and re-initialises it:
     *   1. sets the level, calls onLoad() and re-registers its capabilities,
     *   2. fires block updates for each block entity's block,
     *   3. on a later server task, marks each block entity changed and re-runs
     *      the block's onPlace logic.
     */
    private static void universalMachineInit(ServerLevel level, BlockPos origin) {
        DeepSpaceMod.LOGGER.info("[StructureInit] Starting universal machine activation");

        // Collect BEs in the ship volume plus a surrounding margin.
        List<BlockEntity> machines = new ArrayList<>();
        // The scan runs from 3 blocks before to 4 past the 15-block footprint on x and z, and from
        // 1 below to 12 above the origin. That is 22 × 14 × 22 = 6776 lookups.
        for (int dx = -3; dx <= 18; dx++) {
            for (int dy = -1; dy <= 12; dy++) {
                for (int dz = -3; dz <= 18; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockEntity be = level.m_7702_(pos);
                    if (be != null) {
                        machines.add(be);
                    }
                }
            }
        }

        // Step 1: Re-register all BEs with the level and refresh their capabilities.
        for (BlockEntity be : machines) {
            // Each block entity has its own try, so one failure is logged and the rest still run.
            try {
                be.m_142339_(level); // set level
                if (!be.m_58898_()) {
                    be.m_142339_(level); // set level again
                }
                be.onLoad();
                be.invalidateCaps();
                be.reviveCaps();
            } catch (Exception e) {
                DeepSpaceMod.LOGGER.warn("[StructureInit] BE revive failed at {}", be.m_58899_());
            }
        }

        // Step 2: Force block updates so neighbour checks fire.
        for (BlockEntity be : machines) {
            BlockPos pos = be.m_58899_();
            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();
            try {
                level.m_46672_(pos, block);
                level.m_7260_(pos, state, state, 3);
            } catch (Exception e) {
                // best-effort
            }
        }

        // Step 3 (deferred to a later server task): mark changed and re-run onPlace.
        level.m_7654_().execute(() -> {
            // This runs later on the server executor, after steps 1 and 2 have finished for every
            // collected instance, and it uses those same instances.
            for (BlockEntity be : machines) {
                try {
                    be.m_6596_(); // mark block entity changed
                    BlockPos pos = be.m_58899_();
                    BlockState state = level.m_8055_(pos);
                    state.m_60734_().m_6807_(state, level, pos, state, false);
                } catch (Exception e) {
                    // best-effort
                }
            }
            DeepSpaceMod.LOGGER.info("[StructureInit] Machine activation complete");
        });
    }

    /** Main entry point — returns the set of chunks touched by the ship footprint. */
    public static Set<ChunkPos> place(ServerLevel level, CrashBubbleData bubble) {
        Set<ChunkPos> touched = new HashSet<>();
        // The centre chunk ±2 on each axis contains the two-by-two chunks the footprint spans.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int cx = bubble.centerChunkX + dx;
                int cz = bubble.centerChunkZ + dz;
                level.m_6325_(cx, cz);
            }
        }

        // The origin is 8 blocks into the centre chunk, so the 15-block footprint reaches into the
        // next chunk. Centre chunk 3 gives x 56..70, across chunks 3 and 4; centre chunk -1 gives
        // -8..6, across chunks -1 and 0.
        int baseX = (bubble.centerChunkX * 16) + 8;
        int baseZ = (bubble.centerChunkZ * 16) + 8;
        // Fixed height, independent of the terrain under the footprint.
        int shipY = 60;
        BlockPos origin = new BlockPos(baseX, shipY, baseZ);

        // Mark touched chunks for the ship footprint BEFORE claim check
        for (int x = origin.m_123341_() - 2; x <= origin.m_123341_() + SHIP_W + 2; x += 4) {
            // The step of 4 is below the chunk width, so no chunk is skipped. With origin x = 16·c
            // + 8, samples fall at 16·c + 6, 10, 14, 18 and 22, with the end at +25, giving chunks
            // c and c+1 on each axis. The set is filled before the claim check, so it is returned
            // even when placement aborts.
            for (int z = origin.m_123343_() - 2; z <= origin.m_123343_() + SHIP_D + 2; z += 4) {
                touched.add(new ChunkPos(x >> 4, z >> 4));
            }
        }

        // The claim check covers the chunks the footprint spans, c and c+1 on each axis. A single
        // claimed chunk aborts with nothing placed.
        if (isShipFootprintClaimed(level, origin)) {
            DeepSpaceMod.LOGGER.error("[CrashedShipPlacer] Ship footprint at {} overlaps a claimed chunk -- aborting.", origin);
            return touched;
        }

        StructureTemplateManager mgr = level.m_215082_();
        Optional<StructureTemplate> templateOpt = mgr.m_230407_(DSConstants.CRASHED_SHIP_STRUCTURE);

        if (templateOpt.isEmpty()) {
            DeepSpaceMod.LOGGER.warn("[CrashedShipPlacer] crashed_ship.nbt not found -- fallback");
            // placeBareFallback records the bubble itself only when it places anything.
            // recordUpdatedBubble records it in every case, including when the fallback area is
            // claimed.
            placeBareFallback(level, origin, bubble);
            recordUpdatedBubble(level, bubble, origin);
            return touched;
        }

        StructureTemplate template = templateOpt.get();
        StructurePlaceSettings settings = new StructurePlaceSettings();

        try {
            template.m_230328_(level, origin, origin, settings, level.m_213780_(), 2);
            DeepSpaceMod.LOGGER.info("[CrashedShipPlacer] Placed floating ship at {}", origin);
            reinitPipeConnections(level, origin);
            universalMachineInit(level, origin);
            initMachines(level, origin);
            MeDriveInitialiser.injectCells(level, origin);
        } catch (Exception e) {
            // An exception from any step in the try leads to the fallback, even when the template
            // may already be in the world.
            DeepSpaceMod.LOGGER.error("[CrashedShipPlacer] Placement failed: {}", e.getMessage());
            placeBareFallback(level, origin, bubble);
        }

        recordUpdatedBubble(level, bubble, origin);
        return touched;
    }

    /**
     * Place the ship's deck plate directly ON the surface.
     *
     * We sample the MOTION_BLOCKING_NO_LEAVES heightmap across the ship's footprint
     * and take the highest value as groundY; the ship origin anchors there.
     * Every column under the footprint that is lower is filled with stone up to
     * the ship floor.
     *
     * Returns the set of chunks touched by the ship footprint.
     */
    public static Set<ChunkPos> placeOnGround(ServerLevel level, CrashBubbleData bubble) {
        Set<ChunkPos> touched = new HashSet<>();

        // Load the footprint chunks so the heightmap can be read
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int cx = bubble.centerChunkX + dx;
                int cz = bubble.centerChunkZ + dz;
                level.m_6325_(cx, cz);
            }
        }

        int baseX = (bubble.centerChunkX * 16) + 8;
        int baseZ = (bubble.centerChunkZ * 16) + 8;

        // ---- Find the ground surface ------------------------------------
        // Sample every column of the SHIP_W×SHIP_D footprint and keep the highest.
        int groundY = Integer.MIN_VALUE;
        for (int x = baseX; x < baseX + SHIP_W; x++) {
            for (int z = baseZ; z < baseZ + SHIP_D; z++) {
                // Minecraft heightmap values are the first y above the top motion-blocking block,
                // with leaves ignored here. The origin therefore rests on top of the highest
                // column.
                int h = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                if (h > groundY) groundY = h;
            }
        }

        // The ship origin = groundY (structure floor is at the surface).
        int shipY = groundY;
        BlockPos origin = new BlockPos(baseX, shipY, baseZ);

        // Mark touched chunks for footprint BEFORE claim check
        for (int x = origin.m_123341_() - 2; x <= origin.m_123341_() + SHIP_W + 2; x += 4) {
            for (int z = origin.m_123343_() - 2; z <= origin.m_123343_() + SHIP_D + 2; z += 4) {
                touched.add(new ChunkPos(x >> 4, z >> 4));
            }
        }

        if (isShipFootprintClaimed(level, origin)) {
            DeepSpaceMod.LOGGER.error("[CrashedShipPlacer] Ship footprint at {} overlaps a claimed chunk -- aborting.", origin);
            return touched;
        }

        // Fill in any gaps between each column's surface and the ship floor.
        for (int x = baseX; x < baseX + SHIP_W; x++) {
            for (int z = baseZ; z < baseZ + SHIP_D; z++) {
                int colTop = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Fill stone up to the ship floor level
                for (int y = colTop; y < shipY; y++) {
                    // This fills exactly the gap between each column and the floor. Columns of 70
                    // and 73 give groundY 73, and the lower column gets stone at 70, 71 and 72. A
                    // column already at groundY gets none.
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 2);
                }
            }
        }

        StructureTemplateManager mgr = level.m_215082_();
        Optional<StructureTemplate> templateOpt = mgr.m_230407_(DSConstants.CRASHED_SHIP_STRUCTURE);

        if (templateOpt.isEmpty()) {
            DeepSpaceMod.LOGGER.warn("[CrashedShipPlacer] crashed_ship.nbt not found -- fallback");
            placeBareFallback(level, origin, bubble);
            recordUpdatedBubble(level, bubble, origin);
            return touched;
        }

        StructureTemplate template = templateOpt.get();
        StructurePlaceSettings settings = new StructurePlaceSettings();

        try {
            template.m_230328_(level, origin, origin, settings, level.m_213780_(), 2);
            DeepSpaceMod.LOGGER.info("[CrashedShipPlacer] Placed grounded ship at {} (groundY={})", origin, groundY);
            reinitPipeConnections(level, origin);
            universalMachineInit(level, origin);
            initMachines(level, origin);
            MeDriveInitialiser.injectCells(level, origin);
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.error("[CrashedShipPlacer] Placement failed: {}", e.getMessage());
            placeBareFallback(level, origin, bubble);
        }

        recordUpdatedBubble(level, bubble, origin);
        return touched;
    }

    // ---- Internals --------------------------------------------------

    private static void recordUpdatedBubble(ServerLevel level, CrashBubbleData bubble, BlockPos origin) {
        CrashBubbleData updated = new CrashBubbleData(
                bubble.playerUUID,
                bubble.centerChunkX, bubble.centerChunkZ,
                origin.m_123341_(), origin.m_123342_(), origin.m_123343_(),
                bubble.personalSeed
        );
        DSWorldData.getOrCreate(level).addBubble(updated);
        DeepSpaceMod.LOGGER.info(
                "[CrashedShipPlacer] Bubble ship origin [{},{},{}] (floating)",
                updated.shipOriginX, updated.shipOriginY, updated.shipOriginZ);
    }

    /**
     * Place a starter asteroid centred at (cx, 65, cz) into the bubble's centre
     * chunk and its eight neighbours, then place the starter copper asteroid.
     */
    private static void guaranteeStarterAsteroid(ServerLevel level, CrashBubbleData bubble, int cx, int cz) {
        // Prefer stone_common; otherwise take the first zone_1 asteroid.
        AsteroidDefinition def = AsteroidRegistry.getAsteroid("stone_common");
        // If stone_common is missing, the first zone_1 entry is used. When neither exists nothing
        // is placed, the copper asteroid included.
        if (def == null) {
            var zone1 = AsteroidRegistry.getAsteroidsForZone("zone_1");
            if (!zone1.isEmpty()) def = zone1.get(0);
        }
        if (def == null) {
            DeepSpaceMod.LOGGER.error("[CrashedShipPlacer] Cannot find starter asteroid definition");
            return;
        }

        // Evaluates to 65.
        int asteroidCentreY = Math.max(19, Math.min(65, 101));

        // Place the sphere into chunk that contains the centre (cx, cz)
        long seed = PersonalSeedHelper.chunkSeed(bubble.personalSeed, bubble.centerChunkX, bubble.centerChunkZ) ^ 0x5741ceda5e201d1L;
        ChunkAccess chunk = level.m_6325_(bubble.centerChunkX, bubble.centerChunkZ);
        AsteroidShape.place(chunk, def, cx, asteroidCentreY, cz, seed);

        // Also stamp neighbouring chunks so no straddle-chunk gap
        for (int ddx = -1; ddx <= 1; ddx++) {
            for (int ddz = -1; ddz <= 1; ddz++) {
                if (ddx == 0 && ddz == 0) continue;
                // Each neighbour gets the same centre, definition and seed as the centre chunk.
                ChunkAccess neighbour = level.m_6325_(bubble.centerChunkX + ddx, bubble.centerChunkZ + ddz);
                AsteroidShape.place(neighbour, def, cx, asteroidCentreY, cz, seed);
            }
        }
        DeepSpaceMod.LOGGER.info("[CrashedShipPlacer] Starter asteroid placed: centre [{},{},{}] r={}", cx, asteroidCentreY, cz, STARTER_ASTEROID_RADIUS);
        placeStarterCopperAsteroid(level, bubble);
    }

    /**
     * Place the starter copper asteroid.
     *
     * This asteroid is positioned 32..60 blocks from the ship's centre at a
     * random angle determined by the player's personal seed, with a copper,
     * chalcopyrite and bornite ore palette.
     */
    private static void placeStarterCopperAsteroid(ServerLevel level, CrashBubbleData bubble) {
        AsteroidDefinition copperDef = new AsteroidDefinition(
                "starter_copper", "zone_0", 0, "copper",
                List.of(new ResourceLocation("minecraft", "stone")),
                List.of(new ResourceLocation("minecraft", "copper_ore")),
                List.of(new ResourceLocation("gtceu", "stone_copper_ore"),
                        new ResourceLocation("gtceu", "stone_chalcopyrite_ore"),
                        new ResourceLocation("gtceu", "stone_bornite_ore")),
                null, false, 0L, false
        );

        // Deterministic angle from the player's seed + coordinate hash
        long copperSeed = PersonalSeedHelper.chunkSeed(bubble.personalSeed, bubble.centerChunkX, bubble.centerChunkZ) ^ 0xC0_99_27_A5_E4_B1_1C_03L;
        // This uses the same chunk seed as the starter sphere, XORed with a different constant, so
        // the two seeds differ. A given personal seed always yields the same angle and distance.
        Random rng = new Random(copperSeed);
        double angle = rng.nextDouble() * 2.0 * Math.PI;               // 0..360deg
        // nextInt(29) gives 0..28, so the distance is 32..60.
        int distBlocks = 32 + rng.nextInt(29);                          // 32..60 blocks away

        int shipCentreX = (bubble.centerChunkX * 16) + 8;
        int shipCentreZ = (bubble.centerChunkZ * 16) + 8;

        // The int cast truncates toward zero. An angle of 45° at 40 blocks gives cos·40 = 28.28,
        // an offset of 28 on both axes.
        int copperX = shipCentreX + (int) (Math.cos(angle) * distBlocks);
        int copperZ = shipCentreZ + (int) (Math.sin(angle) * distBlocks);
        // Evaluates to 65, the same height as the starter sphere.
        int copperY = Math.max(10, Math.min(65, 110));

        // Place into the chunk that contains (copperX, copperZ) and its eight
        // neighbours so an asteroid straddling chunk borders is complete.
        int centreChunkX = copperX >> 4;
        int centreChunkZ = copperZ >> 4;
        // Only the chunk holding the centre and its eight neighbours are stamped, each call with
        // the same centre, definition and seed.
        for (int ddx = -1; ddx <= 1; ddx++) {
            for (int ddz = -1; ddz <= 1; ddz++) {
                ChunkAccess chunk = level.m_6325_(centreChunkX + ddx, centreChunkZ + ddz);
                AsteroidShape.place(chunk, copperDef, copperX, copperY, copperZ, copperSeed);
            }
        }
        DeepSpaceMod.LOGGER.info("[CrashedShipPlacer] Starter copper asteroid placed at [{},{},{}] (angle {}deg / {} blocks from ship centre)", copperX, copperY, copperZ, (int) Math.toDegrees(angle), distBlocks);
    }

    private static boolean isShipFootprintClaimed(ServerLevel level, BlockPos origin) {
        int minCx = origin.m_123341_() >> 4;
        int maxCx = (origin.m_123341_() + SHIP_W - 1) >> 4;
        int minCz = origin.m_123343_() >> 4;
        int maxCz = (origin.m_123343_() + SHIP_D - 1) >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                if (FTBChunksCompat.isChunkClaimed(level, cx, cz)) {
                    DeepSpaceMod.LOGGER.warn("[CrashedShipPlacer] Chunk [{},{}] is claimed.", cx, cz);
                    return true;
                }
            }
        }
        return false;
    }

    // ----------------------------------------------------------------
    //  PER-TICK PIPE-VISUAL-SYNC RETRY -- see class javadoc.
    //
    //  The queue is drained every server tick. A pipe is force-synced once
    //  all of its relevant chunks have tracking players; otherwise it is
    //  re-queued for the next tick.
    // ----------------------------------------------------------------

    @SubscribeEvent
    public void onServerTickEnd(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, and an empty queue returns at once.
        if (event.phase != TickEvent.Phase.END || PENDING_SYNCS.isEmpty()) return;

        // Drain the current queue. Any failure items are re-queued at the end.
        List<PendingPipeSync> batch = new ArrayList<>();
        // The whole queue is moved into a batch before any entry is handled. Entries re-offered
        // below would otherwise be polled again in the same tick, and an entry under 3 ticks old
        // would loop forever.
        PendingPipeSync p;
        while ((p = PENDING_SYNCS.poll()) != null) batch.add(p);

        for (PendingPipeSync pending : batch) {
            int currentTick      = pending.level().m_7654_().m_129921_();
            int elapsed          = currentTick - pending.startTick();

            if (elapsed < 3) {
                PENDING_SYNCS.offer(pending);
                continue;   // wait for min ticks
            }
            // Entries 300 or more ticks old are dropped without a log line, and their remaining
            // pipes are never synced.
            if (elapsed >= SYNC_TIMEOUT_TICKS) {
                continue;   // timed out -- drop this entry
            }

            Map<BlockPos, Set<ChunkPos>> remaining = new HashMap<>();
            for (var entry : pending.pipesByChunk().entrySet()) {
                BlockPos pos = entry.getKey();
                Set<ChunkPos> relevantChunks = entry.getValue();

                // A pipe may be relevant to multiple chunks (e.g. it's at a chunk
                // boundary). It is synced only once ALL of them have players tracking.
                boolean allChunksReady = true;
                for (ChunkPos cp : relevantChunks) {
                    if (getPlayersTrackingChunk(pending.level(), cp).isEmpty()) {
                        allChunksReady = false;
                        break;
                    }
                }

                if (!allChunksReady) {
                    remaining.put(pos, relevantChunks);
                    continue;   // some relevant chunk has no tracking player -- retry next tick
                }

                BlockEntity be = pending.level().m_7702_(pos);
                // A pipe whose block entity is gone is dropped, not retried.
                if (be == null) continue;

                // ConcurrentHashMap records no mapping when the function returns null. A class
                // without a public syncNow(boolean) is therefore looked up again on every attempt,
                // and its pipe counts as done without being re-queued.
                try {
                    // syncNow(true) is looked up reflectively and cached per class.
                    var syncNow = cachedSyncNow.computeIfAbsent(be.getClass(), cls -> {
                        try {
                            Method m = cls.getMethod("syncNow", boolean.class);
                            m.setAccessible(true);
                            return m;
                        } catch (NoSuchMethodException ex) {
                            return null;
                        }
                    });
                    if (syncNow != null) {
                        syncNow.invoke(be, true);
                    }
                } catch (Exception e) {
                    DeepSpaceMod.LOGGER.warn("[CrashedShipPlacer] syncNow failed at {}: {}", pos, e.getMessage());
                    remaining.put(pos, relevantChunks); // retry again next tick
                }
            }

            if (!remaining.isEmpty()) {
                // The new record holds only the unsynced pipes and keeps the original startTick.
                // The 300-tick limit therefore counts from when reinitPipeConnections queued it.
                PENDING_SYNCS.offer(new PendingPipeSync(pending.level(), remaining, pending.startTick()));
                DeepSpaceMod.LOGGER.debug("[CrashedShipPlacer] {} pipes waiting (elapsed={})", remaining.size(), elapsed);
            } else {
                DeepSpaceMod.LOGGER.info("[CrashedShipPlacer] All pipes visually synced at tick={} elapsed={}", currentTick, elapsed);
            }
        }
    }

    /**
     * Players tracking a chunk, via a reflective call to
     * ChunkMap.getPlayers(ChunkPos, boolean).
     *
     * If the reflection fails, the failure is cached and all players of the
     * level (m_6907_()) are returned from then on without retrying.
     */
    private static List<ServerPlayer> getPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos) {
        // Once reflection has failed, any player in the level counts as tracking every chunk. A
        // pipe is then synced as soon as the level holds one player.
        if (getPlayersFailed) {
            return level.m_6907_();
        }
        try {
            ChunkMap chunkMap = level.m_7726_().f_8325_;
            if (cachedGetPlayers == null) {
                // getDeclaredMethod only sees methods declared on the runtime class of chunkMap
                // itself, not inherited ones.
                Method m = chunkMap.getClass().getDeclaredMethod("getPlayers", ChunkPos.class, boolean.class);
                m.setAccessible(true);
                cachedGetPlayers = m;
            }
            @SuppressWarnings("unchecked")
            Stream<ServerPlayer> stream = (Stream<ServerPlayer>) cachedGetPlayers.invoke(chunkMap, chunkPos, false);
            return stream.collect(Collectors.toList());
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.debug("[CrashedShipPlacer] getPlayers reflection failed ({}), falling back to all players", e.getMessage());
            getPlayersFailed = true;
            cachedGetPlayers = null;
            return level.m_6907_();
        }
    }

    /**
     * Walk the connected pipe BEs in and around the ship, mark each one changed,
     * record the chunks each pipe is relevant to (its own and its neighbours'),
     * and queue them for the per-tick visual sync.
     */
    private static void reinitPipeConnections(ServerLevel level, BlockPos origin) {
        Map<BlockPos, Set<ChunkPos>> pipeToChunks = new HashMap<>();
        // Read before the scan, so startTick is the tick placement ran in.
        int currentTick = level.m_7654_().m_129921_();

        // Find all pipe BEs in the ship volume.
        // We use the ship's dimensions (SHIP_W x SHIP_D x SHIP_INTERIOR_HEIGHT)
        // plus a small surround to catch pipes at the exterior wall edges.
        int scanXMin = origin.m_123341_() - 2;
        // x and z run from 2 before to 2 past the footprint, 20 columns each. y runs from the
        // floor to 11 above it, giving 20 × 12 × 20 = 4800 lookups.
        int scanXMax = origin.m_123341_() + SHIP_W + 2;
        int scanYMin = origin.m_123342_();                       // ship floor
        int scanYMax = origin.m_123342_() + SHIP_INTERIOR_HEIGHT + 2;
        int scanZMin = origin.m_123343_() - 2;
        int scanZMax = origin.m_123343_() + SHIP_D + 2;

        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (int x = scanXMin; x <= scanXMax; x++) {
            for (int y = scanYMin; y <= scanYMax; y++) {
                for (int z = scanZMin; z <= scanZMax; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockEntity be = level.m_7702_(pos);
                    if (be instanceof PipeBlockEntity) {
                        queue.add(pos);
                    }
                }
            }
        }

        Set<BlockPos> visited = new HashSet<>();
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            // A position can be queued twice, once by the scan and once as a neighbour. For that
            // reason visited is checked when it is taken off, not when it is added.
            if (!visited.add(pos)) continue;
            BlockEntity be = level.m_7702_(pos);
            if (!(be instanceof PipeBlockEntity)) continue;

            // Store the chunks this pipe is relevant to (self + neighbouring chunks).
            Set<ChunkPos> relevantChunks = new HashSet<>();
            // Up and down stay in the same chunk, so the set has 1 to 3 entries. A pipe at local x
            // 15, z 0 adds its own chunk, the x+1 chunk and the z-1 chunk.
            relevantChunks.add(new ChunkPos(pos));
            for (Direction dir : Direction.values()) {
                relevantChunks.add(new ChunkPos(pos.m_121945_(dir)));
            }
            pipeToChunks.put(pos.m_7949_(), relevantChunks);

            // Walk outward.
            for (Direction dir : Direction.values()) {
                // The walk follows connected pipes past the scan box, so a pipe outside it is
                // collected when it joins one inside.
                BlockPos neighbour = pos.m_121945_(dir);
                BlockEntity neighbourBE = level.m_7702_(neighbour);
                if (neighbourBE instanceof PipeBlockEntity && !visited.contains(neighbour)) {
                    queue.add(neighbour);
                }
            }

            be.m_6596_();
        }

        // The map is queued even when no pipe was found. That entry is then logged as synced on
        // the first tick with elapsed of at least 3.
        DeepSpaceMod.LOGGER.info(
                "[CrashedShipPlacer] Collected {} pipes across {} chunks at {} tick={}",
                pipeToChunks.size(),
                pipeToChunks.values().stream().flatMap(Collection::stream).distinct().count(),
                origin, currentTick
        );

        // Queue the sync task; it is retried each tick until synced or timed out.
        PENDING_SYNCS.offer(new PendingPipeSync(level, pipeToChunks, currentTick));
    }

    /**
     * Initialise the machines in the ship: every Breeder Reactor found in and
     * around the ship volume is given its starter fuel.
     */
    private static void initMachines(ServerLevel level, BlockPos origin) {
        // The scan reaches 1 block past the footprint on x and z and runs from the floor to 11
        // above it, giving 18 × 12 × 18 = 3888 positions. Every reactor found is fuelled each time
        // this runs.
        for (int dx = -1; dx <= SHIP_W + 1; dx++) {
            for (int dy = 0; dy <= SHIP_INTERIOR_HEIGHT + 2; dy++) {
                for (int dz = -1; dz <= SHIP_D + 1; dz++) {
                    BlockPos p = origin.m_7918_(dx, dy, dz);
                    BlockEntity be = level.m_7702_(p);
                    if (be instanceof BreederReactorBlockEntity reactor) {
                        reactor.initializeWithStarterFuel(14);
                        DeepSpaceMod.LOGGER.info("[CrashedShipPlacer] Reactor at {}", p);
                    }
                }
            }
        }
    }

    /**
     * Minimal fallback if the structure can't be placed: a 7x7 stone floor and a
     * fuelled Breeder Reactor. Places nothing if a nearby chunk is claimed.
     */
    private static void placeBareFallback(ServerLevel level, BlockPos origin, CrashBubbleData bubble) {
        // With origin x = 16·c + 8, the range ±2 stays within chunk c. Normally only the centre
        // chunk is checked, unlike the two-by-two check in isShipFootprintClaimed.
        int minCx = (origin.m_123341_() - 2) >> 4;
        int maxCx = (origin.m_123341_() + 2) >> 4;
        int minCz = (origin.m_123343_() - 2) >> 4;
        int maxCz = (origin.m_123343_() + 2) >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                if (FTBChunksCompat.isChunkClaimed(level, cx, cz)) return;
            }
        }
        // Floor
        for (int dx = -3; dx <= 3; dx++) {
            // The floor is 7×7, one block below the origin, from −3 to +3. The reactor goes on top
            // of it at the origin.
            for (int dz = -3; dz <= 3; dz++) {
                level.m_7731_(origin.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_(), 3);
            }
        }
        level.m_7731_(origin, ((Block) DSBlocks.BREEDER_REACTOR.get()).m_49966_(), 3);
        BlockEntity be = level.m_7702_(origin);
        if (be instanceof BreederReactorBlockEntity reactor) {
            reactor.initializeWithStarterFuel(14);
        }
        CrashBubbleData updated = new CrashBubbleData(bubble.playerUUID, bubble.centerChunkX, bubble.centerChunkZ, origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), bubble.personalSeed);
        DSWorldData.getOrCreate(level).addBubble(updated);
    }
}
