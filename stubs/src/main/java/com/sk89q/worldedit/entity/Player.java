// Stand-in for WorldEdit's Player: WorldEdit's view of a server player; printed lines go to their chat.
package com.sk89q.worldedit.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class Player {
    private final ServerPlayer player;

    public Player(ServerPlayer player) {
        this.player = player;
    }

    public void printInfo(String message) {
        player.m_213846_(Component.m_237113_(message));
    }
}
