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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Block entity for the Airlock door.
 *
 * <p>Only the <b>lower</b> half of the door does any work.
 * Every {@link #OXYGEN_INTERVAL} ticks it asserts that all blocks in the
 * door's cell (lower + upper) are in the AD Astra oxygenated set, keeping
 * the space sealed and pressurised.
 *
 * <p>Uses the bulk {@code OxygenApi.setOxygen} overload.
 * All access to the Ad Astra API is guarded by {@link EltaViaMod#AD_ASTRA_LOADED}.
 */
public class ShipAirlockBlockEntity extends BlockEntity {

    /** Re-assert oxygen every N ticks (~1 second). */
    private static final int OXYGEN_INTERVAL = 20;

    public ShipAirlockBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_AIRLOCK.get(), pos, state);
    }

    // -------------------------------------------------------------------------
    // Server tick (lower half only)
    // -------------------------------------------------------------------------

    public static void tick(Level level, BlockPos pos, BlockState state, ShipAirlockBlockEntity be) {
        // Client levels stop here; oxygen is only handled on the server.
        if (level.f_46443_) return;
        // The Ad Astra call needs a ServerLevel.
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Only process on the lower half so we have a stable anchor position
        if (state.m_61143_(BlockStateProperties.f_61401_) != DoubleBlockHalf.LOWER) return;

        // Runs only on game ticks divisible by 20 (0, 20, 40, ...), so every airlock in the level
        // refreshes on the same tick.
        if (level.m_46467_() % OXYGEN_INTERVAL != 0) return;

        be.assertOxygen(serverLevel, pos);
    }

    /** Marks both blocks of the door cell as oxygenated using AD Astra's bulk API. */
    private void assertOxygen(ServerLevel level, BlockPos lowerPos) {
        // This guard keeps execution from reaching OxygenApi when Ad Astra is not loaded.
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        // The upper half sits directly above the lower anchor.
        BlockPos upperPos = lowerPos.m_7494_();
        try {
            OxygenApi.API.setOxygen(level, List.of(lowerPos, upperPos), true);
        } catch (Throwable t) {
            // Never crash the game because of an AD Astra API issue
            EltaViaMod.LOGGER.debug("[EltaVia:Airlock] OxygenApi.setOxygen failed: {}", t.getMessage());
        }
    }

    // -------------------------------------------------------------------------
    // Cleanup
    // -------------------------------------------------------------------------

    @Override
    public void m_7651_() {
        // Oxygen is cleared both here and on chunk unload, so cells are not left oxygenated once
        // this block entity stops re-asserting them.
        super.m_7651_();
        removeOxygen();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        removeOxygen();
    }

    /**
     * This method does not check the half, so it runs for either half. On the upper half it clears
     * that block and the one above it. It does nothing without a level or on the client.
     */
    private void removeOxygen() {
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        if (f_58857_ == null || f_58857_.f_46443_) return;
        try {
            OxygenApi.API.removeOxygen(f_58857_, List.of(f_58858_, f_58858_.m_7494_()));
        } catch (Throwable t) {
            EltaViaMod.LOGGER.debug("[EltaVia:Airlock] OxygenApi.removeOxygen failed: {}", t.getMessage());
        }
    }
}
