/*
 * Runs an oxygen-type field source for a multiblock controller, pairing a FieldProvider in
 * FieldProviderRegistry with an internal tank entry in InternalTankManager under the same
 * providerId. Forming registers both and marks neighbouring casings formed; invalidation and
 * unloading remove both. Each server tick while formed sets the tank level from whether the recipe
 * logic is active, derives the persisted hasOxygen and hasCarbonDioxide flags from the last
 * recipe's data, copies them into the provider, and re-creates or moves the provider when it is
 * missing or its position is stale. Casing appearance uses computeQuad to pick one of eight corner
 * indices.
 */
package com.eltavia.integration.gtceu.multiblock;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.multiblock.WorkableElectricMultiblockMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;
import com.eltavia.block.LargeOxygenDistributorCasingBlock;
import com.eltavia.field.FieldProvider;
import com.eltavia.field.FieldProviderRegistry;
import com.eltavia.field.FieldType;
import com.eltavia.oxygen.InternalTankManager;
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
public class LargeOxygenDistributorMachine extends WorkableElectricMultiblockMachine {

    private final String providerId;

    /**
     * Persisted so the flags survive a reload; the provider built in formStructure copies them
     * before the first tick refreshes them.
     */
    @Persisted
    private boolean hasOxygen = true;
    @Persisted
    private boolean hasCarbonDioxide = false;

    public LargeOxygenDistributorMachine(BlockEntityCreationInfo holder) {
        super(holder);
        // Built from the holder position, so the same controller position always maps to the same
        // tank and provider entries.
        this.providerId = "lod_gt_" + holder.pos().m_121878_();
        this.subscribeServerTick(this::fieldTick);
    }

    @Override
    public void formStructure(String patternId) {
        super.formStructure(patternId);
        // The tank entry is registered before the provider so fieldTick's setTankLevel has an
        // entry under this id.
        InternalTankManager.get().registerEmpty(providerId);
        FieldProvider fp = new FieldProvider(FieldType.OXYGEN, this.m_58899_(), providerId);
        Level level = this.m_58904_();
        if (level != null) fp.dimensionKey = level.m_46472_();
        fp.hasOxygen = hasOxygen;
        fp.hasCarbonDioxide = hasCarbonDioxide;
        FieldProviderRegistry.get().register(fp);
        setCasingFormed(true);
    }

    @Override
    public void invalidateStructure(String patternId) {
        super.invalidateStructure(patternId);
        FieldProviderRegistry.get().unregister(providerId);
        InternalTankManager.get().unregister(providerId);
        // Clearing both flags means a later formStructure starts its provider with no oxygen and
        // no carbon dioxide until fieldTick reads a recipe.
        hasOxygen = false;
        hasCarbonDioxide = false;
        setCasingFormed(false);
    }

    @Override
    public void onUnload() {
        super.onUnload();
        FieldProviderRegistry.get().unregister(providerId);
        InternalTankManager.get().unregister(providerId);
    }

    @Nullable
    public BlockState getPartAppearance(MultiblockPartMachine part, Direction side, BlockState sourceState, BlockPos sourcePos) {
        // Parts of an unformed structure get null, which leaves their own appearance in place.
        if (!isFormed()) return null;
        int quad = computeQuad(part.self().m_58899_());
        Direction facing = getFrontFacing();
        Block casing = EltaViaBlocks.LARGE_OXYGEN_DISTRIBUTOR_CASING.get();
        return casing.m_49966_()
            .m_61124_(LargeOxygenDistributorCasingBlock.FORMED, true)
            .m_61124_(LargeOxygenDistributorCasingBlock.QUAD, quad)
            .m_61124_(LargeOxygenDistributorCasingBlock.FACING, facing);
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
                    // FORMED are changed.
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    BlockPos check = center.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(check);
                    if (state.m_60734_() instanceof LargeOxygenDistributorCasingBlock
                            && state.m_61138_(LargeOxygenDistributorCasingBlock.FORMED)) {
                        if (formed) {
                            int quad = computeQuad(check);
                            level.m_7731_(check,
                                state.m_61124_(LargeOxygenDistributorCasingBlock.FORMED, true)
                                    .m_61124_(LargeOxygenDistributorCasingBlock.QUAD, quad)
                                    .m_61124_(LargeOxygenDistributorCasingBlock.FACING, facing), 3);
                        } else {
                            level.m_7731_(check,
                                state.m_61124_(LargeOxygenDistributorCasingBlock.FORMED, false), 3);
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
        // Offsets -1 and 0 both clamp to 0 and 1 stays 1; for example xOff = 0, yOff = 1, zOff =
        // -1 gives index 0 | 2 | 0 = 2, always in 0..7.
        int x = Math.max(0, Math.min(1, xOff));
        int y = Math.max(0, Math.min(1, yOff));
        int z = Math.max(0, Math.min(1, zOff));
        return x | (y << 1) | (z << 2);
    }

    private void fieldTick() {
        if (!isFormed()) return;

        Level level = this.m_58904_();
        boolean active = this.recipeLogic.isActive();

        // The tank level is binary here: 1 while a recipe runs, 0 otherwise, written every formed
        // tick.
        InternalTankManager.get().setTankLevel(providerId, active ? 1 : 0);

        if (active) {
            GTRecipe recipe = this.recipeLogic.getLastRecipe();
            // The recipe's data decides the gases only when it has a hasOxygen key; both values
            // are read as ints where any non-zero means present.
            if (recipe != null && recipe.data != null && recipe.data.m_128441_("hasOxygen")) {
                hasOxygen = recipe.data.m_128451_("hasOxygen") != 0;
                hasCarbonDioxide = recipe.data.m_128451_("hasCarbonDioxide") != 0;
            } else {
                // A recipe without that key, or no last recipe, defaults to oxygen only.
                hasOxygen = true;
                hasCarbonDioxide = false;
            }
        } else {
            // An idle machine reports neither gas, so the field goes empty as soon as work stops.
            hasOxygen = false;
            hasCarbonDioxide = false;
        }

        FieldProvider fp = FieldProviderRegistry.get().getById(providerId);
        if (fp != null) {
            fp.hasOxygen = hasOxygen;
            fp.hasCarbonDioxide = hasCarbonDioxide;
            if (level != null && fp.dimensionKey == null) fp.dimensionKey = level.m_46472_();
        }

        // A missing provider is rebuilt with the flags just computed, along with a fresh empty
        // tank entry, so the field comes back on the next formed tick after any outside removal.
        if (fp == null) {
            InternalTankManager.get().registerEmpty(providerId);
            FieldProvider newFp = new FieldProvider(FieldType.OXYGEN, this.m_58899_(), providerId);
            if (level != null) newFp.dimensionKey = level.m_46472_();
            newFp.hasOxygen = hasOxygen;
            newFp.hasCarbonDioxide = hasCarbonDioxide;
            FieldProviderRegistry.get().register(newFp);
        } else if (!fp.position.equals(this.m_58899_())) {
            BlockPos old = fp.position;
            FieldProviderRegistry.get().rebase(providerId, old, this.m_58899_(),
                level != null ? level.m_46467_() : 0L);
        }
    }

    public long getOverclockVoltage() {
        return GTValues.V[2];
    }

    public String getProviderId() {
        return providerId;
    }

    /**
     * Reports the value from the last formed tick, or the persisted or initial value before any
     * tick has run.
     */
    public boolean hasOxygen() {
        return hasOxygen;
    }

    public boolean hasCarbonDioxide() {
        return hasCarbonDioxide;
    }
}
