/*
 * Reactivates block entities in a freshly placed structure by scanning a padded box around it,
 * re-attaching each to the level, notifying neighbours and clients, and then, in a task queued
 * through level.m_7654_().execute, marking each changed and re-running its block's placement hook.
 * The list gathered in the first pass is reused by every later pass, including the queued task,
 * which can run after run has returned.
 */
package com.torlerel.structures;

import com.torlerel.DeepSpaceMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class StructureLifecycleBootstrap {

    private StructureLifecycleBootstrap() {}

    public static void run(ServerLevel level, BlockPos origin, int sizeX, int sizeY, int sizeZ) {

        DeepSpaceMod.LOGGER.info("[StructureInit] Universal machine activation");

        /* ----------------------------------------------------------
           1. COLLECT ALL BLOCK ENTITIES IN AND AROUND THE BOUNDS
        ---------------------------------------------------------- */

        List<BlockEntity> machines = new ArrayList<>();

        // Padding is three on x and z, one below and three above on y, with inclusive bounds, so
        // sizes 10, 5, 10 scan 17 × 10 × 17 = 2890 positions.
        for (int dx = -3; dx <= sizeX + 3; dx++)
            for (int dy = -1; dy <= sizeY + 3; dy++)
                for (int dz = -3; dz <= sizeZ + 3; dz++) {

                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockEntity be = level.m_7702_(pos);

                    if (be != null)
                        machines.add(be);
                }

        /* ----------------------------------------------------------
           2. RE-BIND MACHINES TO LEVEL
        ---------------------------------------------------------- */

        for (BlockEntity be : machines) {
            // A failure on one entity is logged by position and the loop goes on.
            try {

                // Only entities reporting false from m_58898_ are handed this level through
                // m_142339_, before onLoad and the capability refresh run.
                if (!be.m_58898_())
                    be.m_142339_(level);

                be.onLoad();

                be.invalidateCaps();
                be.reviveCaps();

            } catch (Exception e) {
                DeepSpaceMod.LOGGER.warn("[StructureInit] revive failed at {}", be.m_58899_());
            }
        }

        /* ----------------------------------------------------------
           3. NOTIFY BLOCKS
        ---------------------------------------------------------- */

        for (BlockEntity be : machines) {

            BlockPos pos = be.m_58899_();
            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();

            // Errors in this pass are dropped without any log; flag 3 combines a neighbour update
            // with sending the change to clients.
            try {

                // notify neighbouring blocks
                level.m_46672_(pos, block);

                // minimal client sync
                level.m_7260_(pos, state, state, 3);

            } catch (Exception ignored) {}
        }

        /* ----------------------------------------------------------
           4. ON THE SERVER THREAD: MARK CHANGED + RE-RUN PLACEMENT
        ---------------------------------------------------------- */

        level.m_7654_().execute(() -> {

            for (BlockEntity be : machines) {
                try {

                    be.m_6596_();

                    BlockPos pos = be.m_58899_();
                    BlockState state = level.m_8055_(pos);

                    // The current state is passed as both old and new, with false as the last
                    // argument.
                    state.m_60734_()
                            .m_6807_(state, level, pos, state, false);

                } catch (Exception e) {
                    // Unlike the revive pass, this log carries the full exception.
                    DeepSpaceMod.LOGGER.warn("[StructureInit] activation failed at {}", be.m_58899_(), e);
                }
            }

            DeepSpaceMod.LOGGER.info("[StructureInit] Machine activation complete");
        });
    }
}
