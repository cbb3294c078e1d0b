// Stand-in for Bountiful's BoardBlock: the bounty board block (bountiful:bountyboard), holding a BoardBlockEntity; its
// board screen is not rebuilt, so using it does nothing of its own.
package io.ejekta.bountiful.content.board;

import io.ejekta.bountiful.Bountiful;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class BoardBlock extends Block implements EntityBlock {
    public BoardBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BoardBlockEntity(Bountiful.BOARD_ENTITY.get(), pos, state);
    }
}
