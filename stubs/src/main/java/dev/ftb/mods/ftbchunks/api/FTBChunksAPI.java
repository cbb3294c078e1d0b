// Stand-in for FTB Chunks' FTBChunksAPI: entry to the claim manager (loaded while a server runs).
package dev.ftb.mods.ftbchunks.api;

import net.minecraftforge.server.ServerLifecycleHooks;

public class FTBChunksAPI {
    private static final API API = new API();

    public static API api() {
        return API;
    }

    public static class API {
        private final ClaimedChunkManager manager = new ClaimedChunkManager();

        public boolean isManagerLoaded() {
            return ServerLifecycleHooks.getCurrentServer() != null;
        }

        public ClaimedChunkManager getManager() {
            return manager;
        }
    }
}
