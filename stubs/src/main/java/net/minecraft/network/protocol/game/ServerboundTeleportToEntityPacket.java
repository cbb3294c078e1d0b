// Stand-in for Minecraft's ServerboundTeleportToEntityPacket: a spectator asking to teleport to an entity.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class ServerboundTeleportToEntityPacket implements Packet<ServerGamePacketListener> {
    private final UUID uuid;

    public ServerboundTeleportToEntityPacket(UUID uuid) {
        this.uuid = uuid;
    }

    /** getEntity(ServerLevel): the named entity if it is in that level */
    public Entity getEntity(ServerLevel level) {
        return level.m_8791_(uuid);
    }
}
