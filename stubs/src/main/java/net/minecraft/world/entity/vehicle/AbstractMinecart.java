// Stand-in for Minecraft's AbstractMinecart: a minecart, which moves by its motion and falls as a dropped item does
// (it does not follow rails).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(EntityType<? extends AbstractMinecart> type, Level level) {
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
