// Stand-in for Minecraft's ServerData: a multiplayer server entry (name and address); the client start plays on its
// integrated server, so it has none.
package net.minecraft.client.multiplayer;

public class ServerData {
    /** ip */
    public String f_105363_;

    public ServerData(String name, String ip, boolean lan) {
        this.f_105363_ = ip;
    }
}
