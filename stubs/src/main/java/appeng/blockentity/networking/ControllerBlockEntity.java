// Stand-in for AE2's ControllerBlockEntity: the ME controller, a block entity whose grid node joins the grid of its
// neighbours once loaded.
package appeng.blockentity.networking;

import appeng.blockentity.grid.AENetworkBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ControllerBlockEntity extends AENetworkBlockEntity {
    public ControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
