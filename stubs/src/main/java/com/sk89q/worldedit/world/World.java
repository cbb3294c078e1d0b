// Stand-in for WorldEdit's World: WorldEdit's view of one server level.
package com.sk89q.worldedit.world;

import net.minecraft.server.level.ServerLevel;

/**
 * A class here; WorldEdit's World is an interface.
 */
public final class World {
    private final ServerLevel level;

    public World(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof World w && w.level == level;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(level);
    }
}
