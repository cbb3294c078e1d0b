// Stand-in for Botarium's BotariumFluidItem: an item whose stacks hold fluid in a container.
package earth.terrarium.botarium.common.fluid.base;

import net.minecraft.world.item.ItemStack;

public interface BotariumFluidItem<T extends ItemFluidContainer> {
    T getFluidContainer(ItemStack holder);
}
