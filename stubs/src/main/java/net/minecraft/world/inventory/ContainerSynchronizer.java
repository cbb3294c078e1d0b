// Stand-in for Minecraft's ContainerSynchronizer: where a server-side menu sends its slot, carried and data changes.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    /** sendInitialData(AbstractContainerMenu, NonNullList, ItemStack, int[]) */
    void m_142589_(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data);

    /** sendSlotChange(AbstractContainerMenu, int, ItemStack) */
    void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack);

    /** sendCarriedChange(AbstractContainerMenu, ItemStack) */
    void m_142529_(AbstractContainerMenu menu, ItemStack stack);

    /** sendDataChange(AbstractContainerMenu, int, int) */
    void m_142145_(AbstractContainerMenu menu, int id, int value);
}
