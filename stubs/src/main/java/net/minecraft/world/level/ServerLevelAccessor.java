// Stand-in for Minecraft's ServerLevelAccessor: a level accessor on the server side.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    /** getLevel() */
    ServerLevel m_6018_();
}
