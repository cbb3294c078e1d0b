/*
 * Keeps a single trapdoor cell marked as oxygenated in Ad Astra's oxygen system. A server-side
 * tick re-marks the cell once every 20 game ticks, and removal of the block entity or unloading of
 * its chunk takes the cell back out. Every API call is skipped when Ad Astra is not loaded, and
 * any throwable is logged at debug level instead of propagating.
 */
package com.eltavia.blockentity;

import com.eltavia.EltaViaMod;
import com.eltavia.registry.EltaViaBlockEntities;

import earth.terrarium.adastra.api.systems.OxygenApi;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for the Airlock Trapdoor.
 *
 * <p>Every {@link #OXYGEN_INTERVAL} ticks it asserts that the trapdoor's own
 * cell is in the AD Astra oxygenated set, keeping the space sealed.
 *
 * <p>All access to the Ad Astra API is guarded by
 * {@link EltaViaMod#AD_ASTRA_LOADED}.
 */
public class ShipAirlockTrapdoorBlockEntity extends BlockEntity {

    /** Re-assert oxygen every N ticks (~1 second). */
    private static final int OXYGEN_INTERVAL = 20;

    public ShipAirlockTrapdoorBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_AIRLOCK_TRAPDOOR.get(), pos, state);
    }

    // -------------------------------------------------------------------------
    // Server tick
    // -------------------------------------------------------------------------

    public static void tick(Level level, BlockPos pos, BlockState state,
                            ShipAirlockTrapdoorBlockEntity be) {
        // Client levels return at once; oxygen is only changed on the server.
        if (level.f_46443_) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Gated on game time, so it runs when the time is a multiple of 20 (0, 20, 40, ...), and
        // every trapdoor in that level fires in the same tick.
        if (level.m_46467_() % OXYGEN_INTERVAL != 0) return;

        be.assertOxygen(serverLevel, pos);
    }

    private void assertOxygen(ServerLevel level, BlockPos pos) {
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        try {
            OxygenApi.API.setOxygen(level, List.of(pos), true);
        } catch (Throwable t) {
            EltaViaMod.LOGGER.debug("[EltaVia:AirlockTrapdoor] OxygenApi.setOxygen failed: {}",
                    t.getMessage());
        }
    }

    // -------------------------------------------------------------------------
    // Cleanup
    // -------------------------------------------------------------------------

    @Override
    public void m_7651_() {
        super.m_7651_();
        // Runs after the superclass call. Both removal and chunk unload clear the cell, so it does
        // not stay oxygenated with no tick left to re-assert it.
        removeOxygen();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        removeOxygen();
    }

    private void removeOxygen() {
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        // There is nothing to clear with a null level, and client copies never touch oxygen.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        try {
            OxygenApi.API.removeOxygen(f_58857_, List.of(f_58858_));
        } catch (Throwable t) {
            EltaViaMod.LOGGER.debug("[EltaVia:AirlockTrapdoor] OxygenApi.removeOxygen failed: {}",
                    t.getMessage());
        }
    }
}
