// Stand-in for Superb Warfare's M18SmokeGrenadeEntity: the M18 smoke canister in flight
// (superbwarfare:m18_smoke_grenade): it falls and comes to rest on what it hits; when its fuse runs out it gives off
// its smoke and is gone, without exploding.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class M18SmokeGrenadeEntity extends RgoGrenadeEntity {
    public M18SmokeGrenadeEntity(EntityType<? extends M18SmokeGrenadeEntity> type, Level level) {
        super(type, level);
    }

    /** onHit(HitResult): the canister stops where it hits */
    @Override
    protected void m_6532_(HitResult result) {
        m_146884_(result.m_82450_());
        m_20256_(Vec3.f_82478_);
    }

    @Override
    protected void goOff() {
        if (m_9236_() instanceof ServerLevel level) level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_(), m_20189_(), 40, 1.5, 1.0, 1.5, 0.01);
        m_146870_();
    }
}
