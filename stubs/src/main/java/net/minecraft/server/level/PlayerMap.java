// Stand-in for Minecraft's PlayerMap: the players a chunk map tracks.
package net.minecraft.server.level;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlayerMap {
    private final Set<ServerPlayer> players = new CopyOnWriteArraySet<>();

    /** getPlayers(long): every tracked player (all chunks are in view here) */
    public Set<ServerPlayer> m_183926_(long chunkPos) {
        return players;
    }

    /** addPlayer: a player of the level joins the map */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** removePlayer: a player that left the level leaves the map */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }
}
