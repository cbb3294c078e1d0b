/*
 * Missile projectile whose speed grows every tick from 1.5 to a cap of MAX_SPEED. An entity hit
 * deals 25 damage plus an explosion that uses ExplosionInteraction.NONE at the entity's position;
 * a block hit or arrival runs a 3.5-power block-level explosion and then adds one hit to each hull
 * block within radius 4, as the other hull-damaging projectiles do. PdcRoundEntity rounds can
 * remove a missile in flight.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.PacketDistributor;

public class MissileEntity extends BaseProjectileEntity {

    private static final float MAX_SPEED      = 3.0f;
    private static final float ACCELERATION   = 0.05f;

    public MissileEntity(EntityType<MissileEntity> type, Level level) {
        super(type, level);
        this.speed      = 1.5f;
        this.maxLifeTicks = 120;
    }

    @Override
    public void m_8119_() {
        // Accelerate toward target.
        if (this.speed < MAX_SPEED) this.speed = Math.min(this.speed + ACCELERATION, MAX_SPEED);
        super.m_8119_();
    }

    @Override public String getProjectileType() { return "missile"; }

    @Override
    protected void onEntityHit(Entity entity) {
        entity.m_6469_(this.m_269291_().m_269036_(null, null), 25.0F);
        // AoE blast damage.
        this.m_9236_().m_254849_(this, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                3.0f, Level.ExplosionInteraction.NONE);
    }

    @Override protected void onBlockHit(BlockPos pos) { applyAoeDamage(pos, 4); }
    @Override protected void onArrive()               { applyAoeDamage(BlockPos.m_274446_(this.targetPos), 4); }

    private void applyAoeDamage(BlockPos center, int radius) {
        if (this.m_9236_().m_5776_()) return;

        this.m_9236_().m_254849_(this, center.m_123341_() + 0.5, center.m_123342_() + 0.5,
                center.m_123343_() + 0.5, 3.5f, Level.ExplosionInteraction.BLOCK);

        // Radius 4 gives r2 = 16: offset (2,2,2) sums to 12 and is kept, (4,0,0) sums to exactly
        // 16 and is kept, (3,3,0) sums to 18 and is skipped.
        int r2 = radius * radius;
        for (int dx = -radius; dx <= radius; dx++)
        for (int dy = -radius; dy <= radius; dy++)
        for (int dz = -radius; dz <= radius; dz++) {
            if (dx*dx + dy*dy + dz*dz > r2) continue;
            BlockPos p = center.m_7918_(dx, dy, dz);
            BlockState bs = this.m_9236_().m_8055_(p);
            if (bs.m_60795_() || !bs.m_61138_(EltaViaBlockStateProperties.DAMAGE_LEVEL)) continue;
            if (!(bs.m_60734_() instanceof IHullBlock hull)) continue;
            int maxHits = hull.getMaxHits();
            // Blocks without a hit-storing block entity always count as a first hit, so they fall
            // only when maxHits is 1 or less.
            int hits = incrementHits(this.m_9236_().m_7702_(p));
            if (hits >= maxHits) {
                this.m_9236_().m_46961_(p, true);
                if (this.m_9236_() instanceof ServerLevel)
                    EltaViaNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                            new BlockRemovalSyncPacket(p));
            } else {
                // Same 0–3 scale as the other projectiles: with maxHits 6, hits 2 gives 8/6 = 1
                // and hits 5 gives 20/6 = 3.
                int dmgLevel = Math.min(3, hits * 4 / maxHits);
                if (dmgLevel != bs.m_61143_(EltaViaBlockStateProperties.DAMAGE_LEVEL))
                    this.m_9236_().m_46597_(p, bs.m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, dmgLevel));
            }
        }
    }

    private int incrementHits(BlockEntity be) {
        if (be instanceof HullDamageBlockEntity hdb) { int h = hdb.getHits() + 1; hdb.setHits(h); return h; }
        if (be instanceof ShipHullColorBlockEntity chbe) { int h = chbe.getHits() + 1; chbe.setHits(h); return h; }
        return 1;
    }
}
