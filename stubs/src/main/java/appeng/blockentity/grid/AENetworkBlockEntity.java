// Stand-in for AE2's AENetworkBlockEntity: a block entity with a grid node that joins the world (and so a grid with the
// neighbouring nodes) when the block entity is loaded into a server level, and leaves it when removed.
package appeng.blockentity.grid;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AENetworkBlockEntity extends BlockEntity {
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, (owner, node) -> owner.m_6596_());

    public AENetworkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (m_58904_() != null && !m_58904_().m_5776_()) mainNode.create(m_58904_(), m_58899_());
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }
}
