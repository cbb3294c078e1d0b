// Stand-in for AE2's StorageBusPart: a storage bus on one side of a cable bus; its grid node (on the host's position,
// open on every side but the one it faces) mounts the faced block's ME storage (Capabilities.STORAGE) into the grid,
// read again whenever the grid asks it to mount again (IStorageProvider.requestUpdate).
package appeng.parts.storagebus;

import java.util.EnumSet;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IManagedGridNode;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.capabilities.Capabilities;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

public class StorageBusPart implements IPart, IStorageProvider {
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, (owner, node) -> {
    });
    private Direction side;
    private BlockEntity blockEntity;

    public StorageBusPart() {
        mainNode.addService(IStorageProvider.class, this);
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    /** The bus sits on that side of its host (a block entity) and faces the block there. */
    public void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity) {
        this.side = side;
        this.blockEntity = blockEntity;
        mainNode.setExposedOnSides(EnumSet.complementOf(EnumSet.of(side)));
    }

    @Override
    public void mountInventories(IStorageMounts storageMounts) {
        BlockEntity faced = blockEntity.m_58904_().m_7702_(blockEntity.m_58899_().m_121945_(side));
        if (faced != null) faced.getCapability(Capabilities.STORAGE, side.m_122424_()).ifPresent(storageMounts::mount);
    }
}
