// Stand-in for AE2's DriveBlockEntity: the ME drive: ten cell bays, saved as "inv" {item0 .. item9}, and a grid node
// whose storage service mounts the storage of each cell that a cell handler knows (again when the bays are loaded); a
// cell's changes are written to its stack in the bay.
package appeng.blockentity.storage;

import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.blockentity.grid.AENetworkBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class DriveBlockEntity extends AENetworkBlockEntity implements IStorageProvider, ISaveProvider {
    private static final int BAYS = 10;

    private final ItemStack[] cells = new ItemStack[BAYS];
    private final StorageCell[] storages = new StorageCell[BAYS];

    public DriveBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlockEntities.DRIVE.get(), pos, state);
        Arrays.fill(cells, ItemStack.f_41583_);
        getMainNode().addService(IStorageProvider.class, this);
    }

    @Override
    public void mountInventories(IStorageMounts storageMounts) {
        for (int bay = 0; bay < BAYS; bay++) {
            if (storages[bay] == null && !cells[bay].m_41619_()) storages[bay] = StorageCells.getCellInventory(cells[bay], this);
            if (storages[bay] != null) storageMounts.mount(storages[bay]);
        }
    }

    /** A cell's content changed: every open cell writes its content to its stack. */
    @Override
    public void saveChanges() {
        for (StorageCell storage : storages) if (storage != null) storage.persist();
        m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        CompoundTag inv = tag.m_128469_("inv");
        for (int bay = 0; bay < BAYS; bay++) {
            cells[bay] = inv.m_128441_("item" + bay) ? ItemStack.m_41712_(inv.m_128469_("item" + bay)) : ItemStack.f_41583_;
            storages[bay] = null;
        }
        IStorageProvider.requestUpdate(getMainNode());
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        CompoundTag inv = new CompoundTag();
        for (int bay = 0; bay < BAYS; bay++) if (!cells[bay].m_41619_()) inv.m_128365_("item" + bay, cells[bay].m_41739_(new CompoundTag()));
        tag.m_128365_("inv", inv);
    }
}
