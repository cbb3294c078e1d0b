// Stand-in for Minecraft's ServerboundTeleportToEntityPacket: a spectator asking to teleport to an entity.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public class ServerboundTeleportToEntityPacket implements Packet<ServerGamePacketListener> {
    private final UUID uuid;

    public ServerboundTeleportToEntityPacket(UUID uuid) {
        this.uuid = uuid;
    }
}
