package dev.welvotra.leashall.custom;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Targets that vanilla leads cannot hold and that LeashAll leashes through persistent data instead.
 */
public final class CustomLeashTargets {

    private CustomLeashTargets() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Players, boats, minecarts and the ender dragon. A dragon part counts through its dragon.
     */
    public static boolean isSupportedTarget(Entity entity) {
        if (entity == null) {
            return false;
        }

        var target = DragonParts.resolveOwner(entity);
        return target instanceof Player
                || LeashableVehicles.isBoatOrMinecart(target)
                || DragonLeashSupport.isDragon(target);
    }
}
