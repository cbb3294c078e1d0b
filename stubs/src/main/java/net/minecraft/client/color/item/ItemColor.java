// Stand-in for Minecraft's ItemColor: an item tint function.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    /** getColor(ItemStack, int) */
    int m_92671_(ItemStack stack, int tintIndex);
}
