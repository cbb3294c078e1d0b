// Stand-in for Minecraft's LevelEntityGetter: the entity lookup of a level.
package net.minecraft.world.level.entity;

import java.util.function.Consumer;

import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T> {
    /** get(AABB, Consumer): hands every entity whose box meets the given one to the consumer */
    void m_142232_(AABB box, Consumer<T> visitor);
}
