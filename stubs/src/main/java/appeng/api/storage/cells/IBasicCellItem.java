// Stand-in for AE2's IBasicCellItem: an item that is a basic storage cell: it stores keys of one key type in a number
// of bytes, where each stored type costs some bytes, up to a number of types; AE2's basic cell handler opens it.
package appeng.api.storage.cells;

import appeng.api.stacks.AEKeyType;

import net.minecraft.world.item.ItemStack;

public interface IBasicCellItem {
    AEKeyType getKeyType();

    int getBytes(ItemStack cellItem);

    int getBytesPerType(ItemStack cellItem);

    int getTotalTypes(ItemStack cellItem);

    double getIdleDrain();
}
