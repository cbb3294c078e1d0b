// Stand-in for Minecraft's SectionPos: the position of a 16x16x16 section, and block/section coordinate conversions.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** of(int, int, int) */
    public static SectionPos m_123173_(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    /** of(BlockPos) */
    public static SectionPos m_123199_(BlockPos pos) {
        return new SectionPos(m_123171_(pos.m_123341_()), m_123171_(pos.m_123342_()), m_123171_(pos.m_123343_()));
    }

    /** blockToSectionCoord(int) */
    public static int m_123171_(int coord) {
        return coord >> 4;
    }

    /** blockToSectionCoord(double) */
    public static int m_175552_(double coord) {
        return (int) Math.floor(coord) >> 4;
    }

    /** posToSectionCoord(double) */
    public static int m_235865_(double coord) {
        return m_175552_(coord);
    }

    /** sectionToBlockCoord(int) */
    public static int m_123223_(int section) {
        return section << 4;
    }

    /** x(long) */
    public static int m_123213_(long packed) {
        return (int) (packed << 0 >> 42);
    }

    /** y(long) */
    public static int m_123225_(long packed) {
        return (int) (packed << 44 >> 44);
    }

    /** z(long) */
    public static int m_123230_(long packed) {
        return (int) (packed << 22 >> 42);
    }

    /** x() */
    public int m_123170_() {
        return m_123341_();
    }

    /** z() */
    public int m_123222_() {
        return m_123343_();
    }
}
