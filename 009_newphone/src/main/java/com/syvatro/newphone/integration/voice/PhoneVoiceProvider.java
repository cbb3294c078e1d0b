/*
 * Contract a voice backend implements so PhoneVoiceManager can forward each of these calls to it
 * once installed.
 */
package com.syvatro.newphone.integration.voice;

import java.util.UUID;

public interface PhoneVoiceProvider {
    String id();

    String displayName();

    String playerProblem(UUID playerUuid);

    PhoneVoiceManager.StartResult startCall(UUID firstPlayer, UUID secondPlayer);

    void endCall(String sessionId, UUID firstPlayer, UUID secondPlayer);
}
