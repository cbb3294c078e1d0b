/*
 * Tells AE2 that a stack is a storage cell when is.m_41720_() yields an InfiniteCellItem. For such
 * a stack it builds a new InfiniteCellInventory on every request and returns null for anything
 * else.
 */
package org.galrator.ae2_additions.cell;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class InfiniteCellHandler implements ICellHandler {

    @Override
    public boolean isCell(ItemStack is) {
        return is.m_41720_() instanceof InfiniteCellItem;
    }

    @Nullable
    @Override
    public StorageCell getCellInventory(ItemStack is, @Nullable ISaveProvider host) {
        if (is.m_41720_() instanceof InfiniteCellItem cellItem) {
            return new InfiniteCellInventory(is, cellItem, host);
        }
        return null;
    }
}
