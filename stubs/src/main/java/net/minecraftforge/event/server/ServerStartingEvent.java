// Stand-in for Forge's ServerStartingEvent: a server lifecycle event posted by the host's MinecraftServer.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
