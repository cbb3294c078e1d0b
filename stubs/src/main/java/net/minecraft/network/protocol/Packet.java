// Stand-in for Minecraft's Packet: a message for the listener on the other side (handed over in-process here).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
