// Stand-in for Superb Warfare's RgoGrenadeEntity: the RGO impact grenade in flight (superbwarfare:rgo_grenade): it
// falls, and goes off on what it hits or when its fuse ("Fuse", in ticks; 100 until set) runs out, in an explosion
// of power 5 that hurts what is near and breaks no blocks.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class RgoGrenadeEntity extends Projectile {
    private int fuse = 100;

    public RgoGrenadeEntity(EntityType<? extends RgoGrenadeEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (--fuse <= 0) {
            goOff();
            return;
        }
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
            return;
        }
        m_146884_(m_20182_().m_82549_(m_20184_()));
        m_20256_(m_20184_().m_82490_(0.99D).m_82520_(0.0D, m_20068_() ? 0.0D : -0.05D, 0.0D));
    }

    /** onHit(HitResult): an impact grenade goes off on what it hits */
    @Override
    protected void m_6532_(HitResult result) {
        m_146884_(result.m_82450_());
        goOff();
    }

    /** The grenade's charge goes off where it is, and the grenade is gone. */
    protected void goOff() {
        m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 5.0F, Level.ExplosionInteraction.NONE);
        m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Fuse", fuse);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Fuse")) fuse = tag.m_128451_("Fuse");
    }
}
