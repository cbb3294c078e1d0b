package com.syvatro.newphone.client.data;

import com.google.gson.Gson;
import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.blockpost.PhoneBlockPostStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.gui.PhonePostManagerScreen;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.message.PhoneSocialPostUploadMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * Client-side cache for the small social networks synchronized by the server.
 *
 * <p>Screens render from this snapshot and request changes through
 * narrow actions.</p>
 */
public final class PhoneSocialClientData {
    private static final Gson GSON = new Gson();
    private static final Map<String, PhoneSocialStateData.ProfileEntry> PROFILES = new HashMap<>();
    private static final List<PhoneSocialStateData.FollowEntry> FOLLOWS = new ArrayList<>();
    private static final List<PhoneSocialStateData.NotificationEntry> NOTIFICATIONS = new ArrayList<>();
    private static final Set<String> TINDER_LIKES = new LinkedHashSet<>();
    private static final Set<String> TINDER_PASSES = new LinkedHashSet<>();
    private static final Set<String> TINDER_MATCHES = new LinkedHashSet<>();
    private static List<PhoneSocialStateData.ProfileEntry> SORTED_PROFILES = List.of();
    private static final Map<String, Map<String, PhoneSocialStateData.FollowEntry>>
            LATEST_RELATIONS_BY_PLATFORM = new HashMap<>();
    private static long revision = -1L;
    private static PhoneSocialStateData latest = new PhoneSocialStateData();
    /** The most recently applied synchronized world state. */
    public static PhoneSocialStateData latestState() { return latest; }

    private PhoneSocialClientData() {}

    /** Asks the server for the current social state. */
    public static void requestSync() { sendAction("SOCIAL_SYNC", "", ""); }
    public static void requestFullSync() { sendAction("SOCIAL_SYNC_FULL", "", ""); }
    public static void requestProfileAssets(String targetUuid) {
        if (targetUuid == null || targetUuid.isBlank()) return;
        sendAction("SOCIAL_PROFILE_ASSETS", targetUuid, "");
    }

    /** Applies a social state snapshot received from the server as JSON. */
    public static void applyStateJson(String json) {
        PhoneSocialStateData state = GSON.fromJson(json, PhoneSocialStateData.class);
        if (state == null) state = new PhoneSocialStateData();
        latest = state;
        revision = state.revision;
        PROFILES.clear(); FOLLOWS.clear(); NOTIFICATIONS.clear();
        TINDER_LIKES.clear(); TINDER_PASSES.clear(); TINDER_MATCHES.clear();
        if (state.profiles != null) {
            for (PhoneSocialStateData.ProfileEntry p : state.profiles) {
                if (p != null && p.playerUuid != null && !p.playerUuid.isBlank()) {
                    PROFILES.put(p.playerUuid, p);
                }
            }
        }
        if (state.follows != null) FOLLOWS.addAll(state.follows);
        if (state.notifications != null) NOTIFICATIONS.addAll(state.notifications);
        if (state.tinderLikedUuids != null) TINDER_LIKES.addAll(state.tinderLikedUuids);
        if (state.tinderPassedUuids != null) TINDER_PASSES.addAll(state.tinderPassedUuids);
        if (state.tinderMatchUuids != null) TINDER_MATCHES.addAll(state.tinderMatchUuids);
        rebuildIndexes();
        String selfUuid = PhoneClientData.selfUuid();
        PhoneBlockGramStore.applyServerPosts(state.blockGramPosts, selfUuid);
        PhoneBlockGramStore.applyServerStories(state.blockGramStories);
        PhoneBlockGramStore.applyServerComments(state.blockGramComments, selfUuid);
        PhoneBlockGramStore.applyServerFollows(state.follows);
        PhoneBlockGramStore.applyServerNotifications(state.notifications);
        PhoneBlockPostStore.applyServerPosts(state.blockPostPosts, selfUuid);
        PhoneBlockPostStore.applyServerComments(state.blockPostComments, selfUuid);
        PhoneSocialStateData.ProfileEntry self = PROFILES.get(selfUuid);
        if (self != null) {
            PhoneBlockGramStore.applyServerProfile(self.blockGramBio, socialPath(self.blockGramPhotoRef));
            PhoneBlockPostStore.applyServerProfile(self.blockPostBio,
                    socialPath(self.blockPostAvatarRef),
                    socialPath(self.blockPostCoverRef));
        }
    }

