// Stand-in for Minecraft's AbstractMinecart: a minecart.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(EntityType<? extends AbstractMinecart> type, Level level) {
        super(type, level);
    }

    /** isPickable(): while it is in the level */
    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }
}
