/*
 * Carries the phone's messaging state as public mutable fields. These cover the player's own
 * identity, the current call, contact, request and block lists, messages and groups, per-key
 * unread counts and history flags, read and delete updates, typing entries and call history. Every
 * field starts at an empty string, an empty collection, zero or false, or a fixed string default
 * such as IDLE or BACK. A freshly built instance therefore has no null fields.
 */
package com.syvatro.newphone.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PhoneStateData {
    public String selfUuid = "";
    public String selfName = "";
    public String selfPhoneNumber = "";
    public String notice = "";
    public boolean voiceCallingAvailable;
    public String voiceProvider = "";
    /**
     * A new instance is idle with no call. callPeerCameraEnabled starts true and
     * callPeerCameraMode starts as BACK, even before any call exists.
     */
    public String callStatus = "IDLE";
    public String callId = "";
    public String callPeerUuid = "";
    public String callPeerName = "";
    public boolean callVideo;
    public boolean callPeerCameraEnabled = true;
    public String callPeerCameraMode = "BACK";
    public long callStartedAt;
    public List<PlayerEntry> contacts = new ArrayList<>();
    public List<PlayerEntry> incomingRequests = new ArrayList<>();
    public List<PlayerEntry> outgoingRequests = new ArrayList<>();
    public List<PlayerEntry> blockedPlayers = new ArrayList<>();
    public List<MessageEntry> messages = new ArrayList<>();
    public List<GroupEntry> groups = new ArrayList<>();
    public boolean messagesUnchanged;
    /**
     * Both maps use string keys with no constraint on them here. A key that is absent returns null
     * from get, not 0 or false, so readers must handle the missing case.
     */
    public Map<String, Integer> unreadCounts = new HashMap<>();
    public Map<String, Boolean> historyMore = new HashMap<>();
    public boolean historyOnly;
    public String historyKey = "";
    public long historyJoinedSequence;
    public String requestId = "";
    public String requestResult = "";
    public String readBy = "";
    public String readPeer = "";
    public String readChannel = "";
    public List<String> deletedMessageIds = new ArrayList<>();
    public List<MessageReceipt> messageReceipts = new ArrayList<>();
    public List<TypingEntry> typing = new ArrayList<>();
    public List<CallEntry> callHistory = new ArrayList<>();

    /**
     * Has only the implicit no-arg constructor, so id, read and delivered are set by field
     * assignment. GroupEntry and CallEntry below work the same way.
     */
    public static final class MessageReceipt {
        public String id = "";
        public boolean read;
        public boolean delivered;
    }

    public static final class GroupEntry {
        public String id = "";
        public String name = "";
        public String owner = "";
        public String photoId = "";
        public long joinedSequence;
        public List<PlayerEntry> members = new ArrayList<>();
    }

    public static final class PlayerEntry {
        public String uuid = "";
        public String name = "";
        public String phoneNumber = "";
        public boolean online;

        public PlayerEntry() {
        }

        public PlayerEntry(String uuid, String name, String phoneNumber, boolean online) {
            this.uuid = uuid;
            this.name = name;
            this.phoneNumber = phoneNumber;
            this.online = online;
        }
    }

    public static final class MessageEntry {
        public String id = "";
        public String fromUuid = "";
        public String fromName = "";
        public String toUuid = "";
        public String toName = "";
        public String type = "TEXT";
        public String body = "";
        public long timestamp;
        public boolean read;
        public boolean delivered;
        public String caption = "";
        public long groupSequence;
        public String localStatus = "";
        public String localError = "";
        public String replyToId = "";
        public String replyPreview = "";

        public MessageEntry() {
        }

        /**
         * Leaves delivered, caption, groupSequence, localStatus and localError at their field
         * defaults: false, empty strings and 0.
         */
        public MessageEntry(String id, String fromUuid, String fromName, String toUuid, String toName, String type, String body, long timestamp, boolean read, String replyToId, String replyPreview) {
            this.id = id;
            this.fromUuid = fromUuid;
            this.fromName = fromName;
            this.toUuid = toUuid;
            this.toName = toName;
            this.type = type;
            this.body = body;
            this.timestamp = timestamp;
            this.read = read;
            this.replyToId = replyToId;
            this.replyPreview = replyPreview;
        }
    }

    public static final class TypingEntry {
        public String playerUuid = "";
        public String playerName = "";
        /**
         * channel starts as MESSAGE in a no-arg entry. The three-argument constructor stores
         * whatever channel it is given.
         */
        public String channel = "MESSAGE";

        public TypingEntry() {
        }

        public TypingEntry(String playerUuid, String playerName, String channel) {
            this.playerUuid = playerUuid;
            this.playerName = playerName;
            this.channel = channel;
        }
    }

    /**
     * A new entry defaults to an INCOMING call with result COMPLETED, timestamp 0 and durationMs 0
     * until its fields are assigned.
     */
    public static final class CallEntry {
        public String id = "";
        public String peerUuid = "";
        public String peerName = "";
        public String peerPhoneNumber = "";
        public String direction = "INCOMING";
        public String result = "COMPLETED";
        public long timestamp;
        public long durationMs;
    }
}
