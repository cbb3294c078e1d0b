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
 * Ship Oxygen Pass — brief Ad Astra integration.
 *
 * Uses Ad Astra's OxygenApi to mark the block's own position as oxygenated
 * and to release it again when the block is removed or its chunk unloads.
 * All OxygenApi calls are wrapped in try-catch; if a call fails the block
 * simply behaves as a plain pass-through.
 *
 * When Ad Astra is not installed the BE stays inert.
 */
public class ShipOxygenPassBlockEntity extends BlockEntity {

    /** Re-claim the oxygen every 20 ticks. */
    private static final int INTERVAL = 20;

    public ShipOxygenPassBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_OXYGEN_PASS.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state,
                             ShipOxygenPassBlockEntity be) {
        // Runs on the server only, once every 20 game ticks (when the game time is a multiple of
        // 20).
        if (level.f_46443_ || !(level instanceof ServerLevel sl)) return;
        if (level.m_46467_() % INTERVAL != 0) return;
        if (!EltaViaMod.AD_ASTRA_LOADED) return;

        try {
            // Claims only this block's own position and re-asserts it each interval. A failure is
            // logged at debug level and retried at the next interval.
            OxygenApi.API.setOxygen(sl, List.of(pos), true);
        } catch (Throwable t) {
            // Ad Astra API unavailable or failed
            EltaViaMod.LOGGER.debug("[EltaVia:OxygenPass] OxygenApi failed: {}", t.getMessage());
        }
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        removeO2();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        removeO2();
    }

    private void removeO2() {
        // Releases on removal and on chunk unload. Client levels and a missing Ad Astra are
        // skipped, and failures are ignored.
        if (!EltaViaMod.AD_ASTRA_LOADED || f_58857_ == null || f_58857_.f_46443_) return;
        try {
            OxygenApi.API.removeOxygen(f_58857_, List.of(f_58858_));
        } catch (Throwable ignored) {}
    }
}
