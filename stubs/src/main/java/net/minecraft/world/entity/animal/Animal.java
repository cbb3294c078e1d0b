// Stand-in for Minecraft's Animal: an ageable mob that breeds with food.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** isFood(ItemStack): what it breeds with */
    public boolean m_6898_(ItemStack stack) {
        return stack.m_150930_(net.minecraft.world.item.Items.f_42405_);
    }
}
