// Stand-in for AE2's CableBusBlock: the cable bus block, whose block entity holds the parts placed on it.
package appeng.block.networking;

import appeng.blockentity.networking.CableBusBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CableBusBlock extends Block implements EntityBlock {
    public CableBusBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CableBusBlockEntity(pos, state);
    }
}
