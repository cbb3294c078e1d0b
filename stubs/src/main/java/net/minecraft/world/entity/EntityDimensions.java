// Stand-in for Minecraft's EntityDimensions: the width and height of an entity, and its box at a position.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    /** width */
    public final float f_20377_;
    /** height */
    public final float f_20378_;
    /** fixed */
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    /** scalable(float, float) */
    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height, false);
    }

    /** makeBoundingBox(double, double, double): centred on x and z, from y up */
    public AABB m_20384_(double x, double y, double z) {
        float half = f_20377_ / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + f_20378_, z + half);
    }
}
