/*
 * Static wrappers that route two entity reads through one place, so other code calls these instead
 * of the game's own accessors.
 */
package dev.welvotra.leashall;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Entity reads whose names differ between game versions.
 */
public final class EntityAccess {

    private EntityAccess() {
        // Throws so that no instance can exist.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static Level getLevel(Entity entity) {
        return entity.m_9236_();
    }

    public static boolean isOnGround(Entity entity) {
        return entity.m_20096_();
    }
}
