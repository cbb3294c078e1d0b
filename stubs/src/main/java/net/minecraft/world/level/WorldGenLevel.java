// Stand-in for Minecraft's WorldGenLevel: the level that world generation writes to.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    /** getSeed() */
    long m_7328_();
}
