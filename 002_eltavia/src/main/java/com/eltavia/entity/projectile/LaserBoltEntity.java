/*
 * Non-piercing projectile that deals 2 damage to entities and calls m_20254_(5) on living ones,
 * and on a block hit or arrival applies one hit to the single target block. Blocks with
 * DAMAGE_LEVEL that are IHullBlocks build up hits and damage levels up to their maxHits; any other
 * non-air block is destroyed at once, and every destruction is broadcast with a
 * BlockRemovalSyncPacket.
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
import net.minecraftforge.network.PacketDistributor;

public class LaserBoltEntity extends BaseProjectileEntity {

    public LaserBoltEntity(EntityType<LaserBoltEntity> type, Level level) {
        super(type, level);
        this.speed = 4.0f;
        this.maxLifeTicks = 80;
        this.pierceEntities = false;
    }

    @Override public String getProjectileType() { return "laser"; }

    @Override
    protected void onEntityHit(Entity entity) {
        entity.m_6469_(this.m_269291_().m_269264_(), 2.0F);
        if (entity instanceof LivingEntity living) living.m_20254_(5);
    }

    @Override protected void onBlockHit(BlockPos pos) { applyDamage(pos, 15); }
    @Override protected void onArrive()               { applyDamage(BlockPos.m_274446_(this.targetPos), 15); }

    private void applyDamage(BlockPos pos, int damage) {
        // Whenever targetBlockUUID is set, neither hit path changes any block.
        if (targetBlockUUID != null) return;
        if (this.m_9236_().m_5776_() || this.m_9236_().m_8055_(pos).m_60795_()) return;

        BlockState state = this.m_9236_().m_8055_(pos);
        // A block lacking either DAMAGE_LEVEL or IHullBlock is destroyed outright, so only blocks
        // with both go through the hit counter.
        if (!state.m_61138_(EltaViaBlockStateProperties.DAMAGE_LEVEL)
                || !(state.m_60734_() instanceof IHullBlock hull)) {
            // Non-hull block — immediately destroy.
            destroyHullBlock(pos);
            return;
        }

        int maxHits = hull.getMaxHits();
        // Without a hit-storing block entity the count is always 1, so such a block is destroyed
        // only when maxHits is 1 or less.
        int hits = incrementHits(this.m_9236_().m_7702_(pos));
        if (hits >= maxHits) {
            destroyHullBlock(pos);
        } else {
            // With maxHits 3, hit 1 gives 4/3 = 1, hit 2 gives 8/3 = 2, and hit 3 destroys, so
            // level 3 is never shown for that value.
            int newDmgLevel = Math.min(3, hits * 4 / maxHits);
            if (newDmgLevel != state.m_61143_(EltaViaBlockStateProperties.DAMAGE_LEVEL)) {
                this.m_9236_().m_46597_(pos, state.m_61124_(
                        EltaViaBlockStateProperties.DAMAGE_LEVEL, newDmgLevel));
            }
        }
    }

    private int incrementHits(BlockEntity be) {
        if (be instanceof HullDamageBlockEntity hdb) { int h = hdb.getHits() + 1; hdb.setHits(h); return h; }
        if (be instanceof ShipHullColorBlockEntity chbe) { int h = chbe.getHits() + 1; chbe.setHits(h); return h; }
        return 1;
    }

    /**
     * Shared by both destruction cases so each one is followed by the sync packet.
     */
    private void destroyHullBlock(BlockPos pos) {
        this.m_9236_().m_46961_(pos, true);
        if (this.m_9236_() instanceof ServerLevel) {
            EltaViaNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new BlockRemovalSyncPacket(pos));
        }
    }
}
