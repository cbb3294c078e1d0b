// Stand-in for Minecraft's ServerPlayer: a logged-in player on the server; messages to it are printed as "[to NAME] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, server.spawnPos(), 0, profile);
        this.f_8924_ = server;
    }

    /** serverLevel() */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public boolean m_20310_(int level) {
        return f_8924_.m_129944_(m_36316_()) >= level;
    }

    @Override
    protected int m_8088_() {
        return f_8924_.m_129944_(m_36316_());
    }

    @Override
    public void m_213846_(Component message) {
        f_8924_.printToConsole("[to " + m_6302_() + "] " + message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        m_213846_(message);
    }

    /** teleportTo(ServerLevel, double, double, double, float, float) */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_284548_()) {
            m_284548_().removeEntity(this);
            m_284127_(level);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }
}
