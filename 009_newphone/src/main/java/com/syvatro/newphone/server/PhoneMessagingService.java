/*
 * Validates and stores direct and group chat messages, serves history pages and records delivery
 * acknowledgements on the server. send copies the communication snapshot and then checks request
 * shape, ban state, group membership, id reuse and messaging permission. It stores any photo and
 * hands raw voice bytes to PhoneVoiceStorage; otherwise it appends the message, bumps
 * messageRevision, saves with replace and notifies the parties. Replies go out as history-only
 * PhoneStateData packets built by event and sent through update, which filters them for moderation
 * first. sendPreparedVoice enters the same private send with preparedVoice set, so the voice
 * branch then stores the message instead of saving bytes.
 */
package com.syvatro.newphone.server;

import com.google.gson.Gson;
import com.syvatro.newphone.marketplace.data.MarketplaceSavedData;
import com.syvatro.newphone.moderation.PhoneModerationManager;
import com.syvatro.newphone.network.PhoneImageLimits;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSendRequest;
import com.syvatro.newphone.network.PhoneSharedPostData;
import com.syvatro.newphone.network.PhoneStateData;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.syvatro.newphone.server.data.PhoneGroups;
import com.syvatro.newphone.server.data.PhoneHistory;
import com.syvatro.newphone.server.data.PhonePhotoSavedData;
import com.syvatro.newphone.server.data.PhoneSocialSavedData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class PhoneMessagingService {
    private static final Gson GSON = new Gson();

    private PhoneMessagingService() {
    }

    /**
     * Dispatches by type; any RuntimeException, such as a bad UUID or bad JSON, is swallowed, and
     * the player gets no reply.
     */
    public static void handle(ServerPlayer player, String type, String targetUuid, String body) {
        try {
        if (type.equals("SEND_MESSAGE")) {
            send(player, GSON.fromJson(body, PhoneSendRequest.class), null);
        } else {
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(player.f_8924_);
        String self = player.m_20148_().toString();
        if (type.equals("HISTORY_PAGE")) {
            // The body is "CHANNEL|cursor", split at the first pipe only, so the cursor may itself
            // contain pipes; the channel must be one of the four listed.
            String[] parts = body.split("\\|", 2);
            if (parts.length != 2
                    || !Set.of("MESSAGE", "GRAM", "TINDER", "GROUP").contains(parts[0])) {
                return;
            }
            UUID.fromString(targetUuid);
            if (!PhoneModerationManager.require(player, parts[0])) {
                return;
            }
            update(player, data.historyPage(self, targetUuid, parts[0], parts[1]));
        } else if (type.equals("DELIVERY_ACK")) {
            // Group receipts are applied first by PhoneGroupService.receipts, which keeps its own
            // 100-id limit. The same ids are then applied to direct messages below.
            PhoneGroupService.receipts(player, body);
            var snapshot = data.copySnapshot();
            var ids = new HashSet<>(Arrays.asList(body.split(",")));
            if (ids.size() > 100) {
                return;
            }
            var updates = new HashMap<String, PhoneStateData>();
            boolean changed = false;
            // Only direct messages addressed to the caller, not yet delivered and named in ids
            // change. Each sender gets one packet that collects all of their updated entries.
            for (var message : snapshot.messages) {
                if (PhoneGroups.isGroup(message) || !self.equals(message.toUuid)
                        || message.delivered || !ids.contains(message.id)) {
                    continue;
                }
                message.delivered = true;
                changed = true;
                updates.computeIfAbsent(message.fromUuid, ignored -> event())
                        .messages.add(PhoneHistory.entry(message));
            }
            if (changed) {
                snapshot.messageRevision++;
                data.replace(snapshot);
            }
            updates.forEach((uuid, update) -> {
                ServerPlayer source = player.f_8924_.m_6846_()
                        .m_11259_(UUID.fromString(uuid));
                if (source != null) {
                    update(source, update);
                }
            });
        }
        }
        } catch (RuntimeException exception) {
            // Malformed requests are ignored.
        }
    }

    /**
     * Group types need only membership. For direct types the caller cannot message themselves, and
     * a block in either direction or a moderation pair refusal for the channel denies. TINDER
     * needs a match, GRAM needs accepted follows both ways, and other channels need a contact or
     * marketplace permission. Any exception, such as a bad UUID, yields false.
     */
    public static boolean canMessage(ServerPlayer player, String targetUuid, String type) {
        try {
            UUID target = UUID.fromString(targetUuid);
            String self = player.m_20148_().toString();
            if (type.startsWith("GROUP_")) {
                return PhoneGroups.member(PhoneCommunicationSavedData.get(player.f_8924_)
                        .copySnapshot(), targetUuid, self);
            }
            if (target.equals(player.m_20148_())) {
                return false;
            }
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(player.f_8924_);
            if (data.eitherBlocks(self, targetUuid)) {
                return false;
            }
            String channel = PhoneHistory.channel(type);
            if (!PhoneModerationManager.pairAllowed(player, target, channel)) {
                return false;
            }
            PhoneSocialSavedData social = PhoneSocialSavedData.get(player.f_8924_);
            if (channel.equals("TINDER")) {
                return social.isTinderMatch(player.m_20148_(), target);
            }
            if (channel.equals("GRAM")) {
                return social.isAcceptedFollow("BLOCKGRAM", player.m_20148_(), target)
                        && social.isAcceptedFollow("BLOCKGRAM", target, player.m_20148_());
            }
            return data.hasContact(self, targetUuid)
                    || MarketplaceSavedData.get(player.f_8924_).canMessage(self, targetUuid);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static void send(ServerPlayer player, PhoneSendRequest request, byte[] photo) {
        send(player, request, photo, false);
    }

    static void sendPreparedVoice(ServerPlayer player, PhoneSendRequest request) {
        send(player, request, null, true);
    }

    /**
     * photo carries image or raw voice bytes and is null for text. preparedVoice separates the
     * first voice pass, which only saves bytes, from the later one that stores the message.
     */
    private static void send(
            ServerPlayer player,
            PhoneSendRequest request,
            byte[] photo,
            boolean preparedVoice) {
        if (request == null) {
            return;
        }
        String requestId = request.id == null ? "" : request.id;
        try {
            // Round-tripping through UUID demands the canonical lowercase form. For example,
            // "1-1-1-1-1" parses but prints padded, so the request is dropped without a failure
            // ack.
            if (!UUID.fromString(requestId).toString().equals(requestId)) {
                return;
            }
            if (request.peer == null || request.type == null || request.body == null
                    || request.caption == null || request.replyTo == null) {
                throw new IllegalArgumentException();
            }
            Set<String> supportedTypes = Set.of("TEXT", "GRAM_TEXT", "TINDER_TEXT", "PHOTO", "GRAM_PHOTO",
                    "GRAM_POST", "LOCATION", "VOICE", "GRAM_VOICE", "TINDER_VOICE", "GROUP_TEXT",
                    "GROUP_PHOTO", "GROUP_VOICE");
            if (!supportedTypes.contains(request.type)) {
                throw new IllegalArgumentException();
            }
            // Caps are 4096 chars of body, 240 of caption and 64 for the replied-to id; oversize
            // requests fall into the generic failure.
            if (request.body.length() > 4096 || request.caption.length() > 240
                    || request.replyTo.length() > 64) {
                throw new IllegalArgumentException();
            }
            if (!PhoneModerationManager.require(player, request.type)) {
                fail(player, requestId, "You are banned. Talk to an admin.");
                return;
            }
            PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(player.f_8924_);
            PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
            String self = player.m_20148_().toString();
            // The hash of the whole request JSON identifies a retry. The same id and hash from the
            // same sender is replayed as accepted, while any other reuse of the id fails.
            String hash = hash(GSON.toJson(request));
            boolean group = request.type.startsWith("GROUP_");
            if (group && !PhoneGroups.member(snapshot, request.peer, self)) {
                fail(player, requestId, "Artık bu grubun üyesi değilsin.");
                return;
            }
            // Ids of deleted messages are retired. The deleter resending gets a deletion ack
            // again, and anyone else is refused.
            if (snapshot.retiredMessages.containsKey(requestId)) {
                if (self.equals(snapshot.retiredMessages.get(requestId))) {
                    PhoneStateData ack = event();
                    ack.deletedMessageIds.add(requestId);
                    update(player, ack);
                } else {
                    fail(player, requestId, "Bu mesaj kimliği kullanılamıyor.");
                }
                return;
            }
            for (PhoneCommunicationSavedData.StoredMessage existing : snapshot.messages) {
                if (!requestId.equals(existing.id)) {
                    continue;
                }
                if (!self.equals(existing.fromUuid) || !hash.equals(existing.requestHash)) {
                    fail(player, requestId, "Bu mesaj kimliği zaten kullanılıyor.");
                    return;
                }
                // A replayed group send includes the stored entry only if the sender can still see
                // it.
                if (group) {
                    PhoneStateData ack = event();
                    ack.requestId = requestId;
                    ack.requestResult = "ACCEPTED";
                    if (PhoneGroups.visible(snapshot, existing, self)) {
                        ack.messages.add(PhoneGroups.entry(existing, self));
                    }
                    update(player, ack);
                } else {
                    ack(player, requestId, "ACCEPTED", "", existing);
                }
                return;
            }
            if (!canMessage(player, request.peer, request.type)) {
                fail(player, requestId, "Bu kişiyle mesajlaşma kullanılamıyor.");
                return;
            }
            String body = request.body;
            // Any TEXT type must be non-blank, so an empty chat line is rejected as a generic
            // failure.
            if (request.type.endsWith("TEXT") && body.isBlank()) {
                throw new IllegalArgumentException();
            }
            // For a shared post, body holds the post key. Blocking between the post's author and
            // either the sender or the peer, in either direction, rejects the send. The stored
            // body becomes the encoded share.
            if (request.type.equals("GRAM_POST")) {
                PhoneSocialSavedData social = PhoneSocialSavedData.get(player.f_8924_);
                PhoneSharedPostData share = social.sharedGramPost(body);
                if (share == null) {
                    fail(player, requestId, "Gönderi artık kullanılamıyor.");
                    return;
                }
                String authorUuid = social.interactionOwnerUuid("BLOCKGRAM", "SHARE", body);
                if (snapshot.blocked.getOrDefault(request.peer, List.of()).contains(authorUuid)
                        || snapshot.blocked.getOrDefault(authorUuid, List.of()).contains(request.peer)
                        || snapshot.blocked.getOrDefault(self, List.of()).contains(authorUuid)
                        || snapshot.blocked.getOrDefault(authorUuid, List.of()).contains(self)) {
                    throw new IllegalArgumentException();
                }
                body = share.encode();
            }
            if (request.type.endsWith("PHOTO")) {
                if (!PhoneImageLimits.accepts(photo)) {
                    throw new IllegalArgumentException();
                }
                // The storage key is prefixed by kind: group photos get "group-" plus the id, GRAM
                // photos get "gram-" plus the id, and others use the bare id. An existing key is
                // refused so no image is overwritten.
                body = group ? "group-" + requestId
                        : request.type.startsWith("GRAM_") ? "gram-" + requestId : requestId;
                PhonePhotoSavedData photos = PhonePhotoSavedData.get(player.f_8924_);
                if (photos.contains(body)) {
                    fail(player, requestId, "Fotoğraf kimliği zaten kullanılıyor.");
                    return;
                }
                photos.put(body, photo);
            }
            // A first-pass voice send hands its bytes to PhoneVoiceStorage.save and returns
            // without storing a message. The prepared pass stores the request id as the body.
            if (request.type.endsWith("VOICE")) {
                if (!preparedVoice) {
                    if (photo == null) {
                        throw new IllegalArgumentException();
                    }
                    PhoneVoiceStorage.save(player, request, photo);
                    return;
                }
                body = requestId;
            }
            // Only direct messages look up an online recipient. When that player is offline, the
            // stored name comes from knownNames or falls back to "Player".
            ServerPlayer recipient = group ? null
                    : player.f_8924_.m_6846_().m_11259_(UUID.fromString(request.peer));
            var message = new PhoneCommunicationSavedData.StoredMessage();
            message.id = requestId;
            message.fromUuid = self;
            message.fromName = player.m_36316_().getName();
            message.toUuid = request.peer;
            message.toName = recipient == null
                    ? snapshot.knownNames.getOrDefault(request.peer, "Player")
                    : recipient.m_36316_().getName();
            // A group message is named after the group and takes the group's next sequence number.
            // Its recipients are the members at send time, and the sender already counts as having
            // read it and received it.
            if (group) {
                PhoneGroups.Group selectedGroup = snapshot.groups.get(request.peer);
                message.toName = selectedGroup.name;
                message.groupSequence = ++selectedGroup.sequence;
                message.recipients.addAll(selectedGroup.members.keySet());
                message.readBy.add(self);
                message.deliveredTo.add(self);
            }
            message.type = request.type;
            message.body = body;
            message.caption = request.caption;
            message.requestHash = hash;
            message.timestamp = System.currentTimeMillis();
            // A reply link is made only to a message in the same channel and the same
            // conversation. The preview is the first 48 chars of a text message or an arrow for
            // other types.
            for (PhoneCommunicationSavedData.StoredMessage original : snapshot.messages) {
                if (!original.id.equals(request.replyTo)
                        || !PhoneHistory.channel(original.type)
                        .equals(PhoneHistory.channel(message.type))) {
                    continue;
                }
                boolean pair = group
                        ? original.toUuid.equals(request.peer)
                                && PhoneGroups.visible(snapshot, original, self)
                        : self.equals(original.fromUuid) && request.peer.equals(original.toUuid)
                                || self.equals(original.toUuid)
                                && request.peer.equals(original.fromUuid);
                if (!pair) {
                    continue;
                }
                message.replyToId = original.id;
                message.replyPreview = original.type.endsWith("TEXT")
                        ? original.body.substring(0, Math.min(48, original.body.length())) : "↪";
                break;
            }
            snapshot.messages.add(message);
            snapshot.messageRevision++;
            data.replace(snapshot);
            // Group members all get full state through broadcast. A direct send is acked to the
            // sender, then both the sender and any online recipient get full state.
            if (group) {
                PhoneGroupService.broadcast(player, snapshot.groups.get(request.peer).members.keySet(), "");
            } else {
                ack(player, requestId, "ACCEPTED", "", message);
                PhoneServerService.sendState(player, "");
                if (recipient != null) {
                    PhoneServerService.sendState(recipient, "");
                }
            }
        } catch (Exception exception) {
            fail(player, requestId, "Mesaj gönderilemedi. Yeniden deneyebilirsin.");
        }
    }

    /**
     * Returns 64 lowercase hex chars of the SHA-256 of the text's UTF-8 bytes.
     */
    private static String hash(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * historyOnly marks the packet as a message-history update rather than a full state refresh.
     */
    public static PhoneStateData event() {
        PhoneStateData packet = new PhoneStateData();
        packet.historyOnly = true;
        return packet;
    }

    /**
     * Moderation filtering runs on the packet before it is serialized and sent.
     */
    public static void update(ServerPlayer player, PhoneStateData packet) {
        PhoneModerationManager.filterMessages(player, packet);
        PhoneNetwork.sendState(player, GSON.toJson(packet));
    }

    public static void fail(ServerPlayer player, String requestId, String message) {
        ack(player, requestId, "FAILED", message, null);
    }

    /**
     * Builds the result packet for one request id; a stored message is attached only when the
     * caller passes one, so failures carry none.
     */
    private static void ack(ServerPlayer player, String requestId, String result, String message,
            PhoneCommunicationSavedData.StoredMessage stored) {
        PhoneStateData packet = event();
        packet.requestId = requestId;
        packet.requestResult = result;
        packet.notice = message;
        if (stored != null) {
            packet.messages.add(PhoneHistory.entry(stored));
        }
        update(player, packet);
    }
}
