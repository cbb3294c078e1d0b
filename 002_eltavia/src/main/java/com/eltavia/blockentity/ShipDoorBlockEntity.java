package com.eltavia.blockentity;

import com.eltavia.EltaViaMod;
import com.eltavia.registry.EltaViaBlockEntities;

import earth.terrarium.adastra.api.systems.OxygenApi;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ship door. Every {@link #INTERVAL} ticks the server calls
 * {@link OxygenApi#API} {@code setOxygen(level, positions, true)} on the
 * two-block cluster (lower half + upper half). The oxygen is removed again
 * when the block entity is removed or its chunk unloads.
 *
 * Only active when Ad Astra is loaded ({@code EltaViaMod.AD_ASTRA_LOADED}).
 */
public class ShipDoorBlockEntity extends BlockEntity {

    /**
     * INTERVAL is in ticks, and oxygen is refreshed once per interval.
     */
    private static final int INTERVAL = 20; // 1 second

    public ShipDoorBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_DOOR.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ShipDoorBlockEntity be) {
        if (level.f_46443_) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Runs only when m_46467_() is a multiple of INTERVAL, so one tick in 20.
        if ((level.m_46467_() % INTERVAL) != 0) return;
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        // Failures from the oxygen API are swallowed, so the door keeps ticking.
        try {
            // Door lower half AND upper half both get oxygen.
            OxygenApi.API.setOxygen(serverLevel, List.of(pos, pos.m_7494_()), true);
        } catch (Throwable ignored) {}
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
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        if (f_58857_ == null || f_58857_.f_46443_) return;
        try {
            // These must be the same two positions tick sets, or oxygen would be left behind.
            OxygenApi.API.removeOxygen(f_58857_, List.of(f_58858_, f_58858_.m_7494_()));
        } catch (Throwable ignored) {}
    }
}
