/*
 * Turns client-side phone and social state updates into sound cues. Call status changes start and
 * stop the outgoing and incoming call sounds. New unread entries, found by comparing the previous
 * and current lists by id, play message or notification sounds. Each filter skips entries from
 * self, read entries and muted uuids from PhonePrivacyStore. The first update of each kind after a
 * reset only arms the manager, so that snapshot never makes a sound. tick() must be called
 * regularly to replay the ringtone, and every sound goes through playUi, which scales by the phone
 * volume setting.
 */
package com.syvatro.newphone.client.sound;

import com.syvatro.newphone.PhoneSounds;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.settings.PhonePrivacyStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.gui.PhoneGroupThreadScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneMessageThreadScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneTinderChatScreen;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.PhoneStateData;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class PhoneSoundManager {
    /**
     * Delay before tick() replays the ringtone. tick() clears the timer without setting it again,
     * so each entry into INCOMING rings at most twice.
     */
    private static final long INCOMING_REPEAT_DELAY_MS = 760L;
    /**
     * Scales the outgoing call sound, so at phone volume 1.0 it plays at 0.16.
     */
    private static final float OUTGOING_CALL_VOLUME_MULTIPLIER = 0.16F;

    /**
     * Stays false until the first phone update has been seen, so messages and requests already
     * present in that snapshot are not announced.
     */
    private static boolean phoneNotificationsInitialized;
    private static boolean socialNotificationsInitialized;
    /**
     * Wall-clock millis at which tick() replays the ringtone; 0 means no replay is pending.
     */
    private static long nextIncomingRepeatAt;

    private PhoneSoundManager() {
    }

    public static void playCamera() {
        if (PhoneSettingsStore.cameraSound()) {
            playUi(PhoneSounds.CAMERA);
        }
    }

    public static void playMessageSend() {
        playUi(PhoneSounds.MESSAGE_SEND);
    }

    public static void playPhoneOpen() {
        playUi(PhoneSounds.PHONE_OPEN);
    }

    public static void playEmergencyNotification() {
        if (notificationsAllowed()) {
            playUi(PhoneSounds.NOTIFICATION);
        }
    }

    /**
     * Call sounds are handled on every update, including the first, while message and request
     * sounds wait for initialization. A new message plays the receive sound if its thread is
     * already on screen, and otherwise the general notification. A new request plays the
     * notification too, so two sounds can fire in one update.
     */
    public static void onPhoneStateUpdated(
            String previousStatus,
            String currentStatus,
            List<PhoneStateData.MessageEntry> previousMessages,
            List<PhoneStateData.MessageEntry> currentMessages,
            List<PhoneStateData.PlayerEntry> previousRequests,
            List<PhoneStateData.PlayerEntry> currentRequests) {
        handleCallTransition(previousStatus, currentStatus);

        if (phoneNotificationsInitialized) {
            PhoneStateData.MessageEntry incomingMessage = newIncomingMessage(previousMessages, currentMessages);
            if (incomingMessage != null) {
                if (isOpenMessageThreadFor(incomingMessage)) {
                    playMessageReceive();
                } else {
                    playNotification();
                }
            }

            if (hasNewIncomingRequest(previousRequests, currentRequests)) {
                playNotification();
            }
        }
        // Set only after the checks, so the update that initializes the flag is itself silent.
        phoneNotificationsInitialized = true;
    }

    public static void onSocialStateUpdated(
            List<PhoneSocialStateData.NotificationEntry> previousNotifications,
            List<PhoneSocialStateData.NotificationEntry> currentNotifications,
            List<PhoneSocialStateData.FollowEntry> previousFollows,
            List<PhoneSocialStateData.FollowEntry> currentFollows) {
        // Only one notification plays even when a new social notification and a new follow request
        // arrive together.
        if (socialNotificationsInitialized
                && (hasNewSocialNotification(previousNotifications, currentNotifications)
                        || hasNewIncomingFollow(previousFollows, currentFollows))) {
            playNotification();
        }
        socialNotificationsInitialized = true;
    }

    /**
     * Does nothing until the scheduled time has passed. Then it replays the ringtone only if
     * PhoneClientData still reports an INCOMING call.
     */
    public static void tick() {
        if (nextIncomingRepeatAt <= 0L) {
            return;
        }
        if (System.currentTimeMillis() < nextIncomingRepeatAt) {
            return;
        }
        // The timer is cleared before the status check, so a call that ended in the meantime
        // leaves no pending replay.
        nextIncomingRepeatAt = 0L;
        if ("INCOMING".equals(PhoneClientData.callStatus())) {
            playIncomingCallOnce();
        }
    }

    /**
     * The next phone and social updates are treated as first updates again and stay silent.
     */
    public static void reset() {
        phoneNotificationsInitialized = false;
        socialNotificationsInitialized = false;
        nextIncomingRepeatAt = 0L;
        stop(PhoneSounds.OUTGOING_CALL);
        stop(PhoneSounds.INCOMING_CALL);
    }

    /**
     * Null statuses count as IDLE. Leaving a status stops its sound first, and a sound starts only
     * on entry into OUTGOING or INCOMING, so repeated updates with the same status never restart
     * it. For example, INCOMING to IDLE stops the ringtone and cancels the pending replay, while
     * OUTGOING to OUTGOING plays nothing.
     */
    private static void handleCallTransition(String previousStatus, String currentStatus) {
        String previous = previousStatus == null ? "IDLE" : previousStatus;
        String current = currentStatus == null ? "IDLE" : currentStatus;
        if (!"OUTGOING".equals(current)) {
            stop(PhoneSounds.OUTGOING_CALL);
        }
        if (!"INCOMING".equals(current)) {
            nextIncomingRepeatAt = 0L;
            stop(PhoneSounds.INCOMING_CALL);
        }

        if ("OUTGOING".equals(current) && !"OUTGOING".equals(previous)) {
            playUi(PhoneSounds.OUTGOING_CALL, OUTGOING_CALL_VOLUME_MULTIPLIER);
        }

        if ("INCOMING".equals(current) && !"INCOMING".equals(previous)) {
            // The replay is scheduled only if the first ring actually played, so a muted caller,
            // do-not-disturb or zero volume also keeps tick() silent.
            if (playIncomingCallOnce()) {
                nextIncomingRepeatAt = System.currentTimeMillis() + INCOMING_REPEAT_DELAY_MS;
            }
        }
    }

    /**
     * Returns false without playing when do-not-disturb is on or the current call peer is muted;
     * otherwise it returns whether playUi played the sound.
     */
    private static boolean playIncomingCallOnce() {
        if (PhoneSettingsStore.doNotDisturb() || PhonePrivacyStore.muted(PhoneClientData.callPeerUuid())) {
            return false;
        }
        return playUi(PhoneSounds.INCOMING_CALL);
    }

    private static void playMessageReceive() {
        if (notificationsAllowed()) {
            playUi(PhoneSounds.MESSAGE_RECEIVE);
        }
    }

    public static void playCalendarNotification() {
        playNotification();
    }

    private static void playNotification() {
        if (notificationsAllowed()) {
            playUi(PhoneSounds.NOTIFICATION);
        }
    }

    /**
     * Both the message notification toggle must be on and do-not-disturb off, and this gate
     * applies to the emergency, calendar, message and notification sounds.
     */
    private static boolean notificationsAllowed() {
        return PhoneSettingsStore.messageNotifications() && !PhoneSettingsStore.doNotDisturb();
    }

    private static boolean playUi(Supplier<SoundEvent> sound) {
        return playUi(sound, 1.0F);
    }

    /**
     * Volume is phoneVolume times max(0, multiplier), so phone volume 0.5 with the outgoing
     * multiplier 0.16 gives 0.08, and a negative multiplier gives 0. Returns false, playing
     * nothing, when the client or sound is null, the volume is 0 or less, or the supplier yields
     * null. A RuntimeException from the supplier or from playback also returns false instead of
     * propagating.
     */
    private static boolean playUi(Supplier<SoundEvent> sound, float volumeMultiplier) {
        Minecraft minecraft = Minecraft.m_91087_();
        float volume = PhoneSettingsStore.phoneVolume() * Math.max(0.0F, volumeMultiplier);
        if (minecraft == null || sound == null || volume <= 0.0F) {
            return false;
        }
        try {
            SoundEvent event = sound.get();
            if (event == null) {
                return false;
            }
            minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(event, 1.0F, volume));
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Stops the event in SoundSource.MASTER, keyed by its m_11660_ value. A null event is skipped
     * and runtime errors are ignored, so reset() and call transitions never throw here.
     */
    private static void stop(Supplier<SoundEvent> sound) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || sound == null) {
            return;
        }
        try {
            SoundEvent event = sound.get();
            if (event != null) {
                minecraft.m_91106_().m_120386_(event.m_11660_(), SoundSource.MASTER);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Returns the newest message by timestamp among the candidates. A candidate has a non-blank id
     * absent from the previous list, is not from self, is unread and is not muted. For example,
     * new unread messages at timestamps 100 and 250 return the one at 250. Because the comparison
     * is a strict greater-than, a tie keeps the earlier one in list order.
     */
    private static PhoneStateData.MessageEntry newIncomingMessage(
            List<PhoneStateData.MessageEntry> previous,
            List<PhoneStateData.MessageEntry> current) {
        Set<String> previousIds = messageIds(previous);
        if (current == null) {
            return null;
        }
        PhoneStateData.MessageEntry newest = null;
        for (PhoneStateData.MessageEntry message : current) {
            if (message == null || message.id == null || message.id.isBlank() || previousIds.contains(message.id)) {
                continue;
            }
            if (PhoneClientData.isSelfMessageUuid(message.fromUuid) || message.read) {
                continue;
            }
            // Group messages are muted by their group target toUuid, and all other messages by
            // their sender fromUuid.
            if (PhonePrivacyStore.muted(message.type.startsWith("GROUP_") ? message.toUuid : message.fromUuid)) {
                continue;
            }
            if (newest == null || message.timestamp > newest.timestamp) {
                newest = message;
            }
        }
        return newest;
    }

    /**
     * The message type picks the screen to check. A GROUP_ prefix needs an open group thread
     * matching toUuid. A tinder type needs the tinder chat matching fromUuid. Anything else needs
     * the direct thread matching fromUuid.
     */
    private static boolean isOpenMessageThreadFor(PhoneStateData.MessageEntry message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || message == null) {
            return false;
        }
        if (message.type.startsWith("GROUP_")) {
            return minecraft.f_91080_ instanceof PhoneGroupThreadScreen group && group.matchesTarget(message.toUuid);
        }
        if (PhoneClientData.isTinderMessageType(message.type)) {
            return minecraft.f_91080_ instanceof ZPhoneTinderChatScreen tinder && tinder.matchesTarget(message.fromUuid);
        }
        return minecraft.f_91080_ instanceof ZPhoneMessageThreadScreen thread && thread.matchesTarget(message.fromUuid);
    }

    /**
     * Only non-blank ids are collected. A null list gives an empty set, which makes every entry of
     * the current list count as new.
     */
    private static Set<String> messageIds(List<PhoneStateData.MessageEntry> messages) {
        Set<String> ids = new HashSet<>();
        if (messages == null) {
            return ids;
        }
        for (PhoneStateData.MessageEntry message : messages) {
            if (message != null && message.id != null && !message.id.isBlank()) {
                ids.add(message.id);
            }
        }
        return ids;
    }

    /**
     * Returns true at the first current player whose uuid is non-blank, absent from the previous
     * list and not muted.
     */
    private static boolean hasNewIncomingRequest(
            List<PhoneStateData.PlayerEntry> previous,
            List<PhoneStateData.PlayerEntry> current) {
        Set<String> previousIds = playerIds(previous);
        if (current == null) {
            return false;
        }
        for (PhoneStateData.PlayerEntry player : current) {
            if (player != null
                    && player.uuid != null
                    && !player.uuid.isBlank()
                    && !previousIds.contains(player.uuid)
                    && !PhonePrivacyStore.muted(player.uuid)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> playerIds(List<PhoneStateData.PlayerEntry> players) {
        Set<String> ids = new HashSet<>();
        if (players == null) {
            return ids;
        }
        for (PhoneStateData.PlayerEntry player : players) {
            if (player != null && player.uuid != null && !player.uuid.isBlank()) {
                ids.add(player.uuid);
            }
        }
        return ids;
    }

    /**
     * A new notification counts only if it is unread and its target is blank or equals self. Its
     * actor must also not be self and not be muted.
     */
    private static boolean hasNewSocialNotification(
            List<PhoneSocialStateData.NotificationEntry> previous,
            List<PhoneSocialStateData.NotificationEntry> current) {
        Set<String> previousIds = socialNotificationIds(previous);
        String self = PhoneClientData.selfUuid();
        if (current == null) {
            return false;
        }
        for (PhoneSocialStateData.NotificationEntry notification : current) {
            if (notification == null || notification.id == null || notification.id.isBlank() || previousIds.contains(notification.id)) {
                continue;
            }
            if (notification.read || (notification.targetUuid != null
                    && !notification.targetUuid.isBlank()
                    && !Objects.equals(self, notification.targetUuid))) {
                continue;
            }
            if (Objects.equals(self, notification.actorUuid) || PhonePrivacyStore.muted(notification.actorUuid)) {
                continue;
            }
            return true;
        }
        return false;
    }

    private static Set<String> socialNotificationIds(List<PhoneSocialStateData.NotificationEntry> notifications) {
        Set<String> ids = new HashSet<>();
        if (notifications == null) {
            return ids;
        }
        for (PhoneSocialStateData.NotificationEntry notification : notifications) {
            if (notification != null && notification.id != null && !notification.id.isBlank()) {
                ids.add(notification.id);
            }
        }
        return ids;
    }

    /**
     * Follows are compared by follow id rather than by player uuid. A new follow counts only when
     * it is aimed at self and comes from someone else. Its status must be PENDING in any letter
     * case, and its sender must not be muted.
     */
    private static boolean hasNewIncomingFollow(
            List<PhoneSocialStateData.FollowEntry> previous,
            List<PhoneSocialStateData.FollowEntry> current) {
        Set<String> previousIds = followIds(previous);
        String self = PhoneClientData.selfUuid();
        if (current == null) {
            return false;
        }
        for (PhoneSocialStateData.FollowEntry follow : current) {
            if (follow == null || follow.id == null || follow.id.isBlank() || previousIds.contains(follow.id)) {
                continue;
            }
            if (Objects.equals(self, follow.toUuid)
                    && !Objects.equals(self, follow.fromUuid)
                    && "PENDING".equalsIgnoreCase(follow.status)
                    && !PhonePrivacyStore.muted(follow.fromUuid)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> followIds(List<PhoneSocialStateData.FollowEntry> follows) {
        Set<String> ids = new HashSet<>();
        if (follows == null) {
            return ids;
        }
        for (PhoneSocialStateData.FollowEntry follow : follows) {
            if (follow != null && follow.id != null && !follow.id.isBlank()) {
                ids.add(follow.id);
            }
        }
        return ids;
    }
}
