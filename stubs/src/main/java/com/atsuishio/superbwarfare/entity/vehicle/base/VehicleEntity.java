// Stand-in for Superb Warfare's VehicleEntity: a vehicle with health (saved as "Health"); damage lowers it and it is
// removed at 0; it can be hit (picked) until it is removed.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    private float health;

    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public abstract float getMaxHealth();

    public float getHealth() {
        return health;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || amount <= 0) return false;
        health = Math.max(0f, health - amount);
        m_5834_();
        if (health <= 0f) m_146870_();
        return true;
    }

    /** isPickable() */
    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Health", health);
    }
}