    /** Copy of the cached notifications. */
    public static List<PhoneSocialStateData.NotificationEntry> notificationSnapshot() {
        return new ArrayList<>(NOTIFICATIONS);
    }

    public static List<PhoneSocialStateData.FollowEntry> followSnapshot() {
        return new ArrayList<>(FOLLOWS);
    }

    public static long revision() { return revision; }

    public static boolean hasServerProfile(String playerUuid) {
        return playerUuid != null && PROFILES.containsKey(playerUuid);
    }

    public static PhoneSocialStateData.ProfileEntry profile(String playerUuid) {
        return playerUuid == null ? null : PROFILES.get(playerUuid);
    }

    public static List<PhoneSocialStateData.ProfileEntry> profiles() {
        return SORTED_PROFILES;
    }

    public static String followState(String platform, String selfUuid, String targetUuid) {
        if (selfUuid == null || targetUuid == null) return "NONE";
        return FOLLOWS.stream().filter(f -> platform.equalsIgnoreCase(f.platform)
                        && selfUuid.equals(f.fromUuid) && targetUuid.equals(f.toUuid))
                .max(Comparator.<PhoneSocialStateData.FollowEntry>comparingLong(f -> f.createdAt))
                .map(f -> f.status == null ? "NONE" : f.status)
                .orElse("NONE");
    }

    public static int followerCount(String platform, String playerUuid) {
        if (playerUuid == null || playerUuid.isBlank()) return 0;
        return (int) latestRelations(platform).values().stream()
                .filter(f -> "ACCEPTED".equals(f.status) && playerUuid.equals(f.toUuid))
                .count();
    }

    public static int followingCount(String platform, String playerUuid) {
        if (playerUuid == null || playerUuid.isBlank()) return 0;
        return (int) latestRelations(platform).values().stream()
                .filter(f -> "ACCEPTED".equals(f.status) && playerUuid.equals(f.fromUuid))
                .count();
    }

    public static List<PhoneSocialStateData.ProfileEntry> followers(String platform, String playerUuid) {
        if (playerUuid == null || playerUuid.isBlank()) return List.of();
        return latestRelations(platform).values().stream()
                .filter(f -> "ACCEPTED".equals(f.status) && playerUuid.equals(f.toUuid))
                .map(f -> PROFILES.get(f.fromUuid)).filter(Objects::nonNull)
                .sorted(Comparator.comparing(p -> p.playerName == null ? "" : p.playerName.toLowerCase(Locale.ROOT)))
                .toList();
    }

    public static List<PhoneSocialStateData.ProfileEntry> following(String platform, String playerUuid) {
        if (playerUuid == null || playerUuid.isBlank()) return List.of();
        return latestRelations(platform).values().stream()
                .filter(f -> "ACCEPTED".equals(f.status) && playerUuid.equals(f.fromUuid))
                .map(f -> PROFILES.get(f.toUuid)).filter(Objects::nonNull)
                .sorted(Comparator.comparing(p -> p.playerName == null ? "" : p.playerName.toLowerCase(Locale.ROOT)))
                .toList();
    }

    private static Map<String, PhoneSocialStateData.FollowEntry> latestRelations(String platform) {
        if (platform == null || platform.isBlank()) return Map.of();
        return LATEST_RELATIONS_BY_PLATFORM.getOrDefault(platform.toUpperCase(Locale.ROOT), Map.of());
    }

    private static void rebuildIndexes() {
        SORTED_PROFILES = PROFILES.values().stream()
                .sorted(Comparator.comparing(profile -> profile.playerName == null ? "" : profile.playerName.toLowerCase(Locale.ROOT)))
                .toList();
        LATEST_RELATIONS_BY_PLATFORM.clear();
        for (PhoneSocialStateData.FollowEntry follow : FOLLOWS) {
            if (follow == null || follow.platform == null || follow.platform.isBlank()) continue;
            String platform = follow.platform.toUpperCase(Locale.ROOT);
            Map<String, PhoneSocialStateData.FollowEntry> latest = LATEST_RELATIONS_BY_PLATFORM
                    .computeIfAbsent(platform, ignored -> new HashMap<>());
            String key = (follow.fromUuid == null ? "" : follow.fromUuid)
                    + "\u0000" + (follow.toUuid == null ? "" : follow.toUuid);
            PhoneSocialStateData.FollowEntry current = latest.get(key);
            if (current == null || follow.createdAt >= current.createdAt) latest.put(key, follow);
        }
    }

