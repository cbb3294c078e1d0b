// Stand-in for Minecraft's Vec3i: an integer position (immutable except through BlockPos.MutableBlockPos).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class Vec3i implements Comparable<Vec3i> {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX() */
    public int m_123341_() {
        return x;
    }

    public int getX() {
        return m_123341_();
    }

    /** getY() */
    public int m_123342_() {
        return y;
    }

    public int getY() {
        return m_123342_();
    }

    /** getZ() */
    public int m_123343_() {
        return z;
    }

    public int getZ() {
        return m_123343_();
    }

    /** setX(int) */
    protected Vec3i m_142451_(int x) {
        this.x = x;
        return this;
    }

    /** setY(int) */
    protected Vec3i m_142448_(int y) {
        this.y = y;
        return this;
    }

    /** setZ(int) */
    protected Vec3i m_142443_(int z) {
        this.z = z;
        return this;
    }

    /** distSqr(Vec3i) */
    public double m_123331_(Vec3i o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distSqr(Vec3i o) {
        return m_123331_(o);
    }

    /** distToCenterSqr(Position) */
    public double m_203193_(Vec3 pos) {
        double dx = x + 0.5 - pos.f_82479_, dy = y + 0.5 - pos.f_82480_, dz = z + 0.5 - pos.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** toShortString() */
    public String m_123344_() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        // mixed, so that the levels' block maps (keyed by position) do not pile nearby positions into one bucket
        int h = x * 0x9E3779B1 + y * 0x7FEB352D + z * 0x846CA68B;
        // Minecraft's Vec3i hashes a position as (y + z * 31) * 31 + x, so hash values here differ
        // from the game's for the same position.
        return h ^ (h >>> 15);
    }

    @Override
    public int compareTo(Vec3i o) {
        return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
