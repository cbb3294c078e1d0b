// Stand-in for Minecraft's InventoryCarrier: a mob that carries a small inventory.
package net.minecraft.world.entity.npc;

import net.minecraft.world.SimpleContainer;

public interface InventoryCarrier {
    /** getInventory() */
    SimpleContainer m_35311_();
}
