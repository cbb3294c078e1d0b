/*
 * Reuses the interceptor airframe unchanged except that it reports a thermal camera and packs back
 * into its own drone item.
 */
package dev.weltedor.skyfront.drone.entity;

import dev.weltedor.skyfront.drone.registry.DroneItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The {@link InterceptorDroneEntity} airframe with a thermal camera. */
public class ThermalInterceptorDroneEntity extends InterceptorDroneEntity {

    public ThermalInterceptorDroneEntity(EntityType<? extends ThermalInterceptorDroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean hasThermalCamera() {
        return true;
    }

    /**
     * Recovering the drone yields the thermal interceptor item rather than the parent's.
     */
    @Override
    public ItemStack packedItem() {
        return new ItemStack(DroneItems.THERMAL_INTERCEPTOR_DRONE.get());
    }
}
