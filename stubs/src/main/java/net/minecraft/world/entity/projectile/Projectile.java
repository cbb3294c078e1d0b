// Stand-in for Minecraft's Projectile: an entity shot by an owner (saved by UUID); a hit goes to onHitEntity or
// onHitBlock.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** setOwner(Entity) */
    public void m_5602_(@Nullable Entity owner) {
        this.ownerUUID = owner == null ? null : owner.m_20148_();
        this.cachedOwner = owner;
    }

    /** getOwner(): the owner while it is in the same server level */
    @Nullable
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel level) {
            for (Entity e : level.allEntities()) {
                if (e.m_20148_().equals(ownerUUID)) return cachedOwner = e;
            }
        }
        return null;
    }

    /** canHitEntity(Entity) */
    protected boolean m_5603_(Entity target) {
        // Minecraft bars the owner and its fellow riders only until the projectile has left the
        // owner; this stub always bars the owner.
        return !target.m_5833_() && target.m_6084_() && target.m_6087_() && target != m_19749_();
    }

    /** onHit(HitResult) */
    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) result);
    }

    /** onHitEntity(EntityHitResult) */
    protected void m_5790_(EntityHitResult result) {
    }

    /** onHitBlock(BlockHitResult) */
    protected void m_8060_(BlockHitResult result) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Minecraft also saves LeftOwner and HasBeenShot; this stub saves only the owner.
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerUUID = tag.m_128342_("Owner");
            cachedOwner = null;
        }
    }
}
