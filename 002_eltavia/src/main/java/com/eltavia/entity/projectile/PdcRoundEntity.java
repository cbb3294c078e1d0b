/*
 * Fast, short-lived point-defence round with an optional ammo id that sets its entity damage,
 * piercing and whether it explodes. Each tick, before the superclass tick and only where m_5776_
 * is false, it looks for a MissileEntity within INTERCEPT_RANGE and removes both projectiles.
 * Otherwise living-entity hits take ammo-based damage, while block hits and arrival add one hit to
 * a hull block. Explosive ammo adds a random-power explosion on each of these paths, and the ammo
 * id is saved under "AmmoId".
 */
package com.eltavia.entity.projectile;

import com.eltavia.block.IHullBlock;
import com.eltavia.block.EltaViaBlockStateProperties;
import com.eltavia.blockentity.HullDamageBlockEntity;
import com.eltavia.blockentity.ShipHullColorBlockEntity;
import com.eltavia.network.BlockRemovalSyncPacket;
import com.eltavia.network.EltaViaNetwork;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

/**
 * High-speed PDC round.
 *
 * Special interactions:
 *   • MissileEntity collision  — destroys the missile immediately.
 *   • Gunswithoutroses ammo    — custom damage based on bullet item type.
 */
public class PdcRoundEntity extends BaseProjectileEntity {

    /** Intercept range for missile engagement. */
    private static final double INTERCEPT_RANGE = 1.0;

    /** Optional bullet item registry ID from gunswithoutroses (null = default PDC bullet). */
    @Nullable private String ammoId = null;

    public PdcRoundEntity(EntityType<PdcRoundEntity> type, Level level) {
        super(type, level);
        this.speed = 5.0f;
        this.maxLifeTicks = 30;
    }

    public void setAmmoId(@Nullable String id) {
        this.ammoId = id;
        // Piercing is recomputed on every call: true only for the amethyst id, false for any other
        // id or null.
        this.pierceEntities = "gunswithoutroses:amethyst_bullet".equals(id);
    }

    @Override
    public void m_8119_() {
        // Runs before the superclass tick, so a round that intercepts is removed before its own
        // tick handling.
        if (!this.m_9236_().m_5776_()) checkMissileIntercept();
        super.m_8119_();
    }

    private void checkMissileIntercept() {
        // The round's bounding box is grown by 1.0 in every direction.
        AABB searchBox = this.m_20191_().m_82400_(INTERCEPT_RANGE);
        List<Entity> nearby = this.m_9236_().m_45933_(this, searchBox);
        for (Entity e : nearby) {
            // Missiles already flagged by m_213877_ are skipped, so two rounds in the same tick do
            // not both claim one missile.
            if (e instanceof MissileEntity missile && !missile.m_213877_()) {
                missile.m_146870_(); // destroy missile
                this.hasHit = true;
                // Both the hasHit field and the synced DATA_HAS_HIT entry are set, keeping the
                // flag in step with the entity's data.
                this.f_19804_.m_135381_(DATA_HAS_HIT, true);
                this.m_146870_(); // also remove self
                // Returns after the first match, so one round removes at most one missile.
                return;
            }
        }
    }

    @Override public String getProjectileType() { return "pdc"; }

    @Override
    protected void onEntityHit(Entity entity) {
        // Non-living entities take no damage and trigger no explosion on this path.
        if (!(entity instanceof LivingEntity)) return;
        // Base PDC damage by ammo type.
        float dmg = damageForAmmo();
        entity.m_6469_(this.m_269291_().m_269264_(), dmg);
        maybeExplode(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }

    /**
     * The block-hit explosion is centered on the block center, while arrival uses the exact
     * targetPos.
     */
    @Override protected void onBlockHit(BlockPos pos) { applyHullDamage(pos); maybeExplode(pos.m_123341_()+0.5, pos.m_123342_()+0.5, pos.m_123343_()+0.5); }
    @Override protected void onArrive() { applyHullDamage(BlockPos.m_274446_(this.targetPos)); maybeExplode(this.targetPos.f_82479_, this.targetPos.f_82480_, this.targetPos.f_82481_); }

    private void applyHullDamage(BlockPos pos) {
        // Unlike LaserBoltEntity, blocks without DAMAGE_LEVEL or that are not IHullBlocks are left
        // untouched.
        if (this.m_9236_().m_5776_() || this.m_9236_().m_8055_(pos).m_60795_()) return;
        BlockState state = this.m_9236_().m_8055_(pos);
        if (!state.m_61138_(EltaViaBlockStateProperties.DAMAGE_LEVEL)) return;
        if (!(state.m_60734_() instanceof IHullBlock hull)) return;

        int maxHits = hull.getMaxHits();
        int hits = incrementHits(this.m_9236_().m_7702_(pos));
        if (hits >= maxHits) {
            this.m_9236_().m_46961_(pos, true);
            if (this.m_9236_() instanceof ServerLevel)
                EltaViaNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new BlockRemovalSyncPacket(pos));
        } else {
            // With maxHits 8, hits 3 gives 12/8 = 1 and hits 7 gives 28/8 = 3, and the eighth hit
            // destroys.
            int dmgLevel = Math.min(3, hits * 4 / maxHits);
            if (dmgLevel != state.m_61143_(EltaViaBlockStateProperties.DAMAGE_LEVEL))
                this.m_9236_().m_46597_(pos, state.m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, dmgLevel));
        }
    }

    private int incrementHits(BlockEntity be) {
        if (be instanceof HullDamageBlockEntity hdb) { int h = hdb.getHits() + 1; hdb.setHits(h); return h; }
        if (be instanceof ShipHullColorBlockEntity chbe) { int h = chbe.getHits() + 1; chbe.setHits(h); return h; }
        return 1;
    }

    private float damageForAmmo() {
        // A null id is the default round at 4; unknown ids also fall to 4 through the default
        // branch.
        if (ammoId == null) return 4f;
        return switch (ammoId) {
            case "gunswithoutroses:flint_bullet"       -> 5f;
            case "gunswithoutroses:iron_bullet"        -> 6f;
            case "gunswithoutroses:blaze_bullet"       -> 7f;
            case "gunswithoutroses:explosive_bullet"   -> 6f;   // also explodes
            case "gunswithoutroses:amethyst_bullet"    -> 6f;   // pierces
            case "gunswithoutroses:prismarine_bullet"  -> 6f;
            case "gunswithoutroses:chorus_fruit_bullet"-> 4f;
            default                                    -> 4f;
        };
    }

    private void maybeExplode(double x, double y, double z) {
        if (!"gunswithoutroses:explosive_bullet".equals(ammoId)) return;
        // Math.random() is in [0, 1), so the power falls in [1.0, 3.0).
        float power = 1.0f + (float)(Math.random() * 2.0); // 1–3 power
        // No source entity is passed, and the TNT interaction is used.
        this.m_9236_().m_254849_(null, x, y, z, power, Level.ExplosionInteraction.TNT);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key leaves ammoId at its null default.
        if (tag.m_128441_("AmmoId")) ammoId = tag.m_128461_("AmmoId");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The key is written only when an id is set, so a default round saves nothing here and
        // reloads as null.
        if (ammoId != null) tag.m_128359_("AmmoId", ammoId);
    }
}
