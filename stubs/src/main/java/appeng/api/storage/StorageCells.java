// Stand-in for AE2's StorageCells: the registered cell handlers, AE2's own basic cell handler first; a cell item's
// inventory is asked of the first handler that claims the stack.
package appeng.api.storage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.me.cells.BasicCellHandler;

import net.minecraft.world.item.ItemStack;

public final class StorageCells {
    private static final List<ICellHandler> HANDLERS = new CopyOnWriteArrayList<>(List.of(BasicCellHandler.INSTANCE));

    private StorageCells() {
    }

    public static void addCellHandler(ICellHandler handler) {
        if (handler == null || HANDLERS.contains(handler)) return;
        HANDLERS.add(handler);
    }

    public static ICellHandler getHandler(ItemStack is) {
        if (is.m_41619_()) return null;
        for (ICellHandler h : HANDLERS) if (h.isCell(is)) return h;
        return null;
    }

    public static StorageCell getCellInventory(ItemStack is, ISaveProvider host) {
        ICellHandler h = getHandler(is);
        return h == null ? null : h.getCellInventory(is, host);
    }
}