    public static void resetClientState() {
        latest = new PhoneSocialStateData(); revision = -1L;
        PROFILES.clear(); FOLLOWS.clear(); NOTIFICATIONS.clear();
        TINDER_LIKES.clear(); TINDER_PASSES.clear(); TINDER_MATCHES.clear();
        SORTED_PROFILES = List.of(); LATEST_RELATIONS_BY_PLATFORM.clear();
        PhoneBlockGramStore.applyServerPosts(List.of(), "");
        PhoneBlockGramStore.applyServerStories(List.of());
        PhoneBlockGramStore.applyServerComments(List.of(), "");
        PhoneBlockGramStore.applyServerFollows(List.of());
        PhoneBlockGramStore.applyServerNotifications(List.of());
        PhoneBlockPostStore.applyServerPosts(List.of(), "");
        PhoneBlockPostStore.applyServerComments(List.of(), "");
    }

    public static List<PhoneSocialStateData.ProfileEntry> profilesMatching(String queryRaw) {
        String query = queryRaw == null ? "" : queryRaw.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) return profiles();
        return profiles().stream().filter(profile -> {
            String name = profile.playerName == null ? "" : profile.playerName.toLowerCase(Locale.ROOT);
            String gramBio = profile.blockGramBio == null ? "" : profile.blockGramBio.toLowerCase(Locale.ROOT);
            String postBio = profile.blockPostBio == null ? "" : profile.blockPostBio.toLowerCase(Locale.ROOT);
            return name.contains(query) || gramBio.contains(query) || postBio.contains(query)
                    || ("@" + name.replace(" ", "")).contains(query);
        }).toList();
    }

    public static List<PhoneSocialStateData.FollowEntry> incomingFollowRequests(
            String platform, String selfUuid) {
        return FOLLOWS.stream().filter(f -> platform.equalsIgnoreCase(f.platform)
                        && "PENDING".equals(f.status) && selfUuid.equals(f.toUuid))
                .sorted(Comparator.<PhoneSocialStateData.FollowEntry>comparingLong(f -> f.createdAt).reversed())
                .toList();
    }

    public static List<PhoneSocialStateData.FollowEntry> outgoingFollowRequests(
            String platform, String selfUuid) {
        return FOLLOWS.stream().filter(f -> platform.equalsIgnoreCase(f.platform)
                        && "PENDING".equals(f.status) && selfUuid.equals(f.fromUuid))
                .sorted(Comparator.<PhoneSocialStateData.FollowEntry>comparingLong(f -> f.createdAt).reversed())
                .toList();
    }

    public static PhoneSocialStateData.ProfileEntry profileByNickname(String nicknameRaw) {
        String nickname = nicknameRaw == null ? "" : nicknameRaw.trim();
        if (nickname.startsWith("@")) nickname = nickname.substring(1);
        for (PhoneSocialStateData.ProfileEntry profile : PROFILES.values()) {
            String name = profile.playerName == null ? "" : profile.playerName;
            if (name.equalsIgnoreCase(nickname)
                    || name.replace(" ", "").equalsIgnoreCase(nickname.replace(" ", ""))) {
                return profile;
            }
        }
        return null;
    }

    public static List<PhoneSocialStateData.NotificationEntry> notifications(
            String platform, String selfUuid) {
        return NOTIFICATIONS.stream().filter(n -> platform.equalsIgnoreCase(n.platform)
                        && selfUuid.equals(n.targetUuid))
                .sorted(Comparator.<PhoneSocialStateData.NotificationEntry>comparingLong(n -> n.createdAt).reversed())
                .toList();
    }

    public static int unreadNotificationCount(String platform, String selfUuid) {
        int unread = (int) notifications(platform, selfUuid).stream().filter(n -> !n.read).count();
        int requests = incomingFollowRequests(platform, selfUuid).size();
        return unread + requests;
    }

    public static void toggleGramLike(String postId) {
        sendAction("SOCIAL_GRAM_TOGGLE_LIKE", postId, "");
    }

    public static void addGramComment(String postId, String body) {
        sendAction("SOCIAL_GRAM_COMMENT", postId, body);
    }

    public static void toggleGramCommentLike(String commentId) {
        sendAction("SOCIAL_GRAM_COMMENT_LIKE", commentId, "");
    }

    public static void recordGramShare(String postId) {
        sendAction("SOCIAL_GRAM_SHARE", postId, "");
    }

    public static void deleteBlockGram(String postId) {
        sendAction("SOCIAL_GRAM_DELETE", postId, "");
    }

    public static void markGramStoryViewed(String storyId) {
        sendAction("SOCIAL_GRAM_STORY_VIEW", storyId, "");
    }

    public static void toggleBlockPostLike(String postId) {
        sendAction("SOCIAL_POST_TOGGLE_LIKE", postId, "");
    }

    public static void toggleBlockPostRepost(String postId) {
        sendAction("SOCIAL_POST_TOGGLE_REPOST", postId, "");
    }

    public static void addBlockPostComment(String postId, String body) {
        sendAction("SOCIAL_POST_COMMENT", postId, body);
    }

    public static void addBlockPostReply(String postId, String parentCommentId, String body) {
        sendAction("SOCIAL_POST_REPLY", postId,
                (parentCommentId == null ? "" : parentCommentId)
                        + "\n" + (body == null ? "" : body));
    }

    public static void toggleBlockPostCommentLike(String commentId) {
        sendAction("SOCIAL_POST_COMMENT_LIKE", commentId, "");
    }

    public static void deleteBlockPost(String postId) {
        sendAction("SOCIAL_POST_DELETE", postId, "");
    }

    public static void sendFollowRequest(String platform, String targetUuid) {
        sendAction("SOCIAL_FOLLOW_REQUEST", targetUuid, platform);
    }

    public static void acceptFollowRequest(String platform, String requestId) {
        sendAction("SOCIAL_FOLLOW_ACCEPT", requestId, platform);
    }

    public static void acceptAndFollowBack(String platform, String requestId) {
        sendAction("SOCIAL_FOLLOW_ACCEPT_BACK", requestId, platform);
    }

    public static void declineFollowRequest(String platform, String requestId) {
        sendAction("SOCIAL_FOLLOW_DECLINE", requestId, platform);
    }

    public static void removeFollow(String platform, String targetUuid) {
        sendAction("SOCIAL_FOLLOW_REMOVE", targetUuid, platform);
    }

    public static void markNotificationsRead(String platform) {
        sendAction("SOCIAL_NOTIFICATIONS_READ", "", platform);
    }

    public static void clearNotifications(String platform) {
        String safePlatform = platform == null ? "" : platform.trim();
        String selfUuid = PhoneClientData.selfUuid();
        NOTIFICATIONS.removeIf(notification -> safePlatform.equalsIgnoreCase(notification.platform)
                && selfUuid.equals(notification.targetUuid));
        PhoneBlockGramStore.applyServerNotifications(NOTIFICATIONS);
        sendAction("SOCIAL_NOTIFICATIONS_CLEAR", "", safePlatform);
    }

    private static void sendAction(String action, String target, String body) {
        PhoneNetwork.sendAction(action, target == null ? "" : target, body == null ? "" : body);
    }

    // Profile media lookups, returned as social paths.
    public static String blockGramPhoto(String playerUuid) {
        PhoneSocialStateData.ProfileEntry profile = profile(playerUuid);
        return profile == null ? "" : socialPath(profile.blockGramPhotoRef);
    }

    public static String blockPostAvatar(String playerUuid) {
        PhoneSocialStateData.ProfileEntry profile = profile(playerUuid);
        return profile == null ? "" : socialPath(profile.blockPostAvatarRef);
    }

    public static String blockPostCover(String playerUuid) {
        PhoneSocialStateData.ProfileEntry profile = profile(playerUuid);
        return profile == null ? "" : socialPath(profile.blockPostCoverRef);
    }

    public static String blockPostBio(String playerUuid) {
        PhoneSocialStateData.ProfileEntry profile = profile(playerUuid);
        return profile == null || profile.blockPostBio == null ? "" : PhoneSettingsStore
                .localizeNetworkText(profile.blockPostBio);
    }

    public static String roleBadge(String playerUuid) {
        PhoneSocialStateData.ProfileEntry profile = profile(playerUuid);
        return profile == null || profile.roleBadge == null || profile.roleBadge.isBlank()
                ? "PL" : profile.roleBadge;
    }

    public static boolean isAcceptedFollow(String platform, String fromUuid, String toUuid) {
        return "ACCEPTED".equals(followState(platform, fromUuid, toUuid));
    }

    /**
     * True when both players follow each other with accepted follows on the
     * given platform.
     */
    public static boolean isMutualFollow(String platform, String firstUuid, String secondUuid) {
        if (firstUuid == null || firstUuid.isBlank()
                || secondUuid == null || secondUuid.isBlank()) return false;
        return isAcceptedFollow(platform, firstUuid, secondUuid)
                && isAcceptedFollow(platform, secondUuid, firstUuid);
    }

    public static List<PhoneSocialStateData.ProfileEntry> mutualBlockGramProfiles() {
        String self = PhoneClientData.selfUuid();
        if (self == null || self.isBlank()) return List.of();
        return profiles().stream()
                .filter(profile -> profile != null && profile.playerUuid != null
                        && !self.equals(profile.playerUuid))
                .filter(profile -> isMutualFollow("BLOCKGRAM", self, profile.playerUuid))
                .toList();
    }

    /**
     * Direct messages are only allowed with other players who are accepted
     * mutual BlockGram follows.
     */
    public static boolean canMessageBlockGram(String targetUuid) {
        if (targetUuid == null || targetUuid.isBlank()
                || targetUuid.equals(PhoneClientData.selfUuid())) {
            return false;
        }
        return isMutualFollow("BLOCKGRAM", PhoneClientData.selfUuid(), targetUuid);
    }

    /**
     * Tinder candidates excluding self, blocked players, already liked or
     * passed people and profiles outside the viewer's filters, in name order.
     */
    public static List<PhoneSocialStateData.ProfileEntry> tinderCandidates() {
        String self = PhoneClientData.selfUuid();
        PhoneSocialStateData.ProfileEntry selfProfile = PROFILES.get(self);
        List<PhoneSocialStateData.ProfileEntry> result = new ArrayList<>();
        for (PhoneSocialStateData.ProfileEntry profile : profiles()) {
            if (profile == null || !profile.tinderEnabled
                    || profile.playerUuid == null || profile.playerUuid.isBlank()
                    || profile.playerUuid.equals(self)
                    || PhoneClientData.isBlocked(profile.playerUuid)
                    || TINDER_LIKES.contains(profile.playerUuid)
                    || TINDER_PASSES.contains(profile.playerUuid)) {
                continue;
            }
            if (!tinderProfilesCompatible(selfProfile, profile)) continue;
            result.add(profile);
        }
        return List.copyOf(result);
    }

    /** Mutual Tinder likes only; distinct from BlockGram follows. */
    public static List<PhoneSocialStateData.ProfileEntry> tinderMatches() {
        return TINDER_MATCHES.stream().map(PROFILES::get).filter(Objects::nonNull)
                .filter(profile -> !PhoneClientData.isBlocked(profile.playerUuid))
                .sorted(Comparator.comparing(
                        profile -> profile.playerName == null ? "" : profile.playerName.toLowerCase(Locale.ROOT)))
                .toList();
    }

    public static boolean isTinderMatch(String playerUuid) {
        return playerUuid != null && TINDER_MATCHES.contains(playerUuid);
    }

    public static Set<String> tinderMatchUuids() {
        return Set.copyOf(TINDER_MATCHES);
    }

    /** Social-network blocks reuse the phone's player blocklist. */
    public static boolean isSocialBlocked(String playerUuid) {
        return playerUuid != null && !playerUuid.isBlank() && PhoneClientData.isBlocked(playerUuid);
    }

    /** Blocks the player through the phone's blocklist; blocking oneself is ignored. */
    public static void blockSocialUser(String playerUuid) {
        if (playerUuid == null || playerUuid.isBlank() || playerUuid.equals(PhoneClientData.selfUuid())) return;
        PhoneClientData.blockPlayer(playerUuid);
    }

    public static void unblockSocialUser(String playerUuid) {
        if (playerUuid == null || playerUuid.isBlank()) return;
        PhoneClientData.unblockPlayer(playerUuid);
    }

    public static void tinderSwipe(String playerUuid, boolean like) {
        if (playerUuid == null || playerUuid.isBlank()) return;
        sendAction("TINDER_SWIPE", playerUuid, like ? "LIKE" : "PASS");
    }

    public static void resetTinderPasses() {
        sendAction("TINDER_RESET_PASSES", "", "");
    }

    /**
     * Sends the Tinder bio and enabled flag, then uploads a new local photo
     * or clears the photo when none is selected.
     */
    public static void updateTinderProfile(String bio, String selectedPhotoPath,
                                           boolean enabled) {
        sendAction("TINDER_BIO", "", bio == null ? "" : bio);
        sendAction("TINDER_ENABLED", "", enabled ? "1" : "0");
        if (selectedPhotoPath == null || selectedPhotoPath.isBlank()) {
            sendAction("TINDER_PHOTO_CLEAR", "", "");
        } else if (!selectedPhotoPath.startsWith("social:")) {
            uploadAsset("TINDER_PROFILE", selectedPhotoPath);
        }
    }

    /** Sends the Tinder age, gender and matching filters in one action. */
    public static void updateTinderSettings(int age, String gender, String showGender,
                                            int minAge, int maxAge) {
        int safeAge = clampTinderAge(age);
        int safeMin = clampTinderAge(minAge);
        int safeMax = clampTinderAge(maxAge);
        if (safeMin > safeMax) {
            int swap = safeMin;
            safeMin = safeMax;
            safeMax = swap;
        }
        String body = safeAge + "|" + normalizeGender(gender)
                + "|" + normalizeShowGender(showGender)
                + "|" + safeMin + "|" + safeMax;
        sendAction("TINDER_SETTINGS", "", body);
    }

    /**
     * Checks the candidate against the viewer's age range and gender
     * preference.  A missing profile on either side is treated permissively.
     */
    private static boolean tinderProfilesCompatible(
            PhoneSocialStateData.ProfileEntry viewer,
            PhoneSocialStateData.ProfileEntry candidate
    ) {
        if (viewer == null || candidate == null) return true;
        int candidateAge = clampTinderAge(candidate.tinderAge);
        int min = clampTinderAge(viewer.tinderMinAge);
        int max = clampTinderAge(viewer.tinderMaxAge);
        if (min > max) {
            int swap = min;
            min = max;
            max = swap;
        }
        if (candidateAge < min || candidateAge > max) return false;
        return genderPreferenceAllows(viewer.tinderShowGender, candidate.tinderGender);
    }

    private static boolean genderPreferenceAllows(String preference, String gender) {
        String safePreference = normalizeShowGender(preference);
        if ("EVERYONE".equals(safePreference)) return true;
        return safePreference.equals(normalizeGender(gender));
    }

    private static int clampTinderAge(int age) {
        return Math.max(18, Math.min(99, age <= 0 ? 18 : age));
    }

    private static String normalizeGender(String value) {
        String safe = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        return switch (safe) {
            case "MALE", "FEMALE", "OTHER" -> safe;
            default -> "UNSPECIFIED";
        };
    }

    private static String normalizeShowGender(String value) {
        String safe = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        return switch (safe) {
            case "MALE", "FEMALE" -> safe;
            default -> "EVERYONE";
        };
    }

    /**
     * True when the player may publish one more post on the platform.  At
     * 50 active posts the action is refused locally and the post manager
     * opens so posts can be archived.
     */
    private static boolean canPublish(String platform) {
        String self = PhoneClientData.selfUuid();
        long count = "BLOCKGRAM".equals(platform)
                ? latest.blockGramPosts.stream().filter(p -> self.equals(p.authorUuid)).count()
                : latest.blockPostPosts.stream().filter(p -> self.equals(p.authorUuid)).count();
        if (count < 50L) return true;
        PhoneClientData.state().notice = PhoneSettingsStore.text(
                "50 aktif gönderin var. Yer açmak için bir gönderiyi arşivle.",
                "You have 50 active posts. Archive a post to make room.");
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            PhoneNavigationState.open(mc, mc.f_91080_, new PhonePostManagerScreen());
        }
        return false;
    }

    public static boolean publishBlockGram(String caption, Path photo) {
        if (!canPublish("BLOCKGRAM")) return false;
        String safeCaption = caption == null ? "" : caption;
        int imageBudget = PhoneSocialPostUploadMessage.maxImageBytesFor(
                "BLOCKGRAM", safeCaption);
        byte[] image = PhonePhotoStore.encodeForMessage(photo, imageBudget);
        if (image == null || image.length == 0) return false;
        PhoneNetwork.sendSocialPostUpload("BLOCKGRAM", safeCaption, image);
        return true;
    }

    public static void publishBlockGramStory(Path photo) {
        int imageBudget = PhoneSocialPostUploadMessage.maxImageBytesFor(
                "BLOCKGRAM_STORY", "");
        byte[] image = PhonePhotoStore.encodeForMessage(photo, imageBudget);
        if (image == null || image.length == 0) return;
        PhoneNetwork.sendSocialPostUpload(
                "BLOCKGRAM_STORY", "", image);
    }

    public static boolean publishBlockPost(String body, String imagePath) {
        if (!canPublish("BLOCKPOST")) return false;
        String safeBody = body == null ? "" : body;
        int imageBudget = PhoneSocialPostUploadMessage.maxImageBytesFor(
                "BLOCKPOST", safeBody);
        byte[] image = encodeOptionalLocalImage(imagePath, imageBudget);
        PhoneNetwork.sendSocialPostUpload("BLOCKPOST", safeBody, image);
        return true;
    }

    public static void updateBlockGramProfile(String bio, String selectedPhotoPath) {
        sendAction("SOCIAL_GRAM_BIO", "", bio == null ? "" : bio);
        if (selectedPhotoPath == null || selectedPhotoPath.isBlank()) {
            sendAction("SOCIAL_GRAM_PHOTO_CLEAR", "", "");
        } else if (!selectedPhotoPath.startsWith("social:")) {
            uploadAsset("GRAM_PROFILE", selectedPhotoPath);
        }
    }

    public static void updateBlockPostBio(String bio) {
        sendAction("SOCIAL_POST_BIO", "", bio == null ? "" : bio);
    }

    public static void uploadBlockPostAvatar(String pathValue) {
        uploadAsset("POST_AVATAR", pathValue);
    }

    public static void uploadBlockPostCover(String pathValue) {
        uploadAsset("POST_COVER", pathValue);
    }

    /**
     * Uploads the avatar and cover currently stored for BlockPost when they
     * are local images rather than server social refs.
     */
    public static void uploadCurrentBlockPostProfile() {
        String avatar = PhoneBlockPostStore.profileAvatarPath();
        String cover = PhoneBlockPostStore.profileCoverPath();
        if (avatar != null && !avatar.isBlank() && !avatar.startsWith("social:")) {
            uploadAsset("POST_AVATAR", avatar);
        }
        if (cover != null && !cover.isBlank() && !cover.startsWith("social:")) {
            uploadAsset("POST_COVER", cover);
        }
    }

    private static void uploadAsset(String kind, String pathValue) {
        byte[] image;
        if ("TINDER_PROFILE".equalsIgnoreCase(kind)) {
            try {
                // Tinder photos use the profile encoder; an invalid path uploads nothing.
                Path path = Path.of(pathValue);
                image = PhonePhotoStore.encodeForProfile(path, 30_000);
            } catch (RuntimeException ignored) {
                image = null;
            }
        } else {
            image = encodeOptionalLocalImage(pathValue, 30_000);
        }
        if (image == null || image.length == 0) return;
        PhoneNetwork.sendSocialAssetUpload(kind, image);
    }

    private static byte[] encodeOptionalLocalImage(String pathValue) {
        return encodeOptionalLocalImage(pathValue, 30_000);
    }

    private static byte[] encodeOptionalLocalImage(String pathValue, int maxBytes) {
        if (pathValue == null || pathValue.isBlank() || pathValue.startsWith("social:")) {
            return new byte[0];
        }
        try {
            Path path = Path.of(pathValue);
            if (!Files.isRegularFile(path)) return new byte[0];
            // Missing, invalid or unreadable images yield an empty payload
            // instead of failing the caller.
            byte[] image = PhonePhotoStore.encodeForMessage(path, maxBytes);
            return image == null ? new byte[0] : image;
        } catch (RuntimeException ignored) {
            return new byte[0];
        }
    }

    public static String socialPath(String imageRef) {
        return imageRef == null || imageRef.isBlank() ? ""
                : "social:" + imageRef;
    }

    public static String socialRef(String pathValue) {
        return pathValue == null || !pathValue.startsWith("social:")
                ? "" : pathValue.substring("social:".length());
    }
}
