/*
 * Holds the social-app state as plain public fields. These cover archived posts, BlockGram posts,
 * stories and comments, BlockPost posts and comments, follows, notifications, per-player profiles
 * and three lists of player UUID strings. Every list field starts as an empty ArrayList, and every
 * nested entry type is a mutable record with public fields. Each entry type except
 * ArchivedPostEntry has a no-arg constructor that keeps the field defaults. Constructors that take
 * lists copy them into fresh ArrayLists, and the shorter ProfileEntry constructors chain down into
 * the longest one, which fills in defaults for missing values.
 */
package com.syvatro.newphone.network;

import java.util.ArrayList;
import java.util.List;

public final class PhoneSocialStateData {
    public long revision;
    public List<ArchivedPostEntry> archivedPosts = new ArrayList<>();
    public List<GramPostEntry> blockGramPosts = new ArrayList<>();
    public List<GramStoryEntry> blockGramStories = new ArrayList<>();
    public List<GramCommentEntry> blockGramComments = new ArrayList<>();
    public List<BlockPostEntry> blockPostPosts = new ArrayList<>();
    public List<BlockPostCommentEntry> blockPostComments = new ArrayList<>();
    public List<FollowEntry> follows = new ArrayList<>();
    public List<NotificationEntry> notifications = new ArrayList<>();
    public List<ProfileEntry> profiles = new ArrayList<>();
    /**
     * Each of these three lists holds player UUIDs as strings. Nothing here stops a UUID from
     * appearing twice in one list or in more than one list.
     */
    public List<String> tinderLikedUuids = new ArrayList<>();
    public List<String> tinderPassedUuids = new ArrayList<>();
    public List<String> tinderMatchUuids = new ArrayList<>();

    /**
     * This is the only entry type without a no-arg constructor, so every archived post must be
     * built with all five values. Unlike the other entries, its string fields have no empty-string
     * defaults.
     */
    public static final class ArchivedPostEntry {
        public String id;
        public String platform;
        public String body;
        public String imageRef;
        public long createdAt;

        public ArchivedPostEntry(String id, String platform, String body, String imageRef, long createdAt) {
            this.id = id;
            this.platform = platform;
            this.body = body;
            this.imageRef = imageRef;
            this.createdAt = createdAt;
        }
    }

    public static final class GramPostEntry {
        /**
         * The string fields default to empty rather than null, so an entry from the no-arg
         * constructor has no null strings until a caller assigns one.
         */
        public String id = "";
        public String authorUuid = "";
        public String authorName = "";
        public String caption = "";
        public String imageRef = "";
        public long createdAt;
        /**
         * Both the field default and the seven-argument constructor make a post visible. Only the
         * eight-argument constructor or a direct assignment can set feedVisible to false.
         */
        public boolean feedVisible = true;
        public List<String> likedBy = new ArrayList<>();

        public GramPostEntry() {
        }

        public GramPostEntry(String id, String authorUuid, String authorName, String caption, String imageRef, long createdAt, List<String> likedBy) {
            // Delegates with feedVisible fixed to true. The likedBy list is still copied by the
            // constructor it calls.
            this(id, authorUuid, authorName, caption, imageRef, createdAt, true, likedBy);
        }

        public GramPostEntry(String id, String authorUuid, String authorName, String caption, String imageRef, long createdAt, boolean feedVisible, List<String> likedBy) {
            this.id = id;
            this.authorUuid = authorUuid;
            this.authorName = authorName;
            this.caption = caption;
            this.imageRef = imageRef;
            this.createdAt = createdAt;
            this.feedVisible = feedVisible;
            // Copying gives the entry its own list, so later changes to the caller's list don't
            // show here, and a null argument becomes an empty list.
            this.likedBy = likedBy == null ? new ArrayList<>() : new ArrayList<>(likedBy);
        }
    }

    public static final class GramStoryEntry {
        public String id = "";
        public String authorUuid = "";
        public String authorName = "";
        public String imageRef = "";
        public long createdAt;
        /**
         * seen defaults to false and seenByNames to empty, both here and in the two shorter
         * constructors below.
         */
        public boolean seen;
        public List<String> seenByNames = new ArrayList<>();

        public GramStoryEntry() {
        }

        public GramStoryEntry(String id, String authorUuid, String authorName, String imageRef, long createdAt) {
            // List.of() is immutable, but the full constructor copies it into an ArrayList, so
            // seenByNames can still be modified afterwards.
            this(id, authorUuid, authorName, imageRef, createdAt, false, List.of());
        }

        public GramStoryEntry(String id, String authorUuid, String authorName, String imageRef, long createdAt, boolean seen) {
            this(id, authorUuid, authorName, imageRef, createdAt, seen, List.of());
        }

