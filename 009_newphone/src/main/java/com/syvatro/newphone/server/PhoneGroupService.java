/*
 * Runs the group-chat commands a player sends: creating a group, deleting their own group message,
 * marking messages read, leaving, renaming, adding and removing members. It also handles group
 * avatar uploads and photo fetches. Each changing path copies the saved communication snapshot,
 * edits the copy, bumps messageRevision and writes it back with replace. Only then does it push
 * refreshed state, either as full state through broadcast or as receipt packets, to the members
 * who are online. IllegalArgumentException messages double as the notice shown to the player, and
 * PhoneMessagingService reuses broadcast after group sends.
 */
package com.syvatro.newphone.server;

import com.google.gson.Gson;
import com.syvatro.newphone.network.PhoneImageLimits;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneStateData;
import com.syvatro.newphone.network.message.PhonePhotoUploadMessage;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.syvatro.newphone.server.data.PhoneGroups;
import com.syvatro.newphone.server.data.PhonePhotoSavedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class PhoneGroupService {
    private static final Gson GSON = new Gson();

    private PhoneGroupService() {
    }

    /**
     * Rejects null, blank, longer than 40 UTF-16 chars, or containing any ISO control character,
     * so a name of 41 letters or one holding a newline fails with the notice thrown here.
     */
    private static void validateName(String value) {
        if (value == null || value.isBlank() || value.length() > 40
                || value.chars().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("Grup adı 1–40 karakter olmalı.");
        }
    }

    /**
     * target must parse as a UUID before anything else; it names a message for GROUP_DELETE and a
     * group for every other type. Any unknown type other than GROUP_CREATE ends either at the
     * membership check or in the owner-only default branch without saving.
     */
    public static void handle(ServerPlayer player, String type, String target, String body) {
        try {
            UUID.fromString(target);
            PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(player.f_8924_);
            PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
            String user = player.m_20148_().toString();
            if (type.equals("GROUP_DELETE")) {
                // Only a group message that the caller sent and can still see qualifies for
                // deletion; the first such match is used.
                PhoneCommunicationSavedData.StoredMessage original = snapshot.messages.stream()
                        .filter(m -> m.id.equals(target) && PhoneGroups.isGroup(m) && m.fromUuid.equals(user)
                                && PhoneGroups.visible(snapshot, m, user))
                        .findFirst().orElse(null);
                // Because of short-circuiting, cancelPending is consulted only when no stored
                // message matched, so the id may instead name a voice upload that is still
                // pending.
                boolean pendingVoice = original == null && PhoneVoiceStorage.cancelPending(player, target);
                if (original == null && !pendingVoice) {
                    return;
                }
                // Recording the id with its deleter makes a later send with the same request id
                // either receive a deletion ack (same user) or a failure (anyone else), so a
                // deleted message is not recreated by a retry.
                snapshot.retiredMessages.put(target, user);
                if (original != null) {
                    snapshot.messages.remove(original);
                }
                snapshot.messageRevision++;
                data.replace(snapshot);
                PhoneStateData ack = PhoneMessagingService.event();
                ack.deletedMessageIds.add(target);
                // A cancelled pending voice message only ever reached its sender, so only the
                // sender is told; a stored message goes to every current member of its group.
                Set<String> recipients = original == null
                        ? Set.of(user)
                        : snapshot.groups.get(original.toUuid).members.keySet();
                for (String recipient : recipients) {
                    ServerPlayer online = player.f_8924_.m_6846_()
                            .m_11259_(UUID.fromString(recipient));
                    if (online != null) {
                        PhoneMessagingService.update(online, ack);
                    }
                }
                broadcast(player, recipients, "");
                // Voice cleanup runs only after the removal has been saved with replace.
                if (original != null && original.type.endsWith("VOICE")) {
                    PhoneVoiceStorage.cleanupIfUnused(player.f_8924_, original.body);
                }
                return;
            }
            PhoneGroups.Group group = snapshot.groups.get(target);
            if (type.equals("GROUP_CREATE")) {
                // An existing id is never recreated: the owner repeating a create just gets a
                // state refresh, and anyone else is ignored without a notice.
                if (group != null) {
                    if (group.owner.equals(user)) {
                        PhoneServerService.sendState(player, "");
                    }
                    return;
                }
                var edit = GSON.fromJson(body, Edit.class);
                validateName(edit.name);
                if (edit.members == null || edit.members.isEmpty()) {
                    throw new IllegalArgumentException("En az bir kişi seç.");
                }
                group = new PhoneGroups.Group();
                group.id = target;
                group.name = edit.name.trim();
                group.owner = user;
                // Each insert pre-increments the group's sequence, so order is kept. If the
                // sequence starts at s, the creator gets s+1 and two listed members get s+2 and
                // s+3.
                group.members.put(user, ++group.sequence);
                // LinkedHashSet drops duplicate ids but keeps submission order. A single bad UUID
                // or refused member throws before the group is put into the snapshot or saved, so
                // no partial group is stored.
                for (String member : new LinkedHashSet<>(edit.members)) {
                    UUID.fromString(member);
                    if (!PhoneGroups.canAdd(snapshot, group, user, member)) {
                        throw new IllegalArgumentException(
                                "Yalnızca uygun kişilerin gruba eklenebilir. Engellemeleri kontrol et.");
                    }
                    group.members.put(member, ++group.sequence);
                }
                snapshot.groups.put(target, group);
            } else if (group == null || !group.members.containsKey(user)) {
                throw new IllegalArgumentException("Artık bu grubun üyesi değilsin.");
            } else if (type.equals("GROUP_READ")) {
                // markRead returns the messages whose read state changed; when it is empty nothing
                // is saved and nobody is notified.
                var changed = PhoneGroups.markRead(snapshot, target, user);
                if (!changed.isEmpty()) {
                    snapshot.messageRevision++;
                    data.replace(snapshot);
                    sendReceipts(player, snapshot, changed, group.members.keySet());
                    broadcast(player, group.members.keySet(), "");
                }
                return;
            } else if (type.equals("GROUP_LEAVE")) {
                // After removal the leaver is no longer in members, so they are added back to
                // affected to get their own refresh.
                PhoneGroups.remove(group, user);
                snapshot.messageRevision++;
                data.replace(snapshot);
                HashSet<String> affected = new HashSet<>(group.members.keySet());
                affected.add(user);
                broadcast(player, affected, "");
                return;
            } else {
                // The remaining edit types are owner-only, and the body is parsed only once this
                // check has passed.
                if (!group.owner.equals(user)) {
                    throw new IllegalArgumentException("Bu işlemi yalnızca grup yöneticisi yapabilir.");
                }
                var edit = GSON.fromJson(body, Edit.class);
                switch (type) {
                    case "GROUP_RENAME" -> {
                        validateName(edit.name);
                        group.name = edit.name.trim();
                    }
                    case "GROUP_ADD" -> {
                        UUID.fromString(edit.member);
                        if (!PhoneGroups.canAdd(snapshot, group, user, edit.member)) {
                            throw new IllegalArgumentException(
                                    "Bu kişi eklenemiyor. Kişilerini ve engellemeleri kontrol et.");
                        }
                        group.members.put(edit.member, ++group.sequence);
                    }
                    case "GROUP_REMOVE" -> {
                        // The owner cannot remove themselves, and removing someone who is not a
                        // member is a quiet no-op.
                        if (edit.member.equals(user) || !group.members.containsKey(edit.member)) {
                            return;
                        }
                        PhoneGroups.remove(group, edit.member);
                        snapshot.messageRevision++;
                        data.replace(snapshot);
                        HashSet<String> affected = new HashSet<>(group.members.keySet());
                        affected.add(edit.member);
                        broadcast(player, affected, "");
                        return;
                    }
                    default -> {
                        return;
                    }
                }
            }
            // Reached only by create, rename and add, which all refresh the caller's stored
            // display name before saving.
            snapshot.knownNames.put(user, player.m_36316_().getName());
            snapshot.messageRevision++;
            data.replace(snapshot);
            broadcast(player, group.members.keySet(), "");
        } catch (RuntimeException exception) {
            PhoneServerService.sendState(
                    player,
                    exception instanceof IllegalArgumentException && exception.getMessage() != null
                            && !exception.getMessage().startsWith("Invalid UUID")
                            ? exception.getMessage()
                            : "Grup işlemi tamamlanamadı.");
        }
    }

    /**
     * value is a comma-separated list of message ids. More than 100 distinct ids drops the whole
     * request. Each changed message's sender plus the acknowledging user receive the resulting
     * receipts.
     */
    public static void receipts(ServerPlayer player, String value) {
        var ids = new HashSet<>(Arrays.asList(value.split(",")));
        if (ids.size() > 100) {
            return;
        }
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(player.f_8924_);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        String user = player.m_20148_().toString();
        var changed = PhoneGroups.acknowledge(snapshot, ids, user);
        if (!changed.isEmpty()) {
            snapshot.messageRevision++;
            data.replace(snapshot);
            Set<String> participants = new HashSet<>();
            for (var message : changed) {
                participants.add(message.fromUuid);
            }
            participants.add(user);
            sendReceipts(player, snapshot, changed, participants);
        }
    }

    /**
     * For each online member, changed is sent in slices of at most 100. For example, 250 changes
     * give slices 0–99, 100–199 and 200–249. A slice whose per-member packet has no receipts is
     * not sent.
     */
    private static void sendReceipts(ServerPlayer source,
            PhoneCommunicationSavedData.Snapshot snapshot, List<PhoneCommunicationSavedData.StoredMessage> changed,
            Collection<String> members) {
        for (String member : members) {
            ServerPlayer online = source.f_8924_.m_6846_().m_11259_(UUID.fromString(member));
            if (online == null) {
                continue;
            }
            for (int start = 0; start < changed.size(); start += 100) {
                var packet = PhoneGroups.receipts(snapshot, changed.subList(start, Math.min(changed.size(), start + 100)), member);
                if (!packet.messageReceipts.isEmpty()) {
                    PhoneMessagingService.update(online, packet);
                }
            }
        }
    }

    /**
     * Sends full state carrying notice to each member who is online. A member string that is not a
     * UUID throws here and stops the loop for the rest.
     */
    public static void broadcast(ServerPlayer source, Collection<String> members, String notice) {
        for (String member : members) {
            ServerPlayer online = source.f_8924_.m_6846_().m_11259_(UUID.fromString(member));
            if (online != null) {
                PhoneServerService.sendState(online, notice);
            }
        }
    }

    /**
     * Only an owner who is still a member may set the avatar. The photo id past its first seven
     * characters must be a UUID, and the image must pass PhoneImageLimits.
     */
    public static void avatar(ServerPlayer player, PhonePhotoUploadMessage request) {
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(player.f_8924_);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        PhoneGroups.Group group = snapshot.groups.get(request.targetUuid());
        if (group == null || !group.owner.equals(player.m_20148_().toString())
                || !group.members.containsKey(group.owner)) {
            return;
        }
        try {
            UUID.fromString(request.photoId().substring(7));
        } catch (RuntimeException exception) {
            return;
        }
        if (!PhoneImageLimits.accepts(request.imageData())) {
            return;
        }
        PhonePhotoSavedData photos = PhonePhotoSavedData.get(player.f_8924_);
        // An existing photo id is never overwritten, so every avatar change needs a fresh id.
        if (photos.contains(request.photoId())) {
            return;
        }
        photos.put(request.photoId(), request.imageData());
        group.photoId = request.photoId();
        snapshot.messageRevision++;
        data.replace(snapshot);
        broadcast(player, group.members.keySet(), "");
    }

    /**
     * A photo is served only if it is the avatar of a group the caller belongs to, or the body of
     * a GROUP_PHOTO message the caller can see. Data is sent only when it holds between 1 and
     * 30,000 bytes; otherwise nothing is returned.
     */
    public static void photo(ServerPlayer player, String id) {
        PhoneCommunicationSavedData.Snapshot snapshot = PhoneCommunicationSavedData.get(player.f_8924_).copySnapshot();
        String user = player.m_20148_().toString();
        boolean active = snapshot.groups.values().stream()
                .anyMatch(group -> group.photoId.equals(id) && group.members.containsKey(user))
                || snapshot.messages.stream().anyMatch(message -> message.type.equals("GROUP_PHOTO")
                && message.body.equals(id) && PhoneGroups.visible(snapshot, message, user));
        if (active) {
            byte[] bytes = PhonePhotoSavedData.get(player.f_8924_).getPhoto(id);
            if (bytes != null && bytes.length > 0 && bytes.length <= 30_000) {
                PhoneNetwork.sendPhotoData(player, id, bytes);
            }
        }
    }

    /**
     * JSON body for edits: create reads name and members, rename reads name, and add and remove
     * read member; the initializers leave empty values when a field is omitted.
     */
    public static final class Edit {
        public String name = "";
        public String member = "";
        public List<String> members = new ArrayList<>();
    }
}
