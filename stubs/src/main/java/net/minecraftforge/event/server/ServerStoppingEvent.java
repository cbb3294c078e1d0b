// Stand-in for Forge's ServerStoppingEvent: a server lifecycle event posted by the host's MinecraftServer.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
