// Stand-in for Minecraft's LevelHeightAccessor: the height range of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    /** getHeight() */
    int m_141928_();

    /** getMinBuildHeight() */
    int m_141937_();

    /** getMaxBuildHeight() */
    default int m_151558_() {
        return m_141937_() + m_141928_();
    }

    /** getMinSection() */
    default int m_151560_() {
        return m_141937_() >> 4;
    }

    /** getMaxSection() */
    default int m_151561_() {
        return ((m_151558_() - 1) >> 4) + 1;
    }

    /** isOutsideBuildHeight(BlockPos) */
    default boolean m_151570_(BlockPos pos) {
        return m_151562_(pos.m_123342_());
    }

    /** isOutsideBuildHeight(int) */
    default boolean m_151562_(int y) {
        return y < m_141937_() || y >= m_151558_();
    }
}
