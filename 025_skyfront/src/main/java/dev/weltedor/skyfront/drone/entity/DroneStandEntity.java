package dev.weltedor.skyfront.drone.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** A stand that holds a drone and removes itself once that drone is gone or has left it. */
public class DroneStandEntity extends Entity {

    /** How long the empty stand waits for its drone before removing itself (5s). */
    public static final int LINGER_TICKS = 100;

    /** Ticks after spawning before a missing drone counts as gone. */
    private static final int LOAD_GRACE_TICKS = 40;

    /** The drone's hitbox may sit this far above the stand and still count as on it. */
    private static final double ON_TOP = 0.15;

    @Nullable
    private UUID drone;

    /**
     * -1 means the drone is on the stand. From 0 upward it counts ticks the drone has spent off
     * it.
     */
    private int leftTicks = -1;

    public DroneStandEntity(EntityType<? extends DroneStandEntity> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
    }

    /** Links the stand to the drone and turns it to the drone's heading. */
    public void holding(DroneEntity motor) {
        this.drone = motor.m_20148_();
        m_146922_(motor.m_146908_());
        this.f_19859_ = m_146908_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server checks the drone and removes the stand.
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // A stand with no linked drone is handled the same as one whose drone is missing.
        Entity quad = drone != null ? level.m_8791_(drone) : null;
        if (quad == null || quad.m_213877_()) {
            // The drone may not be loaded yet; give it a short grace period.
            if (f_19797_ > LOAD_GRACE_TICKS) {
                m_146870_();
            }
            return;
        }
        // If the drone comes back, the count resets. The first tick off only sets 0, so the stand
        // goes on the 101st tick in a row that the drone is off.
        if (carrying(quad)) {
            leftTicks = -1;
        } else if (leftTicks < 0) {
            leftTicks = 0;
        } else if (++leftTicks >= LINGER_TICKS) {
            m_146870_();
        }
    }

    /** The quadcopter's hitbox overlaps the stand horizontally and sits within ON_TOP of its top. */
    private boolean carrying(Entity quad) {
        AABB top = m_20191_();
        AABB box = quad.m_20191_();
        return box.f_82289_ <= top.f_82292_ + ON_TOP
                && box.f_82292_ >= top.f_82289_
                && box.f_82291_ > top.f_82288_ && box.f_82288_ < top.f_82291_
                && box.f_82293_ > top.f_82290_ && box.f_82290_ < top.f_82293_;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.drone = tag.m_128403_("Drone") ? tag.m_128342_("Drone") : null;
        // With no saved LeftTicks, the stand loads as not counting.
        this.leftTicks = tag.m_128441_("LeftTicks") ? tag.m_128451_("LeftTicks") : -1;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // An unlinked stand writes no UUID, and on load that reads back as null.
        if (drone != null) {
            tag.m_128362_("Drone", drone);
        }
        tag.m_128405_("LeftTicks", leftTicks);
    }
}
