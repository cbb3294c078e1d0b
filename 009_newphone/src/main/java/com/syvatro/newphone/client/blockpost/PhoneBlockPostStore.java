/*
 * Keeps the client-side BlockPost feed: posts, threaded comments, and the player's profile bio,
 * avatar and cover image. Data comes from two sources. Local entries live in POSTS and COMMENTS,
 * are read lazily from a Base64-valued properties file, and the whole file is rewritten after each
 * local change. Server entries are replaced in full by each call to applyServerPosts and
 * applyServerComments. Reads merge both sources, and a server entry replaces a local one with the
 * same id. Actions on server-owned posts or comments are forwarded to PhoneSocialClientData
 * instead of being applied here, while local ones are edited in place and persisted.
 */
package com.syvatro.newphone.client.blockpost;

import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class PhoneBlockPostStore {
    /**
     * Limits are applied by normalizeBody as a cut after stripping; posts use 300, comments 280,
     * and the profile bio uses a literal 160 elsewhere.
     */
    public static final int MAX_POST_LENGTH = 300;
    public static final int MAX_COMMENT_LENGTH = 280;

    /**
     * Resolved against the process working directory from the user.dir property, not against any
     * game directory object.
     */
    private static final Path POSTS_FILE = Path.of(System.getProperty("user.dir"), "config", "newphone", "blockpost.properties");
    /**
     * Local posts only; this is the list that ensureLoaded fills and persist writes out.
     */
    private static final List<PostEntry> POSTS = new ArrayList<>();
    /**
     * Replaced in full on every applyServerPosts call and never persisted.
     */
    private static final List<PostEntry> SERVER_POSTS = new ArrayList<>();
    /**
     * Holds the id of every server post accepted by applyServerPosts; feedPosts uses it to tell
     * server posts from local ones.
     */
    private static final java.util.Set<String> SERVER_POST_IDS = new java.util.LinkedHashSet<>();
    /**
     * Subset of SERVER_POST_IDS whose server entry had feedVisible set.
     */
    private static final java.util.Set<String> SERVER_FEED_POST_IDS = new java.util.LinkedHashSet<>();

    private static final List<CommentEntry> COMMENTS = new ArrayList<>();
    private static final List<CommentEntry> SERVER_COMMENTS = new ArrayList<>();

    /**
     * Posts with these ids, and comments on them, are removed during load and the file is
     * rewritten.
     */
    private static final java.util.Set<String> LEGACY_SAMPLE_POST_IDS = java.util.Set.of(
            "blockpost-welcome",
            "blockpost-builds",
            "blockpost-nether",
            "blockpost-redstone"
    );

    /**
     * loaded is set before the read starts, so loading runs at most once even after a failure;
     * readFailed then stops persist for the rest of the session.
     */
    private static boolean loaded;
    private static boolean readFailed;
    private static String profileAvatarPath = "";
    private static String profileCoverPath = "";
    private static String profileBio = "Minecraft oyuncusu • X kullanıcısı";
    /**
     * Either "avatar", "cover" or empty; set by the request methods and consumed by
     * applyPendingCapturedPhoto.
     */
    private static String pendingCaptureTarget = "";

    private PhoneBlockPostStore() {
    }

    /**
     * Clears only the pending camera target; posts, comments and profile values stay in memory.
     */
    public static void resetTransientState() {
        pendingCaptureTarget = "";
    }

    /**
     * Local posts go into the map first and server posts second, so a server post with the same id
     * replaces the local value but keeps its slot. The stable sort then orders newest first.
     * Example: local A at 100, server A at 200 and server B at 150 give [A (server, 200), B
     * (150)].
     */
    public static List<PostEntry> all() {
        ensureLoaded();
        Map<String, PostEntry> merged = new LinkedHashMap<>();
        for (PostEntry post : POSTS) merged.put(post.id(), post);
        for (PostEntry post : SERVER_POSTS) merged.put(post.id(), post);
        return merged.values().stream()
                .sorted(Comparator.comparingLong(PostEntry::createdAt).reversed())
                .toList();
    }

    /**
     * Keeps every post whose id never came from the server, plus server posts flagged feedVisible;
     * the order from all() is kept.
     */
    public static List<PostEntry> feedPosts() {
        ensureLoaded();
        return all().stream()
                .filter(post -> !SERVER_POST_IDS.contains(post.id()) || SERVER_FEED_POST_IDS.contains(post.id()))
                .toList();
    }

    /**
     * Server posts are checked first to match the precedence in all(); a null or unknown id yields
     * null.
     */
    public static PostEntry find(String id) {
        ensureLoaded();
        if (id == null) return null;
        for (PostEntry post : SERVER_POSTS) if (id.equals(post.id())) return post;
        for (PostEntry post : POSTS) if (id.equals(post.id())) return post;
        return null;
    }

    /**
     * All three server collections are cleared before the null check, so a null list empties
     * server state. This method does not call ensureLoaded. Entries with a null or blank id are
     * skipped. Like and repost counts are the sizes of the likedBy and repostedBy collections, and
     * the liked and reposted flags test whether selfUuid is in them. A non-blank imageRef becomes
     * "social:" plus the ref, otherwise the path is empty. Bookmarked is always false for these
     * entries.
     */
    public static void applyServerPosts(List<com.syvatro.newphone.network.PhoneSocialStateData.BlockPostEntry> posts, String selfUuid) {
        SERVER_POSTS.clear();
        SERVER_POST_IDS.clear();
        SERVER_FEED_POST_IDS.clear();
        if (posts == null) return;
        for (com.syvatro.newphone.network.PhoneSocialStateData.BlockPostEntry post : posts) {
            if (post == null || post.id == null || post.id.isBlank()) continue;
            String imagePath = post.imageRef == null || post.imageRef.isBlank() ? "" : "social:" + post.imageRef;
            boolean liked = post.likedBy != null && post.likedBy.contains(selfUuid);
            boolean reposted = post.repostedBy != null && post.repostedBy.contains(selfUuid);
            SERVER_POST_IDS.add(post.id);
            SERVER_POSTS.add(new PostEntry(
                    post.id,
                    post.authorUuid == null ? "" : post.authorUuid,
                    post.authorName == null || post.authorName.isBlank() ? "Player" : post.authorName,
                    post.handle == null || post.handle.isBlank() ? handleFor(post.authorName) : post.handle,
                    normalizeBody(post.body, MAX_POST_LENGTH),
                    imagePath,
                    post.createdAt,
                    post.likedBy == null ? 0 : post.likedBy.size(),
                    post.repostedBy == null ? 0 : post.repostedBy.size(),
                    liked,
                    reposted,
                    false
            ));
            // Only flagged posts enter the feed set; unflagged ones still show in all() and
            // find().
            if (post.feedVisible) {
                SERVER_FEED_POST_IDS.add(post.id);
            }
        }
    }

    /**
     * Same wholesale replacement as for posts. postId, parentCommentId and authorUuid are copied
     * unchanged and may be null, while name, handle and body get the same fallbacks and limits as
     * posts.
     */
    public static void applyServerComments(List<com.syvatro.newphone.network.PhoneSocialStateData.BlockPostCommentEntry> comments, String selfUuid) {
        SERVER_COMMENTS.clear();
        if (comments == null) return;
        for (com.syvatro.newphone.network.PhoneSocialStateData.BlockPostCommentEntry comment : comments) {
            if (comment == null || comment.id == null || comment.id.isBlank()) continue;
            boolean liked = comment.likedBy != null && comment.likedBy.contains(selfUuid);
            SERVER_COMMENTS.add(new CommentEntry(
                    comment.id,
                    comment.postId,
                    comment.parentCommentId,
                    comment.authorUuid,
                    comment.authorName == null || comment.authorName.isBlank() ? "Player" : comment.authorName,
                    comment.handle == null || comment.handle.isBlank() ? handleFor(comment.authorName) : comment.handle,
                    normalizeBody(comment.body, MAX_COMMENT_LENGTH),
                    comment.createdAt,
                    comment.likedBy == null ? 0 : comment.likedBy.size(),
                    liked
            ));
        }
    }

    /**
     * A non-blank bio is cut to 160 characters and passed through localizeNetworkText; a null or
     * blank bio becomes the default in the current language. Null paths become empty. Nothing is
     * persisted here, but these values are written with the next persist triggered by any local
     * change.
     */
    public static void applyServerProfile(String bio, String avatarPath, String coverPath) {
        ensureLoaded();
        profileBio = bio != null && !bio.isBlank()
                ? PhoneSettingsStore.localizeNetworkText(normalizeBody(bio, 160))
                : PhoneSettingsStore.text("Minecraft oyuncusu • X kullanıcısı", "Minecraft player • X user");
        profileAvatarPath = avatarPath == null ? "" : avatarPath;
        profileCoverPath = coverPath == null ? "" : coverPath;
    }

    /**
     * Re-passes the current bio, so a non-blank bio is cut and localized again, and a blank one is
     * reset to the default text.
     */
    public static void applyServerProfile(String avatarPath, String coverPath) {
        ensureLoaded();
        applyServerProfile(profileBio, avatarPath, coverPath);
    }

    /**
     * Returns both top-level comments and replies for the post, oldest first, with server copies
     * replacing local ones that share an id.
     */
    public static List<CommentEntry> comments(String postId) {
        ensureLoaded();
        if (postId == null) return List.of();
        return commentsForAllPosts().stream()
                .filter(comment -> postId.equals(comment.postId()))
                .sorted(Comparator.comparingLong(CommentEntry::createdAt))
                .toList();
    }

    /**
     * Counts replies as well as top-level comments, since comments() does not filter by parent.
     */
    public static int commentCount(String postId) {
        return comments(postId).size();
    }

    /**
     * Counts only direct children, matched by parentCommentId across the comments of every post; a
     * blank id gives 0.
     */
    public static int replyCount(String commentId) {
        ensureLoaded();
        if (commentId == null || commentId.isBlank()) return 0;
        return (int) commentsForAllPosts().stream()
                .filter(comment -> commentId.equals(comment.parentCommentId()))
                .count();
    }

    /**
     * Same merge rule as all(): local first, then server, so server values win for equal ids. The
     * result is an unmodifiable copy.
     */
    private static List<CommentEntry> commentsForAllPosts() {
        Map<String, CommentEntry> merged = new LinkedHashMap<>();
        for (CommentEntry comment : COMMENTS) merged.put(comment.id(), comment);
        for (CommentEntry comment : SERVER_COMMENTS) merged.put(comment.id(), comment);
        return List.copyOf(merged.values());
    }

    /**
     * Server comments are toggled only through the network call; local state changes once new
     * server data arrives. A local toggle flips liked and moves the count by one with a floor of
     * 0, so liked=false with likes=0 becomes true/1 and then back to false/0.
     */
    public static void toggleCommentLike(String commentId) {
        ensureLoaded();
        if (SERVER_COMMENTS.stream().anyMatch(comment -> comment.id().equals(commentId))) {
            com.syvatro.newphone.client.data.PhoneSocialClientData.toggleBlockPostCommentLike(commentId);
            return;
        }
        if (commentId == null) return;
        for (int i = 0; i < COMMENTS.size(); i++) {
            CommentEntry comment = COMMENTS.get(i);
            if (comment.id().equals(commentId)) {
                boolean liked = !comment.liked();
                COMMENTS.set(i, comment.withLike(liked, Math.max(0, comment.likes() + (liked ? 1 : -1))));
                persist();
                return;
            }
        }
    }

    public static String profileBio() {
        ensureLoaded();
        // Guards against a null bio, although the assignments in this class do not store one.
        return profileBio == null ? "" : profileBio;
    }

    /**
     * Cuts to 160 characters without localizing, stores the result, persists it and then sends it
     * to the server; a null bio becomes empty.
     */
    public static void setProfileBio(String bio) {
        ensureLoaded();
        profileBio = normalizeBody(bio, 160);
        persist();
        com.syvatro.newphone.client.data.PhoneSocialClientData.updateBlockPostBio(profileBio);
    }

    public static String profileAvatarPath() {
        ensureLoaded();
        return profileAvatarPath == null ? "" : profileAvatarPath;
    }

    public static String profileCoverPath() {
        ensureLoaded();
        return profileCoverPath == null ? "" : profileCoverPath;
    }

    /**
     * Stored as given and persisted; unlike the bio, the path is not sent to the server here.
     */
    public static void setProfileAvatarPath(String path) {
        ensureLoaded();
        profileAvatarPath = path == null ? "" : path;
        persist();
    }

    public static void setProfileCoverPath(String path) {
        ensureLoaded();
        profileCoverPath = path == null ? "" : path;
        persist();
    }

    /**
     * Only records the target; the photo is attached later by applyPendingCapturedPhoto once a
     * capture exists.
     */
    public static void requestProfileAvatarCameraCapture() {
        ensureLoaded();
        pendingCaptureTarget = "avatar";
    }

    public static void requestProfileCoverCameraCapture() {
        ensureLoaded();
        pendingCaptureTarget = "cover";
    }

    public static boolean hasPendingProfileCapture() {
        ensureLoaded();
        return pendingCaptureTarget != null && !pendingCaptureTarget.isBlank();
    }

    /**
     * Takes the newest gallery photo and stores its absolute, normalized path for the pending
     * target. The target is cleared in every case, including when no photo is found, so each
     * request is used once. Returns true only when a path was stored and persisted.
     */
    public static boolean applyPendingCapturedPhoto(Minecraft minecraft) {
        ensureLoaded();
        if (pendingCaptureTarget == null || pendingCaptureTarget.isBlank()) return false;
        boolean applied = false;
        Path latest = PhoneGalleryStore.latestPhoto(minecraft);
        if (latest != null) {
            String normalized = latest.toAbsolutePath().normalize().toString();
            if ("avatar".equals(pendingCaptureTarget)) {
                profileAvatarPath = normalized;
                applied = true;
            } else if ("cover".equals(pendingCaptureTarget)) {
                profileCoverPath = normalized;
                applied = true;
            }
            if (applied) {
                persist();
            }
        }
        pendingCaptureTarget = "";
        return applied;
    }

    /**
     * Returns null when both the stripped body and the image path are empty; an image alone is
     * enough. The post gets a random UUID id, the current time and zero counts. It is added only
     * to the local list and persisted, with no network call. The handle is derived from the
     * stripped name.
     */
    public static PostEntry create(String authorUuid, String authorName, String body, String imagePath) {
        ensureLoaded();
        String normalizedBody = normalizeBody(body, MAX_POST_LENGTH);
        String normalizedImage = imagePath == null ? "" : imagePath;
        if (normalizedBody.isBlank() && normalizedImage.isBlank()) return null;
        String safeName = authorName == null || authorName.isBlank() ? "Player" : authorName.strip();
        PostEntry entry = new PostEntry(
                UUID.randomUUID().toString(),
                authorUuid == null ? "" : authorUuid,
                safeName,
                handleFor(safeName),
                normalizedBody,
                normalizedImage,
                System.currentTimeMillis(),
                0,
                0,
                false,
                false,
                false
        );
        POSTS.add(entry);
        persist();
        return entry;
    }

    public static CommentEntry addComment(String postId, String authorUuid, String authorName, String body) {
        // Top-level comments use an empty parent id, which comments() and replyCount treat as
        // having no parent.
        return addComment(postId, "", authorUuid, authorName, body);
    }

    public static CommentEntry addReply(String postId, String parentCommentId, String authorUuid, String authorName, String body) {
        return addComment(postId, parentCommentId, authorUuid, authorName, body);
    }

    /**
     * The post must be known locally or from the server, otherwise null. A parent id that matches
     * no known comment is replaced by an empty one, so the reply becomes top-level; the check
     * looks at comments of all posts, not only this post. For a server post the body is sent with
     * a network call and null is returned even when it is sent, so the comment appears only after
     * the next applyServerComments. A blank body sends nothing.
     */
    private static CommentEntry addComment(String postId, String parentCommentId, String authorUuid, String authorName, String body) {
        ensureLoaded();
        if (find(postId) == null) return null;
        String normalizedParent = parentCommentId == null ? "" : parentCommentId;
        if (!normalizedParent.isBlank()) {
            boolean parentExists = false;
            for (CommentEntry comment : commentsForAllPosts()) {
                if (comment.id().equals(normalizedParent)) {
                    parentExists = true;
                    break;
                }
            }
            if (!parentExists) normalizedParent = "";
        }
        String normalizedBody = normalizeBody(body, MAX_COMMENT_LENGTH);
        if (SERVER_POSTS.stream().anyMatch(post -> post.id().equals(postId))) {
            if (!normalizedBody.isBlank()) {
                if (normalizedParent.isBlank()) {
                    com.syvatro.newphone.client.data.PhoneSocialClientData.addBlockPostComment(postId, normalizedBody);
                } else {
                    com.syvatro.newphone.client.data.PhoneSocialClientData.addBlockPostReply(postId, normalizedParent, normalizedBody);
                }
            }
            return null;
        }
        if (normalizedBody.isBlank()) return null;
        String safeName = authorName == null || authorName.isBlank() ? "Player" : authorName.strip();
        // Local comments get a random id and the current time, and are persisted immediately.
        CommentEntry entry = new CommentEntry(
                UUID.randomUUID().toString(),
                postId,
                normalizedParent,
                authorUuid == null ? "" : authorUuid,
                safeName,
                handleFor(safeName),
                normalizedBody,
                System.currentTimeMillis(),
                0,
                false
        );
        COMMENTS.add(entry);
        persist();
        return entry;
    }

    /**
     * Server posts are toggled remotely only. Local posts flip liked and adjust the count by one,
     * floored at 0. An unknown id does nothing.
     */
    public static void toggleLike(String id) {
        ensureLoaded();
        if (SERVER_POSTS.stream().anyMatch(post -> post.id().equals(id))) {
            com.syvatro.newphone.client.data.PhoneSocialClientData.toggleBlockPostLike(id);
            return;
        }
        for (int i = 0; i < POSTS.size(); i++) {
            PostEntry post = POSTS.get(i);
            if (post.id().equals(id)) {
                boolean liked = !post.liked();
                POSTS.set(i, post.withLike(liked, Math.max(0, post.likes() + (liked ? 1 : -1))));
                persist();
                return;
            }
        }
    }

    /**
     * Same pattern as toggleLike, applied to the repost flag and count.
     */
    public static void toggleRepost(String id) {
        ensureLoaded();
        if (SERVER_POSTS.stream().anyMatch(post -> post.id().equals(id))) {
            com.syvatro.newphone.client.data.PhoneSocialClientData.toggleBlockPostRepost(id);
            return;
        }
        for (int i = 0; i < POSTS.size(); i++) {
            PostEntry post = POSTS.get(i);
            if (post.id().equals(id)) {
                boolean reposted = !post.reposted();
                POSTS.set(i, post.withRepost(reposted, Math.max(0, post.reposts() + (reposted ? 1 : -1))));
                persist();
                return;
            }
        }
    }

    /**
     * Only the local list is searched, so server posts, which applyServerPosts always marks as not
     * bookmarked, cannot be bookmarked here.
     */
    public static void toggleBookmark(String id) {
        ensureLoaded();
        for (int i = 0; i < POSTS.size(); i++) {
            PostEntry post = POSTS.get(i);
            if (post.id().equals(id)) {
                POSTS.set(i, post.withBookmarked(!post.bookmarked()));
                persist();
                return;
            }
        }
    }

    /**
     * The post, found with server precedence, must belong to selfUuid. Server posts are deleted by
     * request only. For a local post, removeIf checks authorship again and then drops every
     * comment with that postId, including replies. The file is written only when something was
     * removed.
     */
    public static void delete(String id, String selfUuid) {
        ensureLoaded();
        if (id == null || id.isBlank() || selfUuid == null || selfUuid.isBlank()) return;
        PostEntry post = find(id);
        if (post == null || !selfUuid.equals(post.authorUuid())) return;
        if (SERVER_POSTS.stream().anyMatch(serverPost -> serverPost.id().equals(id))) {
            com.syvatro.newphone.client.data.PhoneSocialClientData.deleteBlockPost(id);
            return;
        }
        if (POSTS.removeIf(localPost -> localPost.id().equals(id) && localPost.authorUuid().equals(selfUuid))) {
            COMMENTS.removeIf(comment -> comment.postId().equals(id));
            persist();
        }
    }

    /**
     * Strips surrounding whitespace and keeps the first maxLength UTF-16 chars; for example, a
     * 305-char post body keeps its first 300. Null becomes empty.
     */
    private static String normalizeBody(String body, int maxLength) {
        String value = body == null ? "" : body.strip();
        if (value.length() > maxLength) value = value.substring(0, maxLength);
        return value;
    }

    /**
     * A missing file is created at once from the current in-memory defaults. Otherwise the order
     * is: profile fields, posts, comments, and then the legacy purge.
     */
    private static void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        POSTS.clear();
        COMMENTS.clear();
        if (!Files.exists(POSTS_FILE)) {
            persist();
            return;
        }

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(POSTS_FILE)) {
            properties.load(input);
        } catch (IOException ignored) {
            // On a read error the lists stay empty and the profile keeps its current values. The
            // unreadable file is never written over.
            readFailed = true;
            return;
        }

        // Each stored value passes through decode, which turns anything that is not valid Base64
        // into an empty string.
        profileBio = decode(properties.getProperty("profile.bio", "Minecraft oyuncusu • X kullanıcısı"));
        profileAvatarPath = decode(properties.getProperty("profile.avatarPath", ""));
        profileCoverPath = decode(properties.getProperty("profile.coverPath", ""));

        // The ids are joined with commas; an empty property splits to a single blank entry, which
        // is skipped. Missing or non-numeric numbers fall back to 0, and counts are narrowed to
        // int by a cast.
        String ids = properties.getProperty("ids", "");
        for (String id : ids.split(",")) {
            if (id.isBlank()) continue;
            String prefix = "post." + id + ".";
            String authorUuid = decode(properties.getProperty(prefix + "authorUuid", ""));
            String authorName = decode(properties.getProperty(prefix + "authorName", ""));
            String handle = decode(properties.getProperty(prefix + "handle", ""));
            String body = decode(properties.getProperty(prefix + "body", ""));
            String imagePath = decode(properties.getProperty(prefix + "imagePath", ""));
            long createdAt = parseLong(properties.getProperty(prefix + "createdAt", "0"), 0L);
            int likes = (int) parseLong(properties.getProperty(prefix + "likes", "0"), 0L);
            int reposts = (int) parseLong(properties.getProperty(prefix + "reposts", "0"), 0L);
            boolean liked = Boolean.parseBoolean(properties.getProperty(prefix + "liked", "false"));
            boolean reposted = Boolean.parseBoolean(properties.getProperty(prefix + "reposted", "false"));
            boolean bookmarked = Boolean.parseBoolean(properties.getProperty(prefix + "bookmarked", "false"));
            // Loaded posts are taken as stored; bodies are not cut again and handles are not
            // rebuilt.
            POSTS.add(new PostEntry(id, authorUuid, authorName, handle, body, imagePath, createdAt, likes, reposts, liked, reposted, bookmarked));
        }

        String commentIds = properties.getProperty("commentIds", "");
        for (String id : commentIds.split(",")) {
            if (id.isBlank()) continue;
            String prefix = "comment." + id + ".";
            String postId = decode(properties.getProperty(prefix + "postId", ""));
            String parentCommentId = decode(properties.getProperty(prefix + "parentCommentId", ""));
            String authorUuid = decode(properties.getProperty(prefix + "authorUuid", ""));
            String authorName = decode(properties.getProperty(prefix + "authorName", ""));
            String handle = decode(properties.getProperty(prefix + "handle", ""));
            String body = decode(properties.getProperty(prefix + "body", ""));
            long createdAt = parseLong(properties.getProperty(prefix + "createdAt", "0"), 0L);
            int likes = (int) parseLong(properties.getProperty(prefix + "likes", "0"), 0L);
            boolean liked = Boolean.parseBoolean(properties.getProperty(prefix + "liked", "false"));
            // Comments missing a postId or body are dropped and disappear from the file at the
            // next persist.
            if (!postId.isBlank() && !body.isBlank()) {
                COMMENTS.add(new CommentEntry(id, postId, parentCommentId, authorUuid, authorName, handle, body, createdAt, likes, liked));
            }
        }
        // Non-short-circuit |= makes sure both removals run; the file is rewritten only when
        // either one removed something.
        boolean changed = POSTS.removeIf(post -> LEGACY_SAMPLE_POST_IDS.contains(post.id()));
        changed |= COMMENTS.removeIf(comment ->
                "comment-welcome-1".equals(comment.id()) || LEGACY_SAMPLE_POST_IDS.contains(comment.postId()));
        if (changed) {
            persist();
        }
    }

    /**
     * Every call rewrites the whole file from current memory. String values are Base64 of UTF-8,
     * so newlines and separators in bodies cannot break the format, while ids go into keys
     * unencoded. Write errors are ignored and memory keeps the new state.
     */
    private static void persist() {
        if (readFailed) return;
        Properties properties = new Properties();
        properties.setProperty("profile.bio", encode(profileBio));
        properties.setProperty("profile.avatarPath", encode(profileAvatarPath));
        properties.setProperty("profile.coverPath", encode(profileCoverPath));
        properties.setProperty("ids", String.join(",", POSTS.stream().map(PostEntry::id).toList()));
        for (PostEntry post : POSTS) {
            String prefix = "post." + post.id() + ".";
            properties.setProperty(prefix + "authorUuid", encode(post.authorUuid()));
            properties.setProperty(prefix + "authorName", encode(post.authorName()));
            properties.setProperty(prefix + "handle", encode(post.handle()));
            properties.setProperty(prefix + "body", encode(post.body()));
            properties.setProperty(prefix + "imagePath", encode(post.imagePath()));
            properties.setProperty(prefix + "createdAt", Long.toString(post.createdAt()));
            properties.setProperty(prefix + "likes", Integer.toString(post.likes()));
            properties.setProperty(prefix + "reposts", Integer.toString(post.reposts()));
            properties.setProperty(prefix + "liked", Boolean.toString(post.liked()));
            properties.setProperty(prefix + "reposted", Boolean.toString(post.reposted()));
            properties.setProperty(prefix + "bookmarked", Boolean.toString(post.bookmarked()));
        }
        properties.setProperty("commentIds", String.join(",", COMMENTS.stream().map(CommentEntry::id).toList()));
        for (CommentEntry comment : COMMENTS) {
            String prefix = "comment." + comment.id() + ".";
            properties.setProperty(prefix + "postId", encode(comment.postId()));
            properties.setProperty(prefix + "parentCommentId", encode(comment.parentCommentId()));
            properties.setProperty(prefix + "authorUuid", encode(comment.authorUuid()));
            properties.setProperty(prefix + "authorName", encode(comment.authorName()));
            properties.setProperty(prefix + "handle", encode(comment.handle()));
            properties.setProperty(prefix + "body", encode(comment.body()));
            properties.setProperty(prefix + "createdAt", Long.toString(comment.createdAt()));
            properties.setProperty(prefix + "likes", Integer.toString(comment.likes()));
            properties.setProperty(prefix + "liked", Boolean.toString(comment.liked()));
        }
        try {
            // Creates the config/newphone directory chain on first write.
            Files.createDirectories(POSTS_FILE.getParent());
            try (OutputStream output = Files.newOutputStream(POSTS_FILE)) {
                properties.store(output, "Z-Phone BlockPost feed");
            }
        } catch (IOException ignored) {
        }
    }

    private static String handleFor(String name) {
        String normalized = (name == null ? "" : name).toLowerCase()
                .replace('ç', 'c')
                .replace('ğ', 'g')
                .replace('ı', 'i')
                .replace('ö', 'o')
                .replace('ş', 's')
                .replace('ü', 'u')
                .replaceAll("[^a-z0-9_]", "");
        if (normalized.isBlank()) normalized = "player";
        return "@" + normalized;
    }

    /**
     * Also covers a null value, since Long.parseLong rejects null with NumberFormatException.
     */
    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Null is encoded as the empty string, so persist never writes a null property value.
     */
    private static String encode(String value) {
        return Base64.getEncoder().encodeToString((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Malformed input yields an empty string instead of an exception, so one damaged field does
     * not stop the whole load.
     */
    private static String decode(String value) {
        try {
            return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    /**
     * Immutable post value; the with* methods return a copy with one field group changed, and the
     * callers then put that copy back into POSTS. imagePath holds either a local path or a
     * "social:" reference from the server.
     */
    public record PostEntry(String id,
                            String authorUuid,
                            String authorName,
                            String handle,
                            String body,
                            String imagePath,
                            long createdAt,
                            int likes,
                            int reposts,
                            boolean liked,
                            boolean reposted,
                            boolean bookmarked) {
        public PostEntry withLike(boolean newLiked, int newLikes) {
            return new PostEntry(id, authorUuid, authorName, handle, body, imagePath, createdAt, newLikes, reposts, newLiked, reposted, bookmarked);
        }

        public PostEntry withRepost(boolean newReposted, int newReposts) {
            return new PostEntry(id, authorUuid, authorName, handle, body, imagePath, createdAt, likes, newReposts, liked, newReposted, bookmarked);
        }

        public PostEntry withBookmarked(boolean newBookmarked) {
            return new PostEntry(id, authorUuid, authorName, handle, body, imagePath, createdAt, likes, reposts, liked, reposted, newBookmarked);
        }
    }

    /**
     * Immutable comment value. parentCommentId is empty for top-level comments created or loaded
     * locally, and withLike returns a changed copy.
     */
    public record CommentEntry(String id,
                               String postId,
                               String parentCommentId,
                               String authorUuid,
                               String authorName,
                               String handle,
                               String body,
                               long createdAt,
                               int likes,
                               boolean liked) {
        public CommentEntry withLike(boolean newLiked, int newLikes) {
            return new CommentEntry(id, postId, parentCommentId, authorUuid, authorName, handle, body, createdAt, newLikes, newLiked);
        }
    }
}
