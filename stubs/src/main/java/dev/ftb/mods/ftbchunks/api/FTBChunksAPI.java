// Stand-in for FTB Chunks' FTBChunksAPI: entry to the claim manager (loaded while a server runs; each server starts
// with no claims).
package dev.ftb.mods.ftbchunks.api;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class FTBChunksAPI {
    private static final API API = new API();

    public static API api() {
        return API;
    }

    public static class API {
        private MinecraftServer server;
        private ClaimedChunkManager manager;

        public boolean isManagerLoaded() {
            return ServerLifecycleHooks.getCurrentServer() != null;
        }

        public synchronized ClaimedChunkManager getManager() {
            MinecraftServer current = ServerLifecycleHooks.getCurrentServer();
            if (manager == null || current != server) {
                server = current;
                manager = new ClaimedChunkManager();
            }
            return manager;
        }
    }
}
