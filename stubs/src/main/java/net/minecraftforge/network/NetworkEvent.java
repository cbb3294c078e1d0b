// Stand-in for Forge's NetworkEvent: holds the Context a message handler gets: the direction, the sending player (on
// the server) and enqueueWork, which runs work on the receiving side's main thread (the server's task queue; on the
// client, the executor the client host sets, else at once).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.ServerLifecycleHooks;

public class NetworkEvent extends Event {
    /** Runs client-bound work on the client's main thread; the client host sets it. */
    public static volatile Executor clientExecutor = Runnable::run;

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            Executor executor = direction.getReceptionSide().isServer() && server != null ? server::m_6937_ : clientExecutor;
            return CompletableFuture.runAsync(runnable, executor);
        }
    }
}
