package com.eltavia.entity.projectile;

import com.eltavia.network.EltaViaNetwork;
import com.eltavia.network.ProjectileImpactEffectPacket;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Base of the turret projectiles. A projectile flies in a straight line at {@link #speed} blocks per
 * tick toward {@link #targetPos}. On its way the first entity it touches gets
 * {@link #onEntityHit} (piercing rounds go on), the first block in its path {@link #onBlockHit};
 * reaching the target calls {@link #onArrive}. It is removed after a hit, on arrival, or after
 * {@link #maxLifeTicks} ticks. Each impact sends a {@link ProjectileImpactEffectPacket} to the
 * players tracking the chunk.
 */
public abstract class BaseProjectileEntity extends Projectile {

    protected static final EntityDataAccessor<Boolean> DATA_HAS_HIT =
            SynchedEntityData.m_135353_(BaseProjectileEntity.class, EntityDataSerializers.f_135035_);

    /** Blocks travelled per tick. */
    protected float speed = 2.0f;
    /** Ticks before the projectile removes itself. */
    protected int maxLifeTicks = 100;
    /** When true an entity hit does not stop the projectile. */
    protected boolean pierceEntities = false;
    protected boolean hasHit = false;
    protected Vec3 targetPos;
    /** Set when the projectile is aimed at a registered ship block (no block damage then). */
    @Nullable protected UUID targetBlockUUID;
    @Nullable protected UUID ownerShipUUID;
    @Nullable protected UUID ownerTurretUUID;

    /** The block the projectile was spawned in (the turret itself), never hit. */
    @Nullable private BlockPos originBlock;
    /** Entities already hit by a piercing projectile. */
    private final Set<Integer> hitEntities = new HashSet<>();

    protected BaseProjectileEntity(EntityType<? extends BaseProjectileEntity> type, Level level) {
        super(type, level);
    }

    public abstract String getProjectileType();

    protected abstract void onEntityHit(Entity entity);

    protected abstract void onBlockHit(BlockPos pos);

    protected abstract void onArrive();

    public void setTargetPos(Vec3 targetPos) { this.targetPos = targetPos; }

    public void setOwnerShipUUID(@Nullable UUID uuid) { this.ownerShipUUID = uuid; }

    public void setOwnerTurretUUID(@Nullable UUID uuid) { this.ownerTurretUUID = uuid; }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_HAS_HIT, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_213877_()) return;
        Level level = this.m_9236_();
        Vec3 from = this.m_20182_();
        if (level.m_5776_()) {
            // Client copy: keep flying along the last motion until the server removes it.
            Vec3 next = from.m_82549_(this.m_20184_());
            this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            return;
        }
        if (hasHit || this.f_19804_.m_135370_(DATA_HAS_HIT) || targetPos == null
                || this.f_19797_ > maxLifeTicks) {
            this.m_146870_();
            return;
        }
        if (originBlock == null) originBlock = BlockPos.m_274446_(from);

        Vec3 toTarget = targetPos.m_82546_(from);
        double dist = toTarget.m_82553_();
        boolean arrives = dist <= speed;
        Vec3 to = arrives ? targetPos : from.m_82549_(toTarget.m_82541_().m_82490_(speed));
        Vec3 step = to.m_82546_(from);
        if (step.m_82556_() > 0) this.m_20256_(step);

        // Entities along this step.
        for (Entity e : level.m_45933_(this, this.m_20191_().m_82369_(step).m_82400_(1.0))) {
            if (e instanceof BaseProjectileEntity || !this.m_5603_(e)) continue;
            if (hitEntities.contains(e.m_19879_())) continue;
            if (e.m_20191_().m_82400_(0.3).m_82371_(from, to).isEmpty()) continue;
            hitEntities.add(e.m_19879_());
            onEntityHit(e);
            if (!pierceEntities) {
                impact(e.m_20182_());
                return;
            }
        }

        // Blocks along this step (the turret's own block is skipped).
        BlockHitResult hit = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == HitResult.Type.BLOCK && !hit.m_82425_().equals(originBlock)) {
            onBlockHit(hit.m_82425_());
            impact(hit.m_82450_());
            return;
        }

        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (arrives) {
            onArrive();
            impact(targetPos);
        }
    }

    /** Marks the hit, tells nearby clients to draw the impact and removes the projectile. */
    private void impact(Vec3 at) {
        hasHit = true;
        this.f_19804_.m_135381_(DATA_HAS_HIT, true);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            BlockPos pos = BlockPos.m_274446_(at);
            EltaViaNetwork.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> serverLevel.m_46745_(pos)),
                    new ProjectileImpactEffectPacket(at.f_82479_, at.f_82480_, at.f_82481_, getProjectileType()));
        }
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("TargetX")) {
            targetPos = new Vec3(tag.m_128459_("TargetX"), tag.m_128459_("TargetY"), tag.m_128459_("TargetZ"));
        }
        if (tag.m_128441_("Speed")) speed = tag.m_128457_("Speed");
        if (tag.m_128441_("MaxLife")) maxLifeTicks = tag.m_128451_("MaxLife");
        hasHit = tag.m_128471_("HasHit");
        targetBlockUUID = tag.m_128403_("TargetBlock") ? tag.m_128342_("TargetBlock") : null;
        ownerShipUUID = tag.m_128403_("OwnerShip") ? tag.m_128342_("OwnerShip") : null;
        ownerTurretUUID = tag.m_128403_("OwnerTurret") ? tag.m_128342_("OwnerTurret") : null;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (targetPos != null) {
            tag.m_128347_("TargetX", targetPos.f_82479_);
            tag.m_128347_("TargetY", targetPos.f_82480_);
            tag.m_128347_("TargetZ", targetPos.f_82481_);
        }
        tag.m_128350_("Speed", speed);
        tag.m_128405_("MaxLife", maxLifeTicks);
        tag.m_128379_("HasHit", hasHit);
        if (targetBlockUUID != null) tag.m_128362_("TargetBlock", targetBlockUUID);
        if (ownerShipUUID != null) tag.m_128362_("OwnerShip", ownerShipUUID);
        if (ownerTurretUUID != null) tag.m_128362_("OwnerTurret", ownerTurretUUID);
    }
}
