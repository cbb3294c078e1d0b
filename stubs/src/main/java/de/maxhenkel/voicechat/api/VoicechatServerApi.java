// Stand-in for Simple Voice Chat's VoicechatServerApi: the server's voice chat, reaching players' connections.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

public interface VoicechatServerApi {
    /** the connection of an online player, or null */
    VoicechatConnection getConnectionOf(UUID player);

    void sendStaticSoundPacketTo(VoicechatConnection receiver, StaticSoundPacket packet);
}
