/*
 * Stair form of hull foam. It keeps the stair properties, adds a damage level, allows four hits
 * and attaches a HullDamageBlockEntity. It takes no tier and does not override destroy progress,
 * unlike ShipHullStairsBlock, and it is not listed in the wrench handler, so it breaks under its
 * normal properties.
 */
package com.eltavia.block;

import com.eltavia.blockentity.HullDamageBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

public class ShipHullfoamStairsBlock extends StairBlock implements EntityBlock, IHullBlock {

    public ShipHullfoamStairsBlock(BlockState defaultState, BlockBehaviour.Properties props) {
        // The given base state is wrapped in a lambda because the parent constructor takes a
        // supplier.
        super(() -> defaultState, props);
        // Defaults to a dry, straight, bottom-half stair facing east with no damage.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_56841_, Direction.EAST)
                .m_61124_(f_56842_, Half.BOTTOM)
                .m_61124_(f_56843_, StairsShape.STRAIGHT)
                .m_61124_(f_56844_, false)
                .m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent call registers the stair properties that the constructor's default state
        // sets.
        super.m_7926_(builder);
        builder.m_61104_(EltaViaBlockStateProperties.DAMAGE_LEVEL);
    }

    @Override
    public int getMaxHits() { return 4; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HullDamageBlockEntity(pos, state);
    }
}
