// Stand-in for Minecraft's Explosion: rays from the centre lose strength through blocks by their blast resistance;
// the blocks they reach are broken (unless the interaction keeps blocks), entities in range are hurt and pushed.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final DamageSource damageSource;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource : level.m_269111_().m_269036_(source, null);
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** explode(): finds the blocks to break and hurts and pushes the entities in range */
    public void m_46061_() {
        Set<BlockPos> found = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0 * 2 - 1, dy = j / 15.0 * 2 - 1, dz = k / 15.0 * 2 - 1;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx = dx / len * 0.3;
                    dy = dy / len * 0.3;
                    dz = dz / len * 0.3;
                    float strength = radius * (0.7F + level.f_46441_.m_188501_() * 0.6F);
                    double px = x, py = y, pz = z;
                    while (strength > 0.0F) {
                        BlockPos pos = BlockPos.m_274561_(px, py, pz);
                        if (level.m_151570_(pos)) break;
                        BlockState state = level.m_8055_(pos);
                        if (!state.m_60795_() || !state.m_60819_().m_76178_()) {
                            // Resistance is read straight from the block here, while Minecraft
                            // asks an explosion damage calculator, which a source entity can
                            // change.
                            float resistance = state.m_60795_() ? 0.0F : state.m_60734_().m_7325_();
                            if (!state.m_60819_().m_76178_()) resistance = Math.max(resistance, 100.0F);
                            strength -= (resistance + 0.3F) * 0.3F;
                        }
                        if (strength > 0.0F && !state.m_60795_()) found.add(pos);
                        px += dx;
                        py += dy;
                        pz += dz;
                        strength -= 0.225F;
                    }
                }
            }
        }
        toBlow.addAll(found);
        double reach = radius * 2.0;
        Vec3 centre = new Vec3(x, y, z);
        // Unlike Minecraft, entities that ignore explosions are not skipped, and blast protection
        // does not reduce the knockback.
        for (Entity e : level.m_45933_(source, new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1))) {
            double dist = Math.sqrt(e.m_20182_().m_82557_(centre)) / reach;
            if (dist > 1.0) continue;
            // The eye height is used for every entity, while Minecraft uses the feet for primed
            // TNT.
            Vec3 away = new Vec3(e.m_20185_() - x, e.m_20188_() - y, e.m_20189_() - z);
            double length = away.m_82553_();
            if (length == 0.0) continue;
            double impact = (1.0 - dist) * seenPercent(centre, e);
            e.m_6469_(damageSource, (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0)));
            e.m_20256_(e.m_20184_().m_82549_(away.m_82490_(impact / length)));
        }
    }

    private float seenPercent(Vec3 centre, Entity e) {
        AABB box = e.m_20191_();
        int seen = 0, total = 0;
        // This always samples 27 points, while Minecraft spaces its sample points by the size of
        // the box.
        for (double fx = 0; fx <= 1; fx += 0.5) {
            for (double fy = 0; fy <= 1; fy += 0.5) {
                for (double fz = 0; fz <= 1; fz += 0.5) {
                    Vec3 point = new Vec3(box.f_82288_ + (box.f_82291_ - box.f_82288_) * fx, box.f_82289_ + (box.f_82292_ - box.f_82289_) * fy, box.f_82290_ + (box.f_82293_ - box.f_82290_) * fz);
                    if (level.m_45547_(new ClipContext(point, centre, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e)).m_6662_() == HitResult.Type.MISS) seen++;
                    total++;
                }
            }
        }
        return (float) seen / total;
    }

    /** finalizeExplosion(boolean): breaks the found blocks (dropping them) and lights fires */
    public void m_46075_(boolean spawnParticles) {
        // spawnParticles is ignored; unlike Minecraft, no sound plays, the blocks are not shuffled
        // or told they exploded, and DESTROY_WITH_DECAY drops either everything or nothing.
        if (blockInteraction != BlockInteraction.KEEP) {
            for (BlockPos pos : toBlow) {
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_()) continue;
                if (blockInteraction == BlockInteraction.DESTROY || level.f_46441_.m_188501_() < 1.0F / radius) {
                    Block.m_49881_(state, level, pos, level.m_7702_(pos), source, ItemStack.f_41583_);
                }
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.f_46441_.m_188503_(3) == 0 && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7495_()).m_280296_()) {
                    level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 3);
                }
            }
        }
    }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY
    }
}
