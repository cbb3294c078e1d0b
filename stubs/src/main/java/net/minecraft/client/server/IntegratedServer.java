// Stand-in for Minecraft's IntegratedServer: the in-process server of the client start, owned by the local player.
// It is ticked by the client on the client's thread.
package net.minecraft.client.server;

import java.nio.file.Path;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    private final GameProfile owner;

    public IntegratedServer(Path gameDir, GameProfile owner) {
        super(gameDir);
        this.owner = owner;
    }

    @Override
    public boolean m_6982_() {
        return false;
    }

    @Override
    public GameProfile m_236731_() {
        return owner;
    }
}
