// Stand-in for Minecraft's Shapes: builds shapes and combines them for real on the grid of their box edges.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    /** empty() */
    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    /** block() */
    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /** box(double, double, double, double, double, double) */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return m_83064_(new AABB(x1, y1, z1, x2, y2, z2));
    }

    /** create(AABB) */
    public static VoxelShape m_83064_(AABB box) {
        // Minecraft treats a box as empty when any side is shorter than 1.0E-7; this stub empties
        // only sides of zero or negative length, so a very thin box stays a shape here.
        if (box.m_82362_() <= 0 || box.m_82376_() <= 0 || box.m_82385_() <= 0) return EMPTY;
        return new VoxelShape(List.of(box));
    }

    /** or(VoxelShape, VoxelShape) */
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        return m_83113_(a, b, BooleanOp.f_82695_);
    }

    /** join(VoxelShape, VoxelShape, BooleanOp) */
    public static VoxelShape m_83113_(VoxelShape a, VoxelShape b, BooleanOp op) {
        // Minecraft's join throws IllegalArgumentException when op is true for two false inputs;
        // this stub has no such check and fills such cells only inside the grid of box edges.
        double[] xs = edges(a, b, 0), ys = edges(a, b, 1), zs = edges(a, b, 2);
        List<AABB> out = new ArrayList<>();
        for (int i = 0; i + 1 < xs.length; i++) {
            for (int j = 0; j + 1 < ys.length; j++) {
                int start = -1;
                for (int k = 0; k + 1 <= zs.length; k++) {
                    boolean in = k + 1 < zs.length && cell(a, b, op, (xs[i] + xs[i + 1]) / 2, (ys[j] + ys[j + 1]) / 2, (zs[k] + zs[k + 1]) / 2);
                    if (in && start < 0) start = k;
                    if (!in && start >= 0) {
                        out.add(new AABB(xs[i], ys[j], zs[start], xs[i + 1], ys[j + 1], zs[k]));
                        start = -1;
                    }
                }
            }
        }
        return out.isEmpty() ? EMPTY : new VoxelShape(out);
    }

    /** joinIsNotEmpty(VoxelShape, VoxelShape, BooleanOp) */
    public static boolean m_83157_(VoxelShape a, VoxelShape b, BooleanOp op) {
        return !m_83113_(a, b, op).m_83281_();
    }

    private static boolean cell(VoxelShape a, VoxelShape b, BooleanOp op, double x, double y, double z) {
        return op.m_82701_(inside(a, x, y, z), inside(b, x, y, z));
    }

    private static boolean inside(VoxelShape s, double x, double y, double z) {
        for (AABB box : s.m_83299_()) if (box.m_82393_(x, y, z)) return true;
        return false;
    }

    private static double[] edges(VoxelShape a, VoxelShape b, int axis) {
        TreeSet<Double> set = new TreeSet<>();
        for (VoxelShape s : new VoxelShape[] {a, b}) {
            for (AABB box : s.m_83299_()) {
                set.add(axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_);
                set.add(axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_);
            }
        }
        if (set.isEmpty()) {
            set.add(0.0);
            set.add(1.0);
        }
        return set.stream().mapToDouble(Double::doubleValue).toArray();
    }
}