        public GramStoryEntry(String id, String authorUuid, String authorName, String imageRef, long createdAt, boolean seen, List<String> seenByNames) {
            this.id = id;
            this.authorUuid = authorUuid;
            this.authorName = authorName;
            this.imageRef = imageRef;
            this.createdAt = createdAt;
            this.seen = seen;
            // Same copy-or-empty rule as GramPostEntry's likedBy: a null seenByNames ends up as an
            // empty list, never null.
            this.seenByNames = seenByNames == null ? new ArrayList<>() : new ArrayList<>(seenByNames);
        }
    }

    public static final class GramCommentEntry {
        public String id = "";
        public String postId = "";
        public String authorUuid = "";
        public String authorName = "";
        public String body = "";
        public long createdAt;
        public List<String> likedBy = new ArrayList<>();

        public GramCommentEntry() {
        }

        public GramCommentEntry(String id, String postId, String authorUuid, String authorName, String body, long createdAt, List<String> likedBy) {
            this.id = id;
            this.postId = postId;
            this.authorUuid = authorUuid;
            this.authorName = authorName;
            this.body = body;
            this.createdAt = createdAt;
            // likedBy is copied here as well, so a comment never shares its like list with the
            // caller.
            this.likedBy = likedBy == null ? new ArrayList<>() : new ArrayList<>(likedBy);
        }
    }

    public static final class BlockPostEntry {
        public String id = "";
        public String authorUuid = "";
        public String authorName = "";
        public String handle = "";
        public String body = "";
        public String imageRef = "";
        public long createdAt;
        public boolean feedVisible = true;
        public List<String> likedBy = new ArrayList<>();
        public List<String> repostedBy = new ArrayList<>();

        public BlockPostEntry() {
        }

        public BlockPostEntry(String id, String authorUuid, String authorName, String handle, String body, String imageRef, long createdAt, List<String> likedBy, List<String> repostedBy) {
            // Delegates with feedVisible set to true, matching the field default.
            this(id, authorUuid, authorName, handle, body, imageRef, createdAt, true, likedBy, repostedBy);
        }

        public BlockPostEntry(String id, String authorUuid, String authorName, String handle, String body, String imageRef, long createdAt, boolean feedVisible, List<String> likedBy, List<String> repostedBy) {
            this.id = id;
            this.authorUuid = authorUuid;
            this.authorName = authorName;
            this.handle = handle;
            this.body = body;
            this.imageRef = imageRef;
            this.createdAt = createdAt;
            this.feedVisible = feedVisible;
            // The two lists are copied independently, so a null likedBy and a non-null repostedBy
            // (or the reverse) are each handled on their own.
            this.likedBy = likedBy == null ? new ArrayList<>() : new ArrayList<>(likedBy);
            this.repostedBy = repostedBy == null ? new ArrayList<>() : new ArrayList<>(repostedBy);
        }
    }

    public static final class BlockPostCommentEntry {
        public String id = "";
        public String postId = "";
        /**
         * parentCommentId defaults to an empty string and is stored exactly as passed by the full
         * constructor, null included.
         */
        public String parentCommentId = "";
        public String authorUuid = "";
        public String authorName = "";
        public String handle = "";
        public String body = "";
        public long createdAt;
        public List<String> likedBy = new ArrayList<>();

        public BlockPostCommentEntry() {
        }

        public BlockPostCommentEntry(String id, String postId, String parentCommentId, String authorUuid, String authorName, String handle, String body, long createdAt, List<String> likedBy) {
            this.id = id;
            this.postId = postId;
            this.parentCommentId = parentCommentId;
            this.authorUuid = authorUuid;
            this.authorName = authorName;
            this.handle = handle;
            this.body = body;
            this.createdAt = createdAt;
            this.likedBy = likedBy == null ? new ArrayList<>() : new ArrayList<>(likedBy);
        }
    }

    public static final class FollowEntry {
        public String id = "";
        /**
         * An entry from the no-arg constructor starts with platform BLOCKGRAM and status PENDING.
         * The full constructor stores whatever strings it is given, null included.
         */
        public String platform = "BLOCKGRAM";
        public String fromUuid = "";
        public String fromName = "";
        public String toUuid = "";
        public String toName = "";
        public String status = "PENDING";
        public long createdAt;

        public FollowEntry() {
        }

        public FollowEntry(String id, String platform, String fromUuid, String fromName, String toUuid, String toName, String status, long createdAt) {
            this.id = id;
            this.platform = platform;
            this.fromUuid = fromUuid;
            this.fromName = fromName;
            this.toUuid = toUuid;
            this.toName = toName;
            this.status = status;
            this.createdAt = createdAt;
        }
    }

    public static final class NotificationEntry {
        public String id = "";
        /**
         * Without a constructor value, platform defaults to BLOCKGRAM and type to INFO. read
         * starts false.
         */
        public String platform = "BLOCKGRAM";
        public String type = "INFO";
        public String actorUuid = "";
        public String actorName = "";
        public String targetUuid = "";
        public String text = "";
        public String postId = "";
        public long createdAt;
        public boolean read;

        public NotificationEntry() {
        }

