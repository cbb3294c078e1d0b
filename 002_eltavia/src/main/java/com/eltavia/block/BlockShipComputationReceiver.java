/*
 * Defines a horizontally faced block that owns a ShipComputationReceiverBlockEntity. The block
 * itself only stores FACING, sets it from the placement context and takes its break speed from
 * ShipHullWrenchHandler; no ticker or click handling is overridden here.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipComputationReceiverBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class BlockShipComputationReceiver extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public BlockShipComputationReceiver(BlockBehaviour.Properties properties)
    {
        super(properties);
        // NORTH is required as a default because m_7926_ declares FACING; placement replaces it.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context)
    {
        // FACING is derived through ctx.m_8125_() and m_122424_, the same derivation the turret
        // blocks use.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        return new ShipComputationReceiverBlockEntity(pos, state);
    }

    /**
     * Break speed uses the shared wrench handler with a base of 80.
     */
    @Override
    public float m_5880_(BlockState state, Player player,
                         BlockGetter level, BlockPos pos)
    {
        // The turrets pass 60 to this same handler, so any change to the handler's formula shifts
        // all of these blocks together.
        return ShipHullWrenchHandler.destroyProgress(player, 80);
    }
}
