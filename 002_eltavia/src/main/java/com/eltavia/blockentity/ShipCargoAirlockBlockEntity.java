/*
 * Combines a door animation counter with oxygen upkeep for a multi-cell sliding cargo door. Each
 * tick, on both sides, the slide counter moves 3 toward 100 while the door is open or powered and
 * toward 0 otherwise, and the value is saved as SlideTicks. On the server, every 20 game ticks and
 * only while the door is closed and Ad Astra is loaded, each cell derived from the
 * SlidingDoorPartProperty offsets is marked oxygenated. Removal or chunk unload clears the same
 * cells.
 */
package com.eltavia.blockentity;

import com.eltavia.EltaViaMod;
import com.eltavia.block.ShipCargoAirlockBlock;
import com.eltavia.registry.EltaViaBlockEntities;

import earth.terrarium.adastra.api.systems.OxygenApi;
import earth.terrarium.adastra.common.blocks.SlidingDoorBlock;
import earth.terrarium.adastra.common.blocks.properties.SlidingDoorPartProperty;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Block entity for {@link ShipCargoAirlockBlock}.
 *
 * <p>Drives an animated slide-door model and maintains oxygen in every cell
 * of the door (one per {@link SlidingDoorPartProperty}) via AD Astra when the
 * doors are closed.
 *
 * Oxygen is maintained while closed.
 */
public class ShipCargoAirlockBlockEntity extends BlockEntity {

    private static final int O2_INTERVAL = 20;

    /**
     * Animation progress, kept within 0 (closed) to 100 (fully open).
     */
    private int slideTicks;
    /**
     * The value slideTicks held before the latest tickSlide step. It is not saved and is set again
     * on every tick.
     */
    private int lastSlideTicks;

    public ShipCargoAirlockBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_CARGO_AIRLOCK.get(), pos, state);
    }

    // ── Client-side rendering state ───────────────────────────────────────────

    public int slideTicks()     { return slideTicks; }
    public int lastSlideTicks() { return lastSlideTicks; }

    // ── Persistence ───────────────────────────────────────────────────────────

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Only slideTicks is restored. lastSlideTicks catches up on the next tickSlide, which
        // copies slideTicks into it first.
        slideTicks = tag.m_128451_("SlideTicks");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("SlideTicks", slideTicks);
    }

    /** Extended AABB so the renderer is not culled when the controller leaves the frustum. */
    @Override
    public AABB getRenderBoundingBox() {
        // A one-block box at f_58858_ grown by 3.0 on every side, so it spans 7 blocks.
        return new AABB(f_58858_).m_82400_(3.0);
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    public static void tick(Level level, BlockPos pos, BlockState state,
                            ShipCargoAirlockBlockEntity be) {
        // Runs before the client check, so both sides advance the animation.
        be.tickSlide(state);

        if (level.f_46443_) return;

        // Oxygen only when closed, throttled to once per second
        if (level.m_46467_() % O2_INTERVAL != 0) return;
        if (!EltaViaMod.AD_ASTRA_LOADED) return;

        // A powered door counts as open even when OPEN is false, so a door held by redstone is
        // never pressurised.
        boolean open = state.m_61143_(SlidingDoorBlock.OPEN)
                    || state.m_61143_(SlidingDoorBlock.POWERED);
        if (open) return; // don't pressurise when doors are open — O2 will escape

        tickOxygen(level, pos, state);
    }

    // ── Slide animation ───────────────────────────────────────────────────────

    private void tickSlide(BlockState state) {
        boolean isOpen = state.m_61143_(SlidingDoorBlock.OPEN)
                      || state.m_61143_(SlidingDoorBlock.POWERED);
        lastSlideTicks = slideTicks;
        if (f_58857_ != null && !f_58857_.f_46443_) {
            if (!isOpen && slideTicks == 97) {
                // Closing just started
            } else if (isOpen && slideTicks == 3) {
                // Opening just started
            }
        }
        // Worked example: starting from 0 while open, the counter goes 3, 6, …, 99, then clamps
        // 102 to 100, so a full swing takes 34 ticks. Closing from 100 likewise reaches 1 and then
        // clamps to 0 after 34 ticks.
        slideTicks = Mth.m_14045_(slideTicks + (isOpen ? 3 : -3), 0, 100);
    }

    // ── Oxygen maintenance ────────────────────────────────────────────────────

    private static void tickOxygen(Level level, BlockPos ctrlPos, BlockState state) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        Direction facing = state.m_61143_(SlidingDoorBlock.FACING);
        Direction right  = facing.m_122427_(); // right when facing FACING

        // The 9 is only an initial capacity; one position is added per SlidingDoorPartProperty
        // value.
        List<BlockPos> positions = new ArrayList<>(9);
        for (SlidingDoorPartProperty part : SlidingDoorPartProperty.values()) {
            // Each part's xOffset is applied along right and its yOffset vertically from the
            // controller, giving that part's cell.
            positions.add(ctrlPos
                .m_5484_(right, part.xOffset())
                .m_6630_(part.yOffset()));
        }

        // Any failure from the API is swallowed without logging.
        try {
            OxygenApi.API.setOxygen(serverLevel, positions, true);
        } catch (Throwable ignored) {}
    }

    // ── Cleanup ───────────────────────────────────────────────────────────────

    @Override public void m_7651_()    { super.m_7651_();    removeO2(); }
    @Override public void onChunkUnloaded() { super.onChunkUnloaded(); removeO2(); }

    private void removeO2() {
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        if (f_58857_ == null || f_58857_.f_46443_) return;
        // Removal needs FACING from the block's current state. If that state is no longer this
        // door block, there is no facing to read and nothing is removed.
        BlockState state = m_58900_();
        if (!(state.m_60734_() instanceof ShipCargoAirlockBlock)) return;
        Direction facing = state.m_61143_(SlidingDoorBlock.FACING);
        Direction right  = facing.m_122427_();

        // Uses the same offset rule as tickOxygen, so the cleared cells match the cells that were
        // set; change both together.
        List<BlockPos> positions = new ArrayList<>(9);
        for (SlidingDoorPartProperty part : SlidingDoorPartProperty.values()) {
            positions.add(f_58858_
                .m_5484_(right, part.xOffset())
                .m_6630_(part.yOffset()));
        }
        try {
            OxygenApi.API.removeOxygen(f_58857_, positions);
        } catch (Throwable ignored) {}
    }
}
