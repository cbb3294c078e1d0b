package com.torlerel.structures;

import com.torlerel.DSConstants;
import com.torlerel.DeepSpaceMod;
import com.torlerel.compat.FTBChunksCompat;
import com.torlerel.compat.enderio.EnderIOConduitSanitizer;
import com.torlerel.crash.DSWorldData;
import com.torlerel.util.StructurePlacementFixer;
import com.gregtechceu.gtceu.api.blockentity.PipeBlockEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Structure placement for DeepSpace.
 * 
 * Places templates cached in {@link DeepSpaceStructureRegistry} using the vanilla
 * StructureTemplate system.
 * 
 * Key features:
 * - Vanilla StructureTemplate.placeInWorld() for block placement
 * - FTBChunks claim verification when the context asks for it
 * - Spiral search for a clear placement area in the DeepSpace dimension
 * - Heightmap-based ground placement in other dimensions
 * - Entity spawning and registration of the placed structure
 */
public final class StructurePlacer {

    /** Padding around structures for safe placement checks */
    private static final int SAFE_LOCATION_PADDING = 4;
    
    /** Maximum search radius for safe location finding */
    private static final int MAX_SPIRAL_SEARCH_RADIUS = 512;
    
    /** Step size increment for spiral search */
    private static final int SPIRAL_STEP = 8;
    
    private StructurePlacer() {}
    
    private static final ConcurrentHashMap<Class<?>, Method> SYNC_NOW_CACHE = new ConcurrentHashMap<>();
    private static final String LOOTR_MARKER_INTERFACE = "noobanidus.mods.lootr.api.blockentity.ILootBlockEntity";

    
    // ══════════════════════════════════════════════════════════════════════
    // PUBLIC API - Placement Methods
    // ══════════════════════════════════════════════════════════════════════
    
    /**
     * Places a structure at or near the given point.
     *
     * Looks up the cached template via {@link DeepSpaceStructureRegistry}.
     *
     * @param level Server level
     * @param origin Requested placement point
     * @param filename Structure filename from DeepSpaceStructureRegistry
     * @param context Placement context (chunk claim owners, spawn and worldgen flags)
     * @return PlacementResult indicating success or failure reason
     */
    public static PlacementResult placeStructure(ServerLevel level, BlockPos origin, String filename, PlacementContext context) {
        DeepSpaceStructureRegistry registry = DeepSpaceStructureRegistry.getInstance();
        
        CompoundTag nbt = registry.getTemplate(filename);
        if (nbt == null) {
            DeepSpaceMod.LOGGER.warn("[StructurePlacer] Structure not found in registry: {}", filename);
            return PlacementResult.ERROR_FILENAME_MISSING;
        }
        StructureTemplate template;
        try {
            template = loadTemplateFromNbt(level, nbt, filename);
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.error("[StructurePlacer] Failed to load StructureTemplate for {}: {}",
                    filename, e.getMessage());
            return PlacementResult.ERROR_INVALID_NBT;
        }
        
        
        Vec3i size = template.m_163801_();
        int sizeX = size.m_123341_();
        int sizeY = size.m_123342_();
        int sizeZ = size.m_123343_();
        
        // A zero dimension would put the max corners (origin + size - 1) below the origin, giving
        // an empty or inverted footprint. It is rejected before any search.
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) {
            DeepSpaceMod.LOGGER.warn("[StructurePlacer] Zero-size template for {}: {}x{}x{}", filename, sizeX, sizeY, sizeZ);
            return PlacementResult.ERROR_INVALID_NBT;
        }
        
        BlockPos safeOrigin;
        // Worldgen skips the location search entirely, so the caller's origin is placed even if it
        // is obstructed.
        if (context.isWorldgen) {
            // Worldgen placement uses the given origin as-is, without a location search.
            safeOrigin = origin;
        } else if (level.m_46472_().equals(DSConstants.DEEP_SPACE_KEY)) {
            // Branch A: DeepSpace — 3D spiral search
            safeOrigin = findSafeLocation(level, origin, sizeX, sizeY, sizeZ, context);
            if (safeOrigin == null) {
                DeepSpaceMod.LOGGER.warn("[StructurePlacer] No safe location found near {} for {}", origin, filename);
                return PlacementResult.ERROR_SAFE_LOCATION;
            }
        } else {
            // Branch B: Any Other Dimension — Ground level detection
            safeOrigin = findGroundLevelLocation(level, origin, sizeX, sizeY, sizeZ);
            if (safeOrigin == null) {
                DeepSpaceMod.LOGGER.warn("[StructurePlacer] No ground location found near {} for {}", origin, filename);
                return PlacementResult.ERROR_SAFE_LOCATION;
            }
        }
        
