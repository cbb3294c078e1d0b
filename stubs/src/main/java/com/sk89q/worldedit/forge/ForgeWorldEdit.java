// Stand-in for WorldEdit's ForgeWorldEdit: the loaded WorldEdit, with one session per player.
package com.sk89q.worldedit.forge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.LocalSession;
import net.minecraft.server.level.ServerPlayer;

public class ForgeWorldEdit {
    public static ForgeWorldEdit inst = new ForgeWorldEdit();

    private final Map<UUID, LocalSession> sessions = new ConcurrentHashMap<>();

    public LocalSession getSession(ServerPlayer player) {
        return sessions.computeIfAbsent(player.m_20148_(), id -> new LocalSession());
    }
}
