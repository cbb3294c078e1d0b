package de.calvalor.absoluteafkcinema.client.target;

import net.minecraft.world.phys.Vec3;

/**
 * Something the virtual camera can look at.
 */
public interface CinemaTarget {

    /** Where to look. Follows motion between server ticks via the partial tick. */
    Vec3 focus(float partialTick);

    /** The thing proper, wherever it currently stands. For entities that is just the feet. */
    Vec3 base(float partialTick);

    /** Rough scale in blocks, for framing. */
    double size();

    /** True while the target can still be honoured. */
    boolean isValid();

    /** Identity used to down-weight recent picks. */
    Object key();

    /** True when the thing is moving enough that the camera should consider tracking it. */
    default boolean isMoving() {
        // Default false, so targets that don't override this are never tracked as moving.
        return false;
    }

    /**
     * Horizontal velocity in blocks per tick.
     */
    default Vec3 velocity() {
        // Callers get a vector here rather than null when a target has no motion of its own.
        return Vec3.f_82478_;
    }

    /**
     * Horizontal forward direction when the thing has one worth leading (an
     * entity's look vector), null otherwise.
     */
    default Vec3 lookDirection(float partialTick) {
        // Callers must handle null here, both from this default and from an entity looking nearly
        // straight up or down.
        return null;
    }

    /**
     * Aim point for a close shot. Entities look at their eyes; blocks have none,
     * so they fall back to the ordinary focus.
     */
    default Vec3 closeUpFocus(float partialTick) {
        // With no eyes to aim at, the close shot and the ordinary shot point at the same spot.
        return focus(partialTick);
    }

    /** Short human description for debug output. */
    String describe();
}
