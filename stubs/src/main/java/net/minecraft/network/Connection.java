// Stand-in for Minecraft's Connection: a network connection (players' connections are in-process here).
package net.minecraft.network;

public class Connection {
    /** channel(): the netty channel of a remote connection; in-process connections have none */
    public Object channel() {
        return null;
    }
}
