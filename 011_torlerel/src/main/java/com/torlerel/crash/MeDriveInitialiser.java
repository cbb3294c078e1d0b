package com.torlerel.crash;

import com.torlerel.DeepSpaceMod;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Fills the first ME Drive found near a spawned structure with 1 item cell and
 * 1 fluid cell, unless it already holds cells.
 *
 * Cell item IDs:
 *   "ae2:item_storage_cell_4k"   4K Item Cell
 *   "ae2:fluid_storage_cell_1k"  1K Fluid Cell
 *
 * Injected block entity NBT:
 *   inv: { item0: { id:"ae2:item_storage_cell_4k", Count:1 },
 *           item1: { id:"ae2:fluid_storage_cell_1k", Count:1 } }
 */
public final class MeDriveInitialiser {

    private static final int SCAN_RANGE = 20;

    private MeDriveInitialiser() {}

    /**
     * Scans dx and dz from -1 to SCAN_RANGE and dy from 0 to 12: a 22×13×22 box of 6,292
     * positions. Only the first ae2:drive met in dx, then dy, then dz order is handled.
     */
    public static void injectCells(ServerLevel level, BlockPos structureOrigin) {
        // Scan a volume relative to the structure origin for an ME Drive block entity
        for (int dx = -1; dx <= SCAN_RANGE; dx++) {
            for (int dy = 0; dy <= 12; dy++) {
                for (int dz = -1; dz <= SCAN_RANGE; dz++) {
                    BlockPos pos = structureOrigin.m_7918_(dx, dy, dz);
                    BlockEntity be = level.m_7702_(pos);
                    if (be == null) continue;

                    // Check block entity type via registry name
                    String beType = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_()) != null
                        ? ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_()).toString()
                        : "";
                    if (!beType.equals("ae2:drive")) continue;

                    // Found the Drive — check if already has cells
                    CompoundTag beTag = be.m_187482_();
                    // An item0 or item1 entry counts as already filled. The method then returns
                    // without trying any other drive in the box.
                    if (beTag.m_128425_("inv", 10)) {
                        CompoundTag inv = beTag.m_128469_("inv");
                        if (inv.m_128441_("item0") || inv.m_128441_("item1")) {
                            DeepSpaceMod.LOGGER.info("[MeDriveInitialiser] Drive at {} already has cells from structure NBT.", pos);
                            return;
                        }
                    }

                    DeepSpaceMod.LOGGER.warn("[MeDriveInitialiser] Drive at {} missing cells \u2014 injecting fallback.", pos);

                    // Build inventory NBT
                    CompoundTag inv = new CompoundTag();
                    CompoundTag cell0 = new CompoundTag();
                    cell0.m_128359_("id", "ae2:item_storage_cell_4k");
                    cell0.m_128344_("Count", (byte) 1);
                    inv.m_128365_("item0", cell0);

                    CompoundTag cell1 = new CompoundTag();
                    cell1.m_128359_("id", "ae2:fluid_storage_cell_1k");
                    cell1.m_128344_("Count", (byte) 1);
                    inv.m_128365_("item1", cell1);

                    // Replaces the whole inv compound, so any other keys under inv are dropped.
                    // The edited tag is loaded back into the block entity before m_6596_ and
                    // m_7260_ run.
                    beTag.m_128365_("inv", inv);
                    be.m_142466_(beTag);
                    be.m_6596_();
                    level.m_7260_(pos, be.m_58900_(), be.m_58900_(), 3);

                    DeepSpaceMod.LOGGER.info("[MeDriveInitialiser] Injected 2 fallback cells into Drive at {}.", pos);
                    return;
                }
            }
        }
        // Reached only when no ae2:drive exists anywhere in the box.
        DeepSpaceMod.LOGGER.warn("[MeDriveInitialiser] No ae2:drive found near {}.", structureOrigin);
    }
}
