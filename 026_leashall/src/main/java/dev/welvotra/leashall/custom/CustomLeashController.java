package dev.welvotra.leashall.custom;

import dev.welvotra.leashall.EntityAccess;
import dev.welvotra.leashall.follow.LeashFollowTuning;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Picks the tuning of a custom leash target and hands the pull and break to CustomLeashPhysics.
 */
public final class CustomLeashController {

    private CustomLeashController() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static boolean shouldBreak(Entity entity, Vec3 holderAnchor) {
        return CustomLeashPhysics.shouldBreak(entity, holderAnchor, getTuning(entity));
    }

    public static void applyFollowPull(Entity entity, Vec3 holderAnchor) {
        CustomLeashPhysics.applyFollowPull(entity, holderAnchor, getTuning(entity), EntityAccess.isOnGround(entity));
    }

    /**
     * Null for anything that is not a player, a boat or minecart, or the dragon, so such an entity
     * is neither pulled nor broken off.
     */
    private static LeashFollowTuning getTuning(Entity entity) {
        if (entity instanceof Player) {
            return CustomLeashPhysics.PLAYER_TUNING;
        }
        if (LeashableVehicles.isBoatOrMinecart(entity)) {
            return CustomLeashPhysics.VEHICLE_TUNING;
        }
        return CustomLeashPhysics.getDragonTuning(entity);
    }
}
