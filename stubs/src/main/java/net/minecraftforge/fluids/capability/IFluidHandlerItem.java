// Stand-in for Forge's IFluidHandlerItem: the fluid handler of an item stack, which may change the container item.
package net.minecraftforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
