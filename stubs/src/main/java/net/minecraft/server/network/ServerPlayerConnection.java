// Stand-in for Minecraft's ServerPlayerConnection: a player's connection as the entity tracker sees it.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public interface ServerPlayerConnection {
    /** getPlayer() */
    ServerPlayer m_142253_();

    /** send(Packet) */
    void m_9829_(Packet<?> packet);
}
