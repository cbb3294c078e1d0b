// Stand-in for GTNA's NexusEnergyNetwork: the server's Nexus energy networks, one per owner, with the matrices and connections
// they hold by position (kept for the server's run).
package com.raishxn.gtna.common.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class NexusEnergyNetwork {
    /** One owner's network. */
    public static class NetworkStorage {
        final Map<GlobalPos, Object> matrices = new HashMap<>();
        final Map<GlobalPos, Connection> connections = new HashMap<>();
    }

    /** A block connected to a network, at its position. */
    public static class Connection {
        public GlobalPos pos;

        public Connection(GlobalPos pos) {
            this.pos = pos;
        }
    }

    private static final Map<MinecraftServer, NexusEnergyNetwork> BY_SERVER = new WeakHashMap<>();

    private final Map<UUID, NetworkStorage> energyStorage = new HashMap<>();
    private boolean dirty;

    public static synchronized NexusEnergyNetwork get(ServerLevel level) {
        return BY_SERVER.computeIfAbsent(level.m_7654_(), s -> new NexusEnergyNetwork());
    }

    public NetworkStorage getOrCreate(UUID owner) {
        return energyStorage.computeIfAbsent(owner, o -> new NetworkStorage());
    }

    public void setDirty() {
        dirty = true;
    }
}
