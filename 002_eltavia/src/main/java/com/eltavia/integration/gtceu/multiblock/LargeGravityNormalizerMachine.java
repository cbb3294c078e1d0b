/*
 * Runs a gravity-type field source tied to a multiblock controller and keeps the surrounding
 * casing blocks' look in step with the structure. A server tick handler registers a FieldProvider
 * under providerId only while the recipe logic is active, moves it when the position from m_58899_
 * changes, and removes it once work stops; invalidation and unloading also remove it.
 * formStructure and invalidateStructure set the FORMED, QUAD and FACING properties on nearby
 * casings, and getPartAppearance gives parts the same look, both using computeQuad to pick one of
 * eight corner indices.
 */
package com.eltavia.integration.gtceu.multiblock;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.multiblock.WorkableElectricMultiblockMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.eltavia.block.LargeGravityNormalizerCasingBlock;
import com.eltavia.field.FieldProvider;
import com.eltavia.field.FieldProviderRegistry;
import com.eltavia.field.FieldType;
import com.eltavia.registry.EltaViaBlocks;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.MethodsReturnNonnullByDefault;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

@ParametersAreNonnullByDefault
@MethodsReturnNonnullByDefault
public class LargeGravityNormalizerMachine extends WorkableElectricMultiblockMachine {

    /**
     * Scaled by 10 when written to the provider, so the stored gravityTarget is 1.0 * 10 = 10.0.
     */
    public static final float GRAVITY_TARGET_NORMALISED = 1.0f;

    /**
     * Built from the holder position, so the controller at a given position always gets the same
     * id across reloads; it is the key for every registry lookup and removal here.
     */
    private final String providerId;

    public LargeGravityNormalizerMachine(BlockEntityCreationInfo holder) {
        super(holder);
        this.providerId = "lgn_gt_" + holder.pos().m_121878_();
        // The field provider is driven only from this tick handler; formStructure does not
        // register one.
        this.subscribeServerTick(this::fieldTick);
    }

    @Override
    public void formStructure(String patternId) {
        super.formStructure(patternId);
        setCasingFormed(true);
    }

    @Override
    public void invalidateStructure(String patternId) {
        super.invalidateStructure(patternId);
        // Drops the provider right away rather than waiting for the next tick, because fieldTick
        // returns early once the structure is no longer formed and would never remove it.
        FieldProviderRegistry.get().unregister(providerId);
        setCasingFormed(false);
    }

    @Override
    public void onUnload() {
        super.onUnload();
        FieldProviderRegistry.get().unregister(providerId);
    }

    @Nullable
    public BlockState getPartAppearance(MultiblockPartMachine part, Direction side, BlockState sourceState, BlockPos sourcePos) {
        // Parts of an unformed structure get null, which leaves their own appearance in place.
        if (!isFormed()) return null;
        int quad = computeQuad(part.self().m_58899_());
        Direction facing = getFrontFacing();
        Block casing = EltaViaBlocks.LARGE_GRAVITY_NORMALIZER_CASING.get();
        return casing.m_49966_()
            .m_61124_(LargeGravityNormalizerCasingBlock.FORMED, true)
            .m_61124_(LargeGravityNormalizerCasingBlock.QUAD, quad)
            .m_61124_(LargeGravityNormalizerCasingBlock.FACING, facing);
    }

    private void setCasingFormed(boolean formed) {
        Level level = this.m_58904_();
        // Block state changes are made only when a level exists and m_5776_ is false.
        if (level == null || level.m_5776_()) return;
        BlockPos center = this.m_58899_();
        Direction facing = getFrontFacing();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Scans the 26 neighbours of the controller in a 3x3x3 cube, skipping the
                    // controller itself; only casing blocks that pass the m_61138_ check for
                    // FORMED are touched.
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    BlockPos check = center.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(check);
                    if (state.m_60734_() instanceof LargeGravityNormalizerCasingBlock
                            && state.m_61138_(LargeGravityNormalizerCasingBlock.FORMED)) {
                        if (formed) {
                            int quad = computeQuad(check);
                            level.m_7731_(check,
                                state.m_61124_(LargeGravityNormalizerCasingBlock.FORMED, true)
                                    .m_61124_(LargeGravityNormalizerCasingBlock.QUAD, quad)
                                    .m_61124_(LargeGravityNormalizerCasingBlock.FACING, facing), 3);
                        } else {
                            level.m_7731_(check,
                                state.m_61124_(LargeGravityNormalizerCasingBlock.FORMED, false), 3);
                        }
                    }
                }
            }
        }
    }

    // Maps a position relative to the controller (in its facing frame) to one of eight corner indices.
    private int computeQuad(BlockPos target) {
        Direction front = getFrontFacing();
        Direction left = front.m_122428_();
        Direction back = front.m_122424_();
        BlockPos ctrl = this.m_58899_();
        int dx = target.m_123341_() - ctrl.m_123341_();
        int dy = target.m_123342_() - ctrl.m_123342_();
        int dz = target.m_123343_() - ctrl.m_123343_();
        int xOff = left.m_122436_().m_123341_() * dx + left.m_122436_().m_123343_() * dz;
        int yOff = dy;
        int zOff = back.m_122436_().m_123341_() * dx + back.m_122436_().m_123343_() * dz;
        // Clamping folds offsets -1 and 0 to 0 and keeps 1, so the 27 cells collapse into two
        // slots per axis; for example xOff = 1, yOff = -1, zOff = 1 gives x = 1, y = 0, z = 1 and
        // index 1 | 0 | 4 = 5, always in 0..7.
        int x = Math.max(0, Math.min(1, xOff));
        int y = Math.max(0, Math.min(1, yOff));
        int z = Math.max(0, Math.min(1, zOff));
        return x | (y << 1) | (z << 2);
    }

    private void fieldTick() {
        if (!isFormed()) return;

        Level level = this.m_58904_();
        boolean active = this.recipeLogic.isActive();

        // Null means no provider is registered yet, either on the first active tick or after
        // removal.
        FieldProvider fp = FieldProviderRegistry.get().getById(providerId);

        if (active) {
            if (fp == null) {
                fp = new FieldProvider(FieldType.GRAVITY, this.m_58899_(), providerId);
                if (level != null) fp.dimensionKey = level.m_46472_();
                fp.gravityTarget = GRAVITY_TARGET_NORMALISED * 10.0F;
                FieldProviderRegistry.get().register(fp);
            } else {
                if (level != null && fp.dimensionKey == null) fp.dimensionKey = level.m_46472_();
                // If the stored position differs from the current one, rebase moves it in the
                // registry, passing m_46467_ or 0 when there is no level.
                if (!fp.position.equals(this.m_58899_())) {
                    BlockPos old = fp.position;
                    FieldProviderRegistry.get().rebase(providerId, old, this.m_58899_(),
                        level != null ? level.m_46467_() : 0L);
                }
            }
        } else {
            if (fp != null) {
                // Removing on the first idle tick means the field exists only while a recipe is
                // running.
                FieldProviderRegistry.get().unregister(providerId);
            }
        }
    }

    public long getOverclockVoltage() {
        // Fixed at the third entry of GTValues.V regardless of the machine's state.
        return GTValues.V[2];
    }

    public String getProviderId() {
        return providerId;
    }
}
