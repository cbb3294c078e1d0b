// Stand-in for Minecraft's AABB: an immutable axis-aligned box of doubles.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
    /** minX */
    public final double f_82288_;
    /** minY */
    public final double f_82289_;
    /** minZ */
    public final double f_82290_;
    /** maxX */
    public final double f_82291_;
    /** maxY */
    public final double f_82292_;
    /** maxZ */
    public final double f_82293_;
    /**
     * Each bound is held a second time under a plain name, set at construction to the same value;
     * Minecraft's class has one field per bound.
     */
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
        this.minX = f_82288_;
        this.minY = f_82289_;
        this.minZ = f_82290_;
        this.maxX = f_82291_;
        this.maxY = f_82292_;
        this.maxZ = f_82293_;
    }

    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public AABB(BlockPos a, BlockPos b) {
        this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    /** ofSize(Vec3, double, double, double) */
    public static AABB m_165882_(Vec3 center, double dx, double dy, double dz) {
        return new AABB(center.f_82479_ - dx / 2, center.f_82480_ - dy / 2, center.f_82481_ - dz / 2,
                center.f_82479_ + dx / 2, center.f_82480_ + dy / 2, center.f_82481_ + dz / 2);
    }

    /** inflate(double, double, double) */
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** inflate(double) */
    public AABB m_82400_(double d) {
        return m_82377_(d, d, d);
    }

    /**
     * A second name for the inflate above; Minecraft's class has only one method for it.
     */
    public AABB inflate(double d) {
        return m_82400_(d);
    }

    /** deflate(double) */
    public AABB m_82406_(double d) {
        return m_82400_(-d);
    }

    /** move(double, double, double) */
    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** move(Vec3) */
    public AABB m_82383_(Vec3 v) {
        return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** expandTowards(double, double, double) */
    public AABB m_82363_(double x, double y, double z) {
        return new AABB(f_82288_ + Math.min(0, x), f_82289_ + Math.min(0, y), f_82290_ + Math.min(0, z),
                f_82291_ + Math.max(0, x), f_82292_ + Math.max(0, y), f_82293_ + Math.max(0, z));
    }

    /** expandTowards(Vec3) */
    public AABB m_82369_(Vec3 v) {
        return m_82363_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** minmax(AABB) */
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
                Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
    }

    public AABB minmax(AABB o) {
        return m_82367_(o);
    }

    /** intersects(double, double, double, double, double, double) */
    public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return f_82288_ < x2 && f_82291_ > x1 && f_82289_ < y2 && f_82292_ > y1 && f_82290_ < z2 && f_82293_ > z1;
    }

    /** intersects(AABB) */
    public boolean m_82381_(AABB o) {
        return m_82314_(o.f_82288_, o.f_82289_, o.f_82290_, o.f_82291_, o.f_82292_, o.f_82293_);
    }

    /** contains(double, double, double) */
    public boolean m_82393_(double x, double y, double z) {
        return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_;
    }

    public boolean contains(double x, double y, double z) {
        return m_82393_(x, y, z);
    }

    /** contains(Vec3) */
    public boolean m_82390_(Vec3 v) {
        return m_82393_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** getXsize() */
    public double m_82362_() {
        return f_82291_ - f_82288_;
    }

    /** getYsize() */
    public double m_82376_() {
        return f_82292_ - f_82289_;
    }

    /** getZsize() */
    public double m_82385_() {
        return f_82293_ - f_82290_;
    }

    /** getCenter() */
    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
    }

    /** clip(Vec3, Vec3): where the segment from one point to the other first enters the box */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] t = {0.0, 1.0};
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        if (!slab(from.f_82479_, dx, f_82288_, f_82291_, t) || !slab(from.f_82480_, dy, f_82289_, f_82292_, t)
                || !slab(from.f_82481_, dz, f_82290_, f_82293_, t)) return Optional.empty();
        if (m_82390_(from)) return Optional.empty();
        return Optional.of(new Vec3(from.f_82479_ + dx * t[0], from.f_82480_ + dy * t[0], from.f_82481_ + dz * t[0]));
    }

    static boolean slab(double start, double d, double min, double max, double[] t) {
        if (Math.abs(d) < 1.0E-12) return start >= min && start <= max;
        double a = (min - start) / d, b = (max - start) / d;
        t[0] = Math.max(t[0], Math.min(a, b));
        t[1] = Math.min(t[1], Math.max(a, b));
        return t[0] <= t[1];
    }

    /**
     * Bounds are compared with ==, so a box with a NaN bound never equals itself and 0.0 equals
     * -0.0; Minecraft first checks identity, then compares each bound with Double.compare, which
     * treats both cases the other way.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AABB b && b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_
                && b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_;
    }

    @Override
    public int hashCode() {
        long h = Double.hashCode(f_82288_);
        h = 31 * h + Double.hashCode(f_82289_);
        h = 31 * h + Double.hashCode(f_82290_);
        h = 31 * h + Double.hashCode(f_82291_);
        h = 31 * h + Double.hashCode(f_82292_);
        return (int) (31 * h + Double.hashCode(f_82293_));
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
