/*
 * Defines a tiered storage hatch whose tier fixes how many slots its ShipChestHatchBlockEntity is
 * created with. Using the block on the server opens that block entity as a menu for the player.
 * When the block is replaced by a different block, the stored items are spilled into the world
 * before the inherited removal runs.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipChestHatchBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ShipChestHatchBlock extends BaseEntityBlock {

    private final int tier;

    public ShipChestHatchBlock(int tier, BlockBehaviour.Properties props) {
        super(props);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    /**
     * Maps the tier to a slot count in rows of nine. For example, tier 2 gives 18. Tier 0,
     * negative tiers and anything above 3 all fall to the default of 54.
     */
    public int getSlotCount() {
        return switch (tier) {
            case 1 -> 9;   // 1 row
            case 2 -> 18;  // 2 rows
            case 3 -> 27;  // 3 rows
            default -> 54; // 6 rows
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return ShipHullWrenchHandler.destroyProgress(player);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client only reports success; the menu is opened on the server alone.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ShipChestHatchBlockEntity hatch) {
            // The block entity is the menu provider; if no hatch entity is found at pos, nothing
            // opens but CONSUME is still returned.
            player.m_5893_(hatch);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Items drop only when the block itself changes, not when just a state property of this
        // same block changes, so such updates keep the inventory.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipChestHatchBlockEntity hatch) {
                Containers.m_19002_(level, pos, hatch);
            }
        }
        // The inherited removal runs after the spill, so the block entity is still readable while
        // its items are dropped.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The slot count is fixed at creation from this block's tier.
        return new ShipChestHatchBlockEntity(pos, state, getSlotCount());
    }
}
