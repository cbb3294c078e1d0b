/*
 * Keeps the server-side state of the phone's social apps in one SavedData: BLOCKGRAM posts,
 * stories and comments, BLOCKPOST posts and threaded comments, follow requests, notifications,
 * player profiles and the TINDER like and pass sets. Every public mutator is synchronized, edits
 * the in-memory lists, then calls changed(), which bumps revision, trims lists to their caps and
 * calls m_77762_. Image bytes live in a separate PhoneSocialAssetSavedData that get attaches, and
 * records hold only "social-" refs; removeUnreferencedImages prunes that store to the refs still
 * in use unless the loaded archive was damaged. Reads go through toClientState, which first
 * expires old stories and then builds a per-viewer PhoneSocialStateData, while imagesForState
 * supplies the matching image bytes. Loading recovers damaged JSON row by row and keeps a backup
 * tag of the original data.
 */
package com.syvatro.newphone.server.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvatro.newphone.network.PhoneSharedPostData;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class PhoneSocialSavedData extends SavedData {
    /**
     * Shared Gson instance, also used by recoverRecord to derive the default field values of each
     * stored type.
     */
    private static final Gson GSON = new Gson();
    /**
     * Global caps applied by trim, which drops entries from the front of each list. Posts are not
     * capped here; they are limited per author through hasPostCapacity with the two per-profile
     * limits below.
     */
    private static final int MAX_GRAM_STORIES = 240;
    private static final int MAX_GRAM_COMMENTS = 900;
    private static final int MAX_BLOCKPOST_COMMENTS = 1200;
    private static final int MAX_NOTIFICATIONS = 1600;
    private static final int MAX_GRAM_POSTS_PER_PROFILE = 50;
    private static final int MAX_BLOCKPOST_POSTS_PER_PROFILE = 50;
    /**
     * Lifetimes in game ticks, compared with the world time passed to toClientState. A post stays
     * feedVisible up to 96000 ticks after its createdGameTime, and a story is dropped once it is
     * older than 48000 ticks.
     */
    private static final long POST_LIFETIME_TICKS = 96_000L;
    private static final long STORY_LIFETIME_TICKS = 48_000L;
    /**
     * Name passed to PhoneSavedDataRecovery.get to look up this data.
     */
    private static final String DATA_NAME = "newphone_social_data";

    /**
     * Live lists. Each add method appends, so index 0 holds the earliest appended entry, and that
     * is the entry trim removes first.
     */
    private final java.util.List<StoredGramPost> gramPosts = new ArrayList<>();
    /**
     * Archived posts are left out of the feeds but still count as image references, so their
     * images survive pruning. They do not count toward hasPostCapacity.
     */
    private final java.util.List<StoredGramPost> archivedGramPosts = new ArrayList<>();
    private final java.util.List<StoredBlockPost> archivedBlockPosts = new ArrayList<>();
    private final java.util.List<StoredGramStory> gramStories = new ArrayList<>();
    private final java.util.List<StoredGramComment> gramComments = new ArrayList<>();
    private final java.util.List<StoredBlockPost> blockPosts = new ArrayList<>();
    private final java.util.List<StoredBlockComment> blockComments = new ArrayList<>();
    private final java.util.List<StoredFollow> follows = new ArrayList<>();
    private final java.util.List<StoredNotification> notifications = new ArrayList<>();
    /**
     * Keys of the form actor|target|postId for BLOCKPOST likes that already produced a
     * notification. addNotification checks this set, so a like toggled off and on notifies only
     * once, and a key stays here after its notification is cleared.
     */
    private final Set<String> blockPostLikeNotificationKeys = new LinkedHashSet<>();
    /**
     * Profiles keyed by player UUID string. rememberPlayer creates them on demand, so methods that
     * call it first can use profiles.get without a null check.
     */
    private final Map<String, StoredProfile> profiles = new HashMap<>();
    /**
     * Maps an actor UUID string to the UUID strings that actor liked or passed. A match is a pair
     * of entries in tinderLikes that name each other.
     */
    private final Map<String, Set<String>> tinderLikes = new HashMap<>();
    private final Map<String, Set<String>> tinderPasses = new HashMap<>();
    /**
     * Attached by get after loading. While it is null, storeImage returns "", and image pruning
     * and lookups are skipped.
     */
    private transient PhoneSocialAssetSavedData assets;
    /**
     * Counter bumped by every changed() call, copied into each client state and into the saved
     * JSON.
     */
    private long revision;
    /**
     * Set whenever loading met malformed or partial data. While it is true, or while
     * recoveryBackup is set, removeUnreferencedImages does nothing, so images referenced only by
     * unreadable rows are kept.
     */
    private boolean recoveryRequired;
    /**
     * Tag derived from the stored data when a damaged load was detected; m_7176_ writes it out
     * again on every save.
     */
    private CompoundTag recoveryBackup;

    /**
     * Parses the JSON written by encodeJson into the lists and maps; blank input leaves everything
     * empty. Each section is recovered on its own, so a bad row or section only sets
     * recoveryRequired and the rest still loads. A failure outside those guards, such as
     * unparsable text or a root that is not an object, is logged and keeps whatever was read
     * before it.
     */
    private void loadJson(String json) {
        if (json == null || json.isBlank()) {
            return;
        }

        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // These keys match the Snapshot field names, which Gson uses as JSON keys when
            // encodeJson writes the data.
            recoverRows(root, "gramPosts", StoredGramPost.class, gramPosts);
            recoverRows(root, "archivedGramPosts", StoredGramPost.class, archivedGramPosts);
            recoverRows(root, "archivedBlockPosts", StoredBlockPost.class, archivedBlockPosts);
            recoverRows(root, "gramStories", StoredGramStory.class, gramStories);
            recoverRows(root, "gramComments", StoredGramComment.class, gramComments);
            recoverRows(root, "blockPosts", StoredBlockPost.class, blockPosts);
            recoverRows(root, "blockComments", StoredBlockComment.class, blockComments);
            recoverRows(root, "follows", StoredFollow.class, follows);
            recoverRows(root, "notifications", StoredNotification.class, notifications);
            // The saved key set is merged with keys rebuilt from the surviving BLOCKPOST LIKE
            // notifications below. The duplicate guard in addNotification therefore still holds if
            // the saved set was missing or damaged.
            readStrings(root.get("blockPostLikeNotificationKeys"), blockPostLikeNotificationKeys);
            for (StoredNotification notification : notifications) {
                if (notification != null
                        && "BLOCKPOST".equals(notification.platform)
                        && "LIKE".equals(notification.type)
                        && notification.postId != null
                        && !notification.postId.isBlank()) {
                    blockPostLikeNotificationKeys.add(likeNotificationKey(notification.actorUuid, notification.targetUuid, notification.postId));
                }
            }
            JsonElement profileRows = root.get("profiles");
            if (profileRows != null && profileRows.isJsonObject()) {
                // Each profile is recovered on its own. The map key wins over any playerUuid
                // stored inside the row.
                for (Map.Entry<String, JsonElement> entry : profileRows.getAsJsonObject().entrySet()) {
                    try {
                        StoredProfile profile = recoverRecord(entry.getValue(), StoredProfile.class);
                        profile.playerUuid = entry.getKey();
                        profiles.put(entry.getKey(), profile);
                    } catch (RuntimeException ignored) {
                        recoveryRequired = true;
                    }
                }
            } else if (profileRows != null) {
                recoveryRequired = true;
            }
            recoverSets(root, "tinderLikes", tinderLikes);
            recoverSets(root, "tinderPasses", tinderPasses);
            // A revision that is not a number only flags recovery; a negative revision is clamped
            // to 0.
            try {
                if (root.has("revision")) {
                    revision = Math.max(0L, root.get("revision").getAsLong());
                }
            } catch (RuntimeException ignored) {
                recoveryRequired = true;
            }
            // Normalization fills nulls and clamps ranges before trim enforces the list caps. The
            // image pruning inside trim does nothing at this point, because load has not attached
            // assets yet.
            normalizeLoadedData();
            trim();
        } catch (RuntimeException failure) {
            recoveryRequired = true;
            LogUtils.getLogger().warn("Could not completely decode social archive", failure);
        }
    }

    /**
     * Reads one JSON array of records into target. A missing key is not an error and a non-array
     * value flags recovery. Each element that fails recoverRecord is dropped with recovery
     * flagged, while the other elements are kept.
     */
    private <T> void recoverRows(JsonObject root, String key, Class<T> type, java.util.List<T> target) {
        JsonElement rows = root.get(key);
        if (rows == null) {
            return;
        }
        if (!rows.isJsonArray()) {
            recoveryRequired = true;
            return;
        }
        for (JsonElement row : rows.getAsJsonArray()) {
            try {
                target.add(recoverRecord(row, type));
            } catch (RuntimeException ignored) {
                recoveryRequired = true;
            }
        }
    }

    /**
     * Repairs one record before Gson binds it. The defaults object comes from deserialising "{}"
     * into the type and serialising it back, so it holds the values Gson gives a fresh instance.
     * Explicit JSON nulls are replaced by those defaults and flagged. Fields whose default is an
     * array, which are the Set fields, are filtered through readStrings so that only string items
     * survive. A value that still does not fit, or a row that is not an object, throws to the
     * caller.
     */
    private <T> T recoverRecord(JsonElement row, Class<T> type) {
        // Repairs are made on a deep copy, so the parsed tree itself is left unchanged.
        JsonObject object = row.getAsJsonObject().deepCopy();
        JsonObject defaults = GSON.toJsonTree(GSON.fromJson("{}", type)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : defaults.entrySet()) {
            JsonElement value = object.get(field.getKey());
            if (value == null) continue;
            if (value.isJsonNull()) {
                object.add(field.getKey(), field.getValue());
                recoveryRequired = true;
                continue;
            }
            if (field.getValue().isJsonArray()) {
                LinkedHashSet<String> strings = new LinkedHashSet<>();
                readStrings(value, strings);
                object.add(field.getKey(), GSON.toJsonTree(strings));
            }
        }
        return GSON.fromJson(object, type);
    }

    /**
     * Adds only the string elements of a JSON array to the set. A non-array value or any
     * non-string item flags recovery. A null value means the key was absent and is ignored.
     * Duplicates collapse because the target is a set.
     */
    private void readStrings(JsonElement value, Set<String> into) {
        if (value == null) return;
        if (!value.isJsonArray()) {
            recoveryRequired = true;
            return;
        }
        for (JsonElement item : value.getAsJsonArray()) {
            if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()) {
                into.add(item.getAsString());
            } else {
                recoveryRequired = true;
            }
        }
    }

    /**
     * Reads an object of string arrays keyed by UUID. An entry whose value is not an array still
     * gets an empty set, and recovery is flagged for it.
     */
    private void recoverSets(JsonObject root, String key, Map<String, Set<String>> target) {
        JsonElement value = root.get(key);
        if (value == null) return;
        if (!value.isJsonObject()) {
            recoveryRequired = true;
            return;
        }
        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            readStrings(entry.getValue(), set);
            target.put(entry.getKey(), set);
        }
    }

    /**
     * Builds an instance from the saved tag. The gzipped JSON under JsonGzip is used first; if it
     * is present but decompresses to blank text, recovery is flagged and the Json string is tried
     * instead. The UnreadableArchive value and any existing RecoveryBackup are carried over, so a
     * backup taken on an earlier damaged load survives later saves.
     */
    public static PhoneSocialSavedData load(CompoundTag tag) {
        PhoneSocialSavedData data = new PhoneSocialSavedData();
        data.recoveryRequired = tag.m_128471_("UnreadableArchive");
        // 10 is the compound tag type id
        if (tag.m_128425_("RecoveryBackup", 10)) {
            data.recoveryBackup = tag.m_128469_("RecoveryBackup").m_6426_();
        }
        String json = "";
        byte[] compressed = tag.m_128463_("JsonGzip");
        if (compressed.length > 0) {
            json = gunzip(compressed);
            if (json.isBlank()) {
                data.recoveryRequired = true;
            }
        }
        if (json.isBlank()) {
            json = tag.m_128461_("Json");
        }
        // Any recovery flagged while parsing is added on top of the UnreadableArchive value read
        // from the tag.
        data.loadJson(json);
        // When damage is found and there is no earlier backup, the whole incoming tag becomes the
        // backup, after m_6426_ and after m_128473_ on its RecoveryBackup key. m_77762_ is then
        // called, as changed() does after edits.
        if (data.recoveryRequired) {
            if (data.recoveryBackup == null) {
                data.recoveryBackup = tag.m_6426_();
                data.recoveryBackup.m_128473_("RecoveryBackup");
            }
            LogUtils.getLogger().warn("Recovered damaged social records; original data retained and asset cleanup blocked");
            data.m_77762_();
        }
        return data;
    }

    @Override
    public synchronized CompoundTag m_7176_(CompoundTag tag) {
        if (recoveryBackup != null) {
            tag.m_128365_("RecoveryBackup", recoveryBackup.m_6426_());
        }
        byte[] compressed = gzip(encodeJson());
        if (compressed.length > 0) tag.m_128382_("JsonGzip", compressed);
        return tag;
    }

    /**
     * Obtains the instance through PhoneSavedDataRecovery.get, with load and the no-arg
     * constructor as the two factories, and then attaches the asset store. assets is set on every
     * call, so an instance built by load alone has no image storage.
     */
    public static PhoneSocialSavedData get(MinecraftServer server) {
        PhoneSocialSavedData data = PhoneSavedDataRecovery.get(
                server,
                DATA_NAME,
                PhoneSocialSavedData::load,
                PhoneSocialSavedData::new
        );
        data.assets = PhoneSocialAssetSavedData.get(server);
        return data;
    }

    /**
     * Creates the profile the first time a player is seen and refreshes the stored name on every
     * call. roleBadge is set to PL only when it is empty, so an AD badge set earlier is kept.
     */
    public synchronized void rememberPlayer(UUID playerId, String playerName) {
        String key = playerId.toString();
        StoredProfile profile = profiles.computeIfAbsent(key, ignored -> new StoredProfile());
        profile.playerUuid = key;
        profile.playerName = safeName(playerName);
        if (profile.roleBadge == null || profile.roleBadge.isBlank()) profile.roleBadge = "PL";
    }

    /**
     * Any badge other than AD, in any letter case, is stored as PL. For example "ad" becomes AD
     * and "mod" becomes PL.
     */
    public synchronized void rememberPlayer(UUID playerId, String playerName, String roleBadge) {
        rememberPlayer(playerId, playerName);
        StoredProfile profile = profiles.get(playerId.toString());
        profile.roleBadge = "AD".equalsIgnoreCase(roleBadge) ? "AD" : "PL";
    }

    public synchronized boolean hasProfile(UUID playerId) {
        return playerId != null && profiles.containsKey(playerId.toString());
    }

    /**
     * An unknown or null player reads as "Player".
     */
    public synchronized String profileName(UUID playerId) {
        StoredProfile profile = playerId == null ? null : profiles.get(playerId.toString());
        return profile == null ? "Player" : safeName(profile.playerName);
    }

    /**
     * Counts only this author's live posts, not archived ones. BLOCKGRAM checks gramPosts, and any
     * other platform value, including null, checks blockPosts. With 49 live posts the result is
     * true; with 50 it is false.
     */
    public synchronized boolean hasPostCapacity(UUID owner, String platform) {
        if (owner == null) return false;
        String id = owner.toString();
        return "BLOCKGRAM".equals(platform)
                ? gramPosts.stream().filter(p -> id.equals(p.authorUuid)).count() < MAX_GRAM_POSTS_PER_PROFILE
                : blockPosts.stream().filter(p -> id.equals(p.authorUuid)).count() < MAX_BLOCKPOST_POSTS_PER_PROFILE;
    }

    /**
     * Moves a post owned by the caller between its live and archived lists. ARCHIVE takes the post
     * from the live list, and RESTORE takes it from the archive and needs free capacity. DELETE
     * finds only archived posts and drops them together with their comments, notifications and,
     * for BLOCKPOST, their like-notification keys; live posts are deleted through deleteGramPost
     * and deleteBlockPost. Returns false for an unknown operation or platform, a missing post or a
     * post by another author.
     */
    public synchronized boolean managePost(UUID owner, String platform, String id, String operation) {
        if (owner == null || id == null || operation == null || !Set.of("ARCHIVE", "RESTORE", "DELETE").contains(operation)) return false;
        String self = owner.toString();
        boolean restore = "RESTORE".equals(operation);
        boolean delete = "DELETE".equals(operation);
        // Capacity is checked before the move, so a restore cannot take the author past the
        // per-profile limit.
        if (restore && !hasPostCapacity(owner, platform)) return false;
        if ("BLOCKGRAM".equals(platform)) {
            List<StoredGramPost> source = restore || delete ? archivedGramPosts : gramPosts;
            StoredGramPost post = source.stream().filter(p -> id.equals(p.id) && self.equals(p.authorUuid)).findFirst().orElse(null);
            if (post == null) return false;
            source.remove(post);
            // Moved posts are appended, but client state sorts posts by createdAt, so a restored
            // post returns to its original place in the feed.
            if (!delete) (restore ? gramPosts : archivedGramPosts).add(post);
            else {
                gramComments.removeIf(c -> id.equals(c.postId));
                notifications.removeIf(n -> id.equals(n.postId));
            }
        } else if ("BLOCKPOST".equals(platform)) {
            List<StoredBlockPost> source = restore || delete ? archivedBlockPosts : blockPosts;
            StoredBlockPost post = source.stream().filter(p -> id.equals(p.id) && self.equals(p.authorUuid)).findFirst().orElse(null);
            if (post == null) return false;
            source.remove(post);
            if (!delete) (restore ? blockPosts : archivedBlockPosts).add(post);
            else {
                blockComments.removeIf(c -> id.equals(c.postId));
                notifications.removeIf(n -> id.equals(n.postId));
                // Like keys end with "|postId", so this suffix match drops every key for this
                // post, whatever the actor and target.
                blockPostLikeNotificationKeys.removeIf(key -> key.endsWith("|" + id));
            }
        } else return false;
        // Runs after the lists change, so an image referenced only by the deleted post is
        // released. Archiving keeps the image, because archived posts still count as references.
        removeUnreferencedImages();
        changed();
        return true;
    }

    /**
     * Overload with game time 0. Such posts get a game time stamped by the first
     * expireTimedContent call that sees a real world time.
     */
    public synchronized String addGramPost(UUID playerId, String playerName, String caption, byte[] imageData) {
        return addGramPost(playerId, playerName, caption, imageData, 0L);
    }

    /**
     * Returns the new image ref, or "" when the author is at capacity or no image bytes were
     * given. If assets is not attached, storeImage yields "" and the post is still stored, so an
     * empty result alone does not prove that nothing was added.
     */
    public synchronized String addGramPost(UUID playerId, String playerName, String caption, byte[] imageData, long gameTime) {
        if (!hasPostCapacity(playerId, "BLOCKGRAM")) return "";
        if (imageData == null || imageData.length == 0) return "";
        rememberPlayer(playerId, playerName);
        StoredGramPost post = new StoredGramPost();
        post.id = "gram-" + UUID.randomUUID();
        post.authorUuid = playerId.toString();
        post.authorName = safeName(playerName);
        post.caption = trimText(caption, 300);
        post.imageRef = storeImage(imageData);
        post.createdAt = System.currentTimeMillis();
        // A negative game time is stored as 0, which the visibility and expiry checks treat as not
        // yet stamped.
        post.createdGameTime = Math.max(0L, gameTime);
        gramPosts.add(post);
        changed();
        return post.imageRef;
    }

    public synchronized String addGramStory(UUID playerId, String playerName, byte[] imageData) {
        return addGramStory(playerId, playerName, imageData, 0L);
    }

    /**
     * Stories have no capacity check. After appending, the author's stories are sorted oldest
     * first by createdAt, and all but the newest 12 are removed: with 13 stories removeCount is 1
     * and the oldest goes. The global cap of 240 still applies through trim, and the prune inside
     * changed() releases images of removed stories.
     */
    public synchronized String addGramStory(UUID playerId, String playerName, byte[] imageData, long gameTime) {
        if (imageData == null || imageData.length == 0) return "";
        rememberPlayer(playerId, playerName);
        StoredGramStory story = new StoredGramStory();
        story.id = "gram-story-" + UUID.randomUUID();
        story.authorUuid = playerId.toString();
        story.authorName = safeName(playerName);
        story.imageRef = storeImage(imageData);
        story.createdAt = System.currentTimeMillis();
        story.createdGameTime = Math.max(0L, gameTime);
        gramStories.add(story);
        List<StoredGramStory> ownStories = gramStories.stream()
                .filter(entry -> story.authorUuid.equals(entry.authorUuid))
                .sorted(Comparator.comparingLong(entry -> entry.createdAt))
                .toList();
        int removeCount = Math.max(0, ownStories.size() - 12);
        for (int i = 0; i < removeCount; i++) {
            String removeId = ownStories.get(i).id;
            gramStories.removeIf(entry -> removeId.equals(entry.id));
        }
        changed();
        return story.imageRef;
    }

    public synchronized String addBlockPost(UUID playerId, String playerName, String body, byte[] imageData) {
        return addBlockPost(playerId, playerName, body, imageData, 0L);
    }

    /**
     * A post needs either a non-blank body, trimmed to 300 characters, or image bytes. An
     * image-only post has an empty body, and a text-only post has an empty imageRef.
     */
    public synchronized String addBlockPost(UUID playerId, String playerName, String body, byte[] imageData, long gameTime) {
        if (!hasPostCapacity(playerId, "BLOCKPOST")) return "";
        String safeBody = trimText(body, 300);
        if (safeBody.isBlank() && (imageData == null || imageData.length == 0)) return "";
        rememberPlayer(playerId, playerName);
        StoredBlockPost post = new StoredBlockPost();
        post.id = "blockpost-" + UUID.randomUUID();
        post.authorUuid = playerId.toString();
        post.authorName = safeName(playerName);
        // The handle is derived from the display name at the time of posting and is not updated if
        // the name changes later.
        post.handle = handleFor(playerName);
        post.body = safeBody;
        post.imageRef = imageData == null || imageData.length == 0 ? "" : storeImage(imageData);
        post.createdAt = System.currentTimeMillis();
        post.createdGameTime = Math.max(0L, gameTime);
        blockPosts.add(post);
        changed();
        return post.imageRef;
    }

    /**
     * Deletes a live post, and only for its author. Its comments and every notification carrying
     * its id are removed with it, and then unreferenced images are pruned.
     */
    public synchronized boolean deleteGramPost(UUID actorId, String postId) {
        if (actorId == null || postId == null || postId.isBlank()) return false;
        String actor = actorId.toString();
        StoredGramPost target = findGramPost(postId);
        if (target == null || !actor.equals(target.authorUuid)) return false;
        gramPosts.remove(target);
        gramComments.removeIf(comment -> postId.equals(comment.postId));
        notifications.removeIf(notification -> postId.equals(notification.postId));
        removeUnreferencedImages();
        changed();
        return true;
    }

    public synchronized boolean deleteBlockPost(UUID actorId, String postId) {
        if (actorId == null || postId == null || postId.isBlank()) return false;
        String actor = actorId.toString();
        StoredBlockPost target = findBlockPost(postId);
        if (target == null || !actor.equals(target.authorUuid)) return false;
        blockPosts.remove(target);
        blockComments.removeIf(comment -> postId.equals(comment.postId));
        notifications.removeIf(notification -> postId.equals(notification.postId));
        blockPostLikeNotificationKeys.removeIf(key -> key.endsWith("|" + postId));
        removeUnreferencedImages();
        changed();
        return true;
    }

    /**
     * Toggles the actor in likedBy: Set.remove returning true means the actor had liked the post
     * and now unlikes it. A notification goes to the author only on a like by someone else, never
     * on an unlike or a self-like. changed() runs either way, because likedBy changed.
     */
    public synchronized boolean toggleGramLike(UUID actorId, String actorName, String postId) {
        StoredGramPost post = findGramPost(postId);
        if (post == null) return false;
        String actor = actorId.toString();
        boolean liked;
        if (post.likedBy.remove(actor)) liked = false;
        else {
            post.likedBy.add(actor);
            liked = true;
        }
        rememberPlayer(actorId, actorName);
        if (liked && !actor.equals(post.authorUuid)) addNotification("BLOCKGRAM", "LIKE", actor, actorName, post.authorUuid, safeName(actorName) + " gönderini beğendi", post.id);
        changed();
        return true;
    }

    /**
     * Comment bodies are capped at 280 characters after trimming. A blank body, or a post that is
     * not live, returns false with no change. The post author is notified unless they wrote the
     * comment themselves.
     */
    public synchronized boolean addGramComment(UUID actorId, String actorName, String postId, String body) {
        StoredGramPost post = findGramPost(postId);
        String safeBody = trimText(body, 280);
        if (post == null || safeBody.isBlank()) return false;
        rememberPlayer(actorId, actorName);
        StoredGramComment comment = new StoredGramComment();
        comment.id = "gram-comment-" + UUID.randomUUID();
        comment.postId = post.id;
        comment.authorUuid = actorId.toString();
        comment.authorName = safeName(actorName);
        comment.body = safeBody;
        comment.createdAt = System.currentTimeMillis();
        gramComments.add(comment);
        if (!comment.authorUuid.equals(post.authorUuid)) addNotification("BLOCKGRAM", "COMMENT", comment.authorUuid, comment.authorName, post.authorUuid, comment.authorName + " gönderine yorum yaptı", post.id);
        changed();
        return true;
    }

    /**
     * Same toggle rule as for post likes, applied to the comment's likedBy. The notification
     * carries the comment's postId, so deleting that post removes it too.
     */
    public synchronized boolean toggleGramCommentLike(UUID actorId, String actorName, String commentId) {
        StoredGramComment comment = findGramComment(commentId);
        if (comment == null) return false;
        String actor = actorId.toString();
        boolean liked;
        if (comment.likedBy.remove(actor)) liked = false;
        else {
            comment.likedBy.add(actor);
            liked = true;
        }
        rememberPlayer(actorId, actorName);
        if (liked && !actor.equals(comment.authorUuid)) addNotification("BLOCKGRAM", "COMMENT_LIKE", actor, actorName, comment.authorUuid, safeName(actorName) + " yorumunu beğendi", comment.postId);
        changed();
        return true;
    }

    /**
     * Nothing about the share itself is stored; only a notification to the author is added.
     * Sharing one's own post returns true without any change.
     */
    public synchronized boolean recordGramShare(UUID actorId, String actorName, String postId) {
        StoredGramPost post = findGramPost(postId);
        if (post == null) return false;
        rememberPlayer(actorId, actorName);
        if (!actorId.toString().equals(post.authorUuid)) {
            addNotification("BLOCKGRAM", "SHARE", actorId.toString(), actorName, post.authorUuid, safeName(actorName) + " gönderini paylaştı", post.id);
            changed();
        }
        return true;
    }

    /**
     * Same toggle rule as for BLOCKGRAM likes. addNotification de-duplicates these notifications
     * by actor, author and post, so liking, unliking and liking again notifies only once.
     */
    public synchronized boolean toggleBlockPostLike(UUID actorId, String actorName, String postId) {
        StoredBlockPost post = findBlockPost(postId);
        if (post == null) return false;
        String actor = actorId.toString();
        boolean liked;
        if (post.likedBy.remove(actor)) liked = false;
        else {
            post.likedBy.add(actor);
            liked = true;
        }
        rememberPlayer(actorId, actorName);
        if (liked && !actor.equals(post.authorUuid)) addNotification("BLOCKPOST", "LIKE", actor, actorName, post.authorUuid, safeName(actorName) + " gönderini beğendi", post.id);
        changed();
        return true;
    }

    /**
     * Toggles the actor in repostedBy. These notifications are not de-duplicated, so each new
     * repost by another player adds one.
     */
    public synchronized boolean toggleBlockPostRepost(UUID actorId, String actorName, String postId) {
        StoredBlockPost post = findBlockPost(postId);
        if (post == null) return false;
        String actor = actorId.toString();
        boolean reposted;
        if (post.repostedBy.remove(actor)) reposted = false;
        else {
            post.repostedBy.add(actor);
            reposted = true;
        }
        rememberPlayer(actorId, actorName);
        if (reposted && !actor.equals(post.authorUuid)) addNotification("BLOCKPOST", "REPOST", actor, actorName, post.authorUuid, safeName(actorName) + " gönderini yeniden paylaştı", post.id);
        changed();
        return true;
    }

    /**
     * Adds a top-level comment or a reply. A parent id that is blank, unknown or belongs to
     * another post falls back to a top-level comment with an empty parentCommentId. The
     * notification goes to the parent comment's author as REPLY, or else to the post author as
     * COMMENT, and is skipped when that person is the commenter. For example, replying on post P
     * to a comment that belongs to post Q stores no parent and notifies P's author.
     */
    public synchronized boolean addBlockPostComment(UUID actorId, String actorName, String postId, String parentCommentId, String body) {
        StoredBlockPost post = findBlockPost(postId);
        String safeBody = trimText(body, 280);
        if (post == null || safeBody.isBlank()) return false;
        String parent = parentCommentId == null ? "" : parentCommentId.trim();
        StoredBlockComment parentComment = parent.isBlank() ? null : findBlockComment(parent);
        if (parentComment != null && !post.id.equals(parentComment.postId)) parentComment = null;
        rememberPlayer(actorId, actorName);
        StoredBlockComment comment = new StoredBlockComment();
        comment.id = "blockpost-comment-" + UUID.randomUUID();
        comment.postId = post.id;
        comment.parentCommentId = parentComment == null ? "" : parentComment.id;
        comment.authorUuid = actorId.toString();
        comment.authorName = safeName(actorName);
        comment.handle = handleFor(actorName);
        comment.body = safeBody;
        comment.createdAt = System.currentTimeMillis();
        blockComments.add(comment);
        String target = parentComment == null ? post.authorUuid : parentComment.authorUuid;
        if (!comment.authorUuid.equals(target)) {
            String type = parentComment == null ? "COMMENT" : "REPLY";
            String text = parentComment == null
                    ? comment.authorName + " gönderine yanıt verdi"
                    : comment.authorName + " yorumuna yanıt verdi";
            addNotification("BLOCKPOST", type, comment.authorUuid, comment.authorName, target, text, post.id);
        }
        changed();
        return true;
    }

    public synchronized boolean toggleBlockPostCommentLike(UUID actorId, String actorName, String commentId) {
        StoredBlockComment comment = findBlockComment(commentId);
        if (comment == null) return false;
        String actor = actorId.toString();
        boolean liked;
        if (comment.likedBy.remove(actor)) liked = false;
        else {
            comment.likedBy.add(actor);
            liked = true;
        }
        rememberPlayer(actorId, actorName);
        if (liked && !actor.equals(comment.authorUuid)) addNotification("BLOCKPOST", "COMMENT_LIKE", actor, actorName, comment.authorUuid, safeName(actorName) + " yanıtını beğendi", comment.postId);
        changed();
        return true;
    }

    /**
     * Opens a PENDING request on the normalized platform. It is refused for oneself, and when the
     * latest request in that direction is still PENDING or ACCEPTED. After DECLINED or REMOVED a
     * new row is appended and the old one stays as history, because latestFollow picks by
     * createdAt.
     */
    public synchronized boolean sendFollowRequest(String platform, UUID fromId, String fromName, UUID toId, String toName) {
        String safePlatform = platform(platform);
        if (fromId.equals(toId)) return false;
        rememberPlayer(fromId, fromName);
        rememberPlayer(toId, toName);
        StoredFollow existing = latestFollow(safePlatform, fromId.toString(), toId.toString());
        if (existing != null && ("PENDING".equals(existing.status) || "ACCEPTED".equals(existing.status))) return false;
        StoredFollow follow = new StoredFollow();
        follow.id = "follow-" + UUID.randomUUID();
        follow.platform = safePlatform;
        follow.fromUuid = fromId.toString();
        follow.fromName = safeName(fromName);
        follow.toUuid = toId.toString();
        follow.toName = safeName(toName);
        follow.status = "PENDING";
        follow.createdAt = System.currentTimeMillis();
        follows.add(follow);
        // The FOLLOW_REQUEST notification has an empty postId, so deleting posts never removes it.
        addNotification(safePlatform, "FOLLOW_REQUEST", fromId.toString(), fromName, toId.toString(), safeName(fromName) + " seni takip etmek istiyor", "");
        changed();
        return true;
    }

    /**
     * Only the receiver of a request that is still PENDING, with this id and platform, can answer
     * it. Accepting notifies the requester; declining changes the status without a notification.
     * Returns false when no row matched.
     */
    public synchronized boolean updateFollowRequest(String platform, UUID actorId, String actorName, String requestId, boolean accept) {
        String safePlatform = platform(platform);
        for (StoredFollow follow : follows) {
            if (!requestId.equals(follow.id) || !safePlatform.equals(follow.platform) || !actorId.toString().equals(follow.toUuid) || !"PENDING".equals(follow.status)) continue;
            follow.status = accept ? "ACCEPTED" : "DECLINED";
            follow.toName = safeName(actorName);
            if (accept) addNotification(safePlatform, "FOLLOW_ACCEPTED", actorId.toString(), actorName, follow.fromUuid, safeName(actorName) + " takip isteğini kabul etti", "");
            changed();
            return true;
        }
        return false;
    }

    /**
     * Accepts like updateFollowRequest, then opens a reverse request unless the receiver already
     * has a PENDING or ACCEPTED one toward the requester. The follow-back row is added without a
     * FOLLOW_REQUEST notification.
     */
    public synchronized boolean updateFollowRequestAndFollowBack(String platform, UUID actorId, String actorName, String requestId) {
        String safePlatform = platform(platform);
        for (StoredFollow follow : follows) {
            if (!requestId.equals(follow.id) || !safePlatform.equals(follow.platform) || !actorId.toString().equals(follow.toUuid) || !"PENDING".equals(follow.status)) continue;
            follow.status = "ACCEPTED";
            follow.toName = safeName(actorName);
            addNotification(safePlatform, "FOLLOW_ACCEPTED", actorId.toString(), actorName, follow.fromUuid,
                    safeName(actorName) + " takip isteğini kabul etti", "");
            StoredFollow reverse = latestFollow(safePlatform, actorId.toString(), follow.fromUuid);
            if (reverse == null || (!"PENDING".equals(reverse.status) && !"ACCEPTED".equals(reverse.status))) {
                StoredFollow followBack = new StoredFollow();
                followBack.id = "follow-" + UUID.randomUUID();
                followBack.platform = safePlatform;
                followBack.fromUuid = actorId.toString();
                followBack.fromName = safeName(actorName);
                followBack.toUuid = follow.fromUuid;
                // Uses the requester name stored when the request was made, not a fresh one.
                followBack.toName = safeName(follow.fromName);
                followBack.status = "PENDING";
                followBack.createdAt = System.currentTimeMillis();
                follows.add(followBack);
            }
            changed();
            return true;
        }
        return false;
    }

    /**
     * Ends the latest follow, or cancels a pending request, by marking it REMOVED. The row is kept
     * and is still sent to clients, and a new request can be sent afterwards.
     */
    public synchronized boolean removeFollow(String platform, UUID actorId, UUID targetId) {
        String safePlatform = platform(platform);
        StoredFollow latest = latestFollow(safePlatform, actorId.toString(), targetId.toString());
        if (latest == null || (!"ACCEPTED".equals(latest.status) && !"PENDING".equals(latest.status))) return false;
        latest.status = "REMOVED";
        changed();
        return true;
    }

    /**
     * Marks this player's unread notifications on one platform as read. changed(), with its
     * revision bump, runs only when at least one flag flipped.
     */
    public synchronized boolean markNotificationsRead(String platform, UUID playerId) {
        String safePlatform = platform(platform);
        boolean changed = false;
        for (StoredNotification notification : notifications) {
            if (!safePlatform.equals(notification.platform) || !playerId.toString().equals(notification.targetUuid) || notification.read) continue;
            notification.read = true;
            changed = true;
        }
        if (changed) changed();
        return changed;
    }

    /**
     * Removes this player's notifications on one platform. Like-notification keys stay, so a
     * BLOCKPOST like that already notified does not notify again after clearing.
     */
    public synchronized boolean clearNotifications(String platform, UUID playerId) {
        String safePlatform = platform(platform);
        String target = playerId.toString();
        boolean removed = notifications.removeIf(notification ->
                safePlatform.equals(notification.platform) && target.equals(notification.targetUuid));
        if (removed) changed();
        return removed;
    }

    /**
     * Records a view only by someone allowed to see the story, meaning its author or an accepted
     * BLOCKGRAM follower. Returns true only for a first view, so repeated views do not bump
     * revision.
     */
    public synchronized boolean markGramStoryViewed(UUID viewerId, String storyId) {
        if (viewerId == null || storyId == null || storyId.isBlank()) return false;
        for (StoredGramStory story : gramStories) {
            if (!storyId.equals(story.id)) continue;
            if (!canViewStory(viewerId, story.authorUuid)) return false;
            if (story.seenBy == null) story.seenBy = new LinkedHashSet<>();
            if (story.seenBy.add(viewerId.toString())) {
                changed();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * rememberPlayer runs first, so the profile lookup below cannot return null. The bio is capped
     * at 180 characters.
     */
    public synchronized void setTinderBio(UUID playerId, String playerName, String bio) {
        rememberPlayer(playerId, playerName);
        profiles.get(playerId.toString()).tinderBio = trimText(bio, 180);
        changed();
    }

    public synchronized void setTinderEnabled(UUID playerId, String playerName, boolean enabled) {
        rememberPlayer(playerId, playerName);
        profiles.get(playerId.toString()).tinderEnabled = enabled;
        changed();
    }

    /**
     * Ages are clamped to 18..99, and a reversed range is swapped: min 40 with max 25 becomes
     * 25..40, and a max of 120 becomes 99. Gender values outside the known sets become UNSPECIFIED
     * and EVERYONE.
     */
    public synchronized void setTinderSettings(UUID playerId, String playerName,
            int age, String gender, String showGender, int minAge, int maxAge) {
        rememberPlayer(playerId, playerName);
        StoredProfile profile = profiles.get(playerId.toString());
        profile.tinderAge = clampAge(age);
        profile.tinderGender = normalizeGender(gender);
        profile.tinderShowGender = normalizeShowGender(showGender);
        int safeMin = clampAge(minAge);
        int safeMax = clampAge(maxAge);
        if (safeMin > safeMax) {
            int swap = safeMin;
            safeMin = safeMax;
            safeMax = swap;
        }
        profile.tinderMinAge = safeMin;
        profile.tinderMaxAge = safeMax;
        changed();
    }

    /**
     * Clears the photo ref before pruning, so the image is removed from assets unless another
     * record still points at it.
     */
    public synchronized void clearTinderPhoto(UUID playerId, String playerName) {
        rememberPlayer(playerId, playerName);
        profiles.get(playerId.toString()).tinderPhotoRef = "";
        removeUnreferencedImages();
        changed();
    }

    /**
     * Records a like or a pass by the actor. The target must have a profile with tinderEnabled and
     * must fit the actor's age range and gender preference; the target's own preferences are not
     * checked. Like and pass exclude each other for the same target. A like counts as a match
     * whenever the target's likes already contain the actor, so a repeated like after matching
     * returns true and notifies both players again.
     */
    public synchronized boolean swipeTinder(UUID actorId, String actorName, UUID targetId, boolean like) {
        if (actorId == null || targetId == null || actorId.equals(targetId)) return false;
        rememberPlayer(actorId, actorName);
        String actor = actorId.toString();
        String target = targetId.toString();
        if (!profiles.containsKey(target) || !profiles.get(target).tinderEnabled) return false;
        StoredProfile actorProfile = profiles.get(actor);
        StoredProfile targetProfile = profiles.get(target);
        if (!tinderProfilesCompatible(actorProfile, targetProfile)) return false;
        Set<String> likes = tinderLikes.computeIfAbsent(actor, ignored -> new LinkedHashSet<>());
        Set<String> passes = tinderPasses.computeIfAbsent(actor, ignored -> new LinkedHashSet<>());
        if (like) {
            passes.remove(target);
            likes.add(target);
        } else {
            likes.remove(target);
            passes.add(target);
        }
        // For example, A likes B first: B's likes lack A, so the result is false. Then B likes A:
        // A's likes contain B, so the result is true.
        boolean match = like && tinderLikes.getOrDefault(target, Set.of()).contains(actor);
        if (match) {
            String targetName = displayNameForUuid(target);
            // Each side gets a MATCH notification whose actor is the other player.
            addNotification("TINDER", "MATCH", target, targetName, actor, "Yeni bir eşleşmen var: " + targetName, "");
            addNotification("TINDER", "MATCH", actor, safeName(actorName), target, "Yeni bir eşleşmen var: " + safeName(actorName), "");
        }
        changed();
        return match;
    }

    /**
     * Drops the player's whole pass set so that passed profiles can appear again; likes are kept.
     */
    public synchronized void resetTinderPasses(UUID playerId) {
        if (playerId == null) return;
        tinderPasses.remove(playerId.toString());
        changed();
    }

    public synchronized boolean isTinderMatch(UUID first, UUID second) {
        if (first == null || second == null || first.equals(second)) return false;
        String a = first.toString();
        String b = second.toString();
        return tinderLikes.getOrDefault(a, Set.of()).contains(b)
                && tinderLikes.getOrDefault(b, Set.of()).contains(a);
    }

    /**
     * rememberPlayer guarantees the profile exists; the bio is capped at 160 characters, as is the
     * BLOCKGRAM bio below.
     */
    public synchronized void setBlockPostBio(UUID playerId, String playerName, String bio) {
        rememberPlayer(playerId, playerName);
        profiles.get(playerId.toString()).blockPostBio = trimText(bio, 160);
        changed();
    }

    public synchronized void setBlockGramBio(UUID playerId, String playerName, String bio) {
        rememberPlayer(playerId, playerName);
        profiles.get(playerId.toString()).blockGramBio = trimText(bio, 160);
        changed();
    }

    public synchronized void clearBlockGramPhoto(UUID playerId, String playerName) {
        rememberPlayer(playerId, playerName);
        profiles.get(playerId.toString()).blockGramPhotoRef = "";
        removeUnreferencedImages();
        changed();
    }

    /**
     * Stores a profile image in one of four slots chosen by kind, in any letter case. The new
     * image is stored before the old ref is overwritten, and the prune afterwards releases the
     * previous image unless something else references it. An unknown kind or empty bytes return ""
     * without storing anything.
     */
    public synchronized String setProfileImage(UUID playerId, String playerName, String kind, byte[] imageData) {
        if (imageData == null || imageData.length == 0) return "";
        String safeKind = kind == null ? "" : kind.toUpperCase(Locale.ROOT);
        if (!Set.of("GRAM_PROFILE", "POST_AVATAR", "POST_COVER", "TINDER_PROFILE").contains(safeKind)) return "";
        rememberPlayer(playerId, playerName);
        String imageRef = storeImage(imageData);
        StoredProfile profile = profiles.get(playerId.toString());
        switch (safeKind) {
            case "GRAM_PROFILE" -> profile.blockGramPhotoRef = imageRef;
            case "POST_AVATAR" -> profile.blockPostAvatarRef = imageRef;
            case "POST_COVER" -> profile.blockPostCoverRef = imageRef;
            case "TINDER_PROFILE" -> profile.tinderPhotoRef = imageRef;
            default -> {
                return "";
            }
        }
        removeUnreferencedImages();
        changed();
        return imageRef;
    }

    /**
     * Unlike safeName, this does not trim the name; a missing or blank name reads as "Player".
     */
    private String displayNameForUuid(String uuid) {
        if (uuid == null || uuid.isBlank()) return "Player";
        StoredProfile profile = profiles.get(uuid);
        if (profile != null && profile.playerName != null && !profile.playerName.isBlank()) return profile.playerName;
        return "Player";
    }

    /**
     * Long.MAX_VALUE turns off expiry and makes every post and story count as visible and live.
     */
    public synchronized PhoneSocialStateData toClientState(UUID viewerId) {
        return toClientState(viewerId, Long.MAX_VALUE);
    }

    /**
     * Builds one viewer's view of the data. It first expires stories, which can change data and
     * bump revision, so revision is read afterwards. Posts are always included, with a feedVisible
     * flag instead of being filtered out. Stories are limited to those the viewer may see that are
     * still live, comments to those on live posts, and notifications to the viewer's own, or all
     * of them when viewerId is null. Follows and profiles go to every viewer.
     */
    public synchronized PhoneSocialStateData toClientState(UUID viewerId, long worldTime) {
        expireTimedContent(worldTime);
        PhoneSocialStateData state = new PhoneSocialStateData();
        state.revision = revision;
        if (viewerId != null) {
            String self = viewerId.toString();
            // Archived posts are sent only to their author.
            for (StoredGramPost p : archivedGramPosts) if (self.equals(p.authorUuid)) state.archivedPosts.add(new PhoneSocialStateData.ArchivedPostEntry(p.id, "BLOCKGRAM", p.caption, p.imageRef, p.createdAt));
            for (StoredBlockPost p : archivedBlockPosts) if (self.equals(p.authorUuid)) state.archivedPosts.add(new PhoneSocialStateData.ArchivedPostEntry(p.id, "BLOCKPOST", p.body, p.imageRef, p.createdAt));
        }
        // Feeds and follows are sorted newest first by createdAt, comments oldest first, and
        // profiles by lower-cased name.
        gramPosts.stream()
                .sorted(Comparator.comparingLong((StoredGramPost post) -> post.createdAt).reversed())
                .forEach(post -> state.blockGramPosts.add(new PhoneSocialStateData.GramPostEntry(
                        post.id,
                        post.authorUuid,
                        post.authorName,
                        post.caption,
                        post.imageRef,
                        post.createdAt,
                        isFeedVisible(post.createdGameTime, worldTime),
                        new ArrayList<>(post.likedBy)
                )));
        gramStories.stream()
                .filter(story -> canViewStory(viewerId, story.authorUuid))
                .filter(story -> isStoryLive(story.createdGameTime, worldTime))
                .sorted(Comparator.comparingLong((StoredGramStory story) -> story.createdAt).reversed())
                .forEach(story -> {
                    // Only the story's author gets seenByNames. The author's own id is excluded,
                    // and distinct works on names, so two viewers with the same name appear once.
                    boolean ownStory = viewerId != null && viewerId.toString().equals(story.authorUuid);
                    List<String> seenByNames = ownStory && story.seenBy != null
                            ? story.seenBy.stream()
                                    .filter(id -> !id.equals(story.authorUuid))
                                    .map(this::displayNameForUuid)
                                    .filter(name -> name != null && !name.isBlank())
                                    .distinct()
                                    .toList()
                            : List.of();
                    state.blockGramStories.add(new PhoneSocialStateData.GramStoryEntry(
                            story.id,
                            story.authorUuid,
                            story.authorName,
                            story.imageRef,
                            story.createdAt,
                            story.seenBy != null && viewerId != null && story.seenBy.contains(viewerId.toString()),
                            seenByNames
                    ));
                });
        // Comments on archived posts stay stored but are left out here, because findGramPost
        // searches only live posts.
        gramComments.stream()
                .filter(comment -> findGramPost(comment.postId) != null)
                .sorted(Comparator.comparingLong(comment -> comment.createdAt))
                .forEach(comment -> state.blockGramComments.add(new PhoneSocialStateData.GramCommentEntry(
                        comment.id,
                        comment.postId,
                        comment.authorUuid,
                        comment.authorName,
                        comment.body,
                        comment.createdAt,
                        new ArrayList<>(comment.likedBy)
                )));
        blockPosts.stream()
                .sorted(Comparator.comparingLong((StoredBlockPost post) -> post.createdAt).reversed())
                .forEach(post -> state.blockPostPosts.add(new PhoneSocialStateData.BlockPostEntry(
                        post.id,
                        post.authorUuid,
                        post.authorName,
                        post.handle,
                        post.body,
                        post.imageRef,
                        post.createdAt,
                        isFeedVisible(post.createdGameTime, worldTime),
                        new ArrayList<>(post.likedBy),
                        new ArrayList<>(post.repostedBy)
                )));
        blockComments.stream()
                .filter(comment -> findBlockPost(comment.postId) != null)
                .sorted(Comparator.comparingLong(comment -> comment.createdAt))
                .forEach(comment -> state.blockPostComments.add(new PhoneSocialStateData.BlockPostCommentEntry(
                        comment.id,
                        comment.postId,
                        comment.parentCommentId,
                        comment.authorUuid,
                        comment.authorName,
                        comment.handle,
                        comment.body,
                        comment.createdAt,
                        new ArrayList<>(comment.likedBy)
                )));
        follows.stream()
                .sorted(Comparator.comparingLong((StoredFollow follow) -> follow.createdAt).reversed())
                .forEach(follow -> state.follows.add(new PhoneSocialStateData.FollowEntry(
                        follow.id,
                        follow.platform,
                        follow.fromUuid,
                        follow.fromName,
                        follow.toUuid,
                        follow.toName,
                        follow.status,
                        follow.createdAt
                )));
        String viewerUuid = viewerId == null ? "" : viewerId.toString();
        notifications.stream()
                .filter(notification -> viewerId == null || viewerUuid.equals(notification.targetUuid))
                .sorted(Comparator.comparingLong((StoredNotification notification) -> notification.createdAt).reversed())
                .forEach(notification -> state.notifications.add(new PhoneSocialStateData.NotificationEntry(
                        notification.id,
                        notification.platform,
                        notification.type,
                        notification.actorUuid,
                        notification.actorName,
                        notification.targetUuid,
                        notification.text,
                        notification.postId,
                        notification.createdAt,
                        notification.read
                )));
        profiles.values().stream()
                .sorted(Comparator.comparing(profile -> profile.playerName.toLowerCase(Locale.ROOT)))
                .forEach(profile -> state.profiles.add(new PhoneSocialStateData.ProfileEntry(
                        profile.playerUuid,
                        profile.playerName,
                        profile.blockGramBio,
                        profile.blockGramPhotoRef,
                        profile.blockPostBio,
                        profile.blockPostAvatarRef,
                        profile.blockPostCoverRef,
                        profile.tinderBio,
                        profile.tinderPhotoRef,
                        profile.tinderEnabled,
                        profile.tinderAge,
                        profile.tinderGender,
                        profile.tinderShowGender,
                        profile.tinderMinAge,
                        profile.tinderMaxAge,
                        profile.roleBadge
                )));
        // Matches are the viewer's likes that the other side likes back. For example, if the
        // viewer likes B and C and only C likes the viewer, tinderMatchUuids holds C.
        if (viewerId != null) {
            String viewer = viewerId.toString();
            state.tinderLikedUuids.addAll(tinderLikes.getOrDefault(viewer, Set.of()));
            state.tinderPassedUuids.addAll(tinderPasses.getOrDefault(viewer, Set.of()));
            for (String liked : tinderLikes.getOrDefault(viewer, Set.of())) {
                if (tinderLikes.getOrDefault(liked, Set.of()).contains(viewer)) state.tinderMatchUuids.add(liked);
            }
        }
        return state;
    }

    /**
     * Returns null when the ref is empty or assets is not attached.
     */
    public synchronized byte[] imageBytes(String ref) {
        if (ref == null || ref.isBlank() || assets == null) {
            return null;
        }
        return assets.getImage(ref);
    }

    /**
     * Looks only at live posts. The image ref is prefixed with "social:", a post without an image
     * gives "", and an unknown id gives null.
     */
    public synchronized PhoneSharedPostData sharedGramPost(String postId) {
        for (StoredGramPost post : gramPosts) {
            if (!post.id.equals(postId)) {
                continue;
            }
            return new PhoneSharedPostData(
                    post.id,
                    post.authorName,
                    post.caption,
                    post.imageRef.isBlank() ? "" : "social:" + post.imageRef
            );
        }
        return null;
    }

    public synchronized Map<String, byte[]> imagesForState(PhoneSocialStateData state) {
        return imagesForState(state, null);
    }

    /**
     * Collects image bytes for the refs in a state built by toClientState. Posts outside their
     * feed lifetime contribute images only for their own author; with no viewer the viewer string
     * is "", so those images are skipped. Stories were already filtered by toClientState. Each
     * profile adds all four image slots, and a ref repeated across entries is fetched once.
     */
    public synchronized Map<String, byte[]> imagesForState(PhoneSocialStateData state, UUID viewerId) {
        Map<String, byte[]> result = new HashMap<>();
        if (state == null) {
            return result;
        }

        String viewer = viewerId == null ? "" : viewerId.toString();
        for (PhoneSocialStateData.GramPostEntry post : state.blockGramPosts) {
            if (!post.feedVisible && !viewer.equals(post.authorUuid)) continue;
            addDecodedImage(result, post.imageRef);
        }
        for (PhoneSocialStateData.GramStoryEntry story : state.blockGramStories) {
            addDecodedImage(result, story.imageRef);
        }
        for (PhoneSocialStateData.BlockPostEntry post : state.blockPostPosts) {
            if (!post.feedVisible && !viewer.equals(post.authorUuid)) continue;
            addDecodedImage(result, post.imageRef);
        }
        for (PhoneSocialStateData.ProfileEntry profile : state.profiles) {
            addDecodedImage(result, profile.blockGramPhotoRef);
            addDecodedImage(result, profile.blockPostAvatarRef);
            addDecodedImage(result, profile.blockPostCoverRef);
            addDecodedImage(result, profile.tinderPhotoRef);
        }
        return result;
    }

    /**
     * Gathers the images of one player's live posts and profile slots; archived posts and stories
     * are not included.
     */
    public synchronized Map<String, byte[]> imagesForProfile(UUID targetId) {
        Map<String, byte[]> result = new HashMap<>();
        if (targetId == null) {
            return result;
        }

        String target = targetId.toString();
        for (StoredGramPost post : gramPosts) {
            if (target.equals(post.authorUuid)) addDecodedImage(result, post.imageRef);
        }
        for (StoredBlockPost post : blockPosts) {
            if (target.equals(post.authorUuid)) addDecodedImage(result, post.imageRef);
        }
        StoredProfile profile = profiles.get(target);
        if (profile != null) {
            addDecodedImage(result, profile.blockGramPhotoRef);
            addDecodedImage(result, profile.blockPostAvatarRef);
            addDecodedImage(result, profile.blockPostCoverRef);
            addDecodedImage(result, profile.tinderPhotoRef);
        }
        return result;
    }

    /**
     * Finds who owns the target of an interaction. COMMENT_LIKE looks up a comment on the given
     * platform, and every other type looks up a live post. Platform and type are trimmed and
     * compared in any letter case. "" means nothing was found, or the platform is neither
     * BLOCKGRAM nor BLOCKPOST.
     */
    public synchronized String interactionOwnerUuid(String platformRaw, String typeRaw, String targetId) {
        String platform = platformRaw == null ? "" : platformRaw.trim().toUpperCase(Locale.ROOT);
        String type = typeRaw == null ? "" : typeRaw.trim().toUpperCase(Locale.ROOT);
        if ("BLOCKGRAM".equals(platform)) {
            if ("COMMENT_LIKE".equals(type)) {
                StoredGramComment comment = findGramComment(targetId);
                return comment == null ? "" : comment.authorUuid;
            }
            StoredGramPost post = findGramPost(targetId);
            return post == null ? "" : post.authorUuid;
        }
        if ("BLOCKPOST".equals(platform)) {
            if ("COMMENT_LIKE".equals(type)) {
                StoredBlockComment comment = findBlockComment(targetId);
                return comment == null ? "" : comment.authorUuid;
            }
            StoredBlockPost post = findBlockPost(targetId);
            return post == null ? "" : post.authorUuid;
        }
        return "";
    }

    /**
     * Returns "" for a blank id, an unknown story or a story with a null author.
     */
    public synchronized String gramStoryOwnerUuid(String storyId) {
        if (storyId == null || storyId.isBlank()) {
            return "";
        }
        for (StoredGramStory story : gramStories) {
            if (storyId.equals(story.id)) {
                return story.authorUuid == null ? "" : story.authorUuid;
            }
        }
        return "";
    }

    /**
     * Removes follows in both directions on every platform, notifications between the two players
     * in either direction, and TINDER likes and passes both ways. Likes on posts and comments, and
     * the like-notification keys, are left as they are. Returns whether anything changed, and only
     * then bumps revision.
     */
    public synchronized boolean removeSocialRelationsBetween(UUID firstId, UUID secondId) {
        if (firstId == null || secondId == null || firstId.equals(secondId)) {
            return false;
        }
        String first = firstId.toString();
        String second = secondId.toString();
        boolean changedAny = follows.removeIf(follow -> (first.equals(follow.fromUuid) && second.equals(follow.toUuid))
                || (second.equals(follow.fromUuid) && first.equals(follow.toUuid)));
        changedAny |= notifications.removeIf(notification -> (first.equals(notification.actorUuid)
                && second.equals(notification.targetUuid))
                || (second.equals(notification.actorUuid) && first.equals(notification.targetUuid)));
        changedAny |= removeFromSetMap(tinderLikes, first, second);
        changedAny |= removeFromSetMap(tinderLikes, second, first);
        changedAny |= removeFromSetMap(tinderPasses, first, second);
        changedAny |= removeFromSetMap(tinderPasses, second, first);
        if (changedAny) {
            changed();
        }
        return changedAny;
    }

    /**
     * Removes one target from the owner's set and drops the owner's entry once it is empty, so
     * isTinderMatch and toClientState never meet empty leftover sets.
     */
    private static boolean removeFromSetMap(Map<String, Set<String>> map, String owner, String target) {
        Set<String> values = map.get(owner);
        if (values == null) {
            return false;
        }
        boolean removed = values.remove(target);
        if (values.isEmpty()) {
            map.remove(owner);
        }
        return removed;
    }

    /**
     * These lookups search only the live lists and return the first matching id; archived posts
     * are never found here.
     */
    private StoredGramPost findGramPost(String id) {
        if (id == null) return null;
        for (StoredGramPost post : gramPosts) if (id.equals(post.id)) return post;
        return null;
    }

    private StoredGramComment findGramComment(String id) {
        if (id == null) return null;
        for (StoredGramComment comment : gramComments) if (id.equals(comment.id)) return comment;
        return null;
    }

    private StoredBlockPost findBlockPost(String id) {
        if (id == null) return null;
        for (StoredBlockPost post : blockPosts) if (id.equals(post.id)) return post;
        return null;
    }

    private StoredBlockComment findBlockComment(String id) {
        if (id == null) return null;
        for (StoredBlockComment comment : blockComments) if (id.equals(comment.id)) return comment;
        return null;
    }

    /**
     * Returns the follow row with the greatest createdAt for this platform and direction, or null
     * when there is none; older rows are history.
     */
    private StoredFollow latestFollow(String platform, String fromUuid, String toUuid) {
        return follows.stream()
                .filter(follow -> platform.equals(follow.platform)
                        && fromUuid.equals(follow.fromUuid)
                        && toUuid.equals(follow.toUuid))
                .max(Comparator.comparingLong(follow -> follow.createdAt))
                .orElse(null);
    }

    /**
     * Only the latest row counts, so a later REMOVED or DECLINED row hides an earlier acceptance.
     */
    public synchronized boolean isAcceptedFollow(String platform, UUID fromId, UUID toId) {
        if (fromId == null || toId == null) return false;
        StoredFollow follow = latestFollow(platform(platform), fromId.toString(), toId.toString());
        return follow != null && "ACCEPTED".equals(follow.status);
    }

    public synchronized boolean canViewGramStory(UUID viewerId, UUID authorId) {
        return authorId != null && canViewStory(viewerId, authorId.toString());
    }

    /**
     * Authors always see their own stories. Anyone else needs an accepted BLOCKGRAM follow toward
     * the author, whatever platform the caller is on.
     */
    private boolean canViewStory(UUID viewerId, String authorUuid) {
        if (viewerId == null || authorUuid == null || authorUuid.isBlank()) return false;
        String viewer = viewerId.toString();
        if (viewer.equals(authorUuid)) return true;
        StoredFollow follow = latestFollow("BLOCKGRAM", viewer, authorUuid);
        return follow != null && "ACCEPTED".equals(follow.status);
    }

    /**
     * Unstamped posts (0 or less) and the Long.MAX_VALUE marker count as visible. A post created
     * at 1000 is visible up to world time 97000, an age of 96000, and not at 97001. If the world
     * time is behind the creation time, the age clamps to 0.
     */
    private static boolean isFeedVisible(long createdWorldTime, long currentWorldTime) {
        if (currentWorldTime == Long.MAX_VALUE || createdWorldTime <= 0L) return true;
        long age = Math.max(0L, currentWorldTime - createdWorldTime);
        return age <= POST_LIFETIME_TICKS;
    }

    /**
     * Same rule with a 48000 limit: a story created at 1000 is live through world time 49000.
     */
    private static boolean isStoryLive(long createdWorldTime, long currentWorldTime) {
        if (currentWorldTime == Long.MAX_VALUE || createdWorldTime <= 0L) return true;
        long age = Math.max(0L, currentWorldTime - createdWorldTime);
        return age <= STORY_LIFETIME_TICKS;
    }

    /**
     * Stamps every unstamped post and story with the current world time, so their lifetime starts
     * when they are first seen with a real time. It then removes stories older than 48000 ticks,
     * with the same boundary as isStoryLive: age 48000 stays, 48001 goes. Posts are only stamped
     * here, never removed. Any change drops notifications carrying a removed story's id, prunes
     * images and bumps revision.
     */
    private void expireTimedContent(long currentWorldTime) {
        if (currentWorldTime == Long.MAX_VALUE || currentWorldTime < 0L) return;
        boolean modified = false;
        for (StoredGramPost post : gramPosts) {
            if (post.createdGameTime <= 0L) {
                post.createdGameTime = currentWorldTime;
                modified = true;
            }
        }
        for (StoredBlockPost post : blockPosts) {
            if (post.createdGameTime <= 0L) {
                post.createdGameTime = currentWorldTime;
                modified = true;
            }
        }
        for (StoredGramStory story : gramStories) {
            if (story.createdGameTime <= 0L) {
                story.createdGameTime = currentWorldTime;
                modified = true;
            }
        }
        Set<String> removedStories = new LinkedHashSet<>();
        boolean storyRemoved = gramStories.removeIf(story -> {
            boolean expired = currentWorldTime - story.createdGameTime > STORY_LIFETIME_TICKS;
            if (expired) removedStories.add(story.id);
            return expired;
        });
        if (storyRemoved) modified = true;
        if (modified) {
            notifications.removeIf(notification -> removedStories.contains(notification.postId));
            removeUnreferencedImages();
            changed();
        }
    }

    /**
     * Passes the refs still in use to retainOnly on the asset store. It is skipped without assets,
     * or after a damaged load, so images named only in the backup or in dropped rows are kept.
     */
    private void removeUnreferencedImages() {
        if (assets == null || recoveryRequired || recoveryBackup != null) return;
        assets.retainOnly(referencedImageRefs());
    }

    /**
     * Covers live and archived posts, stories and all four profile slots; comments and
     * notifications carry no image refs. This is the whole set given to retainOnly.
     */
    private Set<String> referencedImageRefs() {
        Set<String> referenced = new LinkedHashSet<>();
        for (StoredGramPost p : archivedGramPosts) if (p.imageRef != null && !p.imageRef.isBlank()) referenced.add(p.imageRef);
        for (StoredBlockPost p : archivedBlockPosts) if (p.imageRef != null && !p.imageRef.isBlank()) referenced.add(p.imageRef);
        for (StoredGramPost post : gramPosts) if (post.imageRef != null && !post.imageRef.isBlank()) referenced.add(post.imageRef);
        for (StoredGramStory story : gramStories) if (story.imageRef != null && !story.imageRef.isBlank()) referenced.add(story.imageRef);
        for (StoredBlockPost post : blockPosts) if (post.imageRef != null && !post.imageRef.isBlank()) referenced.add(post.imageRef);
        for (StoredProfile profile : profiles.values()) {
            if (profile.blockGramPhotoRef != null && !profile.blockGramPhotoRef.isBlank()) referenced.add(profile.blockGramPhotoRef);
            if (profile.blockPostAvatarRef != null && !profile.blockPostAvatarRef.isBlank()) referenced.add(profile.blockPostAvatarRef);
            if (profile.blockPostCoverRef != null && !profile.blockPostCoverRef.isBlank()) referenced.add(profile.blockPostCoverRef);
            if (profile.tinderPhotoRef != null && !profile.tinderPhotoRef.isBlank()) referenced.add(profile.tinderPhotoRef);
        }
        return referenced;
    }

    /**
     * Appends a notification unless the target is blank. The platform is normalized, a blank type
     * becomes INFO, a null actor or post id becomes "", and the text is trimmed to 220 characters.
     * A BLOCKPOST LIKE with a post id is stored only when its actor|target|post key is new:
     * Set.add returning false stops the duplicate.
     */
    private void addNotification(String platform, String type, String actorUuid, String actorName, String targetUuid, String text, String postId) {
        if (targetUuid == null || targetUuid.isBlank()) return;
        String safePlatform = platform(platform);
        String safeType = type == null || type.isBlank() ? "INFO" : type;
        String safeActor = actorUuid == null ? "" : actorUuid;
        String safePostId = postId == null ? "" : postId;
        if ("BLOCKPOST".equals(safePlatform)
                && "LIKE".equals(safeType)
                && !safePostId.isBlank()
                && !blockPostLikeNotificationKeys.add(likeNotificationKey(safeActor, targetUuid, safePostId))) {
            return;
        }
        StoredNotification notification = new StoredNotification();
        notification.id = "social-notification-" + UUID.randomUUID();
        notification.platform = safePlatform;
        notification.type = safeType;
        notification.actorUuid = safeActor;
        notification.actorName = safeName(actorName);
        notification.targetUuid = targetUuid;
        notification.text = trimText(text, 220);
        notification.postId = safePostId;
        notification.createdAt = System.currentTimeMillis();
        notifications.add(notification);
    }

    /**
     * For example, actor a, target b and post blockpost-1 give "a|b|blockpost-1". Null parts
     * become empty, matching the keys rebuilt in loadJson.
     */
    private static String likeNotificationKey(String actorUuid, String targetUuid, String postId) {
        return (actorUuid == null ? "" : actorUuid)
                + "|"
                + (targetUuid == null ? "" : targetUuid)
                + "|"
                + (postId == null ? "" : postId);
    }

    /**
     * Skips blank refs, refs already in the map, and images the store returns as null or empty.
     */
    private void addDecodedImage(Map<String, byte[]> result, String ref) {
        if (ref == null || ref.isBlank() || result.containsKey(ref) || assets == null) {
            return;
        }

        byte[] bytes = assets.getImage(ref);
        if (bytes != null && bytes.length > 0) {
            result.put(ref, bytes);
        }
    }

    /**
     * New refs are random, so storing the same bytes twice creates two assets. "" means nothing
     * was stored.
     */
    private String storeImage(byte[] imageData) {
        if (assets == null || imageData == null || imageData.length == 0) return "";
        String ref = "social-" + UUID.randomUUID();
        assets.put(ref, imageData);
        return ref;
    }

    /**
     * Every mutation ends here: revision goes up, which is the value toClientState reports, trim
     * enforces caps and prunes images, and m_77762_ is called last.
     */
    private void changed() {
        revision += 1L;
        trim();
        this.m_77762_();
    }

    /**
     * Repairs what may be null after loading: empty sets for the like, seen and repost fields,
     * normalized platform strings and profile defaults. An age of 0 or less gets the default of 18
     * or 99 before clamping to 18..99, and a reversed range is swapped, so min 60 with max 30
     * becomes 30..60.
     */
    private void normalizeLoadedData() {
        for (StoredGramPost post : gramPosts) if (post.likedBy == null) post.likedBy = new LinkedHashSet<>();
        for (StoredGramStory story : gramStories) if (story.seenBy == null) story.seenBy = new LinkedHashSet<>();
        for (StoredGramComment comment : gramComments) if (comment.likedBy == null) comment.likedBy = new LinkedHashSet<>();
        for (StoredBlockPost post : blockPosts) {
            if (post.likedBy == null) post.likedBy = new LinkedHashSet<>();
            if (post.repostedBy == null) post.repostedBy = new LinkedHashSet<>();
        }
        for (StoredBlockComment comment : blockComments) if (comment.likedBy == null) comment.likedBy = new LinkedHashSet<>();
        for (StoredFollow follow : follows) follow.platform = platform(follow.platform);
        for (StoredNotification notification : notifications) notification.platform = platform(notification.platform);
        for (StoredProfile profile : profiles.values()) {
            if (profile.roleBadge == null || profile.roleBadge.isBlank()) profile.roleBadge = "PL";
            if (profile.blockPostBio == null) profile.blockPostBio = "Minecraft oyuncusu • X kullanıcısı";
            // The check runs before those fields are filled: when both tinderBio and
            // tinderPhotoRef were null, the profile is switched to tinderEnabled.
            boolean legacyTinderProfile = profile.tinderBio == null && profile.tinderPhotoRef == null;
            if (profile.tinderBio == null || profile.tinderBio.isBlank()) profile.tinderBio = "Minecraft oyuncusu • Yeni insanlarla tanışmaya açık.";
            if (profile.tinderPhotoRef == null) profile.tinderPhotoRef = "";
            if (legacyTinderProfile) profile.tinderEnabled = true;
            profile.tinderAge = clampAge(profile.tinderAge <= 0 ? 18 : profile.tinderAge);
            profile.tinderGender = normalizeGender(profile.tinderGender);
            profile.tinderShowGender = normalizeShowGender(profile.tinderShowGender);
            profile.tinderMinAge = clampAge(profile.tinderMinAge <= 0 ? 18 : profile.tinderMinAge);
            profile.tinderMaxAge = clampAge(profile.tinderMaxAge <= 0 ? 99 : profile.tinderMaxAge);
            if (profile.tinderMinAge > profile.tinderMaxAge) {
                int swap = profile.tinderMinAge;
                profile.tinderMinAge = profile.tinderMaxAge;
                profile.tinderMaxAge = swap;
            }
        }
        // Copies each set into a fresh LinkedHashSet, so later add and remove calls work on a
        // mutable set that keeps insertion order; null sets become empty.
        tinderLikes.replaceAll((key, value) -> value == null ? new LinkedHashSet<>() : new LinkedHashSet<>(value));
        tinderPasses.replaceAll((key, value) -> value == null ? new LinkedHashSet<>() : new LinkedHashSet<>(value));
    }

    /**
     * Drops entries from the front of each capped list until it fits; for example, 1601
     * notifications lose the first one in list order. Posts, follows and profiles are not capped
     * here.
     */
    private void trim() {
        while (gramStories.size() > MAX_GRAM_STORIES) gramStories.remove(0);
        while (gramComments.size() > MAX_GRAM_COMMENTS) gramComments.remove(0);
        while (blockComments.size() > MAX_BLOCKPOST_COMMENTS) blockComments.remove(0);
        while (notifications.size() > MAX_NOTIFICATIONS) notifications.remove(0);
        trimImages();
    }

    private void trimImages() {
        removeUnreferencedImages();
    }

    /**
     * The snapshot copies the lists and maps but not the records in them. Gson names the JSON keys
     * after Snapshot's fields, which are the keys loadJson reads back.
     */
    private String encodeJson() {
        Snapshot snapshot = new Snapshot();
        snapshot.revision = revision;
        snapshot.gramPosts = new ArrayList<>(gramPosts);
        snapshot.archivedGramPosts = new ArrayList<>(archivedGramPosts);
        snapshot.archivedBlockPosts = new ArrayList<>(archivedBlockPosts);
        snapshot.gramStories = new ArrayList<>(gramStories);
        snapshot.gramComments = new ArrayList<>(gramComments);
        snapshot.blockPosts = new ArrayList<>(blockPosts);
        snapshot.blockComments = new ArrayList<>(blockComments);
        snapshot.follows = new ArrayList<>(follows);
        snapshot.notifications = new ArrayList<>(notifications);
        snapshot.blockPostLikeNotificationKeys = new LinkedHashSet<>(blockPostLikeNotificationKeys);
        snapshot.profiles = new HashMap<>(profiles);
        snapshot.tinderLikes = copySetMap(tinderLikes);
        snapshot.tinderPasses = copySetMap(tinderPasses);
        return GSON.toJson(snapshot);
    }

    /**
     * Returns an empty array for empty input or an I/O failure. finish() writes the gzip trailer
     * before the buffer is read.
     */
    private static byte[] gzip(String json) {
        if (json == null || json.isEmpty()) return new byte[0];
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
            gzip.finish();
            return out.toByteArray();
        } catch (IOException ignored) {
            return new byte[0];
        }
    }

    /**
     * Returns "" for empty input or any I/O failure, including corrupt gzip data; load treats a
     * blank result as damage.
     */
    private static String gunzip(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return "";
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
                ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            gzip.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            return "";
        }
    }

    /**
     * Copies one level deep, so the snapshot shares no set instances with the live maps; null sets
     * become empty.
     */
    private static Map<String, Set<String>> copySetMap(Map<String, Set<String>> source) {
        Map<String, Set<String>> copy = new HashMap<>();
        source.forEach((key, value) -> copy.put(key, value == null ? new LinkedHashSet<>() : new LinkedHashSet<>(value)));
        return copy;
    }

    /**
     * For example, 5 becomes 18, 150 becomes 99 and 30 stays 30.
     */
    private static int clampAge(int age) {
        return Math.max(18, Math.min(99, age));
    }

    /**
     * Trimmed and compared in any letter case: " female " becomes FEMALE, and anything outside the
     * three values becomes UNSPECIFIED.
     */
    private static String normalizeGender(String value) {
        String normalized = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        return switch (normalized) {
            case "MALE", "FEMALE", "OTHER" -> normalized;
            default -> "UNSPECIFIED";
        };
    }

    /**
     * Only MALE or FEMALE narrow the preference; OTHER and unknown values become EVERYONE.
     */
    private static String normalizeShowGender(String value) {
        String normalized = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        return switch (normalized) {
            case "MALE", "FEMALE" -> normalized;
            default -> "EVERYONE";
        };
    }

    /**
     * Checks only the viewer's preferences against the candidate: the candidate's age must lie in
     * the viewer's clamped range, swapped if reversed, and the gender must be allowed. A range of
     * 20..30 rejects age 35.
     */
    private static boolean tinderProfilesCompatible(StoredProfile viewer, StoredProfile candidate) {
        if (viewer == null || candidate == null || !candidate.tinderEnabled) return false;
        int candidateAge = clampAge(candidate.tinderAge);
        int minAge = clampAge(viewer.tinderMinAge);
        int maxAge = clampAge(viewer.tinderMaxAge);
        if (minAge > maxAge) {
            int swap = minAge;
            minAge = maxAge;
            maxAge = swap;
        }
        if (candidateAge < minAge || candidateAge > maxAge) return false;
        return genderPreferenceAllows(viewer.tinderShowGender, candidate.tinderGender);
    }

    /**
     * A specific preference requires the candidate's normalized gender to equal it, so FEMALE
     * rejects an UNSPECIFIED candidate.
     */
    private static boolean genderPreferenceAllows(String preference, String gender) {
        String safePreference = normalizeShowGender(preference);
        if ("EVERYONE".equals(safePreference)) return true;
        return safePreference.equals(normalizeGender(gender));
    }

    /**
     * Anything other than BLOCKPOST or TINDER, including null or blank, maps to BLOCKGRAM; "
     * blockpost " becomes BLOCKPOST.
     */
    private static String platform(String value) {
        String normalized = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        if ("BLOCKPOST".equals(normalized)) return "BLOCKPOST";
        if ("TINDER".equals(normalized)) return "TINDER";
        return "BLOCKGRAM";
    }

    /**
     * Removes carriage returns, strips surrounding whitespace, then cuts to maxLength UTF-16
     * chars: "  hi\r\nthere " becomes "hi\nthere".
     */
    private static String trimText(String value, int maxLength) {
        String safe = value == null ? "" : value.replace("\r", "").strip();
        return safe.length() > maxLength ? safe.substring(0, maxLength) : safe;
    }

    /**
     * Null or blank names become "Player"; other names are trimmed and capped at 64 characters.
     */
    private static String safeName(String value) {
        return value == null || value.isBlank() ? "Player" : trimText(value, 64);
    }

    private static String handleFor(String name) {
        String safe = safeName(name).toLowerCase(Locale.ROOT)
                .replace('ç', 'c').replace('ğ', 'g').replace('ı', 'i')
                .replace('ö', 'o').replace('ş', 's').replace('ü', 'u')
                .replaceAll("[^a-z0-9_]", "");
        return "@" + (safe.isBlank() ? "player" : safe);
    }

    /**
     * Shape of the saved JSON; its field names are the keys loadJson reads.
     */
    private static final class Snapshot {
        List<StoredGramPost> archivedGramPosts = new ArrayList<>();
        List<StoredBlockPost> archivedBlockPosts = new ArrayList<>();
        long revision;
        List<StoredGramPost> gramPosts = new ArrayList<>();
        List<StoredGramStory> gramStories = new ArrayList<>();
        List<StoredGramComment> gramComments = new ArrayList<>();
        List<StoredBlockPost> blockPosts = new ArrayList<>();
        List<StoredBlockComment> blockComments = new ArrayList<>();
        List<StoredFollow> follows = new ArrayList<>();
        List<StoredNotification> notifications = new ArrayList<>();
        Set<String> blockPostLikeNotificationKeys = new LinkedHashSet<>();
        Map<String, StoredProfile> profiles = new HashMap<>();
        Map<String, Set<String>> tinderLikes = new HashMap<>();
        Map<String, Set<String>> tinderPasses = new HashMap<>();
    }

    /**
     * Field initializers double as the repair defaults in recoverRecord. createdAt is wall-clock
     * milliseconds used for ordering, and createdGameTime is world ticks used for lifetime, where
     * 0 means not yet stamped.
     */
    private static final class StoredGramPost {
        String id = "";
        String authorUuid = "";
        String authorName = "";
        String caption = "";
        String imageRef = "";
        long createdAt;
        long createdGameTime;
        Set<String> likedBy = new LinkedHashSet<>();
    }

    /**
     * seenBy holds viewer UUID strings; the same time fields apply as for posts.
     */
    private static final class StoredGramStory {
        String id = "";
        String authorUuid = "";
        String authorName = "";
        String imageRef = "";
        long createdAt;
        long createdGameTime;
        Set<String> seenBy = new LinkedHashSet<>();
    }

    /**
     * postId links the comment to a live or archived gram post; the comment is only shown while
     * that post is live.
     */
    private static final class StoredGramComment {
        String id = "";
        String postId = "";
        String authorUuid = "";
        String authorName = "";
        String body = "";
        long createdAt;
        Set<String> likedBy = new LinkedHashSet<>();
    }

    /**
     * imageRef is "" for text-only posts, and repostedBy holds reposter UUID strings.
     */
    private static final class StoredBlockPost {
        String id = "";
        String authorUuid = "";
        String authorName = "";
        String handle = "";
        String body = "";
        String imageRef = "";
        long createdAt;
        long createdGameTime;
        Set<String> likedBy = new LinkedHashSet<>();
        Set<String> repostedBy = new LinkedHashSet<>();
    }

    /**
     * parentCommentId is "" for top-level comments, and otherwise names a comment on the same
     * post.
     */
    private static final class StoredBlockComment {
        String id = "";
        String postId = "";
        String parentCommentId = "";
        String authorUuid = "";
        String authorName = "";
        String handle = "";
        String body = "";
        long createdAt;
        Set<String> likedBy = new LinkedHashSet<>();
    }

    /**
     * status is PENDING, ACCEPTED, DECLINED or REMOVED; rows are kept as history, and only
     * removeSocialRelationsBetween deletes them.
     */
    private static final class StoredFollow {
        String id = "";
        String platform = "BLOCKGRAM";
        String fromUuid = "";
        String fromName = "";
        String toUuid = "";
        String toName = "";
        String status = "PENDING";
        long createdAt;
    }

    /**
     * postId is "" for follow and match notifications, so post deletion never removes those.
     */
    private static final class StoredNotification {
        String id = "";
        String platform = "BLOCKGRAM";
        String type = "INFO";
        String actorUuid = "";
        String actorName = "";
        String targetUuid = "";
        String text = "";
        String postId = "";
        long createdAt;
        boolean read;
    }

    /**
     * Stored in profiles under playerUuid; these defaults fill in fields missing from loaded rows.
     */
    private static final class StoredProfile {
        String playerUuid = "";
        String playerName = "Player";
        String blockGramBio = "Minecraft oyuncusu\nYap, keşfet ve paylaş.";
        String blockGramPhotoRef = "";
        String blockPostBio = "Minecraft oyuncusu • X kullanıcısı";
        String blockPostAvatarRef = "";
        String blockPostCoverRef = "";
        String tinderBio = "Minecraft oyuncusu • Yeni insanlarla tanışmaya açık.";
        String tinderPhotoRef = "";
        boolean tinderEnabled = true;
        int tinderAge = 18;
        String tinderGender = "UNSPECIFIED";
        String tinderShowGender = "EVERYONE";
        int tinderMinAge = 18;
        int tinderMaxAge = 99;
        String roleBadge = "PL";
    }
}
