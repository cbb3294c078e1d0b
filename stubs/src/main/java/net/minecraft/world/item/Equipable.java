// Stand-in for Minecraft's Equipable: something that can be worn in an equipment slot.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    /** getEquipmentSlot() */
    EquipmentSlot m_40402_();

    /** get(ItemStack): the stack's item if it can be worn, else the block of a block item if that can; null otherwise */
    static Equipable m_269088_(ItemStack stack) {
        if (stack.m_41720_() instanceof Equipable equipable) return equipable;
        if (stack.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof Equipable equipable) return equipable;
        return null;
    }
}
