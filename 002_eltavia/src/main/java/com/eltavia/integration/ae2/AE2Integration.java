package com.eltavia.integration.ae2;

import com.eltavia.EltaViaMod;
import com.eltavia.ship.ShipStructure;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AE2Integration {

    public static void init() {
        EltaViaMod.LOGGER.info("[EltaVia] AE2 integration initialized.");
    }

    /**
     * Marks every block entity of the ship at its new location in the destination
     * world as changed and sends a block update for it, so that AE2 nodes can
     * re-derive their connections.
     */
    public static void rebuildNetworks(ServerLevel destLevel, ShipStructure ship, BlockPos destCore) {
        // Returns before scheduling anything when AE2 is absent, so callers can invoke this
        // unconditionally after every jump.
        if (!EltaViaMod.AE2_LOADED) return;

        EltaViaMod.LOGGER.info("[EltaVia:AE2] Scheduling network rebuild for ship {}", ship.getShipId());

        // Defer to the server thread
        destLevel.m_7654_().execute(() -> {
            BlockPos srcCore = ship.getCorePos();
            int rebuilt = 0;

            // Collect all relevant block positions in the ship
            Set<BlockPos> allSrc = new HashSet<>(ship.getShipBlocks());
            // A set merges the two lists, so a position in both is updated once and counted once.
            allSrc.addAll(ship.getInteriorBlocks());

            for (BlockPos shipPos : allSrc) {
                // Each block keeps its offset from the core. E.g. source core (100,64,100) and
                // block (102,65,99) give offset (2,1,-1), which lands at (502,71,-201) for
                // destination core (500,70,-200).
                BlockPos offset = shipPos.m_121996_(srcCore);
                BlockPos destPos = destCore.m_121955_(offset);

                BlockEntity be = destLevel.m_7702_(destPos);
                // Positions without a block entity at the destination are skipped and not counted.
                if (be == null) continue;

                // Mark the BE as changed and send a block update for it
                be.m_6596_();
                // The same state is passed as old and new because only the block entity needs
                // refreshing; the block itself is unchanged.
                destLevel.m_7260_(destPos, be.m_58900_(), be.m_58900_(), 3);

                rebuilt++;
            }

            // Counts only positions that had a block entity, not every ship block.
            EltaViaMod.LOGGER.info("[EltaVia:AE2] Triggered re-tick on {} block entities", rebuilt);
        });
    }
}
