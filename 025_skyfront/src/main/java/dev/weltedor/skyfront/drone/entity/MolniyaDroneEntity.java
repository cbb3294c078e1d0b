/*
 * Configures a fixed-wing interceptor through overrides: aircraft flight, rate mode, a configured
 * hit-point value, a fixed nose camera at a 10-degree default tilt, analog video and the INAV
 * display. On going off it runs the parent's handling and then spawns Molniya airframe debris.
 */
package dev.weltedor.skyfront.drone.entity;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.registry.DroneItems;
import dev.weltedor.skyfront.entity.DebrisEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * The Molniya: a fixed-wing interceptor drone that flies as an aircraft in rate mode and
 * leaves airframe debris when it goes off.
 */
public class MolniyaDroneEntity extends InterceptorDroneEntity {

    public MolniyaDroneEntity(EntityType<? extends MolniyaDroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean fliesAsAircraft() {
        return true;
    }

    @Override
    protected double maxHitpoints() {
        return SkyfrontConfig.MOLNIYA_HITPOINTS.get();
    }

    @Override
    public boolean rateMode() {
        return true;
    }

    @Override
    public double topSpeedKmh() {
        return 113;
    }

    @Override
    public float defaultCameraTilt() {
        return 10f;
    }

    @Override
    public boolean tiltableCamera() {
        // Fixed nose camera.
        return false;
    }

    @Override
    public boolean noseFused() {
        return true;
    }

    @Override
    public boolean analogVideo() {
        return true;
    }

    @Override
    public Osd osdStyle() {
        return Osd.INAV;
    }

    @Override
    protected void goOff(ServerLevel level, @Nullable Entity attacker) {
        // The parent's handling runs first; debris is added afterwards at the drone's current
        // position and velocity.
        super.goOff(level, attacker);
        Quaternionf airframeRot = renderRotation(1f);
        // Debris needs a non-null rotation, so a missing render rotation is replaced by one built
        // from the heading.
        if (airframeRot == null) {
            // No attitude available: fall back to a heading-only rotation.
            airframeRot = new Quaternionf().rotationY((180f - m_146908_()) * 0.017453292f);
        }
        DebrisEntity.burst(level, DebrisEntity.Airframe.MOLNIYA, m_20182_(), airframeRot, m_20184_());
    }

    @Override
    public ItemStack packedItem() {
        return new ItemStack(DroneItems.MOLNIYA_DRONE.get());
    }
}
