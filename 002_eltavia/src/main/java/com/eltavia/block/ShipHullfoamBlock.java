/*
 * Full-cube hull foam block whose only state property is a damage level. It allows a fixed four
 * hits and attaches a HullDamageBlockEntity at each position. Its explosion resistance is fixed at
 * 1200, whatever the passed properties say.
 */
package com.eltavia.block;

import com.eltavia.blockentity.HullDamageBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class ShipHullfoamBlock extends Block implements EntityBlock, IHullBlock {

    public ShipHullfoamBlock(BlockBehaviour.Properties props) {
        super(props);
        // Starts undamaged; this relies on the definition below registering DAMAGE_LEVEL.
        m_49959_(f_49792_.m_61090_().m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Has no parent call because a plain Block contributes no state properties, so
        // DAMAGE_LEVEL is the only one.
        builder.m_61104_(EltaViaBlockStateProperties.DAMAGE_LEVEL);
    }

    @Override
    public float m_7325_() {
        // Overrides whatever resistance the properties set, so every instance resists explosions
        // equally.
        return 1200.0f;
    }

    @Override
    public int getMaxHits() {
        return 4;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HullDamageBlockEntity(pos, state);
    }
}
