package dev.welvotra.leashall;

import net.minecraft.world.entity.Entity;

/**
 * Game calls whose form differs between game versions.
 */
public final class McCompat {

    private McCompat() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Marks the entity so its tracker sends the changed motion to clients (players included, whose
     * own client moves them) on its next update.
     */
    public static void syncVelocityToClients(Entity entity) {
        entity.f_19864_ = true;
    }
}
