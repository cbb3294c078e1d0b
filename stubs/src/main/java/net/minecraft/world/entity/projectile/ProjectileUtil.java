// Stand-in for Minecraft's ProjectileUtil: what a projectile hits on its next move (the nearest entity it passes
// through, else the first block).
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** getHitResultOnMoveVector(Entity, Predicate) */
    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.m_20184_();
        Level level = projectile.m_9236_();
        Vec3 from = projectile.m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        AABB box = projectile.m_20191_().m_82369_(motion).m_82400_(1.0D);
        Entity best = null;
        Vec3 bestAt = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level.m_6249_(projectile, box, filter)) {
            Vec3 at = e.m_20191_().m_82400_(0.3D).m_82371_(from, to).orElse(null);
            if (at == null) continue;
            double d = from.m_82557_(at);
            if (d < bestDist) {
                bestDist = d;
                best = e;
                bestAt = at;
            }
        }
        return best != null ? new EntityHitResult(best, bestAt) : hit;
    }
}