        // Claims are checked only after a location has been chosen. A claimed chunk fails the
        // placement rather than moving the search onward.
        if (context.isSpawned) {
            PlacementResult claimResult = checkFTBChunksClaims(level, safeOrigin, sizeX, sizeZ, context);
            if (claimResult != null) return claimResult;
        }
        
        StructurePlaceSettings settings = new StructurePlaceSettings().m_74392_(true);
        
        // Pre-load all chunks the structure footprint touches.
        int minCx = safeOrigin.m_123341_() >> 4;
        // The arithmetic shift floors negative coordinates too. For example, x=-5 with sizeX=20
        // spans blocks -5..14, which gives chunks -1..0, a count of 2. This must stay in step with
        // the identical range in checkFTBChunksClaims.
        int maxCx = (safeOrigin.m_123341_() + sizeX - 1) >> 4;
        int minCz = safeOrigin.m_123343_() >> 4;
        int maxCz = (safeOrigin.m_123343_() + sizeZ - 1) >> 4;
        int chunkCount = (maxCx - minCx + 1) * (maxCz - minCz + 1);
        DeepSpaceMod.LOGGER.info("[StructurePlacer] Pre-loading {} chunks for {} ({}x{} chunk footprint)",
            chunkCount, filename, maxCx - minCx + 1, maxCz - minCz + 1);
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                level.m_6325_(cx, cz);
            }
        }
        
        try {
            // flags=2: sends block change packets to clients
            template.m_230328_(level, safeOrigin, safeOrigin, settings, level.m_213780_(), 2);
            DeepSpaceMod.LOGGER.info("[StructurePlacer] Placed {} at {}", filename, safeOrigin);
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.error("[StructurePlacer] Block placement failed for {} at {}: {}", filename, safeOrigin, e.getMessage());
            return PlacementResult.ERROR_INTERNAL;
        }
        
        // This box comes from the placement settings, while the registered bounds below come from
        // the raw size. The two agree here because no rotation or mirroring is set.
        BoundingBox box = template.m_74633_(settings, safeOrigin);
        BlockPos min = new BlockPos(box.m_162395_(), box.m_162396_(), box.m_162398_());
        BlockPos max = new BlockPos(box.m_162399_(), box.m_162400_(), box.m_162401_());
        
        // Refresh the block entities in the placed area.
        StructurePlacementFixer.refreshArea(level, min, max);
        
        // Lootr crates, entities and pipe resets all run after blocks are written, because they
        // read block entities that exist only once placement has happened.
        resetLootrCrates(level, safeOrigin, sizeX, sizeY, sizeZ);
        
        List<MobData> spawnedMobs = spawnEntities(level, safeOrigin, nbt);
        
        reinitPipeConnections(level, safeOrigin, sizeX, sizeY, sizeZ);
        
        StructureLifecycleBootstrap.run(level, safeOrigin, sizeX, sizeY, sizeZ);
        

        
        // ── Register structure in StructureRadiusMap ──────────────────
        StructureTemplateEntry entry = registry.getEntry(filename);
        // A template can be present in the registry without an entry, so a fresh entry is made
        // rather than failing after blocks are already placed.
        if (entry == null) {
            entry = new StructureTemplateEntry(filename, true);
        }
        
        // Create StructureLocation
        StructureLocation loc = new StructureLocation(
            level.m_46472_().m_135782_().toString(),
            safeOrigin.m_123341_() + sizeX / 2,
            safeOrigin.m_123342_() + sizeY / 2,
            safeOrigin.m_123343_() + sizeZ / 2
        );
        loc.mobs.addAll(spawnedMobs);
        
        // Create BoundingBox
        BoundingBox bounds = new BoundingBox(
            safeOrigin.m_123341_(), safeOrigin.m_123342_(), safeOrigin.m_123343_(),
            safeOrigin.m_123341_() + sizeX - 1, safeOrigin.m_123342_() + sizeY - 1, safeOrigin.m_123343_() + sizeZ - 1
        );
        
        long sectorKey = computeSectorKey(safeOrigin);
        RegisteredStructure registered = new RegisteredStructure(loc, entry, bounds, sectorKey);
        
        // Set parent structure for all spawned mobs
        for (MobData mob : spawnedMobs) {
            // The back-reference can only be set after the RegisteredStructure exists, so mobs are
            // added to the location first and linked here.
            mob.parentStructure = registered;
        }
        
        // Register in the global StructureRadiusMap
        StructureRadiusMapImpl.INSTANCE.registerStructure(registered);
        
        // ── Record in DSWorldData ─────────────────────────────────
        try {
            // A failure to persist is logged at debug and does not change the result. The
            // structure is already placed and registered in memory by this point.
            DSWorldData.getOrCreate(level).recordPlacedStructure(
                filename, level.m_46472_().m_135782_().toString(),
                safeOrigin.m_123341_() + sizeX / 2, safeOrigin.m_123342_() + sizeY / 2, safeOrigin.m_123343_() + sizeZ / 2, sectorKey
            );
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.debug("[StructurePlacer] Could not persist structure record: {}", e.getMessage());
        }
        
        return PlacementResult.SPAWNED;
    }
    
    // ══════════════════════════════════════════════════════════════════════
    // PRIVATE HELPERS - Safe Location Detection
    // ══════════════════════════════════════════════════════════════════════
    
    /**
     * Finds a safe location in the Deep Space dimension using a 3D spiral search.
     * Requires the structure plus padding on every side to be clear.
     * The search starts at Y=124, or at the origin's Y if that is higher.
     */
    private static BlockPos findSafeLocation(ServerLevel level, BlockPos origin, int sizeX, int sizeY, int sizeZ, PlacementContext context) {
        
        // Calculate padded dimensions
        int padX = sizeX + (SAFE_LOCATION_PADDING * 2);
        int padY = sizeY + (SAFE_LOCATION_PADDING * 2);
        int padZ = sizeZ + (SAFE_LOCATION_PADDING * 2);
        
        // Lowest candidate Y is 124; the highest keeps the padded area below build height.
        int minSafeY = 124;
        // The padded box's top is y + sizeY + 3. For example, height 320 and sizeY 30 give
        // maxSafeY 285, whose top is 318, still below 320.
        int maxSafeY = level.m_151558_() - sizeY - SAFE_LOCATION_PADDING - 1;
        
        // If the origin itself is higher, start searching from there to maintain elevation
        if (origin.m_123342_() > minSafeY) {
            // The start height is clamped so it never exceeds maxSafeY. For example, an origin at
            // Y=300 with maxSafeY=285 starts the search at 285.
            minSafeY = Math.min(origin.m_123342_(), maxSafeY);
        }
        
        for (int radius = 0; radius <= MAX_SPIRAL_SEARCH_RADIUS; radius += SPIRAL_STEP) {
            List<BlockPos> candidates = getSpiralRing(origin, radius);
            
            for (BlockPos candidate : candidates) {
                // Try elevations upwards from the start height, capped at the limit
                for (int yOffset = 0; yOffset <= 48; yOffset += SPIRAL_STEP) {
                    // This tries seven heights per candidate, at offsets 0, 8 … 48. A start of 124
                    // tests 124, 132 … 172. Once a height is capped at maxSafeY, the later offsets
                    // retest the same Y.
                    int y = Math.min(minSafeY + yOffset, maxSafeY);
                    
                    // This can only trigger when maxSafeY is negative, i.e. the template is too
                    // tall for the level. The floor is Y=0, not the level's minimum build height.
                    if (y < 0) continue; // Skip if below Y=0
                    
                    BlockPos testPos = new BlockPos(candidate.m_123341_(), y, candidate.m_123343_());
                    // The corner moves back by the padding on all three axes, and the padded sizes
                    // add the padding twice. The checked box therefore has 4 clear blocks on every
                    // side of the structure.
                    BlockPos checkCorner = testPos.m_7918_(-SAFE_LOCATION_PADDING, -SAFE_LOCATION_PADDING, -SAFE_LOCATION_PADDING);
                    
                    if (isCuboidClear(level, checkCorner, padX, padY, padZ)) {
                        return testPos;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Finds a safe location at ground level in a non-DeepSpace dimension using Heightmap detection.
     * Uses the heightmap to find the surface, then checks for a clear area above it.
     */
    private static BlockPos findGroundLevelLocation(ServerLevel level, BlockPos origin, int sizeX, int sizeY, int sizeZ) {
        
        // Calculate padded dimensions
        int padX = sizeX + (SAFE_LOCATION_PADDING * 2);
        int padZ = sizeZ + (SAFE_LOCATION_PADDING * 2);
        
        for (int radius = 0; radius <= MAX_SPIRAL_SEARCH_RADIUS; radius += SPIRAL_STEP) {
            List<BlockPos> candidates = getSpiralRing(origin, radius);
            
            for (BlockPos candidate : candidates) {
                // Use Heightmap to find the surface height at this X,Z
                int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate.m_123341_(), candidate.m_123343_());
                
                // Must be above the minimum build height and the structure must fit below the maximum
                if (groundY <= level.m_141937_() || groundY + sizeY >= level.m_151558_()) {
                    continue;
                }
                
                // Structure origin sits at the surface height
                BlockPos testPos = new BlockPos(candidate.m_123341_(), groundY, candidate.m_123343_());
                
                // Check the XZ padded footprint above this surface
                BlockPos checkCorner = testPos.m_7918_(-SAFE_LOCATION_PADDING, 0, -SAFE_LOCATION_PADDING);
                if (isCuboidClear(level, checkCorner, padX, sizeY, padZ)) {
                    return testPos;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns the positions on the square ring at the given radius, spaced by the spiral step.
     */
    private static List<BlockPos> getSpiralRing(BlockPos centre, int radius) {
        List<BlockPos> ring = new ArrayList<>();
        
        // Radius 0 yields only the centre. Each later ring has 8·radius/SPIRAL_STEP points: radius
        // 8 gives 8 and radius 16 gives 16. The full search to radius 512 covers 16,641
        // candidates.
        if (radius == 0) {
            ring.add(centre);
            return ring;
        }
        
        // Square boundary ring
        for (int dx = -radius; dx <= radius; dx += SPIRAL_STEP) {
            ring.add(centre.m_7918_(dx, 0, -radius));
            ring.add(centre.m_7918_(dx, 0, radius));
        }
        // The side columns stop short of ±radius because the corners are already added by the loop
        // above. This avoids testing a corner twice.
        for (int dz = -radius + SPIRAL_STEP; dz < radius; dz += SPIRAL_STEP) {
            ring.add(centre.m_7918_(-radius, 0, dz));
            ring.add(centre.m_7918_(radius, 0, dz));
        }
        
        return ring;
    }
    
    /**
     * Verifies that a cuboid is entirely clear: every block must be air or
     * {@code Blocks.f_50626_}.
     */
    private static boolean isCuboidClear(ServerLevel level, BlockPos corner, int padX, int padY, int padZ) {
        int minX = corner.m_123341_();
        int minY = corner.m_123342_();
        int minZ = corner.m_123343_();
        int maxX = minX + padX - 1;
        int maxY = minY + padY - 1;
        int maxZ = minZ + padZ - 1;
        
        // Check all blocks in the cubic area
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockState state = level.m_8055_(new BlockPos(x, y, z));
                    // The check returns on the first blocking block. A fully clear box costs one
                    // read per block, e.g. 24·24·24 = 13,824 reads for a 16-block cube with
                    // padding.
                    if (!state.m_60795_() && !state.m_60713_(Blocks.f_50626_)) {
                        return false;
                    }
                }
            }
        }
        
        return true;
    }
    
    // ══════════════════════════════════════════════════════════════════════
    // PRIVATE HELPERS - Claim & Entities
    // ══════════════════════════════════════════════════════════════════════
    
    /**
     * Checks if any chunks in the placement area are claimed by other players.
     * 
     * @return ERROR_CHUNK_CLAIMED if any chunk is claimed by unauthorized player, null otherwise
     */
    private static PlacementResult checkFTBChunksClaims(ServerLevel level, BlockPos origin, 
                                                         int sizeX, int sizeZ, PlacementContext context) {
        // This chunk range must match the pre-load range in placeStructure so that every chunk
        // that gets blocks is also checked for claims.
        int minCx = origin.m_123341_() >> 4;
        int maxCx = (origin.m_123341_() + sizeX - 1) >> 4;
        int minCz = origin.m_123343_() >> 4;
        int maxCz = (origin.m_123343_() + sizeZ - 1) >> 4;
        
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                if (FTBChunksCompat.isChunkClaimedByOther(level, cx, cz, 
                        context.allowedChunkOwners, context.targetPlayerUUID)) {
                    DeepSpaceMod.LOGGER.warn("[StructurePlacer] Chunk [{},{}] claimed by another player.", cx, cz);
                    return PlacementResult.ERROR_CHUNK_CLAIMED;
                }
            }
        }
        
        return null; // No conflicts
    }
    
    /**
     * Spawns the entities stored in the structure NBT.
     */
    private static List<MobData> spawnEntities(ServerLevel level, BlockPos origin, CompoundTag structureNbt) {
        List<MobData> result = new ArrayList<>();
        
        if (!structureNbt.m_128425_("entities", 9)) {
            DeepSpaceMod.LOGGER.error("[SPAWN] NBT DOES NOT CONTAIN 'entities' TAG");
            DeepSpaceMod.LOGGER.error("[SPAWN] Root keys: {}", structureNbt.m_128431_());
            return result;
        }
        
        ListTag entitiesTag = structureNbt.m_128437_("entities", 10);
        
        DeepSpaceMod.LOGGER.error("[SPAWN] entitiesTag size = {}", entitiesTag.size());
        if (entitiesTag.isEmpty()) {
            DeepSpaceMod.LOGGER.error("[SPAWN] entitiesTag is EMPTY — entities were lost BEFORE spawn stage");
        }
        
        // Only the first five entries are dumped, so large templates don't flood the log. These
        // lines log at error level whether or not anything is wrong.
        for (int i = 0; i < Math.min(entitiesTag.size(), 5); i++) {
            CompoundTag entityEntry = entitiesTag.m_128728_(i);
            DeepSpaceMod.LOGGER.error("[SPAWN] --- Entity Entry #{} ---", i);
            DeepSpaceMod.LOGGER.error("[SPAWN] Keys: {}", entityEntry.m_128431_());
            if (entityEntry.m_128425_("nbt", 10)) {
                CompoundTag nbt = entityEntry.m_128469_("nbt");
                DeepSpaceMod.LOGGER.error("[SPAWN] NBT Keys: {}", nbt.m_128431_());
                DeepSpaceMod.LOGGER.error("[SPAWN] ID: '{}'", nbt.m_128461_("id"));
            } else {
                DeepSpaceMod.LOGGER.error("[SPAWN] MISSING 'nbt' TAG");
            }
            
            if (entityEntry.m_128425_("pos", 9)) {
                ListTag pos = entityEntry.m_128437_("pos", 6);
                DeepSpaceMod.LOGGER.error("[SPAWN] pos = [{}, {}, {}]", pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
            } else {
                DeepSpaceMod.LOGGER.error("[SPAWN] MISSING 'pos' TAG");
            }
        }
        
        for (int i = 0; i < entitiesTag.size(); i++) {
            CompoundTag entityEntry = entitiesTag.m_128728_(i);
            
            try {
                // Positions are offsets from the template origin. No rotation or mirroring is
                // applied to them.
                ListTag posTag = entityEntry.m_128437_("pos", 6);
                double relX = posTag.m_128772_(0);
                double relY = posTag.m_128772_(1);
                double relZ = posTag.m_128772_(2);
                
                CompoundTag entityNbt = entityEntry.m_128469_("nbt").m_6426_();
                
                String typeId = entityNbt.m_128461_("id");
                // An entry without an id is skipped without logging.
                if (typeId.isEmpty()) continue;
                
                ResourceLocation entityTypeRL = new ResourceLocation(typeId);
                EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(entityTypeRL);
                if (entityType == null) {
                    DeepSpaceMod.LOGGER.warn("[StructurePlacer] Unknown entity type '{}' in structure, skipping.", typeId);
                    continue;
                }
                
                double worldX = origin.m_123341_() + relX;
                double worldY = origin.m_123342_() + relY;
                double worldZ = origin.m_123343_() + relZ;
                
                stripStaleNavigationData(entityNbt);
                
                // Item frame contents are restored after spawning
                CompoundTag heldItemNbt = null;
                // The held item is taken out of the NBT before loading and put back only once the
                // frame has actually spawned. If restoring it fails, the frame is kept empty.
                boolean isItemFrame = typeId.equals("minecraft:item_frame")
                                   || typeId.equals("minecraft:glow_item_frame");
                if (isItemFrame && entityNbt.m_128425_("Item", 10)) {
                    heldItemNbt = entityNbt.m_128469_("Item").m_6426_();
                    entityNbt.m_128473_("Item");
                }
                
                ListTag posList = new ListTag();
                posList.add(DoubleTag.m_128500_(worldX));
                posList.add(DoubleTag.m_128500_(worldY));
                posList.add(DoubleTag.m_128500_(worldZ));
                // Pos is rewritten to world coordinates before loading, so the entity's stored
                // position already points at the destination.
                entityNbt.m_128365_("Pos", posList);
                
                Entity entity = entityType.m_20615_(level);
                if (entity == null) continue;
                
                // Dropping every UUID form makes the entity get a new identity. Otherwise a second
                // placement of the same template would carry the same UUIDs as the first.
                entityNbt.m_128473_("UUID");
                entityNbt.m_128473_("UUIDMost");
                entityNbt.m_128473_("UUIDLeast");
                entity.deserializeNBT(entityNbt);
                entity.m_6034_(worldX, worldY, worldZ);
                
                // Rotation is a list of floats, read as yaw then pitch. It is applied only when
                // both values are present.
                ListTag rotTag = entityNbt.m_128437_("Rotation", 5);
                if (rotTag.size() >= 2) {
                    entity.m_146922_(rotTag.m_128775_(0));
                    entity.m_146926_(rotTag.m_128775_(1));
                }
                
                boolean spawned = level.m_7967_(entity);
                if (!spawned) {
                    DeepSpaceMod.LOGGER.warn("[StructurePlacer] Failed to spawn entity {} at [{},{},{}]",
                            typeId, worldX, worldY, worldZ);
                } else {
                    if (isItemFrame && heldItemNbt != null && entity instanceof ItemFrame frame) {
                        try {
                            ItemStack heldStack = ItemStack.m_41712_(heldItemNbt);
                            if (!heldStack.m_41619_()) {
                                frame.m_31789_(heldStack, false);
                            }
                        } catch (Exception ex) {
                            DeepSpaceMod.LOGGER.warn("[StructurePlacer] Could not restore item frame item: {}", ex.getMessage());
                        }
                    }
                    
                    DeepSpaceMod.LOGGER.debug("[StructurePlacer] Spawned {} at [{},{},{}]", typeId, (int)worldX, (int)worldY, (int)worldZ);
                    
                    // MobData keeps template-relative coordinates, truncated toward zero: 2.7
                    // becomes 2 and -0.5 becomes 0. Non-living entities get a health of 20.
                    MobData mobData = new MobData(
                        (int) relX, (int) relY, (int) relZ,
                        entity instanceof LivingEntity le ? (int)le.m_21223_() : 20,
                        typeId, null,
                        entity instanceof LivingEntity le ? le : null,
                        entity
                    );
                    result.add(mobData);
                }
                
            } catch (Exception e) {
                // The catch is per entry, so one malformed entity does not stop the rest from
                // spawning.
                DeepSpaceMod.LOGGER.warn("[StructurePlacer] Failed to spawn entity #{}: {}", i, e.getMessage());
            }
        }
        
        return result;
    }
    
    /**
     * Removes navigation and position-bound data from an entity's raw NBT before spawning,
     * since it refers to the location the structure was saved at.
     *
     * Keys handled:
     *  - Brain.memories      — replaced with an empty compound
     *  - PatrolTarget, patrol_target
     *  - LeashTarget
     *  - SleepingX/Y/Z
     *  - WanderTarget
     *  - Motion              — zeroed
     */
    private static void stripStaleNavigationData(CompoundTag nbt) {
        // Memories are replaced only when present. Other Brain contents are kept.
        if (nbt.m_128425_("Brain", 10)) {
            CompoundTag brain = nbt.m_128469_("Brain");
            if (brain.m_128425_("memories", 10)) {
                brain.m_128365_("memories", new CompoundTag());
            }
        }
        nbt.m_128473_("PatrolTarget");
        nbt.m_128473_("patrol_target");
        nbt.m_128473_("LeashTarget");
        nbt.m_128473_("SleepingX");
        nbt.m_128473_("SleepingY");
        nbt.m_128473_("SleepingZ");
        nbt.m_128473_("WanderTarget");

        // Motion is zeroed only if the tag already holds a list. It is not added to entities that
        // lack it.
        if (nbt.m_128425_("Motion", 9)) {
            ListTag motion = new ListTag();
            motion.add(DoubleTag.m_128500_(0.0));
            motion.add(DoubleTag.m_128500_(0.0));
            motion.add(DoubleTag.m_128500_(0.0));
            nbt.m_128365_("Motion", motion);
        }
    }
    
    /**
     * Marks every GregTech pipe in and around the structure area as changed,
     * following connected pipes beyond it.
     */
    private static void reinitPipeConnections(ServerLevel level, BlockPos origin,
                                               int sizeX, int sizeY, int sizeZ) {
        try {
            // Seed BFS from any PipeBlockEntity found in and around the structure footprint.

            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            // The seed scan runs from -1 to size+1 on each axis, so it also catches pipes just
            // outside the template that may connect into it.
            for (int dx = -1; dx <= sizeX + 1; dx++) {
                for (int dy = -1; dy <= sizeY + 1; dy++) {
                    for (int dz = -1; dz <= sizeZ + 1; dz++) {
                        BlockPos pos = origin.m_7918_(dx, dy, dz);
                        BlockEntity be = level.m_7702_(pos);
                        if (be instanceof PipeBlockEntity) {
                            queue.add(pos);
                        }
                    }
                }
            }

            if (queue.isEmpty()) return;

            Set<BlockPos> visited = new HashSet<>();

            while (!queue.isEmpty()) {
                BlockPos pos = queue.poll();
                // The same pipe can be queued several times, from seeds and from neighbours. This
                // check makes each one get processed once.
                if (!visited.add(pos)) continue;

                BlockEntity be = level.m_7702_(pos);
                if (!(be instanceof PipeBlockEntity)) continue;

                // Mark the pipe as changed.
                be.m_6596_();

                // Queue adjacent pipes that have not been visited yet.
                for (Direction dir : Direction.values()) {
                    BlockPos neighbor = pos.m_121945_(dir);
                    BlockEntity nbe = level.m_7702_(neighbor);
                    if (nbe instanceof PipeBlockEntity && !visited.contains(neighbor)) {
                        queue.add(neighbor);
                    }
                }
            }

            DeepSpaceMod.LOGGER.info("[StructurePlacer] Pipe BFS complete for structure at {}", origin);
        } catch (Throwable t) {
            
            DeepSpaceMod.LOGGER.debug("[StructurePlacer] GT pipe sync skipped: {}", t.getMessage());
        }
    }
    
    // ══════════════════════════════════════════════════════════════════════
    // PRIVATE HELPERS - Utilities
    // ══════════════════════════════════════════════════════════════════════
    
    /**
     * Sanitizes EnderIO conduit data in a raw structure CompoundTag and converts it to a StructureTemplate.
     */
    private static StructureTemplate loadTemplateFromNbt(ServerLevel level, CompoundTag nbt, String filename) {
        // Sanitizing runs before the template parses the tag, so conduit entries are removed
        // before they are read.
        int stripped = EnderIOConduitSanitizer.sanitizeStructureNbt(nbt);
        if (stripped > 0) {
            DeepSpaceMod.LOGGER.info("[StructurePlacer] {} - sanitized {} EnderIO conduit BE NBT entries (preventing 'no node matching original type' crash)",
                    filename, stripped);
        }
        level.m_215082_();
        StructureTemplate template = new StructureTemplate();
        template.m_246595_(level.m_246945_(Registries.f_256747_), nbt);
        return template;
    }

    /**
     * Computes a 64-bit sector key from a BlockPos.
     * Sectors are 1536x1536 blocks.
     * Packed as: upper 32 bits = sectorX, lower 32 bits = sectorZ.
     */
    private static long computeSectorKey(BlockPos pos) {
        int S = 1536;
        // floorDiv rounds toward negative infinity, so x=-1 lands in sector -1 rather than 0. Each
        // sector spans 1536 blocks on each side of zero without a doubled sector at the origin.
        int sectorX = Math.floorDiv(pos.m_123341_(), S);
        int sectorZ = Math.floorDiv(pos.m_123343_(), S);
        // The mask keeps sectorZ from sign-extending over the upper half. For example, x=-1 and
        // z=3000 give sectorX=-1 and sectorZ=1, which pack to 0xFFFFFFFF00000001. Without the
        // mask, a negative sectorZ would set all 64 bits and wipe out sectorX.
        return ((long) sectorX << 32) | (sectorZ & 0xFFFFFFFFL);
    }
    
    /**
     * Writes a formatted result message to the log with username, dimension info, and placement result.
     * 
     * Output format:
     * [DeepSpace] [StructurePlacer] filename for username @ dimension [x,y,z] - RESULT: NAME
     * 
     * @param level Server level (for dimension info)
     * @param filename Structure filename being placed
     * @param targetUsername Target player username
     * @param pos Final placement position
     * @param result Placement result enum
     */
    public static void sendResultMessage(ServerLevel level, String filename, String targetUsername, 
                                          BlockPos pos, PlacementResult result) {
        String dimName = level.m_46472_().m_135782_().toString();
        String message = String.format("[DeepSpace] [StructurePlacer] %s for %s @ %s [%d,%d,%d] - RESULT: %s",
                filename, targetUsername, dimName, 
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                result.name());
        DeepSpaceMod.LOGGER.info("{}", message);
        
    }
    
    // ══════════════════════════════════════════════════════════════════════
    // LOOTR COMPAT — crate identity reset
    // ══════════════════════════════════════════════════════════════════════

    // Lootr is a soft dependency. All references go through reflection so the
    // mod can run without the jar present. The lookup runs once; the result is
    // cached and later calls return immediately at the volatile read below.
    private static volatile Boolean lootrAvailable = null;
    private static Class<?> lootrInterfaceClass;
    private static Method lootrSetOpenedMethod;
    private static Method lootrGetOpenersMethod;

    /**
     * Resolves Lootr API reflection targets on first call.
     *
     * @return {@code true} if Lootr is present and all required API surface
     *         was found; {@code false} otherwise (result is permanently cached).
     */
    private static boolean ensureLootrReflectionInit() {
        if (lootrAvailable != null) return lootrAvailable;
        synchronized (StructurePlacer.class) {
            // Double-checked init. The three reflection fields are written before the volatile
            // write of lootrAvailable = true, so a thread that reads true also sees them set.
            // lootrAvailable must stay the last assignment.
            if (lootrAvailable != null) return lootrAvailable;
            try {
                lootrInterfaceClass   = Class.forName("noobanidus.mods.lootr.api.blockentity.ILootBlockEntity");
                lootrSetOpenedMethod  = lootrInterfaceClass.getMethod("setOpened", boolean.class);
                lootrGetOpenersMethod = lootrInterfaceClass.getMethod("getOpeners");
                lootrAvailable = true;
                DeepSpaceMod.LOGGER.info("[StructurePlacer] Lootr detected -- crate identity reset enabled for /importship.");
            } catch (Throwable t) {
                lootrAvailable = false;
            }
            return lootrAvailable;
        }
    }

    /**
     * Scans the placement footprint for Lootr {@code ILootBlockEntity} instances
     * and resets their openers, opened flag and {@code tileId}.
     */
    private static void resetLootrCrates(ServerLevel level, BlockPos origin, int sizeX, int sizeY, int sizeZ) {
        if (!ensureLootrReflectionInit()) return;

        int resetCount = 0;
        for (int dx = 0; dx < sizeX; dx++) {
            for (int dy = 0; dy < sizeY; dy++) {
                for (int dz = 0; dz < sizeZ; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockEntity be = level.m_7702_(pos);
                    // Only block entities implementing the Lootr interface are reset. Anything
                    // else in the footprint is left untouched.
                    if (be == null || !lootrInterfaceClass.isInstance(be)) continue;

                    try {
                        Object openers = lootrGetOpenersMethod.invoke(be);
                        if (openers instanceof Set<?> set) set.clear();

                        lootrSetOpenedMethod.invoke(be, false);

                        // The field is looked up anew for each crate. If no class in the hierarchy
                        // declares tileId, this step is skipped and the openers and opened flag
                        // are still reset.
                        Field tileIdField = findFieldInHierarchy(be.getClass(), "tileId");
                        if (tileIdField != null) {
                            tileIdField.setAccessible(true);
                            tileIdField.set(be, null);
                        }

                        be.m_6596_();
                        resetCount++;
                    } catch (Throwable t) {
                        DeepSpaceMod.LOGGER.warn("[StructurePlacer] Failed to reset Lootr crate identity at {}: {}",
                                pos, t.getMessage());
                    }
                }
            }
        }
        if (resetCount > 0) {
            DeepSpaceMod.LOGGER.info("[StructurePlacer] Reset {} Lootr crate identit{} in structure footprint at {}",
                    resetCount, resetCount == 1 ? "y" : "ies", origin);
        }
    }

    /**
     * Walks up the class hierarchy to find a declared field by name.
     *
     * @return the {@link Field}, or {@code null} if not found in the entire hierarchy.
     */
    private static Field findFieldInHierarchy(Class<?> cls, String name) {
        Class<?> c = cls;
        // The search stops before Object and returns the declaration nearest the concrete class.
        while (c != null && c != Object.class) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {}
            c = c.getSuperclass();
        }
        return null;
    }
}
