// Stand-in for Sophisticated Core's ITrackedContentsItemHandler: a storage's item slots, also filled without naming a
// slot.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public interface ITrackedContentsItemHandler extends IItemHandlerModifiable {
    /** Puts the stack where it fits (stacking first); returns what did not fit. */
    ItemStack insertItem(ItemStack stack, boolean simulate);
}
