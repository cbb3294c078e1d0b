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

/**
 * Ship Chest Hatch — a block that acts as a storage container.
 * Right-click opens a 9-slot (Tier 1) to 54-slot (Tier 4) inventory.
 * Rendered as a solid modeled cube.
 *
 * <p>Tier mapping (→ slot count):
 * <ul>
 *   <li>Tier 1 →  9 slots  (1 row)</li>
 *   <li>Tier 2 → 18 slots  (2 rows)</li>
 *   <li>Tier 3 → 27 slots  (3 rows)</li>
 *   <li>Tier 4 → 54 slots  (6 rows)</li>
 * </ul>
 */
public class ShipChestHatchBlock extends BaseEntityBlock {

    /**
     * Fixed at construction; it decides the slot count handed to every block entity this block
     * creates.
     */
    private final int tier;

    public ShipChestHatchBlock(int tier, BlockBehaviour.Properties props) {
        super(props);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    /** Number of inventory slots for this tier. */
    public int getSlotCount() {
        // Any tier other than 1 to 3, including 0 or negative values, falls through to 54 slots,
        // so an unexpected tier never gives an empty inventory.
        return switch (tier) {
            case 1 -> 9;
            case 2 -> 18;
            case 3 -> 27;
            default -> 54; // tier 4 and any other value
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL; // Solid cube
    }

    /** Mining speed is governed by ShipHullWrenchHandler. */
    @Override
    public float m_5880_(BlockState state, Player player,
                                    net.minecraft.world.level.BlockGetter level,
                                    net.minecraft.core.BlockPos pos) {
        // Only the player is passed, unlike the core and door, which also pass 60.
        return ShipHullWrenchHandler.destroyProgress(player);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand,
                                 BlockHitResult hit) {
        // The client returns at once; the menu is only ever opened from the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ShipChestHatchBlockEntity chestHatch) {
            player.m_5893_(chestHatch);
        }
        // CONSUME is returned even when no matching block entity is found, so the click is still
        // treated as used.
        return InteractionResult.CONSUME;
    }

    /** Drop inventory contents when the block is broken. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                         BlockState newState, boolean isMoving) {
        // A state change that keeps this same block keeps the inventory; contents drop only when
        // the block itself is replaced.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipChestHatchBlockEntity chestHatch) {
                Containers.m_19002_(level, pos, chestHatch);
            }
        }
        // Contents are dropped before super runs, while the block entity can still be read at this
        // position.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The slot count is fixed when the block entity is created and follows this block's tier.
        return new ShipChestHatchBlockEntity(pos, state, getSlotCount());
    }
}
