/*
 * Represents a long look out across open land from the player's position. Framing and validity
 * come entirely from the wrapped player target, while the level direction and the measured open
 * distance are kept for callers that read them. Every instance returns the same key string, so
 * recent-pick tracking treats all vistas as one.
 */
package de.calvalor.absoluteafkcinema.client.target;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A horizontal direction to look out across open land. It wraps the player and
 * delegates focus, base, size and validity to it.
 */
public final class VistaTarget implements CinemaTarget {
    private final EntityTarget player;
    private final Vec3 direction;
    private final double distance;

    public VistaTarget(Entity player, Vec3 direction, double distance) {
        this.player = new EntityTarget(player);
        // The vertical component is dropped before m_82541_, so the slightly pitched ray
        // directions from the finder become level.
        this.direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
        this.distance = distance;
    }

    public Vec3 direction() {
        return this.direction;
    }

    public double distance() {
        return this.distance;
    }

    public EntityTarget player() {
        return this.player;
    }

    @Override
    public Vec3 focus(float partialTick) {
        return this.player.focus(partialTick);
    }

    @Override
    public Vec3 base(float partialTick) {
        return this.player.base(partialTick);
    }

    @Override
    public double size() {
        return this.player.size();
    }

    @Override
    public boolean isValid() {
        return this.player.isValid();
    }

    @Override
    public Object key() {
        return "vista";
    }

    @Override
    public String describe() {
        return String.format("vista %.0f blocks towards %.0f deg",
                this.distance, CamMathAngle.degrees(this.direction));
    }

    /** Compass bearing of a horizontal vector in degrees. */
    private static final class CamMathAngle {
        static double degrees(Vec3 v) {
            // atan2 of the third component over the first gives -180 to 180 degrees; a vector with
            // first component 0 and third component 1 gives 90.
            return Math.toDegrees(Math.atan2(v.f_82481_, v.f_82479_));
        }
    }
}
