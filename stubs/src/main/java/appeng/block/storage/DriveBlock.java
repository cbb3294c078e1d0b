// Stand-in for AE2's DriveBlock: the ME drive block, whose block entity holds the cells.
package appeng.block.storage;

import appeng.blockentity.storage.DriveBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class DriveBlock extends Block implements EntityBlock {
    public DriveBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DriveBlockEntity(pos, state);
    }
}
