// Stand-in for WorldEdit's ForgeAdapter: turns server levels and players into WorldEdit's views of them.
package com.sk89q.worldedit.forge;

import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.world.World;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ForgeAdapter {
    private ForgeAdapter() {}

    public static World adapt(ServerLevel level) {
        return new World(level);
    }

    public static Player adaptPlayer(ServerPlayer player) {
        return new Player(player);
    }
}
