/*
 * Slab form of hull foam. It keeps the slab type and waterlogged properties, adds a damage level,
 * allows four hits and attaches a HullDamageBlockEntity. It does not override destroy progress and
 * does not appear in the wrench handler's list, so it breaks under its normal properties.
 */
package com.eltavia.block;

import com.eltavia.blockentity.HullDamageBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.SlabType;

public class ShipHullfoamSlabBlock extends SlabBlock implements EntityBlock, IHullBlock {

    public ShipHullfoamSlabBlock(BlockBehaviour.Properties props) {
        super(props);
        // Defaults to a dry bottom slab with no damage. All three properties must exist in the
        // definition built below.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_56353_, SlabType.BOTTOM)
                .m_61124_(f_56354_, false)
                .m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent call registers the slab type and waterlogged properties that the default
        // state sets. Removing it would break the constructor.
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
