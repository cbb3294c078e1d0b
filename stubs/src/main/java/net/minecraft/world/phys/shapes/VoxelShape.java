// Stand-in for Minecraft's VoxelShape: a block shape held as a list of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    /** isEmpty() */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** toAabbs() */
    public List<AABB> m_83299_() {
        // Minecraft builds and returns a new mutable list on each call; this stub returns its one
        // shared unmodifiable list, so adding to or removing from it throws
        // UnsupportedOperationException.
        return boxes;
    }

    /** max(Direction.Axis) */
    public double m_83297_(Direction.Axis axis) {
        double v = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) v = Math.max(v, axis == Direction.Axis.X ? b.f_82291_ : axis == Direction.Axis.Y ? b.f_82292_ : b.f_82293_);
        return v;
    }

    /** optimize(): merges the boxes into as few as the cell grid allows */
    public VoxelShape m_83296_() {
        return Shapes.m_83113_(this, Shapes.m_83040_(), BooleanOp.f_82695_);
    }

    /** clip(Vec3, Vec3, BlockPos): the nearest face of this shape, placed at pos, that the segment enters */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 d = to.m_82546_(from);
        if (d.m_82556_() < 1.0E-7) return null;
        Vec3 probe = from.m_82549_(d.m_82490_(0.001));
        for (AABB b : boxes) {
            if (b.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_82390_(probe)) {
                return new BlockHitResult(probe, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_).m_122424_(), pos, true);
            }
        }
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB b = local.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Optional<Vec3> hit = b.m_82371_(from, to);
            if (hit.isPresent() && hit.get().m_82557_(from) < bestDist) {
                Vec3 h = hit.get();
                bestDist = h.m_82557_(from);
                best = new BlockHitResult(h, face(b, h), pos, false);
            }
        }
        return best;
    }

    private static Direction face(AABB b, Vec3 h) {
        double e = 1.0E-7;
        if (Math.abs(h.f_82479_ - b.f_82288_) < e) return Direction.WEST;
        if (Math.abs(h.f_82479_ - b.f_82291_) < e) return Direction.EAST;
        if (Math.abs(h.f_82480_ - b.f_82289_) < e) return Direction.DOWN;
        if (Math.abs(h.f_82480_ - b.f_82292_) < e) return Direction.UP;
        if (Math.abs(h.f_82481_ - b.f_82290_) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
