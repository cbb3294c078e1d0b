// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, with its tab list entry and skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
    }

    /** getPlayerInfo() */
    protected PlayerInfo m_108558_() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.m_91403_() == null ? null : mc.m_91403_().m_104949_(m_20148_());
    }

    /** getSkinTextureLocation() */
    public ResourceLocation m_108560_() {
        PlayerInfo info = m_108558_();
        return info == null ? DefaultPlayerSkin.m_118627_(m_20148_()) : info.m_105337_();
    }

    /** getModelName(): "slim" for the Alex default skin, else "default". */
    public String m_108564_() {
        return (m_20148_().hashCode() & 1) == 1 ? "slim" : "default";
    }
}
