// Stand-in for AE2's InternalInventory: a machine's own item slots.
package appeng.api.inventories;

import net.minecraft.world.item.ItemStack;

public interface InternalInventory {
    int size();

    ItemStack getStackInSlot(int slotIndex);

    /** Puts the stack in the slot as it is, without checks. */
    void setItemDirect(int slotIndex, ItemStack stack);
}
