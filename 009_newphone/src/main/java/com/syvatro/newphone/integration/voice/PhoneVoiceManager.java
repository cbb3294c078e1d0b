/*
 * Keeps at most one voice provider in a static volatile field and forwards name lookups, player
 * checks and call start and end to it. Each forwarding method reads the field once into a local,
 * so an uninstall between the null check and the call cannot turn into a NullPointerException.
 * With nothing installed, the names come back empty, checks and starts report a fixed message, and
 * endCall does nothing.
 */
package com.syvatro.newphone.integration.voice;

import java.util.UUID;

/**
 * Optional voice integration point. Holds the currently installed voice provider,
 * if any, and forwards call requests to it.
 */
public final class PhoneVoiceManager {
    private static volatile PhoneVoiceProvider provider;

    private PhoneVoiceManager() {}

    public static void install(PhoneVoiceProvider newProvider) {
        provider = newProvider;
    }

    /**
     * Clears the slot only if the caller's instance is still the one installed, so an old owner
     * cannot wipe a provider installed after it.
     */
    public static void uninstall(PhoneVoiceProvider expectedProvider) {
        if (provider == expectedProvider) {
            provider = null;
        }
    }

    public static boolean isAvailable() {
        return provider != null;
    }

    public static String providerId() {
        PhoneVoiceProvider current = provider;
        return current == null ? "" : current.id();
    }

    public static String providerDisplayName() {
        PhoneVoiceProvider current = provider;
        return current == null ? "" : current.displayName();
    }

    /**
     * An empty string means the player is ready; providers return a message only when something
     * blocks a call.
     */
    public static String playerProblem(UUID playerUuid) {
        PhoneVoiceProvider current = provider;
        if (current == null) return "Simple Voice Chat yüklü değil veya sunucuda aktif değil.";
        return current.playerProblem(playerUuid);
    }

    public static StartResult startCall(UUID firstPlayer, UUID secondPlayer) {
        PhoneVoiceProvider current = provider;
        if (current == null) return StartResult.failure("Simple Voice Chat yüklü değil veya sunucuda aktif değil.");
        return current.startCall(firstPlayer, secondPlayer);
    }

    public static void endCall(String sessionId, UUID firstPlayer, UUID secondPlayer) {
        PhoneVoiceProvider current = provider;
        if (current == null) return;
        current.endCall(sessionId, firstPlayer, secondPlayer);
    }

    /**
     * The factories never leave a field null: success pairs the id with an empty error, and
     * failure gets an empty session id plus a default message when error is null.
     */
    public record StartResult(boolean success, String sessionId, String error) {
        public static StartResult success(String sessionId) {
            return new StartResult(true, sessionId == null ? "" : sessionId, "");
        }

        public static StartResult failure(String error) {
            return new StartResult(false, "", error == null ? "Sesli arama başlatılamadı." : error);
        }
    }
}
