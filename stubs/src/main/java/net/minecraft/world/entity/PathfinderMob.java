// Stand-in for Minecraft's PathfinderMob: a mob that walks to targets; a leashed one is pulled towards its holder and
// breaks the leash beyond 10 blocks.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_6119_() {
        super.m_6119_();
        Entity holder = m_21524_();
        if (holder == null || holder.m_9236_() != m_9236_()) return;
        float dist = m_20270_(holder);
        if (dist > 10.0F) {
            m_21455_(true, true);
        } else if (dist > 6.0F) {
            double dx = (holder.m_20185_() - m_20185_()) / dist;
            double dy = (holder.m_20186_() - m_20186_()) / dist;
            double dz = (holder.m_20189_() - m_20189_()) / dist;
            m_20256_(m_20184_().m_82520_(Math.copySign(dx * dx * 0.4D, dx), Math.copySign(dy * dy * 0.4D, dy), Math.copySign(dz * dz * 0.4D, dz)));
        }
    }
}
