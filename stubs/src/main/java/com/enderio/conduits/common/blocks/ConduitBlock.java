// Stand-in for Ender IO's ConduitBlock: the conduit bundle block (enderio:conduit), holding a ConduitBlockEntity.
package com.enderio.conduits.common.blocks;

import com.enderio.EnderIO;
import com.enderio.conduits.common.blockentity.ConduitBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ConduitBlock extends Block implements EntityBlock {
    public ConduitBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ConduitBlockEntity(EnderIO.CONDUIT_ENTITY.get(), pos, state);
    }
}
