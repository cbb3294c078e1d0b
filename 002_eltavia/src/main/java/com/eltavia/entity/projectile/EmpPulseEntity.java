/*
 * Projectile that, on impact or arrival and only in a ServerLevel, applies the EMP effect to every
 * BaseTurretBlockEntity and drains every WeaponsCoreBlockEntity inside a cube reaching EMP_RADIUS
 * from the impact point; an entity hit only applies Slowness. The cube is scanned by chunk column:
 * each chunk overlapping its horizontal extent is fetched and its block entity map is filtered
 * against the box.
 */
package com.eltavia.entity.projectile;

import com.eltavia.blockentity.BaseTurretBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * EMP pulse — temporarily disables turret blocks
 * within a 16-block radius. No damage.
 * On impact/arrival it scans the chunks covering the affected box and applies
 * the EMP effect to all BaseTurretBlockEntity within range.
 */
public class EmpPulseEntity extends BaseProjectileEntity {

    private static final double EMP_RADIUS          = 16.0;
    private static final int    EMP_DURATION_TICKS  = 200; // 10 seconds

    public EmpPulseEntity(EntityType<EmpPulseEntity> type, Level level) {
        super(type, level);
        this.speed       = 2.0f;
        this.maxLifeTicks = 100;
    }

    @Override public String getProjectileType() { return "emp"; }

    @Override
    protected void onEntityHit(Entity entity) {
        if (entity instanceof LivingEntity living) {
            // 100 ticks at amplifier 2.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2)); // Slowness, 5s
        }
    }

    /**
     * Block hits pass m_252807_ of the hit position, while arrival uses targetPos coordinates
     * unchanged.
     */
    @Override protected void onBlockHit(BlockPos pos) { applyEmp(pos.m_252807_()); }
    @Override protected void onArrive()               { applyEmp(new Vec3(this.targetPos.f_82479_,
                this.targetPos.f_82480_, this.targetPos.f_82481_)); }

    private void applyEmp(Vec3 center) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        // The box is axis-aligned with side 2 × EMP_RADIUS = 32, so a point at a corner lies about
        // 27.7 blocks from the center yet is still inside.
        AABB bounds = new AABB(
                center.f_82479_ - EMP_RADIUS, center.f_82480_ - EMP_RADIUS, center.f_82481_ - EMP_RADIUS,
                center.f_82479_ + EMP_RADIUS, center.f_82480_ + EMP_RADIUS, center.f_82481_ + EMP_RADIUS);

        // Iterate all chunks in the bounding box.
        int minCX = (int)Math.floor((center.f_82479_ - EMP_RADIUS) / 16.0);
        // Chunk index is floor(coordinate / 16): center x 10 gives (10 − 16)/16 = −0.375 → −1 and
        // 26/16 → 1, so three columns on this axis; a plain int cast would turn −0.375 into 0 and
        // skip chunk −1.
        int maxCX = (int)Math.floor((center.f_82479_ + EMP_RADIUS) / 16.0);
        int minCZ = (int)Math.floor((center.f_82481_ - EMP_RADIUS) / 16.0);
        int maxCZ = (int)Math.floor((center.f_82481_ + EMP_RADIUS) / 16.0);

        for (int cx = minCX; cx <= maxCX; cx++)
        for (int cz = minCZ; cz <= maxCZ; cz++) {
            // Y is not looped because a chunk column spans all heights; the vertical limit comes
            // from the box test below.
            LevelChunk chunk = serverLevel.m_6325_(cx, cz);
            for (Map.Entry<BlockPos, BlockEntity> entry : chunk.m_62954_().entrySet()) {
                // Block entities in a scanned chunk but outside the cube are skipped here.
                if (!bounds.m_82390_(Vec3.m_82512_(entry.getKey()))) continue;
                BlockEntity be = entry.getValue();
                if (be instanceof BaseTurretBlockEntity turret) {
                    turret.applyEmpEffect(EMP_DURATION_TICKS);
                }
                // Also drain the energy buffer of any WeaponsCore nearby.
                if (be instanceof WeaponsCoreBlockEntity core) {
                    // Passes the whole current buffer amount to drainEnergy.
                    core.drainEnergy(core.getEnergyBuffer());
                }
            }
        }
    }
}
