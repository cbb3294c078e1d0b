// Stand-in for Superb Warfare's DamageHandler: deals damage to an entity.
package com.atsuishio.superbwarfare.tools;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class DamageHandler {
    private DamageHandler() {}

    public static boolean doDamage(Entity entity, DamageSource source, float damage) {
        return entity.m_6469_(source, damage);
    }
}
