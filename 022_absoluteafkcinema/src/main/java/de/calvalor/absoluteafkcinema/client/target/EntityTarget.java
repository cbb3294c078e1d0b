/*
 * Wraps a live entity as a camera target and reads its position with the partial tick, so the shot
 * follows it between ticks. Focus, close-up focus and base are offsets from that same point, and
 * size is the largest side of its bounding box. Motion is judged only on the horizontal plane, and
 * the vehicle's velocity is used when the entity rides one. Validity is checked again against the
 * current client world on every call, so a held target drops out once it is removed, leaves that
 * world or dies.
 */
package de.calvalor.absoluteafkcinema.client.target;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EntityTarget implements CinemaTarget {
    private final Entity entity;

    public EntityTarget(Entity entity) {
        this.entity = entity;
    }

    public Entity entity() {
        return this.entity;
    }

    @Override
    public Vec3 focus(float partialTick) {
        Vec3 pos = this.entity.m_20318_(partialTick);
        double h = (double)this.entity.m_20206_();
        // Taller entities are aimed higher up the body. Height 1.8 gives 1.116 above the base,
        // while height 0.9 gives 0.45.
        double y = h > 1.4 ? h * 0.62 : h * 0.5;
        return pos.m_82520_(0.0, y, 0.0);
    }

    @Override
    public Vec3 base(float partialTick) {
        return this.entity.m_20318_(partialTick);
    }

    @Override
    public double size() {
        AABB bb = this.entity.m_20191_();
        return Math.max(bb.m_82362_(), Math.max(bb.m_82376_(), bb.m_82385_()));
    }

    @Override
    public boolean isValid() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || this.entity.m_213877_() || this.entity.m_9236_() != mc.f_91073_) {
            return false;
        }
        if (this.entity instanceof LivingEntity living && living.m_21224_()) {
            return false;
        }
        return true;
    }

    @Override
    public Object key() {
        return this.entity.m_20148_();
    }

    @Override
    public boolean isMoving() {
        return this.velocity().m_165925_() > 0.0009;
    }

    @Override
    public Vec3 velocity() {
        Vec3 v = this.entity.m_20184_();
        if (this.entity.m_20202_() != null) {
            v = this.entity.m_20202_().m_20184_();
        }
        return new Vec3(v.f_82479_, 0.0, v.f_82481_);
    }

    @Override
    public Vec3 lookDirection(float partialTick) {
        Vec3 v = this.entity.m_20252_(partialTick);
        Vec3 flat = new Vec3(v.f_82479_, 0.0, v.f_82481_);
        // A look that is almost straight up or down leaves almost no horizontal part, so the
        // method returns null instead of scaling a tiny vector.
        return flat.m_82556_() < 1.0E-4 ? null : flat.m_82541_();
    }

    @Override
    public Vec3 closeUpFocus(float partialTick) {
        Vec3 pos = this.entity.m_20318_(partialTick);
        return pos.m_82520_(0.0, (double)this.entity.m_20192_() - 0.05, 0.0);
    }

    @Override
    public String describe() {
        return this.entity.m_6095_().m_147048_()
                + (this.entity.m_8077_() ? " '" + this.entity.m_7770_().getString() + "'" : "");
    }
}
