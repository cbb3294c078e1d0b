// Stand-in for Minecraft's ContainerHelper: takes stacks out of lists and saves/loads them as the "Items" NBT list.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ContainerHelper {
    /** removeItem(List, int, int) */
    public static ItemStack m_18969_(List<ItemStack> stacks, int slot, int amount) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).m_41619_() && amount > 0
                ? stacks.get(slot).m_41620_(amount) : ItemStack.f_41583_;
    }

    /** saveAllItems(CompoundTag, NonNullList) */
    public static CompoundTag m_18973_(CompoundTag tag, NonNullList<ItemStack> items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128344_("Slot", (byte) i);
                stack.m_41739_(entry);
                list.add(entry);
            }
        }
        // Minecraft's two-argument saveAllItems always writes "Items", even when the list is
        // empty; here a container with only empty slots writes no key.
        if (!list.isEmpty()) {
            tag.m_128365_("Items", list);
        }
        return tag;
    }

    /** loadAllItems(CompoundTag, NonNullList) */
    public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> items) {
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < items.size()) {
                items.set(slot, ItemStack.m_41712_(entry));
            }
        }
    }
}
