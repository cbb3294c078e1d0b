/*
 * Builds a ShahedSoundInstance for the given entity and passes it to the client to start playing.
 */
package dev.weltedor.skyfront.client.sound;

import dev.weltedor.skyfront.entity.ShahedEntity;

import net.minecraft.client.Minecraft;

public class ClientSoundHelper {
    public static void startShahedSound(ShahedEntity entity) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91106_().m_120367_(new ShahedSoundInstance(entity));
    }
}
