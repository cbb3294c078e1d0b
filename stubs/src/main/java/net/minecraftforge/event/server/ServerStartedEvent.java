// Stand-in for Forge's ServerStartedEvent: a server lifecycle event posted by the host's MinecraftServer.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
