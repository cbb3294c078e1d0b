// Stand-in for AE2's ControllerBlock: the ME controller block, whose block entity joins the grid of the ME blocks
// beside it.
package appeng.block.networking;

import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ControllerBlock extends Block implements EntityBlock {
    public ControllerBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ControllerBlockEntity(AEBlockEntities.CONTROLLER.get(), pos, state);
    }
}
