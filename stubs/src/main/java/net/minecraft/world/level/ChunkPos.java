// Stand-in for Minecraft's ChunkPos: the position of a 16x16 column of blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    /** x */
    public final int f_45578_;
    /** z */
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >> 32));
    }

    /** asLong(int, int) */
    public static long m_45589_(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** getX(long) */
    public static int m_45592_(long packed) {
        return (int) (packed & 0xFFFFFFFFL);
    }

    /** getZ(long) */
    public static int m_45602_(long packed) {
        return (int) (packed >>> 32 & 0xFFFFFFFFL);
    }

    /** getMiddleBlockX() */
    public int m_151390_() {
        return (f_45578_ << 4) + 8;
    }

    /** getMiddleBlockZ() */
    public int m_151393_() {
        return (f_45579_ << 4) + 8;
    }

    /** toLong() */
    public long m_45588_() {
        return m_45589_(f_45578_, f_45579_);
    }

    /** getMinBlockX() */
    public int m_45604_() {
        return f_45578_ << 4;
    }

    /** getMinBlockZ() */
    public int m_45605_() {
        return f_45579_ << 4;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        // Minecraft hashes x and z with its own mixing formula, so hash values here differ from
        // Minecraft's, though equality is the same.
        return Long.hashCode(m_45588_());
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
