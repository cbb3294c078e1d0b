package dev.weltedor.skyfront.drone.entity;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.DroneTuning;
import dev.weltedor.skyfront.drone.registry.DroneItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Mavic 3T: the {@link DroneEntity} airframe with a thermal camera. */
public class ThermalDroneEntity extends DroneEntity {

    /** Headroom over the thrust needed to hold top speed against drag. */
    private static final double THRUST_MARGIN = 1.25;

    public ThermalDroneEntity(EntityType<? extends ThermalDroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean hasThermalCamera() {
        return true;
    }

    @Override
    public double controlRange() {
        return SkyfrontConfig.MAVIC_3T_CONTROL_RANGE.get();
    }

    @Override
    public int fullFlightTicks() {
        // The cast truncates after multiplying, so 30.9 seconds gives 618 ticks.
        return (int) (DroneTuning.get(DroneTuning.Value.MAVIC_3T_FLIGHT_SECONDS) * 20);
    }

    /**
     * 1 km/h is 1000 m / 3600 s / 20 ticks = 1/72 blocks per tick, so 72 km/h is 1 block per tick.
     */
    @Override
    protected double topSpeed() {
        // km/h to blocks per tick.
        return DroneTuning.get(DroneTuning.Value.MAVIC_3T_TOP_SPEED) / 72.0;
    }

    /**
     * Enough thrust to hold top speed against the per-tick velocity retention, with
     * {@link #THRUST_MARGIN} on top, but never less than the base thrust.
     */
    @Override
    protected float thrust() {
        double keep = 0.9555000066757202;
        // balance is the thrust t for which (topSpeed + t) × keep = topSpeed. At 1 block/tick that
        // is 0.0445 / 0.9555 ≈ 0.0466, or ≈ 0.058 with the margin.
        double balance = topSpeed() * (1 - keep) / keep;
        return (float) Math.max(balance * THRUST_MARGIN, super.thrust());
    }

    @Override
    public ItemStack packedItem() {
        return new ItemStack(DroneItems.THERMAL_DRONE.get());
    }
}
