// Stand-in for Curios' ICurioStacksHandler: the stacks of one curio slot type.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraftforge.items.ItemStackHandler;

public interface ICurioStacksHandler {
    ItemStackHandler getStacks();

    int getSlots();
}
