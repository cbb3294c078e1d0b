// Stand-in for Minecraft's Axis: the six signed axes, giving JOML rotations about them.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** XP */
    Axis f_252529_ = r -> new Quaternionf().rotationX(r);
    /** YN */
    Axis f_252392_ = r -> new Quaternionf().rotationY(-r);
    /** YP */
    Axis f_252436_ = r -> new Quaternionf().rotationY(r);
    /** ZP */
    Axis f_252403_ = r -> new Quaternionf().rotationZ(r);

    /** rotation(float radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees(float) */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180F));
    }
}
