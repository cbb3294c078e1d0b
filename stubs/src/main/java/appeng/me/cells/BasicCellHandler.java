// Stand-in for AE2's BasicCellHandler: the cell handler of basic cells (items that are IBasicCellItem); StorageCells
// holds it from the start, as AE2 registers it itself.
package appeng.me.cells;

import appeng.api.storage.cells.IBasicCellItem;
import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import net.minecraft.world.item.ItemStack;

public final class BasicCellHandler implements ICellHandler {
    public static final BasicCellHandler INSTANCE = new BasicCellHandler();

    private BasicCellHandler() {
    }

    @Override
    public boolean isCell(ItemStack is) {
        return is.m_41720_() instanceof IBasicCellItem;
    }

    @Override
    public StorageCell getCellInventory(ItemStack is, ISaveProvider host) {
        return isCell(is) ? new BasicCellInventory(is, (IBasicCellItem) is.m_41720_(), host) : null;
    }
}