        public NotificationEntry(String id, String platform, String type, String actorUuid, String actorName, String targetUuid, String text, String postId, long createdAt, boolean read) {
            this.id = id;
            this.platform = platform;
            this.type = type;
            this.actorUuid = actorUuid;
            this.actorName = actorName;
            this.targetUuid = targetUuid;
            this.text = text;
            this.postId = postId;
            this.createdAt = createdAt;
            this.read = read;
        }
    }

    public static final class ProfileEntry {
        public String playerUuid = "";
        public String playerName = "";
        public String blockGramBio = "";
        public String blockGramPhotoRef = "";
        public String blockPostBio = "";
        public String blockPostAvatarRef = "";
        public String blockPostCoverRef = "";
        public String tinderBio = "";
        public String tinderPhotoRef = "";
        /**
         * These defaults match the values the shorter constructors pass down: enabled, age 18,
         * UNSPECIFIED, EVERYONE, ages 18 to 99, badge PL. A no-arg profile and one built through
         * the chain therefore differ only in tinderBio. Here it starts empty, while the chain
         * supplies a fixed default text.
         */
        public boolean tinderEnabled = true;
        public int tinderAge = 18;
        public String tinderGender = "UNSPECIFIED";
        public String tinderShowGender = "EVERYONE";
        public int tinderMinAge = 18;
        public int tinderMaxAge = 99;
        public String roleBadge = "PL";

        public ProfileEntry() {
        }

        public ProfileEntry(String playerUuid, String playerName, String blockGramBio, String blockGramPhotoRef, String blockPostAvatarRef, String blockPostCoverRef) {
            // Delegates with blockPostBio empty and roleBadge PL. The next constructor then adds
            // the fixed default tinderBio, an empty tinderPhotoRef and tinderEnabled true.
            this(playerUuid, playerName, blockGramBio, blockGramPhotoRef, "", blockPostAvatarRef, blockPostCoverRef, "PL");
        }

        public ProfileEntry(String playerUuid, String playerName, String blockGramBio, String blockGramPhotoRef, String blockPostBio, String blockPostAvatarRef, String blockPostCoverRef, String roleBadge) {
            // Delegates with a fixed default tinderBio, an empty photo ref and tinderEnabled true.
            // The next step adds the age and gender defaults.
            this(playerUuid, playerName, blockGramBio, blockGramPhotoRef, blockPostBio, blockPostAvatarRef, blockPostCoverRef, "Minecraft oyuncusu • Yeni insanlarla tanışmaya açık.", "", true, roleBadge);
        }

        public ProfileEntry(String playerUuid, String playerName, String blockGramBio, String blockGramPhotoRef, String blockPostBio, String blockPostAvatarRef, String blockPostCoverRef, String tinderBio, String tinderPhotoRef, boolean tinderEnabled, String roleBadge) {
            // Supplies tinderAge 18, gender UNSPECIFIED, shown gender EVERYONE and an age window
            // of 18 to 99.
            this(playerUuid, playerName, blockGramBio, blockGramPhotoRef, blockPostBio, blockPostAvatarRef, blockPostCoverRef,
                    tinderBio, tinderPhotoRef, tinderEnabled, 18, "UNSPECIFIED", "EVERYONE", 18, 99, roleBadge);
        }

        public ProfileEntry(String playerUuid, String playerName, String blockGramBio, String blockGramPhotoRef, String blockPostBio, String blockPostAvatarRef, String blockPostCoverRef,
                            String tinderBio, String tinderPhotoRef, boolean tinderEnabled, int tinderAge, String tinderGender, String tinderShowGender, int tinderMinAge, int tinderMaxAge, String roleBadge) {
            // The identity, bio and image fields are stored as passed, null included. Only the
            // tinder strings and roleBadge below get a replacement for null.
            this.playerUuid = playerUuid;
            this.playerName = playerName;
            this.blockGramBio = blockGramBio;
            this.blockGramPhotoRef = blockGramPhotoRef;
            this.blockPostBio = blockPostBio;
            this.blockPostAvatarRef = blockPostAvatarRef;
            this.blockPostCoverRef = blockPostCoverRef;
            this.tinderBio = tinderBio == null ? "" : tinderBio;
            this.tinderPhotoRef = tinderPhotoRef == null ? "" : tinderPhotoRef;
            this.tinderEnabled = tinderEnabled;
            this.tinderAge = tinderAge;
            this.tinderGender = tinderGender == null ? "UNSPECIFIED" : tinderGender;
            this.tinderShowGender = tinderShowGender == null ? "EVERYONE" : tinderShowGender;
            this.tinderMinAge = tinderMinAge;
            this.tinderMaxAge = tinderMaxAge;
            // Unlike the other strings, roleBadge falls back to PL when it is blank (for example "
            // ") as well as when it is null.
            this.roleBadge = roleBadge == null || roleBadge.isBlank() ? "PL" : roleBadge;
        }
    }
}
