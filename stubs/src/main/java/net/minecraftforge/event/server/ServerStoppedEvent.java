// Stand-in for Forge's ServerStoppedEvent: a server lifecycle event posted by the host's MinecraftServer.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
