/*
 * Links the persistent moderation data to live players: it records names on login, pushes each
 * player's own access state, and answers moderation-panel requests. The access state sent to a
 * player is remembered as its JSON string in LAST, and tick compares a freshly built string
 * against it to resend only on change. handle routes MOD_PANEL requests through
 * PhoneModerationPanel.respond and, when a change succeeds, pushes new access to every online
 * player. The filter methods blank or drop content on platforms where the viewing player is
 * banned.
 */
package com.syvatro.newphone.moderation;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.PhoneStateData;
import com.syvatro.newphone.network.message.PhoneModerationStateMessage;
import com.syvatro.newphone.server.PhoneServerService;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class PhoneModerationManager {
    private static final Gson GSON = new Gson();
    /**
     * Per-server map from player id to the last access JSON sent to that player; weak keys let a
     * discarded server instance drop its entry.
     */
    private static final Map<MinecraftServer, Map<UUID, String>> LAST = new WeakHashMap<>();

    private PhoneModerationManager() {
    }

    public static boolean op(ServerPlayer player) {
        return player.f_8924_.m_6846_().m_11303_(player.m_36316_());
    }

    /**
     * Builds a GameProfile from a stored id and name so operator status can be checked for players
     * with no ServerPlayer, such as offline panel rows.
     */
    private static boolean op(MinecraftServer server, UUID id, String name) {
        return server.m_6846_().m_11303_(new GameProfile(id, name));
    }

    public static void login(ServerPlayer player) {
        PhoneModerationData.get(player.f_8924_).remember(player.m_20148_(), player.m_36316_().getName());
        // sendAccess also seeds LAST, so the first tick after login does not resend the same
        // state.
        sendAccess(player);
    }

    public static void logout(ServerPlayer player) {
        Map<UUID, String> map = LAST.get(player.f_8924_);
        if (map != null) {
            // Clears the stored signature so LAST does not keep entries for players who have left.
            map.remove(player.m_20148_());
        }
    }

    public static void stop(MinecraftServer server) {
        LAST.remove(server);
    }

    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            PhoneModerationState state = access(player);
            String signature = GSON.toJson(state);
            // Resends only when the serialized state differs from what was last sent, for example
            // after an operator change or a ban applied elsewhere.
            if (!signature.equals(LAST.computeIfAbsent(server, ignored -> new HashMap<>()).get(player.m_20148_()))) {
                sendAccess(player);
            }
        }
    }

    private static PhoneModerationState access(ServerPlayer player) {
        PhoneModerationData data = PhoneModerationData.get(player.f_8924_);
        PhoneModerationState state = new PhoneModerationState();
        state.operator = op(player);
        state.moderator = data.moderator(player.m_20148_());
        state.bans = data.bans(player.m_20148_());
        return state;
    }

    public static void sendAccess(ServerPlayer player) {
        PhoneModerationState state = access(player);
        // The signature is stored before sending so tick compares against this exact state.
        LAST.computeIfAbsent(player.f_8924_, ignored -> new HashMap<>()).put(player.m_20148_(), GSON.toJson(state));
        send(player, state);
    }

    private static void send(ServerPlayer player, PhoneModerationState state) {
        PhoneNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PhoneModerationStateMessage(GSON.toJson(state)));
    }

    public static boolean allowed(ServerPlayer player, String platform) {
        // The platform is normalised first, so an unrecognised name becomes "" and is always
        // allowed.
        return !PhoneModerationData.get(player.f_8924_).banned(player.m_20148_(), PhoneModerationData.platform(platform));
    }

    public static boolean require(ServerPlayer player, String platform) {
        if (allowed(player, platform)) {
            return true;
        }
        // On refusal the current access state is pushed so the client learns about the ban.
        sendAccess(player);
        return false;
    }

    /** Both participants must be unbanned on the channel's platform. */
    public static boolean pairAllowed(ServerPlayer player, UUID target, String channel) {
        // The target's bans are checked even if that player is offline, since only stored data is
        // read.
        String platform = PhoneModerationData.platform(channel);
        PhoneModerationData data = PhoneModerationData.get(player.f_8924_);
        return !data.banned(player.m_20148_(), platform) && !data.banned(target, platform);
    }

    public static void handle(ServerPlayer sender, String action, String target, String body) {
        PhoneModerationData data = PhoneModerationData.get(sender.f_8924_);
        // Every request refreshes the sender's stored name before anything else happens.
        data.remember(sender.m_20148_(), sender.m_36316_().getName());
        if (action.equals("MOD_SYNC")) {
            sendAccess(sender);
            return;
        }
        if (!action.equals("MOD_PANEL")) {
            return;
        }
        PhoneModerationRequest request;
        try {
            // Malformed JSON ends the request silently; a null body or null result still reaches
            // respond, which answers INVALID.
            request = GSON.fromJson(body, PhoneModerationRequest.class);
        } catch (JsonParseException invalid) {
            return;
        }
        // Before a LIST, names from the communication data and from all online players are merged
        // in so the panel can find players who never logged in since this data existed; invalid id
        // keys are skipped.
        if (request != null && "LIST".equals(request.action)
                && data.canManage(sender.m_20148_(), op(sender))) {
            Map<String, String> known = PhoneCommunicationSavedData.get(sender.f_8924_).copyMetadata().knownNames;
            known.forEach((id, name) -> {
                try {
                    data.remember(UUID.fromString(id), name);
                } catch (IllegalArgumentException ignored) {
                }
            });
            for (ServerPlayer player : sender.f_8924_.m_6846_().m_11314_()) {
                data.remember(player.m_20148_(), player.m_36316_().getName());
            }
        }
        // Operator status is checked per row with the stored name, and online means the player
        // list returned a player for that id.
        PhoneModerationState response = PhoneModerationPanel.respond(data, sender.m_20148_(), op(sender),
                request, id -> op(sender.f_8924_, id, data.players().get(id)),
                id -> sender.f_8924_.m_6846_().m_11259_(id) != null);
        // On success every online player gets fresh access, since the target may be online, and
        // the social service is refreshed.
        if ("UPDATED".equals(response.notice)) {
            for (ServerPlayer player : sender.f_8924_.m_6846_().m_11314_()) {
                sendAccess(player);
            }
            PhoneServerService.refreshModeration(sender.f_8924_);
        }
        // The sender always receives the panel reply, whatever notice it carries.
        send(sender, response);
    }

    public static void filter(MinecraftServer server, UUID viewer, PhoneSocialStateData state) {
        filter(PhoneModerationData.get(server), viewer, state);
    }

    public static void filter(PhoneModerationData data, UUID viewer, PhoneSocialStateData state) {
        // Clears whole collections for each platform on which the viewer is banned.
        if (data.banned(viewer, "BLOCKGRAM")) {
            state.blockGramPosts.clear();
            state.blockGramStories.clear();
            state.blockGramComments.clear();
        }
        if (data.banned(viewer, "BLOCKPOST")) {
            state.blockPostPosts.clear();
            state.blockPostComments.clear();
        }
        if (data.banned(viewer, "TINDER")) {
            state.tinderLikedUuids.clear();
            state.tinderPassedUuids.clear();
            state.tinderMatchUuids.clear();
        }
        // Archived posts and follows are matched on their raw platform string, while notifications
        // are normalised through platform first.
        state.archivedPosts.removeIf(p -> data.banned(viewer, p.platform));
        state.follows.removeIf(f -> data.banned(viewer, f.platform));
        state.notifications.removeIf(n -> data.banned(viewer, PhoneModerationData.platform(n.platform)));
        // Every profile in the state loses its fields for the viewer's banned platforms, and
        // Tinder profiles are also shown as disabled.
        for (PhoneSocialStateData.ProfileEntry profile : state.profiles) {
            if (data.banned(viewer, "BLOCKGRAM")) {
                profile.blockGramBio = "";
                profile.blockGramPhotoRef = "";
            }
            if (data.banned(viewer, "BLOCKPOST")) {
                profile.blockPostBio = "";
                profile.blockPostAvatarRef = "";
                profile.blockPostCoverRef = "";
            }
            if (data.banned(viewer, "TINDER")) {
                profile.tinderBio = "";
                profile.tinderPhotoRef = "";
                profile.tinderEnabled = false;
            }
        }
    }

    public static void filterMessages(ServerPlayer player, PhoneStateData state) {
        filterMessages(PhoneModerationData.get(player.f_8924_), player.m_20148_(), state);
    }

    public static void filterMessages(PhoneModerationData data, UUID viewer, PhoneStateData state) {
        state.messages.removeIf(m -> data.banned(viewer, PhoneModerationData.platform(m.type)));
        state.typing.removeIf(t -> data.banned(viewer, PhoneModerationData.platform(t.channel)));
        // Unread and history keys start with the channel before the first pipe, and only that part
        // decides the platform.
        state.unreadCounts.keySet().removeIf(k -> data.banned(viewer, PhoneModerationData.platform(k.split("\\|", 2)[0])));
        state.historyMore.keySet().removeIf(k -> data.banned(viewer, PhoneModerationData.platform(k.split("\\|", 2)[0])));
    }
}
