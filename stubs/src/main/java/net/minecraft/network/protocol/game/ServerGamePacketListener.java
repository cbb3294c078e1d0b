// Stand-in for Minecraft's ServerGamePacketListener: the server's handler of in-game packets from a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
}
