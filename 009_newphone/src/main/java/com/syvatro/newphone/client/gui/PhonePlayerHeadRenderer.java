/*
 * Draws a player's face in a GUI square from that player's skin texture, found from a UUID string.
 * `draw` asks `findSkin` for a texture and paints two 8x8 regions of a 64x64 sheet over the same
 * square. `findSkin` tries the player info from `m_91403_()`, then the players in `f_91073_`. It
 * stores any skin it finds in a shared concurrent map. When neither source knows the UUID, it
 * falls back to the cached skin or `DefaultPlayerSkin`'s skin for that UUID.
 */
package com.syvatro.newphone.client.gui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public final class PhonePlayerHeadRenderer {
    /**
     * Keeps the last skin found for each UUID, so a player who no longer shows up in either lookup
     * still gets their real skin. Entries are only added or replaced here, never removed.
     */
    private static final Map<UUID, ResourceLocation> SKIN_CACHE = new ConcurrentHashMap<>();

    private PhonePlayerHeadRenderer() {
    }

    /**
     * Draws nothing when the UUID string fails to parse, which is the only case where `findSkin`
     * returns null. `size` is used as both the width and the height of the drawn square.
     */
    public static void draw(GuiGraphics graphics, String uuidRaw, int x, int y, int size) {
        ResourceLocation skin = findSkin(uuidRaw);
        if (skin == null) {
            return;
        }

        // Face layer first, then the hat/overlay layer on top
        graphics.m_280411_(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        // Samples the same-sized region at u=40, so transparent overlay pixels let the face drawn
        // just before show through.
        graphics.m_280411_(skin, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
    }

    private static ResourceLocation findSkin(String uuidRaw) {
        UUID uuid;
        try {
            // Null is mapped to an empty string so that both null and malformed input end in
            // `IllegalArgumentException` and a null result.
            uuid = UUID.fromString(uuidRaw == null ? "" : uuidRaw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            // With no client instance, only the cache or the UUID-based default can answer.
            return SKIN_CACHE.getOrDefault(uuid, DefaultPlayerSkin.m_118627_(uuid));
        }

        if (minecraft.m_91403_() != null) {
            PlayerInfo playerInfo = minecraft.m_91403_().m_104949_(uuid);
            if (playerInfo != null) {
                ResourceLocation skin = playerInfo.m_105337_();
                SKIN_CACHE.put(uuid, skin);
                return skin;
            }
        }

        if (minecraft.f_91073_ != null) {
            for (AbstractClientPlayer clientPlayer : minecraft.f_91073_.m_6907_()) {
                if (uuid.equals(clientPlayer.m_20148_())) {
                    ResourceLocation skin = clientPlayer.m_108560_();
                    SKIN_CACHE.put(uuid, skin);
                    return skin;
                }
            }
        }

        // The default skin is computed even when the cache has an entry, because `getOrDefault`
        // takes an already-evaluated argument.
        return SKIN_CACHE.getOrDefault(uuid, DefaultPlayerSkin.m_118627_(uuid));
    }
}
