// Stand-in for Minecraft's ItemPropertyFunction: an item model property computed from a stack.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemPropertyFunction {
    /** call(ItemStack, ClientLevel, LivingEntity, int) */
    float m_141951_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
