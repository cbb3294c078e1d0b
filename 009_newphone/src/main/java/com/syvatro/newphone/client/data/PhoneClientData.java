/*
 * Keeps the client's latest copy of the phone state sent by the server and turns phone UI actions
 * into network actions. The static `state` snapshot is replaced whole by `setState` or `clear`,
 * and every read method works from it: it filters `state.messages` by type prefix (`GRAM_`,
 * `TINDER_`, `GROUP_`) and by sender and recipient uuids, and it reads unread counts from
 * `state.unreadCounts`. Outgoing actions go through `sendAction` to `PhoneNetwork`, while chat
 * messages go through `PhoneMessageClient.send`. Per-conversation maps, keyed by "M:", "G:" or
 * "T:" plus the peer uuid, hold back repeated read marks and typing signals, and `clear` resets
 * these maps together with the state.
 */
package com.syvatro.newphone.client.data;

import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.marketplace.client.MarketplaceClient;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneNumberUtil;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.PhoneStateData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class PhoneClientData {
     /**
      * Volatile, so a snapshot swapped in by `setState` on one thread is seen by readers calling
      * `state()` on another. It is never null, because the initializer, `setState` and `clear` all
      * fall back to an empty `PhoneStateData`.
      */
     private static volatile PhoneStateData state = new PhoneStateData();
     /**
      * Peer uuid mapped to the time a direct conversation was last opened. It is written by
      * `markConversationOpened` as the later of the local clock and that conversation's newest
      * message time.
      */
     private static final Map<String, Long> LAST_OPENED_TIMESTAMPS = new HashMap<>();
     /**
      * The same as the direct map, for BlockGram conversations, written by
      * `markGramConversationOpened`.
      */
     private static final Map<String, Long> LAST_OPENED_GRAM_TIMESTAMPS = new HashMap<>();
     /**
      * Prefixed conversation key mapped to the timestamp of the newest unread incoming message
      * already reported as read. The read-mark methods use it to skip sending when nothing newer
      * has arrived.
      */
     private static final Map<String, Long> LAST_READ_MARK_SENT = new HashMap<>();
     /**
      * Prefixed conversation key mapped to the local time the last typing signal was sent, used
      * for the 650 ms resend throttle.
      */
     private static final Map<String, Long> LAST_TYPING_SENT_AT = new HashMap<>();
     /**
      * Prefixed conversation key mapped to the last typing value sent, so that a stop is sent only
      * after a start.
      */
     private static final Map<String, Boolean> TYPING_SENT_STATE = new HashMap<>();

     private PhoneClientData() {}

     public static PhoneStateData state() { return state; }

     /**
      * The field is assigned before the merge, and a null argument installs an empty state without
      * calling `PhoneMessageClient.merge`.
      */
     public static void setState(PhoneStateData newState) {
         state = newState == null ? new PhoneStateData() : newState;
         if (newState != null) PhoneMessageClient.merge(newState);
     }

     /**
      * Clears the marketplace and message clients, then replaces the state and empties the
      * opened-time, read-mark and typing-state maps. After this, read marks and typing starts are
      * sent again as if the conversations were new.
      */
     public static void clear() {
         MarketplaceClient.clear();
         PhoneMessageClient.clear();
         state = new PhoneStateData();
        LAST_OPENED_TIMESTAMPS.clear();
        LAST_OPENED_GRAM_TIMESTAMPS.clear();
        LAST_READ_MARK_SENT.clear();
        TYPING_SENT_STATE.clear();
     }

     /**
      * Both sync requests carry an empty target and an empty body; only the action name tells a
      * normal sync from a full one.
      */
     public static void requestSync() { sendAction("SYNC", "", ""); }
    public static void requestFullSync() { sendAction("SYNC_FULL", "", ""); }

     /**
      * Every server action in this class passes through here as an action name, a target id and a
      * free-form body.
      */
     public static void sendAction(String action, String targetUuid, String body) {
         PhoneNetwork.sendAction(action, targetUuid, body);
     }


    /**
     * The target is the current `callId()`, which is an empty string when the state holds no call
     * id.
     */
    public static void updateCallPose(boolean poseActive) {
        sendAction(poseActive ? "CALL_POSE_START" : "CALL_POSE_STOP", callId(), "");
    }

     /**
      * The nickname or number travels in the body with an empty target, and null becomes an empty
      * string.
      */
     public static void sendFriendRequest(String nicknameOrNumber) {
         sendAction("FRIEND_REQUEST", "", safe(nicknameOrNumber));
     }

     public static void acceptFriendRequest(String requesterUuid) {
         sendAction("ACCEPT_FRIEND_REQUEST", requesterUuid, "");
     }

     public static void declineFriendRequest(String requesterUuid) {
         sendAction("DECLINE_FRIEND_REQUEST", requesterUuid, "");
     }

     public static void cancelFriendRequest(String targetUuid) {
         sendAction("CANCEL_FRIEND_REQUEST", targetUuid, "");
     }

     public static void removeContact(String targetUuid) {
         sendAction("REMOVE_CONTACT", targetUuid, "");
     }

    /**
     * A null or blank target is dropped here and in `unblockPlayer`, whereas the friend-request
     * and contact methods above forward their argument unchecked.
     */
    public static void blockPlayer(String targetUuid) {
        if (targetUuid == null || targetUuid.isBlank()) return;
        sendAction("BLOCK_CONTACT", targetUuid, "");
    }

    public static void unblockPlayer(String targetUuid) {
        if (targetUuid == null || targetUuid.isBlank()) return;
        sendAction("UNBLOCK_CONTACT", targetUuid, "");
    }

    /**
     * The text is trimmed first, so whitespace-only input is dropped. It is sent as type TEXT with
     * an empty reply id, an empty caption and no payload bytes.
     */
    public static void sendText(String targetUuid, String text) {
        String safeText = safe(text).trim();
        if (targetUuid == null || targetUuid.isBlank() || safeText.isEmpty()) return;
        PhoneMessageClient.send(targetUuid, "TEXT", safeText, "", "", null);
    }

    /**
     * Same checks as `sendText`, plus `PhoneSocialClientData.canMessageBlockGram`, and the message
     * type becomes GRAM_TEXT.
     */
    public static void sendGramText(String targetUuid, String text) {
        String safeText = safe(text).trim();
        if (targetUuid == null || targetUuid.isBlank() || safeText.isEmpty()) return;
        if (!PhoneSocialClientData.canMessageBlockGram(targetUuid)) return;
        PhoneMessageClient.send(targetUuid, "GRAM_TEXT", safeText, "", "", null);
    }

    /**
     * Only sent when the target is a Tinder match, and the type is TINDER_TEXT.
     */
    public static void sendTinderText(String targetUuid, String text) {
        String safeText = safe(text).trim();
        if (targetUuid == null || targetUuid.isBlank() || safeText.isEmpty()) return;
        if (!PhoneSocialClientData.isTinderMatch(targetUuid)) return;
        PhoneMessageClient.send(targetUuid, "TINDER_TEXT", safeText, "", "", null);
    }

    /**
     * A plain direct photo with no caption, delegating to the four-argument overload.
     */
    public static boolean sendPhoto(String targetUuid, Path photo) {
        return sendPhoto(targetUuid, photo, false, "");
    }

    /**
     * Returns false without sending when the target is blank, the photo is null, the caption
     * exceeds 240 characters, BlockGram messaging is not allowed for a gram photo, or encoding
     * yields null or no bytes. Otherwise the encoded bytes go out with an empty body and the
     * caption in the caption slot.
     */
    public static boolean sendPhoto(String targetUuid, Path photo, boolean gram, String caption) {
        if (targetUuid == null || targetUuid.isBlank() || photo == null
                || caption.length() > 240) return false;
        if (gram && !PhoneSocialClientData.canMessageBlockGram(targetUuid)) return false;
        byte[] bytes = PhonePhotoStore.encodeForMessage(photo);
        if (bytes == null || bytes.length == 0) return false;
        PhoneMessageClient.send(targetUuid, gram ? "GRAM_PHOTO" : "PHOTO", "", "", caption, bytes);
        return true;
    }

    /**
     * The BlockGram variant of the same photo path, with an empty caption and type GRAM_PHOTO.
     */
    public static boolean sendGramPhoto(String targetUuid, Path photo) {
        return sendPhoto(targetUuid, photo, true, "");
    }

    /**
     * Shares a post by putting only its id in the body under type GRAM_POST. It returns false when
     * the target, the post or the BlockGram permission check fails.
     */
    public static boolean sendGramSharedPost(String targetUuid, PhoneBlockGramStore.PostEntry post) {
        if (targetUuid == null || targetUuid.isBlank() || post == null
                || !PhoneSocialClientData.canMessageBlockGram(targetUuid)) return false;
        PhoneMessageClient.send(targetUuid, "GRAM_POST", post.id(), "", "", null);
        return true;
    }

    /**
     * The encoded location string is trimmed and sent as the body; blank input sends nothing.
     */
    public static void sendLocation(String targetUuid, String encodedLocation) {
        if (targetUuid == null || targetUuid.isBlank()) return;
        String safeLocation = safe(encodedLocation).trim();
        if (safeLocation.isEmpty()) return;
        PhoneMessageClient.send(targetUuid, "LOCATION", safeLocation, "", "", null);
    }

    public static void sendReply(String targetUuid, String text, String replyToId) {
        sendReply(targetUuid, text, replyToId, false);
    }

    /**
     * The reply id has newlines removed and is trimmed, so " abc\n" becomes "abc". It goes in the
     * fourth argument, with the same TEXT or GRAM_TEXT type as a normal message.
     */
    public static void sendReply(String targetUuid, String text, String replyToId, boolean gram) {
        String safeText = safe(text).trim();
        if (targetUuid == null || targetUuid.isBlank() || safeText.isEmpty()) return;
        if (gram && !PhoneSocialClientData.canMessageBlockGram(targetUuid)) return;

        String safeReplyId = safe(replyToId).replace("\n", "").trim();
        PhoneMessageClient.send(targetUuid, gram ? "GRAM_TEXT" : "TEXT", safeText, safeReplyId, "", null);
    }

    public static void deleteMessage(String messageId) { deleteMessage(messageId, false); }

    /**
     * `PhoneMessageClient.discard` is asked first: when it returns true, the message is handled
     * locally and no server delete is sent. Only otherwise is a non-blank id forwarded as
     * DELETE_MESSAGE or DELETE_GRAM_MESSAGE.
     */
    public static void deleteMessage(String messageId, boolean blockGram) {
        if (PhoneMessageClient.discard(messageId)) return;
        if (messageId == null || messageId.isBlank()) return;
        sendAction(blockGram ? "DELETE_GRAM_MESSAGE" : "DELETE_MESSAGE", messageId, "");
    }

    /**
     * Follows the same discard-first order as `deleteMessage`, with the Tinder delete action.
     */
    public static void deleteTinderMessage(String messageId) {
        if (PhoneMessageClient.discard(messageId)) return;
        if (messageId == null || messageId.isBlank()) return;
        sendAction("DELETE_TINDER_MESSAGE", messageId, "");
    }

    public static void markConversationRead(String targetUuid) { markConversationRead(targetUuid, false); }

    /**
     * Finds the newest unread incoming message in the direct or gram conversation and sends
     * MARK_READ or MARK_GRAM_READ only if it is newer than the last one reported for this key.
     */
    public static void markConversationRead(String targetUuid, boolean blockGram) {
        if (targetUuid == null || targetUuid.isBlank()) return;

        // Only send a read mark when there is an unread incoming message newer than the last one marked.
        long latestIncoming = 0L;
        // Messages sent by this player and messages already flagged read are skipped, so
        // `latestIncoming` stays 0 when nothing is unread.
        for (PhoneStateData.MessageEntry message : (blockGram
                ? gramConversation(targetUuid) : conversation(targetUuid))) {
            if (!isSelfMessageUuid(message.fromUuid) && !message.read) {
                latestIncoming = Math.max(latestIncoming, message.timestamp);
            }
        }


        // The channel prefix keeps direct and gram read marks for the same peer apart.
        String key = (blockGram ? "G:" : "M:") + targetUuid;
        // Worked example: unread incoming messages at 1000 and 1500 give 1500. If 1500 was already
        // recorded, nothing is sent; a later unread message at 1800 sends again and records 1800.
        if (latestIncoming <= 0L || latestIncoming <= LAST_READ_MARK_SENT.getOrDefault(key, 0L)) return;
        LAST_READ_MARK_SENT.put(key, latestIncoming);
        sendAction(blockGram ? "MARK_GRAM_READ" : "MARK_READ", targetUuid, "");

    }

    /**
     * The Tinder counterpart of `markConversationRead`, using `tinderConversation` and the key
     * prefix "T:".
     */
    public static void markTinderConversationRead(String targetUuid) {
        if (targetUuid == null || targetUuid.isBlank()) return;
        long latestIncoming = 0L;
        for (PhoneStateData.MessageEntry message : tinderConversation(targetUuid)) {
            if (!isSelfMessageUuid(message.fromUuid) && !message.read) {
                latestIncoming = Math.max(latestIncoming, message.timestamp);
            }
        }
        String key = "T:" + targetUuid;
        if (latestIncoming <= 0L || latestIncoming <= LAST_READ_MARK_SENT.getOrDefault(key, 0L)) return;
        LAST_READ_MARK_SENT.put(key, latestIncoming);
        sendAction("MARK_TINDER_READ", targetUuid, "");
    }

    public static void updateTyping(String targetUuid, boolean typing) { updateTyping(targetUuid, false, typing); }

    /**
     * Sends a TYPING action whose body is the channel and a flag, for example "GRAM|1", under a
     * per-conversation throttle.
     */
    public static void updateTyping(String targetUuid, boolean blockGram, boolean typing) {
        if (targetUuid == null || targetUuid.isBlank()) return;
        // Only starting to type is gated by the BlockGram check, so a stop can still clear an
        // indicator that was already sent.
        if (blockGram && typing && !PhoneSocialClientData.canMessageBlockGram(targetUuid)) return;
        String key = (blockGram ? "G:" : "M:") + targetUuid;
        long now = System.currentTimeMillis();
        boolean last = TYPING_SENT_STATE.getOrDefault(key, false);
        long lastAt = LAST_TYPING_SENT_AT.getOrDefault(key, 0L);
        // A repeated start within 650 ms of the last send is dropped. Worked example: a start sent
        // at t=1000, a call at t=1400 is skipped, and a call at t=1700 is sent again, refreshing
        // the indicator.
        if (typing && last && now - lastAt < 650L) return;
        // A stop is sent only when the last value sent for this key was a start; otherwise there
        // is nothing to clear.
        if (!typing && !last) return;
        TYPING_SENT_STATE.put(key, typing);
        LAST_TYPING_SENT_AT.put(key, now);
        sendAction("TYPING", targetUuid, (blockGram ? "GRAM" : "MESSAGE") + "|" + (typing ? "1" : "0"));
    }


    /**
     * Same throttle as `updateTyping`, using the key prefix "T:" and the body channel TINDER. A
     * start is allowed only for a Tinder match.
     */
    public static void updateTinderTyping(String targetUuid, boolean typing) {
        if (targetUuid == null || targetUuid.isBlank()) return;
        if (typing && !PhoneSocialClientData.isTinderMatch(targetUuid)) return;
        String key = "T:" + targetUuid;
        long now = System.currentTimeMillis();
        boolean last = TYPING_SENT_STATE.getOrDefault(key, false);
        long lastAt = LAST_TYPING_SENT_AT.getOrDefault(key, 0L);
        if (typing && last && now - lastAt < 650L) return;
        if (!typing && !last) return;
        TYPING_SENT_STATE.put(key, typing);
        LAST_TYPING_SENT_AT.put(key, now);
        sendAction("TYPING", targetUuid, "TINDER|" + (typing ? "1" : "0"));
    }

    public static boolean isTyping(String targetUuid) { return isTyping(targetUuid, false); }

    /**
     * Reads the server-supplied typing entries and reports true when any entry names this peer on
     * the MESSAGE or GRAM channel.
     */
    public static boolean isTyping(String targetUuid, boolean blockGram) {
        if (state.typing == null || targetUuid == null) return false;
        String channel = blockGram ? "GRAM" : "MESSAGE";
        for (PhoneStateData.TypingEntry entry : state.typing) {
            if (entry != null && targetUuid.equals(entry.playerUuid) && channel.equals(entry.channel)) return true;
        }
        return false;
    }


    /**
     * Same lookup as `isTyping`, restricted to entries on the TINDER channel.
     */
    public static boolean isTinderTyping(String targetUuid) {
        if (state.typing == null || targetUuid == null) return false;
        for (PhoneStateData.TypingEntry entry : state.typing) {
            if (entry != null && targetUuid.equals(entry.playerUuid) && "TINDER".equals(entry.channel)) return true;
        }
        return false;
    }

     public static void startCall(String targetUuid) {
         if (targetUuid == null || targetUuid.isBlank()) return;
         sendAction("CALL_START", targetUuid, "");
     }

    public static void startVideoCall(String targetUuid) {
        if (targetUuid == null || targetUuid.isBlank()) return;
        sendAction("CALL_START_VIDEO", targetUuid, "");
    }

    /**
     * Sent only during an active video call. Any mode other than "FRONT" (compared ignoring case),
     * including null, becomes BACK, giving bodies such as "1|FRONT" or "0|BACK".
     */
    public static void updateVideoCameraState(boolean enabled, String rawMode) {
        if (!isVideoCall() || !callActive()) return;
        String mode = "FRONT".equalsIgnoreCase(rawMode) ? "FRONT" : "BACK";
        sendAction("CALL_VIDEO_CAMERA_STATE", callId(), (enabled ? "1" : "0") + "|" + mode);
    }

     /**
      * Accept, decline and end all act on whatever call id the current state holds.
      */
     public static void acceptCall() { sendAction("CALL_ACCEPT", callId(), ""); }
     public static void declineCall() { sendAction("CALL_DECLINE", callId(), ""); }
     public static void endCall() { sendAction("CALL_END", callId(), ""); }

     /**
      * The status is upper-cased, and a null or blank status reads as IDLE. `hasCall` treats every
      * other value as a call in progress.
      */
     public static String callStatus() {
         String value = safe(state.callStatus).toUpperCase();
         return value.isBlank() ? "IDLE" : value;
     }

     public static boolean hasCall() { return !"IDLE".equals(callStatus()); }
     public static boolean callActive() { return "ACTIVE".equals(callStatus()); }
     public static String callId() { return safe(state.callId); }
     public static String callPeerUuid() { return safe(state.callPeerUuid); }
     public static String callPeerName() { return safe(state.callPeerName); }
     /**
      * Negative start times are clamped to 0.
      */
     public static long callStartedAt() { return Math.max(0L, state.callStartedAt); }
    public static boolean isVideoCall() { return state.callVideo; }
    public static boolean peerVideoCameraEnabled() { return state.callPeerCameraEnabled; }
    /**
     * Any mode other than FRONT, including an empty one, is reported as BACK.
     */
    public static String peerVideoCameraMode() {
        String mode = safe(state.callPeerCameraMode).toUpperCase();
        return "FRONT".equals(mode) ? "FRONT" : "BACK";
    }

    /**
     * Calling requires a non-blank target that is not blocked and is either a contact or a Tinder
     * match.
     */
    public static boolean canCall(String targetUuid) {
         return targetUuid != null && !targetUuid.isBlank()
                 && !isBlocked(targetUuid)
                && (isContact(targetUuid)
                || PhoneSocialClientData.isTinderMatch(targetUuid));
    }

     public static String selfUuid() { return safe(state.selfUuid); }
     public static String selfName() { return safe(state.selfName); }
     public static String selfPhoneNumber() { return safe(state.selfPhoneNumber); }
    public static String formattedSelfPhoneNumber() { return formatPhoneNumber(selfPhoneNumber()); }
    /**
     * The server's notice text is passed through `PhoneSettingsStore.localizeNetworkText` before
     * display.
     */
    public static String notice() { return PhoneSettingsStore.localizeNetworkText(safe(state.notice)); }
    public static boolean voiceCallingAvailable() { return state.voiceCallingAvailable; }
    public static String voiceProvider() { return safe(state.voiceProvider); }



     public static String formatPhoneNumber(String raw) {
         return PhoneNumberUtil.format(raw);
     }

     public static String normalizePhoneNumber(String raw) {
         return PhoneNumberUtil.normalize(raw);
     }

     /**
      * The contact and request accessors return immutable copies, or an empty list when the state
      * field is null.
      */
     public static List<PhoneStateData.PlayerEntry> contacts() {
         return state.contacts == null ? List.of() : List.copyOf(state.contacts);
     }

     public static List<PhoneStateData.PlayerEntry> incomingRequests() {
         return state.incomingRequests == null ? List.of() : List.copyOf(state.incomingRequests);
     }

     public static List<PhoneStateData.PlayerEntry> outgoingRequests() {
         return state.outgoingRequests == null ? List.of() : List.copyOf(state.outgoingRequests);
     }

     public static List<PhoneStateData.PlayerEntry> blockedPlayers() {
         return state.blockedPlayers == null ? List.of() : List.copyOf(state.blockedPlayers);
     }

     /**
      * Unlike the other list accessors, this returns a mutable `ArrayList` copy.
      */
     public static List<PhoneStateData.MessageEntry> messagesSnapshot() {
         return state.messages == null ? List.of() : new ArrayList<>(state.messages);
     }

     /**
      * A linear scan over a fresh copy of the contacts, matched by uuid equality.
      */
     public static boolean isContact(String uuid) {
         return contacts().stream().anyMatch(entry -> Objects.equals(entry.uuid, uuid));
     }

     public static boolean isBlocked(String uuid) {
         return blockedPlayers().stream().anyMatch(entry -> Objects.equals(entry.uuid, uuid));
     }

    public static boolean isBot(String ignored) { return false; }

    public static boolean isSelfMessageUuid(String uuid) {
        return Objects.equals(uuid, selfUuid());
    }

    /**
     * Builds chat entries from the mutual BlockGram profiles. Profiles with a blank uuid are
     * skipped, a missing name becomes "Player", and the phone number and online flag come from the
     * matching contact when one exists.
     */
    public static List<PhoneStateData.PlayerEntry> sortedGramContacts() {
        // Gram chats are built from mutual BlockGram profiles, not from the regular contact list.
        List<PhoneStateData.PlayerEntry> entries = new ArrayList<>();
        for (PhoneSocialStateData.ProfileEntry profile : PhoneSocialClientData.mutualBlockGramProfiles()) {
            String uuid = profile.playerUuid == null ? "" : profile.playerUuid;
            if (uuid.isBlank()) continue;
            String name = profile.playerName == null || profile.playerName.isBlank()
                    ? "Player" : profile.playerName;
            PhoneStateData.PlayerEntry known = contactByUuid(uuid);
            entries.add(new PhoneStateData.PlayerEntry(
                    uuid, name, known == null ? "" : known.phoneNumber, known != null && known.online));
        }
        // Sorts by newest gram message first, then by higher unread count, then by name ignoring
        // case. Each comparison rescans the gram messages for both entries.
        entries.sort((a, b) -> {
            long lastA = lastGramMessageTimestamp(a.uuid);
            long lastB = lastGramMessageTimestamp(b.uuid);
            if (lastA != lastB) return Long.compare(lastB, lastA);
            int unread = Integer.compare(unreadGramCount(b.uuid), unreadGramCount(a.uuid));
            return unread != 0 ? unread : safe(a.name).compareToIgnoreCase(safe(b.name));
        });
        return List.copyOf(entries);
    }

    /**
     * Merges the contacts, the peers of direct messages who are not contacts, and the groups into
     * one list sorted like the gram list. Peers found only through messages get an empty number
     * and offline status.
     */
    public static List<PhoneStateData.PlayerEntry> sortedMessagePeers() {
        List<PhoneStateData.PlayerEntry> peers = new ArrayList<>(contacts());
        Set<String> seen = new HashSet<>();
        for (PhoneStateData.PlayerEntry contact : peers) seen.add(contact.uuid);
        for (PhoneStateData.MessageEntry message : state.messages) {
            // Gram, Tinder and group messages belong to other lists and are skipped.
            if (message.type.startsWith("GRAM_") || message.type.startsWith("TINDER_") || message.type.startsWith("GROUP_")) continue;

            boolean outgoing = Objects.equals(message.fromUuid, selfUuid());
            // Messages in which this player is neither sender nor recipient are ignored.
            if (!outgoing && !Objects.equals(message.toUuid, selfUuid())) continue;


            String peerUuid = outgoing ? message.toUuid : message.fromUuid;
            String peerName = outgoing ? message.toName : message.fromName;
            // The `seen` set, pre-filled with the contact uuids, stops a peer from being added
            // twice, and a message addressed to oneself adds no peer.
            if (peerUuid.equals(selfUuid()) || !seen.add(peerUuid)) continue;
            peers.add(new PhoneStateData.PlayerEntry(peerUuid, peerName, "", false));
        }
        // Groups are listed alongside direct conversations and contacts.
        for (PhoneStateData.GroupEntry group : state.groups) {
            // Groups are added as pseudo-entries with the group id as uuid. `lastMessageTimestamp`
            // and `unreadCount` then route those ids to `PhoneGroupClient`.
            peers.add(new PhoneStateData.PlayerEntry(group.id, group.name, "", false));
        }

        peers.sort((a, b) -> {
            long lastA = lastMessageTimestamp(a.uuid);
            long lastB = lastMessageTimestamp(b.uuid);
            if (lastA != lastB) return Long.compare(lastB, lastA);
            int unread = Integer.compare(unreadCount(b.uuid), unreadCount(a.uuid));
            return unread != 0 ? unread : safe(a.name).compareToIgnoreCase(safe(b.name));
        });
        return List.copyOf(peers);
    }

     /**
      * Sorted alphabetically by lower-cased name, with a null name treated as empty.
      */
     public static List<PhoneStateData.PlayerEntry> sortedContacts() {
         List<PhoneStateData.PlayerEntry> sorted = new ArrayList<>(contacts());
         sorted.sort(Comparator.comparing(entry -> safe(entry.name).toLowerCase()));
         return List.copyOf(sorted);
     }

     public static PhoneStateData.PlayerEntry contactByUuid(String uuid) {
         for (PhoneStateData.PlayerEntry entry : contacts()) {
             if (Objects.equals(entry.uuid, uuid)) return entry;
         }
         return null;
     }

     /**
      * Both the query and each contact's number are normalized before comparing, and input that
      * normalizes to empty matches nothing.
      */
     public static PhoneStateData.PlayerEntry contactByNumber(String rawNumber) {
         String normalized = normalizePhoneNumber(rawNumber);
         if (normalized.isEmpty()) return null;
         for (PhoneStateData.PlayerEntry entry : contacts()) {
             if (normalized.equals(normalizePhoneNumber(entry.phoneNumber))) return entry;
         }
         return null;
     }

     /**
      * Collects the direct messages exchanged with `otherUuid` in either direction, sorted oldest
      * first. It returns a new mutable list each time.
      */
     public static List<PhoneStateData.MessageEntry> conversation(String otherUuid) {
         List<PhoneStateData.MessageEntry> result = new ArrayList<>();
         String self = selfUuid();
         if (state.messages != null) {
             for (PhoneStateData.MessageEntry message : state.messages) {
                 if (message.type.startsWith("GRAM_") || message.type.startsWith("TINDER_") || message.type.startsWith("GROUP_")) continue;
                 boolean outgoing = Objects.equals(message.fromUuid, self) && Objects.equals(message.toUuid, otherUuid);
                 boolean incoming = Objects.equals(message.fromUuid, otherUuid) && Objects.equals(message.toUuid, self);
                 if (outgoing || incoming) result.add(message);
             }
         }
         result.sort(Comparator.comparingLong(entry -> entry.timestamp));
         return result;
     }

     /**
      * Same as `conversation`, but only for GRAM_ types. A null or blank peer yields an empty
      * list.
      */
     public static List<PhoneStateData.MessageEntry> gramConversation(String otherUuid) {
         List<PhoneStateData.MessageEntry> result = new ArrayList<>();
         if (state.messages == null || otherUuid == null || otherUuid.isBlank()) return result;
         String self = selfUuid();
         for (PhoneStateData.MessageEntry message : state.messages) {
             if (!isGramMessageType(message.type)) continue;
             boolean outgoing = Objects.equals(message.fromUuid, self) && Objects.equals(message.toUuid, otherUuid);
             boolean incoming = Objects.equals(message.fromUuid, otherUuid) && Objects.equals(message.toUuid, self);
             if (outgoing || incoming) result.add(message);
         }
         result.sort(Comparator.comparingLong(entry -> entry.timestamp));
         return result;
     }

    /**
     * Same as `gramConversation`, but only for TINDER_ types.
     */
    public static List<PhoneStateData.MessageEntry> tinderConversation(String otherUuid) {
        List<PhoneStateData.MessageEntry> result = new ArrayList<>();
        if (state.messages == null || otherUuid == null || otherUuid.isBlank()) return result;
        String self = selfUuid();
        for (PhoneStateData.MessageEntry message : state.messages) {
            if (!isTinderMessageType(message.type)) continue;
            boolean outgoing = Objects.equals(message.fromUuid, self) && Objects.equals(message.toUuid, otherUuid);
            boolean incoming = Objects.equals(message.fromUuid, otherUuid) && Objects.equals(message.toUuid, self);
            if (outgoing || incoming) result.add(message);
        }
        result.sort(Comparator.comparingLong(entry -> entry.timestamp));
        return result;
    }

    /**
     * The conversation is sorted oldest first, so the last element is the newest message.
     */
    public static PhoneStateData.MessageEntry lastTinderMessage(String otherUuid) {
        List<PhoneStateData.MessageEntry> list = tinderConversation(otherUuid);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static long lastTinderMessageTimestamp(String otherUuid) {
        PhoneStateData.MessageEntry last = lastTinderMessage(otherUuid);
        return last == null ? 0L : last.timestamp;
    }

    /**
     * Unread counts come from the server map keyed by channel and peer, for example "TINDER|" plus
     * the uuid, with 0 when the key is absent.
     */
    public static int unreadTinderCount(String otherUuid) {
        return state.unreadCounts.getOrDefault("TINDER|" + otherUuid, 0);
    }

    /**
     * Sums every unread count whose key starts with "TINDER|".
     */
    public static int totalUnreadTinderCount() {
        return state.unreadCounts.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith("TINDER|"))
                .mapToInt(Map.Entry::getValue).sum();
    }

    public static PhoneStateData.MessageEntry lastGramMessage(String otherUuid) {
        List<PhoneStateData.MessageEntry> list = gramConversation(otherUuid);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static long lastGramMessageTimestamp(String otherUuid) {
        PhoneStateData.MessageEntry last = lastGramMessage(otherUuid);
        return last == null ? 0L : last.timestamp;
    }

    public static int unreadGramCount(String otherUuid) {
        return state.unreadCounts.getOrDefault("GRAM|" + otherUuid, 0);
    }

    /**
     * Sums every unread count whose key starts with "GRAM|".
     */
    public static int totalUnreadGramCount() {
            return state.unreadCounts.entrySet().stream()
                    .filter(entry -> entry.getKey().startsWith("GRAM|"))
                    .mapToInt(Map.Entry::getValue)
                    .sum();
        }

        /**
         * Records the later of the local clock and the newest gram message time, so a message
         * stamped ahead of the local clock still counts as seen.
         */
        public static void markGramConversationOpened(String otherUuid) {
        List<PhoneStateData.MessageEntry> list = gramConversation(otherUuid);
        long now = System.currentTimeMillis();
        if (!list.isEmpty()) now = Math.max(now, list.get(list.size() - 1).timestamp);
        LAST_OPENED_GRAM_TIMESTAMPS.put(otherUuid, now);
    }


    public static boolean isGramMessageType(String type) {
        return type != null && type.startsWith("GRAM_");
    }

    public static boolean isTinderMessageType(String type) {
        return type != null && type.startsWith("TINDER_");
    }


    /**
     * Strips one channel prefix to get the content type, checking GROUP_ first; null reads as
     * TEXT. For example, GRAM_PHOTO gives PHOTO and GROUP_VOICE gives VOICE.
     */
    public static String baseMessageType(String type) {
        if (type != null && type.startsWith("GROUP_")) return type.substring("GROUP_".length());
        if (type == null) return "TEXT";
        if (type.startsWith("GRAM_"))
            return type.substring("GRAM_".length());
        if (type.startsWith("TINDER_"))
            return type.substring("TINDER_".length());
        else
            return type;
    }

     /**
      * Ids known to `PhoneGroupClient` are resolved there; any other id falls back to the newest
      * direct message.
      */
     public static PhoneStateData.MessageEntry lastMessage(String otherUuid) {
         if (PhoneGroupClient.group(otherUuid) != null) return PhoneGroupClient.last(otherUuid);
         List<PhoneStateData.MessageEntry> list = conversation(otherUuid);
         return list.isEmpty() ? null : list.get(list.size() - 1);
     }

     public static long lastMessageTimestamp(String otherUuid) {
         PhoneStateData.MessageEntry last = lastMessage(otherUuid);
         return last == null ? 0L : last.timestamp;
     }

     /**
      * Group ids use `PhoneGroupClient.unread`, and direct peers use the "MESSAGE|" entry in the
      * server's unread counts.
      */
     public static int unreadCount(String otherUuid) {
         if (PhoneGroupClient.group(otherUuid) != null) return PhoneGroupClient.unread(otherUuid);
         return state.unreadCounts.getOrDefault("MESSAGE|" + otherUuid, 0);
     }

       /**
        * Group ids send GROUP_READ straight away and return. Direct peers get their open time
        * recorded, then go through `markConversationRead`, which sends only when there is a newer
        * unread incoming message.
        */
       public static void markConversationOpened(String otherUuid) {
        // Groups are marked read on the server directly.
        if (PhoneGroupClient.group(otherUuid) != null) {
            PhoneNetwork.sendAction("GROUP_READ", otherUuid, "");
            return;
        }
        if (otherUuid == null || otherUuid.isBlank()) return;

        List<PhoneStateData.MessageEntry> list = conversation(otherUuid);
        long now = System.currentTimeMillis();

        if (!list.isEmpty()) {
            now = Math.max(now, list.get(list.size() - 1).timestamp);
        }

        LAST_OPENED_TIMESTAMPS.put(otherUuid, now);

        markConversationRead(otherUuid);
    }

     /**
      * Builds the list preview from the content type after prefix stripping. Voice, location and
      * post show a fixed label, a photo shows its caption when non-blank, and other types show the
      * body.
      */
     public static String messagePreview(PhoneStateData.MessageEntry last) {
         if (last == null) return PhoneSettingsStore.text("Bir konuşma başlat", "Start a conversation");
         String type = baseMessageType(last.type);
         if ("VOICE".equals(type)) return PhoneSettingsStore.text("Sesli mesaj", "Voice message");
         if ("PHOTO".equals(type)) return last.caption != null && !last.caption.isBlank() ? last.caption : PhoneSettingsStore.text("Fotoğraf", "Photo");
         if ("LOCATION".equals(type)) return PhoneSettingsStore.text("Konum", "Location");
         if ("POST".equals(type)) return PhoneSettingsStore.text("Lumi gönderisi", "Lumi post");
         return safe(last.body);
     }

     /**
      * Returns an immutable copy sorted newest call first, or an empty list when there is no
      * history.
      */
     public static List<PhoneStateData.CallEntry> callHistory() {
         if (state.callHistory == null || state.callHistory.isEmpty()) return List.of();
         List<PhoneStateData.CallEntry> result = new ArrayList<>(state.callHistory);
         result.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
         return List.copyOf(result);
     }

     /**
      * Maps null to an empty string so the accessors above never return null.
      */
     private static String safe(String value) {
         return value == null ? "" : value;
     }
}
