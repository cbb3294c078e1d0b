/*
 * Reports whether an entity is a Boat or any AbstractMinecart subtype, so callers can single out
 * these vehicles with one check.
 */
package dev.welvotra.leashall.custom;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;

public final class LeashableVehicles {

    private LeashableVehicles() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static boolean isBoatOrMinecart(Entity entity) {
        return entity instanceof Boat || entity instanceof AbstractMinecart;
    }
}
