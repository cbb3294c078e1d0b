// Stand-in for Minecraft's WorldGenRegion: the piece of a server level that chunk generation writes to.
package net.minecraft.server.level;

import net.minecraft.world.level.WorldGenLevel;

public abstract class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;

    protected WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    @Override
    public ServerLevel m_6018_() {
        return level;
    }
}
