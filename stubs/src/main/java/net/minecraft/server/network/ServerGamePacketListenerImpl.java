// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; chat from the player goes through
// ServerChatEvent and is broadcast, and disconnecting logs the player out.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeHooks;

public class ServerGamePacketListenerImpl {
    /** player */
    public final ServerPlayer f_9743_;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    /** disconnect(Component) */
    public void m_9942_(Component reason) {
        server.printToConsole(f_9743_.m_6302_() + " lost connection: " + reason.getString());
        server.m_6846_().m_11286_(f_9743_);
    }

    /** What the game does with a chat line the player sent: a command if it starts with '/', else ServerChatEvent and a broadcast. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            server.m_129892_().m_230957_(f_9743_.m_20203_(), message);
            return;
        }
        Component decorated = ForgeHooks.onServerChatSubmittedEvent(f_9743_, message,
                Component.m_237113_("<" + f_9743_.m_6302_() + "> " + message));
        if (decorated != null) server.m_6846_().m_240416_(decorated, false);
    }
}
