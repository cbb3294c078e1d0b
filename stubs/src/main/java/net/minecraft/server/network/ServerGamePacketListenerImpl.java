// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; chat from the player goes through
// ServerChatEvent and is broadcast, a move from the player's client moves the player, the respawn request of a dead
// player's client respawns it, and disconnecting logs the player out.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundTeleportToEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.ForgeHooks;

public class ServerGamePacketListenerImpl implements ServerPlayerConnection {
    /** player */
    public ServerPlayer f_9743_;
    /** connection */
    public final Connection f_9742_ = new Connection();
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    @Override
    public ServerPlayer m_142253_() {
        return f_9743_;
    }

    /** send(Packet): the player's client is not in this process, so nothing receives it */
    @Override
    public void m_9829_(Packet<?> packet) {
    }

    /** handleMovePlayer(ServerboundMovePlayerPacket), here with the packet's values: the player's client moved it to
     *  (x, y, z); the move counts for the movement statistics */
    public void move(double x, double y, double z, boolean onGround) {
        double dx = x - f_9743_.m_20185_(), dy = y - f_9743_.m_20186_(), dz = z - f_9743_.m_20189_();
        f_9743_.m_6034_(x, y, z);
        f_9743_.m_6853_(onGround);
        f_9743_.m_36378_(dx, dy, dz);
    }

    /** teleport(double, double, double, float, float) */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_7678_(x, y, z, yRot, xRot);
    }

    /** handleTeleportToEntityPacket: a spectator is taken to the entity the packet names, in whichever level it is */
    public void handleTeleportToEntityPacket(ServerboundTeleportToEntityPacket packet) {
        if (!f_9743_.m_5833_()) return;
        for (ServerLevel level : server.m_129785_()) {
            Entity target = packet.getEntity(level);
            if (target != null) {
                f_9743_.m_8999_(level, target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
                return;
            }
        }
    }

    /** handleClientCommand(ServerboundClientCommandPacket PERFORM_RESPAWN): a dead player comes back as a new player */
    public void respawn() {
        if (f_9743_.m_21223_() > 0.0F) return;
        f_9743_ = server.m_6846_().m_11236_(f_9743_, false);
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
