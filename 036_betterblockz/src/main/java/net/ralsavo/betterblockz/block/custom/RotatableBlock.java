/*
 * A six-way directional block: the inherited f_52588_ property defaults to NORTH and is the only
 * property registered. On placement it is set to the opposite of context.m_7820_().
 */
package net.ralsavo.betterblockz.block.custom;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class RotatableBlock extends DirectionalBlock {
    public RotatableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_52588_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(f_52588_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // Reversing m_7820_ points the block the other way, so a result of DOWN stores UP.
        return this.m_49966_().m_61124_(f_52588_, pContext.m_7820_().m_122424_());
    }
}
