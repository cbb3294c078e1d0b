// Stand-in for Minecraft's ItemColors: the tint functions per item that mods register; -1 for an item with none.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemColors {
    private final Map<Item, ItemColor> itemColors = new HashMap<>();

    /** register(ItemColor, ItemLike...) */
    public void m_92689_(ItemColor color, ItemLike... items) {
        for (ItemLike i : items) itemColors.put(i.m_5456_(), color);
    }

    /** getColor(ItemStack, int): the registered tint of the stack's item, -1 without one */
    public int m_92676_(ItemStack stack, int tintIndex) {
        ItemColor color = itemColors.get(stack.m_41720_());
        return color == null ? -1 : color.m_92671_(stack, tintIndex);
    }

}
