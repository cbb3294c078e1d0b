// Stand-in for Minecraft's Boat: a boat.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    /** isPickable(): while it is in the level */
    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }
}
