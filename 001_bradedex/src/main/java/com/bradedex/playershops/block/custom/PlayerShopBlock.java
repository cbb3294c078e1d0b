/*
 * A block with a single FACING property that defaults to north. It draws itself with its regular
 * model and creates a PlayerShopBlockEntity at its position, which keeps the shop's data.
 */
package com.bradedex.playershops.block.custom;

import com.bradedex.playershops.block.entity.custom.PlayerShopBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class PlayerShopBlock extends BaseEntityBlock {
	
	public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
	
	public PlayerShopBlock(Properties properties) {
		super(properties);
		// The default state must give FACING a value because the state builder below registers it.
		// Every new state starts out facing north.
		m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
	}
	
	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING);
	}
	
	@Override
	public RenderShape m_7514_(BlockState state) {
		// BaseEntityBlock reports an invisible render shape by default. Returning MODEL makes the
		// block model draw as well as anything the block entity renderer adds.
		return RenderShape.MODEL;
	}
	
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new PlayerShopBlockEntity(pos, state);
	}
}
