// Stand-in for Minecraft's ServerEntity: the server's sending of one entity's state to the players tracking it.
package net.minecraft.server.level;

public class ServerEntity {
    /** addPairing(ServerPlayer): sends the entity to a player's client (none in this process) */
    public void m_8541_(ServerPlayer player) {
    }
}
