/*
 * Projectile that deals 10 damage and a push to entities, and on a block hit or arrival runs a
 * block-level explosion at the impact block followed by a hit pass over hull blocks in a sphere of
 * radius AOE_RADIUS. Each hull block in range gains one hit, stored in its HullDamageBlockEntity
 * or ShipHullColorBlockEntity, which raises its DAMAGE_LEVEL or, once hits reach the block's
 * maxHits, destroys it and broadcasts a BlockRemovalSyncPacket.
 */
package com.eltavia.entity.projectile;

import com.eltavia.block.IHullBlock;
import com.eltavia.block.EltaViaBlockStateProperties;
import com.eltavia.blockentity.HullDamageBlockEntity;
import com.eltavia.blockentity.ShipHullColorBlockEntity;
import com.eltavia.network.BlockRemovalSyncPacket;
import com.eltavia.network.EltaViaNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class BallisticRoundEntity extends BaseProjectileEntity {

    private static final float EXPLOSION_POWER = 1.75F;
    private static final int AOE_RADIUS = 2;

    public BallisticRoundEntity(EntityType<BallisticRoundEntity> type, Level level) {
        super(type, level);
        this.speed = 3.0F;
        this.maxLifeTicks = 60;
    }

    @Override public String getProjectileType() { return "ballistic"; }

    @Override
    protected void onEntityHit(Entity entity) {
        entity.m_6469_(this.m_269291_().m_269264_(), 10.0F);
        if (entity instanceof LivingEntity living) {
            // Push the target away from the projectile.
            Vec3 d = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            living.m_147240_(0.5, -d.f_82479_, -d.f_82481_);
        }
    }

    @Override protected void onBlockHit(BlockPos pos) { applyDamage(pos); }
    @Override protected void onArrive()                { applyDamage(BlockPos.m_274446_(this.targetPos)); }

    private void applyDamage(BlockPos center) {
        // Everything below runs only where m_5776_ is false, so hit counts and block changes are
        // made once.
        if (this.m_9236_().m_5776_()) return;

        // The explosion runs before the hit pass, so the loop reads block states after the
        // explosion has acted.
        this.m_9236_().m_254849_(this, center.m_123341_() + 0.5, center.m_123342_() + 0.5,
                center.m_123343_() + 0.5, EXPLOSION_POWER, Level.ExplosionInteraction.BLOCK);

        // Squared distances avoid square roots: with radius 2, offset (1,1,1) sums to 3 and is
        // kept, (2,1,0) sums to 5 and is skipped, leaving 33 of the 125 cube positions.
        int r2 = AOE_RADIUS * AOE_RADIUS;
        for (int dx = -AOE_RADIUS; dx <= AOE_RADIUS; dx++)
        for (int dy = -AOE_RADIUS; dy <= AOE_RADIUS; dy++)
        for (int dz = -AOE_RADIUS; dz <= AOE_RADIUS; dz++) {
            if (dx*dx + dy*dy + dz*dz > r2) continue;
            BlockPos p = center.m_7918_(dx, dy, dz);
            BlockState bs = this.m_9236_().m_8055_(p);
            // Blocks without the DAMAGE_LEVEL property are skipped first, then any block that is
            // not an IHullBlock.
            if (bs.m_60795_() || !bs.m_61138_(EltaViaBlockStateProperties.DAMAGE_LEVEL))
                continue;
            if (!(bs.m_60734_() instanceof IHullBlock hull)) continue;
            int maxHits = hull.getMaxHits();
            // A block with neither hit-storing block entity always reports 1, so its hits never
            // build up and only a maxHits of 1 or less destroys it.
            int hits = incrementHits(this.m_9236_().m_7702_(p));
            if (hits >= maxHits) {
                this.m_9236_().m_46961_(p, true);
                if (this.m_9236_() instanceof ServerLevel) {
                    // PacketDistributor.ALL sends the removal to every connected player.
                    EltaViaNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                            new BlockRemovalSyncPacket(p));
                }
            } else {
                // Maps the hit fraction to levels 0–3: with maxHits 4, hits 1, 2, 3 give levels 1,
                // 2, 3 and the fourth hit destroys; with maxHits 10, hits 3 gives 12/10 = 1.
                int newDmgLevel = Math.min(3, hits * 4 / maxHits);
                // The state is written only when the level changes, so hits that keep the same
                // level cause no block update.
                if (newDmgLevel != bs.m_61143_(EltaViaBlockStateProperties.DAMAGE_LEVEL)) {
                    this.m_9236_().m_46597_(p, bs.m_61124_(
                            EltaViaBlockStateProperties.DAMAGE_LEVEL, newDmgLevel));
                }
            }
        }
    }

    private int incrementHits(BlockEntity be) {
        if (be instanceof HullDamageBlockEntity hdb) { int h = hdb.getHits() + 1; hdb.setHits(h); return h; }
        if (be instanceof ShipHullColorBlockEntity chbe) { int h = chbe.getHits() + 1; chbe.setHits(h); return h; }
        return 1;
    }
}
