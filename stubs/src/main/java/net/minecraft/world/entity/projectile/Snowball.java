// Stand-in for Minecraft's Snowball: a thrown snowball; it falls and breaks on what it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class Snowball extends Projectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
            if (!m_9236_().f_46443_) m_146870_();
            return;
        }
        m_146884_(m_20182_().m_82549_(m_20184_()));
        // Minecraft slows it by 0.8 in water; this stub always uses 0.99.
        m_20256_(m_20184_().m_82490_(0.99D).m_82520_(0.0D, m_20068_() ? 0.0D : -0.03D, 0.0D));
    }
}
