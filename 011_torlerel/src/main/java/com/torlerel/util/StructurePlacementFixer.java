package com.torlerel.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Light-weight structure-placement cleaner.
 *
 * One pass over every non-air block in loaded chunks of the area:
 *   1. GT pipe block entities get a neighbour update; every other block
 *      has its shape refreshed from its neighbours.
 *   2. The block is resent to clients, and any block entity is marked
 *      changed.
 *
 * This helper has no state apart from the cached GT pipe class lookup.
 */
public final class StructurePlacementFixer {

    private StructurePlacementFixer() {}

    /**
     * Stays null when the GT class cannot be loaded, so the pipe check is then always false.
     */
    private static Class<?> gtPipeBeClass;
    private static boolean gtPipeBeResolved = false;

    /**
     * Scans every block in the AABB between {@code min} and {@code max}
     * (inclusive), skipping columns whose chunk is not loaded.
     */
    public static void refreshArea(ServerLevel level, BlockPos min, BlockPos max) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                // Arithmetic shift floors, so negative coords map correctly: x = -1 is chunk -1.
                int cx = x >> 4, cz = z >> 4;
                // Checked once per column, not per block, since every y in the column shares the
                // chunk.
                if (!level.m_7232_(cx, cz)) continue;
                for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;

                    // 1. GT pipes get a neighbour update instead of a shape refresh.
                    BlockEntity be = level.m_7702_(pos);
                    if (isGtPipeBe(be)) {
                        level.m_46672_(pos, state.m_60734_());
                    } else {
                        BlockState updated = Block.m_49931_(state, level, pos);
                        // Identity compare: the state is written only when the refresh produced a
                        // different one. Flag 2 sends it to clients.
                        if (updated != state) level.m_7731_(pos, updated, 2);
                    }

                    // 2. Resend the block to clients.
                    level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
                    if (be != null) {
                        be.m_6596_();
                        level.m_151543_(pos);
                    }
                }
            }
        }
    }

    private static boolean isGtPipeBe(BlockEntity be) {
        if (be == null) return false;
        // A null block entity returns before this, so the class lookup runs on the first block
        // entity seen, and only once.
        if (!gtPipeBeResolved) {
            gtPipeBeResolved = true;
            try {
                gtPipeBeClass = Class.forName(
                        "com.gregtechceu.gtceu.api.blockentity.PipeBlockEntity");
            } catch (ClassNotFoundException ignored) {
                gtPipeBeClass = null;
            }
        }
        return gtPipeBeClass != null && gtPipeBeClass.isInstance(be);
    }
}
