// Stand-in for AE2's CableBusBlockEntity: the part host of a cable bus; it holds a storage bus on one side (saved as
// "storage_bus", the side's name) whose grid node joins the world (and so a grid with the neighbouring nodes) when the
// block entity is loaded into a server level, and leaves it when removed.
package appeng.blockentity.networking;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.core.definitions.AEBlockEntities;
import appeng.parts.storagebus.StorageBusPart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CableBusBlockEntity extends BlockEntity implements IPartHost {
    private Direction busSide;
    private StorageBusPart bus;

    public CableBusBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlockEntities.CABLE_BUS.get(), pos, state);
    }

    @Override
    public IPart getPart(Direction side) {
        return side == busSide ? bus : null;
    }

    /** A new storage bus on that side, facing the block there. */
    public void addStorageBus(Direction side) {
        busSide = side;
        bus = new StorageBusPart();
        bus.setPartHostInfo(side, this, this);
        m_6596_();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (bus != null && m_58904_() != null && !m_58904_().m_5776_()) bus.getMainNode().create(m_58904_(), m_58899_());
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (bus != null) bus.getMainNode().destroy();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("storage_bus")) addStorageBus(Direction.m_122402_(tag.m_128461_("storage_bus")));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (bus != null) tag.m_128359_("storage_bus", busSide.m_122433_());
    }
}
