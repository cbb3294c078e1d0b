package com.syvatro.newphone.client.data;

import com.google.gson.Gson;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneStateData;
import com.syvatro.newphone.network.message.PhonePhotoUploadMessage;
import com.syvatro.newphone.server.PhoneGroupService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/** Client view of group chats, read from the shared phone state, and the group actions. */
public final class PhoneGroupClient {
    private static final Gson GSON = new Gson();

    private PhoneGroupClient() {}

    /** Null for a blank id or a group the player is not in. */
    public static PhoneStateData.GroupEntry group(String id) {
        if (id == null || id.isBlank()) return null;
        for (PhoneStateData.GroupEntry group : PhoneClientData.state().groups) if (id.equals(group.id)) return group;
        return null;
    }

    /** The group's messages, pending sends included, oldest first. */
    public static List<PhoneStateData.MessageEntry> messages(String id) {
        List<PhoneStateData.MessageEntry> result = new ArrayList<>();
        for (PhoneStateData.MessageEntry m : PhoneClientData.state().messages)
            if (m.type.startsWith("GROUP_") && m.toUuid.equals(id)) result.add(m);
        result.sort(Comparator.comparingLong(m -> m.timestamp));
        return result;
    }

    public static PhoneStateData.MessageEntry last(String id) {
        List<PhoneStateData.MessageEntry> list = messages(id);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static int unread(String id) {
        return PhoneClientData.state().unreadCounts.getOrDefault("GROUP|" + id, 0);
    }

    /**
     * Sends a GROUP_* action for the group; the body is the edit the server reads (name, one
     * member, or the members of a new group).
     */
    public static void action(String type, String groupId, String name, String target, Collection<String> members) {
        PhoneGroupService.Edit edit = new PhoneGroupService.Edit();
        edit.name = name == null ? "" : name;
        edit.member = target == null ? "" : target;
        edit.members = members == null ? new ArrayList<>() : new ArrayList<>(members);
        PhoneNetwork.sendAction(type, groupId, GSON.toJson(edit));
    }

    /**
     * A group photo goes through the outbox like any message. An avatar is uploaded at once under
     * "avatar-" plus a fresh UUID. False when the image cannot be prepared.
     */
    public static boolean photo(String peer, Path path, String caption, boolean avatar) {
        if (peer == null || peer.isBlank() || path == null) return false;
        String safeCaption = caption == null ? "" : caption;
        if (safeCaption.length() > 240) return false;
        byte[] bytes = avatar ? PhonePhotoStore.encodeForProfile(path, 30_000) : PhonePhotoStore.encodeForMessage(path);
        if (bytes == null || bytes.length == 0) return false;
        if (avatar) {
            String id = "avatar-" + UUID.randomUUID();
            PhonePhotoStore.receive(id, bytes);
            PhoneNetwork.CHANNEL.sendToServer(new PhonePhotoUploadMessage(peer, id, bytes));
        } else {
            PhoneMessageClient.send(peer, "GROUP_PHOTO", "", "", safeCaption, bytes);
        }
        return true;
    }

    /** A send still in the outbox is dropped locally; a stored message is deleted on the server. */
    public static void delete(PhoneStateData.MessageEntry message) {
        if (message == null || PhoneMessageClient.discard(message.id)) return;
        PhoneNetwork.sendAction("GROUP_DELETE", message.id, "");
    }
}
