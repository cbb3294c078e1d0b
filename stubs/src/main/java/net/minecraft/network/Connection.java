// Stand-in for Minecraft's Connection: a network connection (players' connections are in-process here).
package net.minecraft.network;

public class Connection {
    /** channel(): the connection's channel; an in-process connection is its own (a player's connection is open) */
    public Object channel() {
        return this;
    }
}
