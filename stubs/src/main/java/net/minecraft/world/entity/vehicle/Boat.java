// Stand-in for Minecraft's Boat: a boat, which moves by its motion and falls as a dropped item does.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    /** tick(): it moves by its motion, falls unless it has no gravity, and is slowed on the ground */
    @Override
    public void m_8119_() {
        super.m_8119_();
        slideByMotion();
    }

    /** isPickable(): while it is in the level */
    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }
}
