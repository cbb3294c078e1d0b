// Stand-in for Minecraft's PlayerInfo: a tab list entry of an online player, with its latency and default skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;
    private final int latency;

    public PlayerInfo(GameProfile profile, int latency) {
        this.profile = profile;
        this.latency = latency;
    }


    /** getLatency() */
    public int m_105330_() {
        return latency;
    }

    /** getSkinLocation() */
    public ResourceLocation m_105337_() {
        return DefaultPlayerSkin.m_118627_(profile.getId());
    }
}
