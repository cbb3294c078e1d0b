/*
 * Runs phone calls over Simple Voice Chat by pairing two players in a session and relaying each
 * one's microphone packets only to the other as static sound packets, one channel per direction.
 * startCall checks both connections and then claims both players in sessionsByPlayer.
 * routeMicrophone looks up the sender's session for every packet. endCall and shutdown remove
 * sessions, so a player with no entry is never relayed.
 */
package com.syvatro.newphone.integration.voice.simplevoice;

import com.syvatro.newphone.integration.voice.PhoneVoiceManager;
import com.syvatro.newphone.integration.voice.PhoneVoiceProvider;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class SimpleVoiceChatProvider implements PhoneVoiceProvider {
    private final VoicechatServerApi api;
    /**
     * Holds two keys per call, one per participant, both pointing at the same session object;
     * putIfAbsent keeps each player in at most one call.
     */
    private final ConcurrentMap<UUID, PhoneAudioSession> sessionsByPlayer = new ConcurrentHashMap<>();

    SimpleVoiceChatProvider(VoicechatServerApi api) {
        this.api = api;
    }

    @Override
    public String id() {
        return "simple_voice_chat";
    }

    @Override
    public String displayName() {
        return "Simple Voice Chat";
    }

    @Override
    public String playerProblem(UUID playerUuid) {
        // Checks in order (installed, connected, not disabled) and returns the first failing
        // message; a null connection counts as not installed, and an empty result means ready.
        VoicechatConnection connection = api.getConnectionOf(playerUuid);
        if (connection == null || !connection.isInstalled()) {
            return "Simple Voice Chat bu oyuncuda yüklü değil.";
        }
        if (!connection.isConnected()) {
            return "Bu oyuncu Simple Voice Chat sunucusuna bağlı değil.";
        }
        if (connection.isDisabled()) {
            return "Bu oyuncunun Simple Voice Chat bağlantısı devre dışı.";
        }
        return "";
    }

    @Override
    public PhoneVoiceManager.StartResult startCall(UUID firstPlayer, UUID secondPlayer) {
        // Null players and calls to oneself are rejected before the map is touched.
        if (firstPlayer == null || secondPlayer == null || firstPlayer.equals(secondPlayer)) {
            return PhoneVoiceManager.StartResult.failure("Geçersiz telefon görüşmesi.");
        }
        String firstProblem = playerProblem(firstPlayer);
        if (!firstProblem.isEmpty()) return PhoneVoiceManager.StartResult.failure(firstProblem);
        String secondProblem = playerProblem(secondPlayer);
        if (!secondProblem.isEmpty()) return PhoneVoiceManager.StartResult.failure(secondProblem);

        // This is only a fast precheck; the putIfAbsent calls below are what stop two concurrent
        // starts from claiming the same player.
        if (sessionsByPlayer.containsKey(firstPlayer) || sessionsByPlayer.containsKey(secondPlayer)) {
            return PhoneVoiceManager.StartResult.failure("Oyunculardan biri zaten telefon görüşmesinde.");
        }

        // A fresh random id for the session and one for each direction, so each listener hears the
        // other player on a channel of its own.
        PhoneAudioSession session = new PhoneAudioSession(
                UUID.randomUUID(),
                firstPlayer,
                secondPlayer,
                UUID.randomUUID(),
                UUID.randomUUID()
        );
        // Claims the first player atomically; if another start won, nothing was inserted, so
        // failing needs no cleanup.
        PhoneAudioSession firstExisting = sessionsByPlayer.putIfAbsent(firstPlayer, session);
        if (firstExisting != null) {
            return PhoneVoiceManager.StartResult.failure("İlk oyuncu zaten telefon görüşmesinde.");
        }
        PhoneAudioSession secondExisting = sessionsByPlayer.putIfAbsent(secondPlayer, session);
        if (secondExisting != null) {
            // Rolls back the first claim; the two-argument remove deletes only if the key still
            // maps to this session, leaving any other call's entry alone.
            sessionsByPlayer.remove(firstPlayer, session);
            return PhoneVoiceManager.StartResult.failure("İkinci oyuncu zaten telefon görüşmesinde.");
        }
        return PhoneVoiceManager.StartResult.success(session.id().toString());
    }

    @Override
    public void endCall(String sessionId, UUID firstPlayer, UUID secondPlayer) {
        // A null, blank or malformed id parses to null, which makes removeSessionFor accept any
        // session, so endCall("", a, b) ends whatever calls a and b are in.
        UUID expectedSessionId = parseUuid(sessionId);
        removeSessionFor(firstPlayer, expectedSessionId);
        removeSessionFor(secondPlayer, expectedSessionId);
    }

    /**
     * Each missing piece ends the method silently: no sender player, no session, no receiver, or
     * no channel. A packet from someone not in a call is therefore ignored. With A first and B
     * second, A's audio reaches B on firstToSecondChannel and B's reaches A on
     * secondToFirstChannel.
     */
    void routeMicrophone(MicrophonePacketEvent event) {
        VoicechatConnection senderConnection = event.getSenderConnection();
        if (senderConnection == null || senderConnection.getPlayer() == null) return;
        UUID senderId = senderConnection.getPlayer().getUuid();
        PhoneAudioSession session = sessionsByPlayer.get(senderId);
        if (session == null) return;
        UUID receiverId = session.other(senderId);
        if (receiverId == null) return;
        VoicechatConnection receiverConnection = api.getConnectionOf(receiverId);
        // Same readiness rules as playerProblem, checked again for each packet because the
        // receiver can drop out mid-call.
        if (receiverConnection == null || !receiverConnection.isInstalled() || !receiverConnection.isConnected() || receiverConnection.isDisabled()) return;
        UUID channelId = session.channelForSender(senderId);
        if (channelId == null) return;
        // Runtime exceptions from building or sending are caught and discarded, so that one packet
        // is lost and the event handler carries on.
        try {
            MicrophonePacket packet = event.getPacket();
            StaticSoundPacket phonePacket = packet
                    .staticSoundPacketBuilder()
                    .channelId(channelId)
                    .sender(senderId)
                    .build();
            api.sendStaticSoundPacketTo(receiverConnection, phonePacket);
        } catch (RuntimeException ignored) {
        }
    }

    void shutdown() {
        sessionsByPlayer.clear();
    }

    /**
     * Removes both of the session's keys rather than just playerId, so ending through either
     * player clears the pair; the second call in endCall then finds nothing and returns.
     */
    private void removeSessionFor(UUID playerId, UUID expectedSessionId) {
        if (playerId == null) return;
        PhoneAudioSession session = sessionsByPlayer.get(playerId);
        if (session == null) return;
        // With a null expected id any session matches; otherwise a player already in a different
        // call keeps it.
        if (expectedSessionId != null && !expectedSessionId.equals(session.id())) return;
        sessionsByPlayer.remove(session.firstPlayer(), session);
        sessionsByPlayer.remove(session.secondPlayer(), session);
    }

    private static UUID parseUuid(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * other and channelForSender return null for a player outside the session, and routeMicrophone
     * drops the packet in that case.
     */
    private record PhoneAudioSession(
            UUID id,
            UUID firstPlayer,
            UUID secondPlayer,
            UUID firstToSecondChannel,
            UUID secondToFirstChannel) {

        UUID other(UUID playerId) {
            if (firstPlayer.equals(playerId)) return secondPlayer;
            if (secondPlayer.equals(playerId)) return firstPlayer;
            return null;
        }

        UUID channelForSender(UUID playerId) {
            if (firstPlayer.equals(playerId)) return firstToSecondChannel;
            if (secondPlayer.equals(playerId)) return secondToFirstChannel;
            return null;
        }
    }
}
