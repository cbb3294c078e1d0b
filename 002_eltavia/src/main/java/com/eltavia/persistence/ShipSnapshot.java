package com.eltavia.persistence;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.ship.ShipStructure;
import com.eltavia.ship.WarpState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ShipSnapshot {

    /**
     * offset is relative to the source core; beNbt stays null where the position had no block
     * entity.
     */
    public record BlockEntry(BlockPos offset, BlockState state, CompoundTag beNbt) {}
    /**
     * Coordinates are relative to the core's block corner and kept as doubles so positions within
     * a block survive the move.
     */
    public record EntityEntry(double relX, double relY, double relZ, CompoundTag entityNbt) {}

    private final UUID shipId;
    private final BlockPos sourceCore;
    private final List<BlockEntry> blocks;
    private final List<EntityEntry> entities;
    private final int shipTier;

    private ShipSnapshot(UUID shipId, BlockPos sourceCore,
                          List<BlockEntry> blocks, List<EntityEntry> entities, int shipTier) {
        this.shipId = shipId;
        this.sourceCore = sourceCore;
        this.blocks = Collections.unmodifiableList(blocks);
        this.entities = Collections.unmodifiableList(entities);
        this.shipTier = shipTier;
    }

    public static ShipSnapshot capture(ServerLevel level, ShipStructure ship) {
        BlockPos corePos = ship.getCorePos();
        // Deduplicate by BlockPos to prevent double-capture when hull blocks also
        // appear in exteriorAttachedBlocks
        Set<BlockPos> allPositions = new LinkedHashSet<>(ship.getShipBlocks());
        // Include non-air blocks enclosed by the hull
        for (BlockPos pos : ship.getInteriorBlocks()) {
            BlockState bs = level.m_8055_(pos);
            if (!bs.m_60795_()) {
                allPositions.add(pos);
            }
        }
        int exteriorCount = 0;
        for (BlockPos pos : ship.getExteriorAttachedBlocks()) {
            BlockState bs = level.m_8055_(pos);
            // add returns false for positions already captured, so exteriorCount counts only new
            // ones; the log derives interior as total minus hull minus exterior, e.g. 100 total,
            // 60 hull, 10 exterior gives 30 interior.
            if (!bs.m_60795_() && allPositions.add(pos)) exteriorCount++;
        }
        EltaViaMod.LOGGER.info("[EltaVia] Capturing snapshot for ship {} ({} hull + {} interior + {} exterior = {} total)",
            ship.getShipId(), ship.getShipBlocks().size(), allPositions.size() - ship.getShipBlocks().size() - exteriorCount, exteriorCount, allPositions.size());
        List<BlockEntry> blocks = new ArrayList<>();
        List<EntityEntry> entities = new ArrayList<>();

        // The LinkedHashSet keeps hull, interior, exterior order, and restore places blocks in
        // this same order.
        for (BlockPos pos : allPositions) {
            BlockState state = level.m_8055_(pos);
            BlockPos offset = pos.m_121996_(corePos);
            CompoundTag beNbt = null;

            BlockEntity be = level.m_7702_(pos);
            if (be != null) {
                beNbt = be.m_187480_();
                // The core is saved as IDLE so the rebuilt ship starts without any warp in
                // progress, whatever its state at capture.
                if (be instanceof ShipCoreBlockEntity) {
                    beNbt.m_128359_("WarpState", WarpState.IDLE.name());
                }
                // Thruster warm-up and firing flags are cleared for the same reason, so the copy
                // starts inactive.
                if (be instanceof ShipThrusterBlockEntity) {
                    beNbt.m_128379_("WarmingUp", false);
                    beNbt.m_128379_("Firing", false);
                }
                EltaViaMod.LOGGER.debug("[EltaVia] Saved BE at {} type={}", pos, beNbt.m_128461_("id"));
            }
            blocks.add(new BlockEntry(offset, state, beNbt));
        }

        // Include exterior entities: expand AABB to cover exterior attached block positions
        int eMinX = ship.getMinPos().m_123341_();
        int eMinY = ship.getMinPos().m_123342_();
        int eMinZ = ship.getMinPos().m_123343_();
        int eMaxX = ship.getMaxPos().m_123341_();
        int eMaxY = ship.getMaxPos().m_123342_();
        int eMaxZ = ship.getMaxPos().m_123343_();
        for (BlockPos ext : ship.getExteriorAttachedBlocks()) {
            if (ext.m_123341_() < eMinX) eMinX = ext.m_123341_();
            if (ext.m_123342_() < eMinY) eMinY = ext.m_123342_();
            if (ext.m_123343_() < eMinZ) eMinZ = ext.m_123343_();
            if (ext.m_123341_() > eMaxX) eMaxX = ext.m_123341_();
            if (ext.m_123342_() > eMaxY) eMaxY = ext.m_123342_();
            if (ext.m_123343_() > eMaxZ) eMaxZ = ext.m_123343_();
        }
        // The box reaches one block below the minimum and two above the maximum because a maximum
        // block spans to the next integer; e.g. min x 10, max x 20 gives x from 9 to 22.
        AABB shipBounds = new AABB(
            eMinX - 1, eMinY - 1, eMinZ - 1,
            eMaxX + 2, eMaxY + 2, eMaxZ + 2
        );
        // Players are excluded, so they are neither saved nor removed with the ship.
        List<Entity> entitiesInShip = level.m_6443_(Entity.class, shipBounds,
            e -> !(e instanceof Player));

        for (Entity entity : entitiesInShip) {
            CompoundTag nbt = new CompoundTag();
            // Only capture (and discard) the entity if its NBT was actually serialized
            if (entity.m_20223_(nbt)) {
                double relX = entity.m_20185_() - corePos.m_123341_();
                double relY = entity.m_20186_() - corePos.m_123342_();
                double relZ = entity.m_20189_() - corePos.m_123343_();
                entities.add(new EntityEntry(relX, relY, relZ, nbt));
                // The entity leaves the source only after its data was written, so a failed save
                // leaves it where it was.
                entity.m_146870_();
                EltaViaMod.LOGGER.info("[EltaVia] Captured & discarded entity {} rel=({},{},{})",
                    entity.m_6095_().m_147048_(), relX, relY, relZ);
            }
        }

        EltaViaMod.LOGGER.info("[EltaVia] Snapshot complete: {} blocks, {} entities", blocks.size(), entities.size());

        // The tier is kept only as its numeric level.
        return new ShipSnapshot(ship.getShipId(), corePos, blocks, entities, ship.getTier().level);
    }

    public void restore(ServerLevel destLevel, BlockPos destCore) {
        EltaViaMod.LOGGER.info("[EltaVia] Restoring snapshot at {} in {}",
            destCore, destLevel.m_46472_().m_135782_());

        // First pass places every block state before any block entity data is applied.
        for (BlockEntry entry : blocks) {
            BlockPos destPos = destCore.m_121955_(entry.offset());
            destLevel.m_7731_(destPos, entry.state(), 19);
        }

        // Second pass: BE data written after all blocks exist
        for (BlockEntry entry : blocks) {
            if (entry.beNbt() == null) continue;
            BlockPos destPos = destCore.m_121955_(entry.offset());
            BlockEntity be = destLevel.m_7702_(destPos);
            if (be != null) {
                // x, y and z are overwritten with the destination so the loaded data no longer
                // points at the source coordinates.
                CompoundTag patched = entry.beNbt().m_6426_();
                patched.m_128405_("x", destPos.m_123341_());
                patched.m_128405_("y", destPos.m_123342_());
                patched.m_128405_("z", destPos.m_123343_());
                be.m_142466_(patched);
                be.m_6596_();
                destLevel.m_7260_(destPos, be.m_58900_(), be.m_58900_(), 3);
                EltaViaMod.LOGGER.debug("[EltaVia] Restored BE at {}", destPos);
            }
        }

        for (EntityEntry entry : entities) {
            double x = destCore.m_123341_() + entry.relX();
            double y = destCore.m_123342_() + entry.relY();
            double z = destCore.m_123343_() + entry.relZ();
            CompoundTag nbt = entry.entityNbt().m_6426_();
            nbt.m_128473_("UUID"); // Restored entity gets a fresh UUID
            // Pos is replaced with absolute destination coordinates computed from the new core
            // plus the saved offsets.
            ListTag posList = new ListTag();
            posList.add(DoubleTag.m_128500_(x));
            posList.add(DoubleTag.m_128500_(y));
            posList.add(DoubleTag.m_128500_(z));
            nbt.m_128365_("Pos", posList);
            // Zero out velocity
            ListTag motionList = new ListTag();
            motionList.add(DoubleTag.m_128500_(0.0));
            motionList.add(DoubleTag.m_128500_(0.0));
            motionList.add(DoubleTag.m_128500_(0.0));
            nbt.m_128365_("Motion", motionList);
            // Effectively final copies let the lambda set the same position again on the created
            // entity.
            double fx = x, fy = y, fz = z;
            Entity restored = EntityType.m_20645_(nbt, destLevel, e -> {
                e.m_6034_(fx, fy, fz);
                return e;
            });
            // A null result is logged and skipped, so the remaining entities are still restored.
            if (restored != null) {
                destLevel.m_47205_(restored);
                EltaViaMod.LOGGER.info("[EltaVia] Restored entity {} at ({},{},{})",
                    restored.m_6095_().m_147048_(), fx, fy, fz);
            } else {
                EltaViaMod.LOGGER.warn("[EltaVia] loadEntityRecursive returned null for NBT id={}",
                    nbt.m_128461_("id"));
            }
        }
        EltaViaMod.LOGGER.info("[EltaVia] Restore complete at {}", destCore);
    }

    public void eraseSource(ServerLevel srcLevel) {
        EltaViaMod.LOGGER.info("[EltaVia] Erasing source ship ({} blocks)", blocks.size());

        List<BlockEntry> sorted = new ArrayList<>(blocks);
        // Sorting by descending Y offset clears the ship top-down; e.g. offsets with y 3, 0 and -2
        // are cleared in that order.
        sorted.sort(Comparator.comparingInt(e -> -e.offset().m_123342_()));

        for (BlockEntry entry : sorted) {
            // Positions are rebuilt from sourceCore plus offset, so erasing assumes the source
            // ship sits where it was captured.
            BlockPos srcPos = sourceCore.m_121955_(entry.offset());
            BlockEntity be = srcLevel.m_7702_(srcPos);
            // Positions holding a block entity get an extra level call before the block state is
            // replaced.
            if (be != null) {
                srcLevel.m_46747_(srcPos);
            }
            srcLevel.m_7731_(srcPos, Blocks.f_50016_.m_49966_(), 2 | 16 | 64);
        }
    }

    public UUID getShipId() { return shipId; }
    public BlockPos getSourceCore() { return sourceCore; }
    /**
     * Returns the unmodifiable list built in the constructor, so callers cannot add or remove
     * entries.
     */
    public List<BlockEntry> getBlocks() { return blocks; }
    public List<EntityEntry> getEntities() { return entities; }
    public int getShipTier() { return shipTier; }
}
