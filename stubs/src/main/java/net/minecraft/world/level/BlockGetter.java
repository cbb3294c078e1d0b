// Stand-in for Minecraft's BlockGetter: what block states and block entities can be read from by position, with ray casts.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    /** getBlockEntity(BlockPos) */
    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    /** getBlockState(BlockPos) */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState(BlockPos) */
    FluidState m_6425_(BlockPos pos);

    /** clip(ClipContext): the first block (or fluid) shape the context's segment enters, or a miss at its end */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        BlockHitResult miss = BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_).m_122424_(), BlockPos.m_274446_(to));
        if (from.equals(to)) return miss;
        int x = Mth.m_14107_(from.f_82479_), y = Mth.m_14107_(from.f_82480_), z = Mth.m_14107_(from.f_82481_);
        int ex = Mth.m_14107_(to.f_82479_), ey = Mth.m_14107_(to.f_82480_), ez = Mth.m_14107_(to.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.f_82479_, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.f_82480_, tdz = sz == 0 ? Double.MAX_VALUE : sz / d.f_82481_;
        double tx = tdx * (sx > 0 ? 1 - (from.f_82479_ - x) : from.f_82479_ - x);
        double ty = tdy * (sy > 0 ? 1 - (from.f_82480_ - y) : from.f_82480_ - y);
        double tz = tdz * (sz > 0 ? 1 - (from.f_82481_ - z) : from.f_82481_ - z);
        // Minecraft's traversal has no fixed step cap, but here at most 100000 cells are visited
        // before the miss is returned.
        for (int guard = 0; guard < 100000; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            // Only the context's block shape is clipped here, while Minecraft clips through
            // clipWithInteractionOverride, which also tries the block's interaction shape.
            BlockHitResult block = ctx.m_45694_(state, this, pos).m_83220_(from, to, pos);
            BlockHitResult fluid = ctx.m_45698_(m_6425_(pos), this, pos).m_83220_(from, to, pos);
            if (block != null || fluid != null) {
                if (block == null) return fluid;
                if (fluid == null) return block;
                return from.m_82557_(block.m_82450_()) <= from.m_82557_(fluid.m_82450_()) ? block : fluid;
            }
            if (x == ex && y == ey && z == ez) break;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx < ty && tx < tz) {
                x += sx;
                tx += tdx;
            } else if (ty < tz) {
                y += sy;
                ty += tdy;
            } else {
                z += sz;
                tz += tdz;
            }
        }
        return miss;
    }

}
