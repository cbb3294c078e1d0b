/*
 * Keeps the client's BlockGram data in static lists: posts, comments, stories, follow requests,
 * notifications, saved and viewed ids, and the profile bio and photo. Each kind has a local list
 * that is written to a properties file, and most also have a server list that the applyServer*
 * methods replace in full. Reads merge the two by id, with the server copy winning, then sort by
 * createdAt. Writes first check whether the id belongs to server data; if so they forward to
 * PhoneSocialClientData, otherwise they edit the local list and call persist, which rewrites the
 * whole file. Most public methods call ensureLoaded first, so the file is read lazily on first
 * use.
 */
package com.syvatro.newphone.client.blockgram;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.network.PhoneSocialStateData;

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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class PhoneBlockGramStore {
	/**
	 * Caps applied by normalize and normalizeMultiline after stripping. Longer text is cut, so a
	 * 350-character caption keeps its first 300 characters.
	 */
	public static final int MAX_CAPTION_LENGTH = 300;
	public  static final int MAX_BIO_LENGTH = 160;
	public static final int MAX_COMMENT_LENGTH = 280;
	/**
	 * Resolved against the process working directory when the class loads, so the file location
	 * depends on where the game was started.
	 */
	private static final Path DATA_FILE = Path.of(System.getProperty("user.dir"), "config", "newphone", "blockgram.properties");
	/**
	 * Posts created on this client. Unlike SERVER_POSTS, these are written to the file by persist.
	 */
	private static final List<PostEntry> POSTS = new ArrayList<>();
	/**
	 * Posts from the latest applyServerPosts call. This list is rebuilt from scratch on each call
	 * and is not written to the file.
	 */
	private static final List<PostEntry> SERVER_POSTS = new ArrayList<>();
	/**
	 * Holds every server post id. feedPosts uses it to tell server posts from local ones.
	 */
	private static final Set<String> SERVER_POST_IDS = new LinkedHashSet<>();
	/**
	 * The subset of server posts flagged feedVisible. Server posts outside this set are left out
	 * of feedPosts but still appear in all() and byAuthor().
	 */
	private static final Set<String> SERVER_FEED_POST_IDS = new LinkedHashSet<>();
	private static final List<CommentEntry> COMMENTS = new ArrayList<>();
	private static final List<CommentEntry> SERVER_COMMENTS = new ArrayList<>();
	/**
	 * Holds both local and server stories. applyServerStories clears it, and persist writes
	 * whatever it holds at the time, server stories included.
	 */
	private static final List<StoryEntry> STORIES = new ArrayList<>();
	private static final List<FollowRequestEntry> FOLLOW_REQUESTS = new ArrayList<>();
	private static final List<FollowRequestEntry> SERVER_FOLLOW_REQUESTS = new ArrayList<>();
	private static final List<NotificationEntry> NOTIFICATIONS = new ArrayList<>();
	private static final List<NotificationEntry> SERVER_NOTIFICATIONS = new ArrayList<>();
	/**
	 * Ids of stories the player has opened. This set is persisted, and applyServerStories adds or
	 * removes ids to match each story's seen flag.
	 */
	private static final Set<String> VIEWED_STORY_IDS = new LinkedHashSet<>();
	/**
	 * Persisted separately from the posts, so applyServerPosts can restore the saved flag on
	 * freshly rebuilt server posts.
	 */
	private static final Set<String> SAVED_POST_IDS = new LinkedHashSet<>();
	/**
	 * ensureLoaded removes posts, comments, saved ids and notifications that refer to these ids,
	 * plus stories and viewed ids from the set below.
	 */
	private static final Set<String> LEGACY_SAMPLE_POST_IDS = Set.of(
			"blockgram-sample-1",
			"blockgram-sample-2",
			"blockgram-sample-3"
	);
	private static final Set<String> LEGACY_SAMPLE_STORY_IDS = Set.of(
			"blockgram-story-sample-1",
			"blockgram-story-sample-2"
	);
	/**
	 * Set once by ensureLoaded and never cleared, so the file is read at most once per session.
	 */
	private static boolean loaded;
	/**
	 * Once true, persist returns without writing for the rest of the session.
	 */
	private static boolean readFailed;
	/**
	 * Default bio. ensureLoaded uses the same literal when the file has no bio key.
	 */
	private static String profileBio = "Minecraft oyuncusu\nYap, keşfet ve paylaş.";
	private static String profilePhotoPath = "";
	/**
	 * Set by requestProfileCameraCapture and consumed by applyPendingCapturedPhoto.
	 */
	private static boolean pendingProfileCameraCapture;

	private PhoneBlockGramStore() {
	}

	/**
	 * Clears only the pending camera request. Loaded and server data stay in memory.
	 */
	public static void resetTransientState() {
		pendingProfileCameraCapture = false;
	}

	/**
	 * Local posts go into the map first and server posts second. A LinkedHashMap put on an
	 * existing key keeps the key's slot but swaps the value, so a server copy replaces a local
	 * post with the same id. The result is sorted newest first: createdAt 300, 100 and 200 come
	 * back as 300, 200, 100.
	 */
	public static List<PostEntry> all() {
		ensureLoaded();
		Map<String, PostEntry> merged = new LinkedHashMap<>();
		for (PostEntry post : POSTS) {
			merged.put(post.id(), post);
		}
		for (PostEntry post : SERVER_POSTS) {
			merged.put(post.id(), post);
		}
		return merged.values().stream()
				.sorted(Comparator.comparingLong(PostEntry::createdAt).reversed())
				.toList();
	}

	/**
	 * Searches SERVER_POSTS before POSTS, matching the precedence in all(). A null id returns
	 * null.
	 */
	public static PostEntry findPost(String postId) {
		ensureLoaded();
		if (postId == null) {
			return null;
		}
		for (PostEntry post : SERVER_POSTS) {
			if (postId.equals(post.id())) {
				return post;
			}
		}
		for (PostEntry post : POSTS) {
			if (postId.equals(post.id())) {
				return post;
			}
		}
		return null;
	}

	/**
	 * Drops all previous server posts before rebuilding, so a null list leaves no server posts at
	 * all. Entries with a null or blank id are skipped. The like count is the size of likedBy, and
	 * liked is true when that list contains selfUuid. The saved flag comes from the local
	 * SAVED_POST_IDS.
	 */
	public static void applyServerPosts(List<PhoneSocialStateData.GramPostEntry> posts, String selfUuid) {
		ensureLoaded();
		SERVER_POSTS.clear();
		SERVER_POST_IDS.clear();
		SERVER_FEED_POST_IDS.clear();
		if (posts == null) {
			return;
		}
		for (PhoneSocialStateData.GramPostEntry post : posts) {
			if (post == null || post.id == null || post.id.isBlank()) {
				continue;
			}
			// The "social:" prefix marks server image references so they can be told apart from
			// local file paths. A blank reference becomes an empty path.
			String imagePath = post.imageRef == null || post.imageRef.isBlank() ? "" : "social:" + post.imageRef;
			boolean liked = post.likedBy != null && post.likedBy.contains(selfUuid);
			int likes = post.likedBy == null ? 0 : post.likedBy.size();
			SERVER_POST_IDS.add(post.id);
			SERVER_POSTS.add(new PostEntry(
					post.id,
					post.authorUuid == null ? "" : post.authorUuid,
					safeName(post.authorName),
					normalize(post.caption, MAX_CAPTION_LENGTH),
					imagePath,
					post.createdAt,
					likes,
					liked,
					SAVED_POST_IDS.contains(post.id)
			));
			if (post.feedVisible) {
				SERVER_FEED_POST_IDS.add(post.id);
			}
		}
	}

	/**
	 * Clearing STORIES also discards stories created locally. Each story's seen flag is mirrored
	 * into VIEWED_STORY_IDS in both directions, but this method does not persist.
	 */
	public static void applyServerStories(List<PhoneSocialStateData.GramStoryEntry> stories) {
		ensureLoaded();
		STORIES.clear();
		if (stories == null) {
			return;
		}
		for (PhoneSocialStateData.GramStoryEntry story : stories) {
			if (story == null || story.id == null || story.id.isBlank()) {
				continue;
			}
			String imagePath = story.imageRef == null || story.imageRef.isBlank() ? "" : "social:" + story.imageRef;
			STORIES.add(new StoryEntry(
					story.id,
					story.authorUuid == null ? "" : story.authorUuid,
					safeName(story.authorName),
					imagePath,
					story.createdAt,
					story.seenByNames
			));
			if (story.seen) {
				VIEWED_STORY_IDS.add(story.id);
			} else {
				VIEWED_STORY_IDS.remove(story.id);
			}
		}
	}

	/**
	 * Rebuilds the server comment list. Unlike the post and story methods, it does not call
	 * ensureLoaded, and it copies postId and authorUuid as given.
	 */
	public static void applyServerComments(List<PhoneSocialStateData.GramCommentEntry> comments, String selfUuid) {
		SERVER_COMMENTS.clear();
		if (comments == null) {
			return;
		}
		for (PhoneSocialStateData.GramCommentEntry comment : comments) {
			if (comment == null || comment.id == null || comment.id.isBlank()) {
				continue;
			}
			boolean liked = comment.likedBy != null && comment.likedBy.contains(selfUuid);
			int likes = comment.likedBy == null ? 0 : comment.likedBy.size();
			SERVER_COMMENTS.add(new CommentEntry(
					comment.id,
					comment.postId,
					comment.authorUuid,
					safeName(comment.authorName),
					normalize(comment.body, MAX_COMMENT_LENGTH),
					comment.createdAt,
					likes,
					liked
			));
		}
	}

	/**
	 * Keeps only entries whose platform is BLOCKGRAM, ignoring case. Entries from other platforms
	 * and null entries are dropped.
	 */
	public static void applyServerFollows(List<PhoneSocialStateData.FollowEntry> follows) {
		SERVER_FOLLOW_REQUESTS.clear();
		if (follows == null) {
			return;
		}
		for (PhoneSocialStateData.FollowEntry follow : follows) {
			if (follow == null || !"BLOCKGRAM".equalsIgnoreCase(follow.platform)) {
				continue;
			}
			SERVER_FOLLOW_REQUESTS.add(new FollowRequestEntry(
					follow.id,
					follow.fromUuid,
					safeName(follow.fromName),
					follow.toUuid,
					safeName(follow.toName),
					follow.status,
					follow.createdAt
			));
		}
	}

	/**
	 * Same BLOCKGRAM filter as applyServerFollows. The read flag is taken from the server as is.
	 */
	public static void applyServerNotifications(List<PhoneSocialStateData.NotificationEntry> notifications) {
		SERVER_NOTIFICATIONS.clear();
		if (notifications == null) {
			return;
		}
		for (PhoneSocialStateData.NotificationEntry notification : notifications) {
			if (notification == null || !"BLOCKGRAM".equalsIgnoreCase(notification.platform)) {
				continue;
			}
			SERVER_NOTIFICATIONS.add(new NotificationEntry(
					notification.id,
					notification.type,
					notification.actorUuid,
					safeName(notification.actorName),
					notification.targetUuid,
					notification.text,
					notification.postId,
					notification.createdAt,
					notification.read
			));
		}
	}

	/**
	 * Applies the same bio normalisation as updateProfile but does not call persist. The values
	 * still reach the file on the next persist triggered by any other change.
	 */
	public static void applyServerProfile(String bio, String photoPath) {
		ensureLoaded();
		profileBio = normalizeMultiline(bio, MAX_BIO_LENGTH);
		profilePhotoPath = photoPath == null ? "" : photoPath;
	}

	/**
	 * Filters the merged, newest-first list and keeps at most the first 50 matches.
	 */
	public static List<PostEntry> byAuthor(String authorUuid) {
		ensureLoaded();
		if (authorUuid == null) {
			return List.of();
		}
		return all().stream().filter(post -> authorUuid.equals(post.authorUuid())).limit(50).toList();
	}

	/**
	 * Local posts always pass. A server post passes only if it was flagged feedVisible: a server
	 * post marked not feed-visible is dropped here, while a local post with the same author stays.
	 */
	public static List<PostEntry> feedPosts() {
		ensureLoaded();
		return all().stream()
				.filter(post -> !SERVER_POST_IDS.contains(post.id()) || SERVER_FEED_POST_IDS.contains(post.id()))
				.toList();
	}

	/**
	 * Sorts newest first, then putIfAbsent keeps the first story seen for each author. The result
	 * is one story per author, the newest, with authors ordered by that story's time.
	 */
	public static List<StoryEntry> stories() {
		ensureLoaded();
		Map<String, StoryEntry> latestByAuthor = new LinkedHashMap<>();
		STORIES.stream()
				.sorted(Comparator.comparingLong(StoryEntry::createdAt).reversed())
				.forEach(story -> latestByAuthor.putIfAbsent(story.authorUuid(), story));
		return List.copyOf(latestByAuthor.values());
	}

	/**
	 * Returns oldest first. createStory relies on this order to trim from the front.
	 */
	public static List<StoryEntry> storiesByAuthor(String authorUuid) {
		ensureLoaded();
		if (authorUuid == null) {
			return List.of();
		}
		return STORIES.stream()
				.filter(story -> authorUuid.equals(story.authorUuid()))
				.sorted(Comparator.comparingLong(StoryEntry::createdAt))
				.toList();
	}

	/**
	 * True when at least one of the author's stories is missing from VIEWED_STORY_IDS. An author
	 * with no stories gives false.
	 */
	public static boolean hasUnseenStories(String authorUuid) {
		ensureLoaded();
		return storiesByAuthor(authorUuid).stream().anyMatch(story -> !VIEWED_STORY_IDS.contains(story.id()));
	}

	public static void markStoryViewed(String storyId) {
		ensureLoaded();
		if (storyId == null || storyId.isBlank()) {
			return;
		}
		// Set.add returns false for an id already present, so the file write and the server notice
		// happen only the first time a story is viewed.
		if (VIEWED_STORY_IDS.add(storyId)) {
			persist();
			PhoneSocialClientData.markGramStoryViewed(storyId);
		}
	}

	public static boolean isStoryViewed(String storyId) {
		ensureLoaded();
		return storyId != null && VIEWED_STORY_IDS.contains(storyId);
	}

	/**
	 * Returns null when there is no image, so captions alone are not posted. The new post gets a
	 * random UUID, zero likes, and is kept only locally.
	 */
	public static PostEntry create(String authorUuid, String authorName, String caption, String imagePath) {
		ensureLoaded();
		if (imagePath == null || imagePath.isBlank()) {
			return null;
		}
		String normalizedCaption = normalize(caption, MAX_CAPTION_LENGTH);
		String safeName = authorName == null || authorName.isBlank() ? "Player" : authorName.strip();
		PostEntry entry = new PostEntry(
				UUID.randomUUID().toString(),
				authorUuid == null ? "" : authorUuid,
				safeName,
				normalizedCaption,
				imagePath,
				System.currentTimeMillis(),
				0,
				false,
				false
		);
		POSTS.add(entry);
		persist();
		return entry;
	}

	/**
	 * Like create, returns null without an image. The new story is added to the shared STORIES
	 * list before the per-author trim below.
	 */
	public static StoryEntry createStory(String authorUuid, String authorName, String imagePath) {
		ensureLoaded();
		if (imagePath == null || imagePath.isBlank()) {
			return null;
		}
		String safeName = authorName == null || authorName.isBlank() ? "Player" : authorName.strip();
		StoryEntry entry = new StoryEntry(
				UUID.randomUUID().toString(),
				authorUuid == null ? "" : authorUuid,
				safeName,
				imagePath,
				System.currentTimeMillis()
		);
		STORIES.add(entry);

		// Keep only the newest 12 stories per author.
		List<StoryEntry> authorStories = storiesByAuthor(entry.authorUuid());
		// storiesByAuthor is oldest first, so the first removeCount entries are the oldest. With
		// 13 stories, removeCount is 1 and only index 0 is removed, along with its viewed mark.
		if (authorStories.size() > 12) {
			int removeCount = authorStories.size() - 12;
			for (int i = 0; i < removeCount; i++) {
				StoryEntry old = authorStories.get(i);
				STORIES.removeIf(story -> story.id().equals(old.id()));
				VIEWED_STORY_IDS.remove(old.id());
			}
		}

		persist();
		return entry;
	}

	public static void toggleLike(String id) {
		// Passes empty actor values, so a like notification created here has an empty actor id and
		// the name "Player".
		toggleLike(id, "", "");
	}

	/**
	 * For a server post, the request goes to the server and local counts are left unchanged until
	 * the next applyServerPosts. For a local post, the count moves by one and is floored at 0. A
	 * notification is added only when liking, and only if the actor is not the author. Unliking
	 * leaves any earlier notification in place.
	 */
	public static void toggleLike(String id, String actorUuid, String actorName) {
		ensureLoaded();
		boolean serverPost = SERVER_POSTS.stream().anyMatch(post -> post.id().equals(id));
		if (serverPost) {
			PhoneSocialClientData.toggleGramLike(id);
			return;
		}
		for (int i = 0; i < POSTS.size(); i++) {
			PostEntry post = POSTS.get(i);
			if (post.id().equals(id)) {
				boolean liked = !post.liked();
				int likes = Math.max(0, post.likes() + (liked ? 1 : -1));
				POSTS.set(i, post.withLike(liked, likes));
				if (liked && !post.authorUuid().equals(actorUuid)) {
					addNotification("LIKE", actorUuid, safeName(actorName), post.authorUuid(), safeName(actorName) + " gönderini beğendi", post.id());
				}
				persist();
				return;
			}
		}
	}

	/**
	 * Flips the flag on the matching post, server or local, and keeps SAVED_POST_IDS in step. That
	 * set is what restores a server post's saved state after the next server refresh.
	 */
	public static void toggleSaved(String id) {
		ensureLoaded();
		if (id == null || id.isBlank()) {
			return;
		}
		for (int i = 0; i < SERVER_POSTS.size(); i++) {
			PostEntry post = SERVER_POSTS.get(i);
			if (post.id().equals(id)) {
				boolean saved = !post.saved();
				SERVER_POSTS.set(i, post.withSaved(saved));
				if (saved) {
					SAVED_POST_IDS.add(id);
				} else {
					SAVED_POST_IDS.remove(id);
				}
				persist();
				return;
			}
		}
		for (int i = 0; i < POSTS.size(); i++) {
			PostEntry post = POSTS.get(i);
			if (post.id().equals(id)) {
				boolean saved = !post.saved();
				POSTS.set(i, post.withSaved(saved));
				if (saved) {
					SAVED_POST_IDS.add(id);
				} else {
					SAVED_POST_IDS.remove(id);
				}
				persist();
				return;
			}
		}
	}

	/**
	 * Removes the post and its comments from both local and server lists, and drops its feed and
	 * saved marks, then writes the file.
	 */
	public static void removePostLocally(String postId) {
		ensureLoaded();
		if (postId == null || postId.isBlank()) {
			return;
		}
		POSTS.removeIf(post -> postId.equals(post.id()));
		SERVER_POSTS.removeIf(post -> postId.equals(post.id()));
		COMMENTS.removeIf(comment -> postId.equals(comment.postId()));
		SERVER_COMMENTS.removeIf(comment -> postId.equals(comment.postId()));
		SERVER_FEED_POST_IDS.remove(postId);
		SAVED_POST_IDS.remove(postId);
		persist();
	}

	public static List<PostEntry> savedPosts() {
		ensureLoaded();
		return all().stream().filter(PostEntry::saved).toList();
	}

	/**
	 * Same merge rule as all(): server comments replace local ones with the same id. The result is
	 * filtered to the post and sorted oldest first.
	 */
	public static List<CommentEntry> comments(String postId) {
		ensureLoaded();
		if (postId == null) {
			return List.of();
		}
		Map<String, CommentEntry> merged = new LinkedHashMap<>();
		for (CommentEntry comment : COMMENTS) {
			merged.put(comment.id(), comment);
		}
		for (CommentEntry comment : SERVER_COMMENTS) {
			merged.put(comment.id(), comment);
		}
		return merged.values().stream()
				.filter(comment -> postId.equals(comment.postId()))
				.sorted(Comparator.comparingLong(CommentEntry::createdAt))
				.toList();
	}

	public static int commentCount(String postId) {
		return comments(postId).size();
	}

	/**
	 * For a server post, a non-blank body is sent to the server and the method returns null even
	 * after sending. Callers therefore cannot use the return value to detect success. For a local
	 * post, a missing post or blank body also gives null.
	 */
	public static CommentEntry addComment(String postId, String authorUuid, String authorName, String body) {
		ensureLoaded();
		PostEntry post = findPost(postId);
		String normalized = normalize(body, MAX_COMMENT_LENGTH);
		boolean serverPost = SERVER_POSTS.stream().anyMatch(entry -> entry.id().equals(postId));
		if (serverPost) {
			if (!normalized.isBlank()) {
				PhoneSocialClientData.addGramComment(postId, normalized);
			}
			return null;
		}
		if (post == null || normalized.isBlank()) {
			return null;
		}
		CommentEntry entry = new CommentEntry(
				UUID.randomUUID().toString(),
				postId,
				authorUuid == null ? "" : authorUuid,
				safeName(authorName),
				normalized,
				System.currentTimeMillis(),
				0,
				false
		);
		COMMENTS.add(entry);
		// No notification is created when authors comment on their own post.
		if (!post.authorUuid().equals(entry.authorUuid())) {
			addNotification("COMMENT", entry.authorUuid(), entry.authorName(), post.authorUuid(), entry.authorName() + " gönderine yorum yaptı", post.id());
		}
		persist();
		return entry;
	}

	public static void toggleCommentLike(String commentId) {
		ensureLoaded();
		boolean serverComment = SERVER_COMMENTS.stream().anyMatch(comment -> comment.id().equals(commentId));
		if (serverComment) {
			PhoneSocialClientData.toggleGramCommentLike(commentId);
			return;
		}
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

	/**
	 * A local share changes no counters. It only adds a notification for the post author, unless
	 * the actor is the author.
	 */
	public static void recordShare(String postId, String actorUuid, String actorName) {
		ensureLoaded();
		PostEntry post = findPost(postId);
		boolean serverPost = SERVER_POSTS.stream().anyMatch(entry -> entry.id().equals(postId));
		if (serverPost) {
			PhoneSocialClientData.recordGramShare(postId);
			return;
		}
		if (post == null) {
			return;
		}
		if (!post.authorUuid().equals(actorUuid)) {
			addNotification("SHARE", actorUuid, safeName(actorName), post.authorUuid(), safeName(actorName) + " gönderini paylaştı", post.id());
		}
		persist();
	}

	public static String profileBio() {
		ensureLoaded();
		return profileBio;
	}

	public static String profilePhotoPath() {
		ensureLoaded();
		return profilePhotoPath;
	}

	/**
	 * Normalises the bio, turning a null photo path into an empty one, and persists both right
	 * away.
	 */
	public static void updateProfile(String bio, String photoPath) {
		ensureLoaded();
		profileBio = normalizeMultiline(bio, MAX_BIO_LENGTH);
		profilePhotoPath = photoPath == null ? "" : photoPath;
		persist();
	}

	public static void requestProfileCameraCapture() {
		ensureLoaded();
		pendingProfileCameraCapture = true;
	}

	/**
	 * Takes the newest gallery photo as the profile photo, stored as an absolute normalised path.
	 * The flag is cleared even when no photo is found, so each request gets one attempt.
	 */
	public static boolean applyPendingCapturedPhoto(Minecraft minecraft) {
		ensureLoaded();
		if (!pendingProfileCameraCapture) {
			return false;
		}
		boolean applied = false;
		Path latest = PhoneGalleryStore.latestPhoto(minecraft);
		if (latest != null) {
			profilePhotoPath = latest.toAbsolutePath().normalize().toString();
			persist();
			applied = true;
		}
		pendingProfileCameraCapture = false;
		return applied;
	}

	/**
	 * Builds suggestions from server profiles only, skipping null or blank ids and the player's
	 * own id. A missing bio falls back to localized text, and newlines become spaces so the bio
	 * fits on one line.
	 */
	public static List<SuggestedPlayer> suggestedPlayers() {
		ensureLoaded();
		List<SuggestedPlayer> result = new ArrayList<>();
		String self = PhoneClientData.selfUuid();
		for (PhoneSocialStateData.ProfileEntry profile : PhoneSocialClientData.profiles()) {
			if (profile == null || profile.playerUuid == null || profile.playerUuid.isBlank() || profile.playerUuid.equals(self)) {
				continue;
			}
			String bio = profile.blockGramBio == null || profile.blockGramBio.isBlank()
					? PhoneSettingsStore.text("Lumi kullanıcısı", "Lumi user")
					: PhoneSettingsStore.localizeNetworkText(profile.blockGramBio.replace('\n', ' '));
			result.add(new SuggestedPlayer(profile.playerUuid, safeName(profile.playerName), bio));
		}
		return result;
	}

	public static void sendFollowRequest(String fromUuid, String fromName, String toUuid, String toName) {
		ensureLoaded();
		// When the target has a server profile, the request is forwarded before the null checks
		// below run.
		if (PhoneSocialClientData.hasServerProfile(toUuid)) {
			PhoneSocialClientData.sendFollowRequest("BLOCKGRAM", toUuid);
			return;
		}
		if (toUuid == null || toUuid.isBlank() || fromUuid == null || fromUuid.isBlank()) {
			return;
		}
		// A new local request is refused while one from the same sender to the same target is
		// pending or accepted. After a DECLINED request, a fresh one can be sent.
		boolean exists = FOLLOW_REQUESTS.stream().anyMatch(request ->
				request.fromUuid().equals(fromUuid)
				&& request.toUuid().equals(toUuid)
				&& !"DECLINED".equals(request.status()));
		if (exists) {
			return;
		}
		FOLLOW_REQUESTS.add(new FollowRequestEntry(
				UUID.randomUUID().toString(),
				fromUuid,
				safeName(fromName),
				toUuid,
				safeName(toName),
				"PENDING",
				System.currentTimeMillis()
		));
		addNotification("FOLLOW_REQUEST", fromUuid, safeName(fromName), toUuid, safeName(fromName) + " takip isteği gönderdi", "");
		persist();
	}

	/**
	 * A server state other than "NONE" wins. Otherwise the status of the newest local request from
	 * self to target is returned, or "NONE" if there is none.
	 */
	public static String followState(String selfUuid, String targetUuid) {
		ensureLoaded();
		String server = PhoneSocialClientData.followState("BLOCKGRAM", selfUuid, targetUuid);
		if (!"NONE".equals(server)) {
			return server;
		}
		return FOLLOW_REQUESTS.stream()
				.filter(request -> request.fromUuid().equals(selfUuid) && request.toUuid().equals(targetUuid))
				.max(Comparator.comparingLong(FollowRequestEntry::createdAt))
				.map(FollowRequestEntry::status)
				.orElse("NONE");
	}

	/**
	 * Merges local and server requests by id, keeps PENDING ones aimed at self or at the wildcard
	 * "*", and sorts them newest first.
	 */
	public static List<FollowRequestEntry> incomingRequests(String selfUuid) {
		ensureLoaded();
		Map<String, FollowRequestEntry> merged = new LinkedHashMap<>();
		for (FollowRequestEntry request : FOLLOW_REQUESTS) {
			merged.put(request.id(), request);
		}
		for (FollowRequestEntry request : SERVER_FOLLOW_REQUESTS) {
			merged.put(request.id(), request);
		}
		return merged.values().stream()
				.filter(request -> "PENDING".equals(request.status()))
				.filter(request -> request.toUuid().equals(selfUuid) || "*".equals(request.toUuid()))
				.sorted(Comparator.comparingLong(FollowRequestEntry::createdAt).reversed())
				.toList();
	}

	public static int incomingRequestCount(String selfUuid) {
		return incomingRequests(selfUuid).size();
	}

	public static void acceptFollowRequest(String id, String selfUuid) {
		ensureLoaded();
		if (SERVER_FOLLOW_REQUESTS.stream().anyMatch(request -> request.id().equals(id))) {
			PhoneSocialClientData.acceptFollowRequest("BLOCKGRAM", id);
			return;
		}
		updateRequest(id, selfUuid, "ACCEPTED");
	}

	/**
	 * For a local request, accepts it and then sends a request back from self to the original
	 * sender. The request's toName is used as the sender name for that return request.
	 */
	public static void acceptAndFollowBack(String id, String selfUuid) {
		ensureLoaded();
		if (SERVER_FOLLOW_REQUESTS.stream().anyMatch(request -> request.id().equals(id))) {
			PhoneSocialClientData.acceptAndFollowBack("BLOCKGRAM", id);
			return;
		}
		FollowRequestEntry request = FOLLOW_REQUESTS.stream().filter(entry -> entry.id().equals(id)).findFirst().orElse(null);
		if (request == null) {
			return;
		}
		updateRequest(id, selfUuid, "ACCEPTED");
		sendFollowRequest(selfUuid, request.toName(), request.fromUuid(), request.fromName());
	}

	public static void declineFollowRequest(String id, String selfUuid) {
		ensureLoaded();
		if (SERVER_FOLLOW_REQUESTS.stream().anyMatch(request -> request.id().equals(id))) {
			PhoneSocialClientData.declineFollowRequest("BLOCKGRAM", id);
			return;
		}
		updateRequest(id, selfUuid, "DECLINED");
	}

	/**
	 * A wildcard "*" target is replaced by selfUuid, so the accepted or declined request is then
	 * bound to this player. On acceptance, a notification is sent to the original sender. An
	 * unknown id changes nothing and writes nothing.
	 */
	private static void updateRequest(String id, String selfUuid, String status) {
		for (int i = 0; i < FOLLOW_REQUESTS.size(); i++) {
			FollowRequestEntry request = FOLLOW_REQUESTS.get(i);
			if (!request.id().equals(id)) {
				continue;
			}
			String target = "*".equals(request.toUuid()) ? selfUuid : request.toUuid();
			FOLLOW_REQUESTS.set(i, request.withStatusAndTarget(status, target));
			if ("ACCEPTED".equals(status)) {
				addNotification("FOLLOW_ACCEPTED", target, request.toName(), request.fromUuid(), request.toName() + " takip isteğini kabul etti", "");
			}
			persist();
			return;
		}
	}

	/**
	 * Adds the server follower count to local accepted requests aimed at selfUuid. Entries that
	 * exist in both sets would be counted twice.
	 */
	public static int followerCount(String selfUuid) {
		ensureLoaded();
		int server = PhoneSocialClientData.followerCount("BLOCKGRAM", selfUuid);
		int local = (int) FOLLOW_REQUESTS.stream()
				.filter(request -> "ACCEPTED".equals(request.status()))
				.filter(request -> request.toUuid().equals(selfUuid))
				.count();
		return server + local;
	}

	/**
	 * Counts accepted local requests sent by selfUuid, added to the server's following count.
	 */
	public static int followingCount(String selfUuid) {
		ensureLoaded();
		int server = PhoneSocialClientData.followingCount("BLOCKGRAM", selfUuid);
		int local = (int) FOLLOW_REQUESTS.stream()
				.filter(request -> "ACCEPTED".equals(request.status()))
				.filter(request -> request.fromUuid().equals(selfUuid))
				.count();
		return server + local;
	}

	/**
	 * Merge rule as in all(). Keeps notifications for selfUuid or the wildcard "*", sorted newest
	 * first.
	 */
	public static List<NotificationEntry> notifications(String selfUuid) {
		ensureLoaded();
		Map<String, NotificationEntry> merged = new LinkedHashMap<>();
		for (NotificationEntry notification : NOTIFICATIONS) {
			merged.put(notification.id(), notification);
		}
		for (NotificationEntry notification : SERVER_NOTIFICATIONS) {
			merged.put(notification.id(), notification);
		}
		return merged.values().stream()
				.filter(notification -> notification.targetUuid().equals(selfUuid) || "*".equals(notification.targetUuid()))
				.sorted(Comparator.comparingLong(NotificationEntry::createdAt).reversed())
				.toList();
	}

	/**
	 * Pending incoming follow requests are added to the unread count. Two unread notifications
	 * plus one pending request give 3.
	 */
	public static int unreadNotificationCount(String selfUuid) {
		ensureLoaded();
		int normal = (int) notifications(selfUuid).stream().filter(notification -> !notification.read()).count();
		return normal + incomingRequestCount(selfUuid);
	}

	/**
	 * The server is always told. Local notifications are rewritten only if at least one changed,
	 * which avoids an unneeded file write.
	 */
	public static void markNotificationsRead(String selfUuid) {
		ensureLoaded();
		PhoneSocialClientData.markNotificationsRead("BLOCKGRAM");
		boolean changed = false;
		for (int i = 0; i < NOTIFICATIONS.size(); i++) {
			NotificationEntry notification = NOTIFICATIONS.get(i);
			if (!notification.read() && (notification.targetUuid().equals(selfUuid) || "*".equals(notification.targetUuid()))) {
				NOTIFICATIONS.set(i, notification.withRead(true));
				changed = true;
			}
		}
		if (changed) {
			persist();
		}
	}

	/**
	 * Server notifications are also removed locally so they disappear at once, until the next
	 * applyServerNotifications call.
	 */
	public static void clearNotifications(String selfUuid) {
		ensureLoaded();
		PhoneSocialClientData.clearNotifications("BLOCKGRAM");
		SERVER_NOTIFICATIONS.removeIf(notification -> notification.targetUuid().equals(selfUuid) || "*".equals(notification.targetUuid()));
		boolean removed = NOTIFICATIONS.removeIf(notification -> notification.targetUuid().equals(selfUuid) || "*".equals(notification.targetUuid()));
		if (removed) {
			persist();
		}
	}

	/**
	 * A blank or null target becomes "*", which every player's notification query matches. This
	 * method does not persist, so each caller writes the file afterwards.
	 */
	private static void addNotification(String type, String actorUuid, String actorName, String targetUuid, String text, String postId) {
		NOTIFICATIONS.add(new NotificationEntry(
				UUID.randomUUID().toString(),
				type == null ? "INFO" : type,
				actorUuid == null ? "" : actorUuid,
				safeName(actorName),
				targetUuid == null || targetUuid.isBlank() ? "*" : targetUuid,
				text == null ? "" : text,
				postId == null ? "" : postId,
				System.currentTimeMillis(),
				false
		));
	}

	/**
	 * Only local lists are cleared and refilled here. Server lists are left as they are. Missing
	 * keys fall back to defaults, and undecodable values become empty strings.
	 */
	private static void ensureLoaded() {
		if (loaded) {
			return;
		}
		// Set before reading, so an unreadable or corrupt file is not retried on every call. The
		// store simply runs on the defaults below, and an unreadable file is never written over.
		loaded = true;

		POSTS.clear();
		COMMENTS.clear();
		STORIES.clear();
		FOLLOW_REQUESTS.clear();
		NOTIFICATIONS.clear();
		VIEWED_STORY_IDS.clear();
		SAVED_POST_IDS.clear();
		Properties properties = new Properties();
		if (Files.exists(DATA_FILE)) {
			try (InputStream input = Files.newInputStream(DATA_FILE)) {
				properties.load(input);
			} catch (IOException ignored) {
				readFailed = true;
			}
		}
		// The default is encoded so that decode yields the plain default bio text.
		profileBio = decode(properties.getProperty("profile.bio", encode("Minecraft oyuncusu\nYap, keşfet ve paylaş.")));
		profilePhotoPath = decode(properties.getProperty("profile.photo", ""));
		// Splitting an empty string gives one empty element, which the blank check skips. Each id
		// then names a group of "post.<id>." keys.
		for (String id : properties.getProperty("ids", "").split(",")) {
			if (id.isBlank()) {
				continue;
			}
			String prefix = "post." + id + ".";
			String authorUuid = decode(properties.getProperty(prefix + "authorUuid", ""));
			String authorName = decode(properties.getProperty(prefix + "authorName", ""));
			String caption = decode(properties.getProperty(prefix + "caption", ""));
			String imagePath = decode(properties.getProperty(prefix + "imagePath", ""));
			long createdAt = parseLong(properties.getProperty(prefix + "createdAt", "0"), 0L);
			// Parsed as a long and cast to int, and a malformed number becomes 0.
			int likes = (int) parseLong(properties.getProperty(prefix + "likes", "0"), 0L);
			boolean liked = Boolean.parseBoolean(properties.getProperty(prefix + "liked", "false"));
			boolean saved = Boolean.parseBoolean(properties.getProperty(prefix + "saved", "false"));
			// Posts whose stored image path is blank are dropped on load, consistent with create
			// refusing posts without an image.
			if (!imagePath.isBlank()) {
				POSTS.add(new PostEntry(id, authorUuid, authorName, caption, imagePath, createdAt, likes, liked, saved));
			}
		}

		for (String id : properties.getProperty("commentIds", "").split(",")) {
			if (id.isBlank()) {
				continue;
			}
			String prefix = "comment." + id + ".";
			COMMENTS.add(new CommentEntry(
					id,
					decode(properties.getProperty(prefix + "postId", "")),
					decode(properties.getProperty(prefix + "authorUuid", "")),
					decode(properties.getProperty(prefix + "authorName", "")),
					decode(properties.getProperty(prefix + "body", "")),
					parseLong(properties.getProperty(prefix + "createdAt", "0"), 0L),
					(int) parseLong(properties.getProperty(prefix + "likes", "0"), 0L),
					Boolean.parseBoolean(properties.getProperty(prefix + "liked", "false"))
			));
		}

		for (String id : properties.getProperty("storyIds", "").split(",")) {
			if (id.isBlank()) {
				continue;
			}
			String prefix = "story." + id + ".";
			String authorUuid = decode(properties.getProperty(prefix + "authorUuid", ""));
			String authorName = decode(properties.getProperty(prefix + "authorName", ""));
			String imagePath = decode(properties.getProperty(prefix + "imagePath", ""));
			long createdAt = parseLong(properties.getProperty(prefix + "createdAt", "0"), 0L);
			if (!imagePath.isBlank()) {
				STORIES.add(new StoryEntry(id, authorUuid, authorName, imagePath, createdAt));
			}
		}
		for (String id : properties.getProperty("viewedStoryIds", "").split(",")) {
			if (!id.isBlank()) {
				VIEWED_STORY_IDS.add(id);
			}
		}
		for (String id : properties.getProperty("savedPostIds", "").split(",")) {
			if (!id.isBlank()) {
				SAVED_POST_IDS.add(id);
			}
		}

		for (String id : properties.getProperty("followRequestIds", "").split(",")) {
			if (id.isBlank()) {
				continue;
			}
			String prefix = "follow." + id + ".";
			FOLLOW_REQUESTS.add(new FollowRequestEntry(
					id,
					decode(properties.getProperty(prefix + "fromUuid", "")),
					decode(properties.getProperty(prefix + "fromName", "")),
					decode(properties.getProperty(prefix + "toUuid", "")),
					decode(properties.getProperty(prefix + "toName", "")),
					properties.getProperty(prefix + "status", "PENDING"),
					parseLong(properties.getProperty(prefix + "createdAt", "0"), 0L)
			));
		}

		for (String id : properties.getProperty("notificationIds", "").split(",")) {
			if (id.isBlank()) {
				continue;
			}
			String prefix = "notification." + id + ".";
			NOTIFICATIONS.add(new NotificationEntry(
					id,
					properties.getProperty(prefix + "type", "INFO"),
					decode(properties.getProperty(prefix + "actorUuid", "")),
					decode(properties.getProperty(prefix + "actorName", "")),
					decode(properties.getProperty(prefix + "targetUuid", "*")),
					decode(properties.getProperty(prefix + "text", "")),
					decode(properties.getProperty(prefix + "postId", "")),
					parseLong(properties.getProperty(prefix + "createdAt", "0"), 0L),
					Boolean.parseBoolean(properties.getProperty(prefix + "read", "false"))
			));
		}

		// Purges the sample entries. The file is rewritten only when something was removed or the
		// file does not exist yet, so the first run creates it.
		boolean changed = POSTS.removeIf(post -> LEGACY_SAMPLE_POST_IDS.contains(post.id()));
		changed |= COMMENTS.removeIf(comment -> "blockgram-comment-sample-1".equals(comment.id()) || LEGACY_SAMPLE_POST_IDS.contains(comment.postId()));
		changed |= STORIES.removeIf(story -> LEGACY_SAMPLE_STORY_IDS.contains(story.id()));
		changed |= SAVED_POST_IDS.removeIf(LEGACY_SAMPLE_POST_IDS::contains);
		changed |= VIEWED_STORY_IDS.removeIf(LEGACY_SAMPLE_STORY_IDS::contains);
		changed |= FOLLOW_REQUESTS.removeIf(request -> "blockgram-follow-sample".equals(request.id()));
		changed |= NOTIFICATIONS.removeIf(notification -> "blockgram-notification-like".equals(notification.id()) || LEGACY_SAMPLE_POST_IDS.contains(notification.postId()));
		if (changed || !Files.exists(DATA_FILE)) {
			persist();
		}
	}

	/**
	 * Builds a complete Properties snapshot and overwrites the file. Free text is Base64 encoded
	 * so newlines, commas and '=' survive. The ids lists are joined with commas, so ids must not
	 * contain commas; the generated UUIDs do not. Write errors are ignored, which leaves memory
	 * ahead of disk until a later successful write.
	 */
	private static void persist() {
		if (readFailed) {
			return;
		}
		Properties properties = new Properties();
		properties.setProperty("profile.bio", encode(profileBio));
		properties.setProperty("profile.photo", encode(profilePhotoPath));
		properties.setProperty("ids", String.join(",", POSTS.stream().map(PostEntry::id).toList()));
		for (PostEntry post : POSTS) {
			String prefix = "post." + post.id() + ".";
			properties.setProperty(prefix + "authorUuid", encode(post.authorUuid()));
			properties.setProperty(prefix + "authorName", encode(post.authorName()));
			properties.setProperty(prefix + "caption", encode(post.caption()));
			properties.setProperty(prefix + "imagePath", encode(post.imagePath()));
			properties.setProperty(prefix + "createdAt", Long.toString(post.createdAt()));
			properties.setProperty(prefix + "likes", Integer.toString(post.likes()));
			properties.setProperty(prefix + "liked", Boolean.toString(post.liked()));
			properties.setProperty(prefix + "saved", Boolean.toString(post.saved()));
		}
		properties.setProperty("commentIds", String.join(",", COMMENTS.stream().map(CommentEntry::id).toList()));
		for (CommentEntry comment : COMMENTS) {
			String prefix = "comment." + comment.id() + ".";
			properties.setProperty(prefix + "postId", encode(comment.postId()));
			properties.setProperty(prefix + "authorUuid", encode(comment.authorUuid()));
			properties.setProperty(prefix + "authorName", encode(comment.authorName()));
			properties.setProperty(prefix + "body", encode(comment.body()));
			properties.setProperty(prefix + "createdAt", Long.toString(comment.createdAt()));
			properties.setProperty(prefix + "likes", Integer.toString(comment.likes()));
			properties.setProperty(prefix + "liked", Boolean.toString(comment.liked()));
		}
		properties.setProperty("storyIds", String.join(",", STORIES.stream().map(StoryEntry::id).toList()));
		for (StoryEntry story : STORIES) {
			String prefix = "story." + story.id() + ".";
			properties.setProperty(prefix + "authorUuid", encode(story.authorUuid()));
			properties.setProperty(prefix + "authorName", encode(story.authorName()));
			properties.setProperty(prefix + "imagePath", encode(story.imagePath()));
			properties.setProperty(prefix + "createdAt", Long.toString(story.createdAt()));
		}
		properties.setProperty("viewedStoryIds", String.join(",", VIEWED_STORY_IDS));
		properties.setProperty("savedPostIds", String.join(",", SAVED_POST_IDS));
		properties.setProperty("followRequestIds", String.join(",", FOLLOW_REQUESTS.stream().map(FollowRequestEntry::id).toList()));
		for (FollowRequestEntry request : FOLLOW_REQUESTS) {
			String prefix = "follow." + request.id() + ".";
			properties.setProperty(prefix + "fromUuid", encode(request.fromUuid()));
			properties.setProperty(prefix + "fromName", encode(request.fromName()));
			properties.setProperty(prefix + "toUuid", encode(request.toUuid()));
			properties.setProperty(prefix + "toName", encode(request.toName()));
			// Status and, below, type are stored raw without encoding. ensureLoaded reads them
			// back the same way.
			properties.setProperty(prefix + "status", request.status());
			properties.setProperty(prefix + "createdAt", Long.toString(request.createdAt()));
		}
		properties.setProperty("notificationIds", String.join(",", NOTIFICATIONS.stream().map(NotificationEntry::id).toList()));
		for (NotificationEntry notification : NOTIFICATIONS) {
			String prefix = "notification." + notification.id() + ".";
			properties.setProperty(prefix + "type", notification.type());
			properties.setProperty(prefix + "actorUuid", encode(notification.actorUuid()));
			properties.setProperty(prefix + "actorName", encode(notification.actorName()));
			properties.setProperty(prefix + "targetUuid", encode(notification.targetUuid()));
			properties.setProperty(prefix + "text", encode(notification.text()));
			properties.setProperty(prefix + "postId", encode(notification.postId()));
			properties.setProperty(prefix + "createdAt", Long.toString(notification.createdAt()));
			properties.setProperty(prefix + "read", Boolean.toString(notification.read()));
		}
		try {
			Files.createDirectories(DATA_FILE.getParent());
			try (OutputStream output = Files.newOutputStream(DATA_FILE)) {
				properties.store(output, "New Phone BlockGram data");
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * Null or blank names become "Player". Other names are stripped of surrounding whitespace.
	 */
	private static String safeName(String value) {
		return value == null || value.isBlank() ? "Player" : value.strip();
	}

	/**
	 * Strips first, then truncates: "  hi  " with a limit of 1 gives "h".
	 */
	private static String normalize(String value, int maxLength) {
		String normalized = value == null ? "" : value.strip();
		return normalized.length() > maxLength ? normalized.substring(0, maxLength) : normalized;
	}

	/**
	 * Removes carriage returns so CRLF text keeps single newlines, then strips and truncates like
	 * normalize.
	 */
	private static String normalizeMultiline(String value, int maxLength) {
		String normalized = value == null ? "" : value.replace("\r", "").strip();
		return normalized.length() > maxLength ? normalized.substring(0, maxLength) : normalized;
	}

	/**
	 * Returns the fallback for malformed input. A null value also raises NumberFormatException and
	 * takes this path.
	 */
	private static long parseLong(String value, long fallback) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	/**
	 * Null is encoded as an empty string, so persisted text fields are never missing.
	 */
	private static String encode(String value) {
		return Base64.getEncoder().encodeToString((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Invalid Base64 gives an empty string rather than an exception, so one bad value cannot stop
	 * the load.
	 */
	private static String decode(String value) {
		try {
			return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException ignored) {
			return "";
		}
	}

	/**
	 * Records are immutable, so the with methods return copies. The store puts them back with
	 * List.set at the same index.
	 */
	public record PostEntry(String id, String authorUuid, String authorName, String caption, String imagePath, long createdAt, int likes, boolean liked, boolean saved) {
		public PostEntry withLike(boolean newLiked, int newLikes) {
			return new PostEntry(id, authorUuid, authorName, caption, imagePath, createdAt, newLikes, newLiked, saved);
		}

		public PostEntry withSaved(boolean newSaved) {
			return new PostEntry(id, authorUuid, authorName, caption, imagePath, createdAt, likes, liked, newSaved);
		}
	}

	public record CommentEntry(String id, String postId, String authorUuid, String authorName, String body, long createdAt, int likes, boolean liked) {
		public CommentEntry withLike(boolean newLiked, int newLikes) {
			return new CommentEntry(id, postId, authorUuid, authorName, body, createdAt, newLikes, newLiked);
		}
	}

	/**
	 * The five-argument constructor is for local stories, which have no viewer list. The compact
	 * constructor turns null into an empty list and stores an unmodifiable copy via List.copyOf.
	 */
	public record StoryEntry(String id, String authorUuid, String authorName, String imagePath, long createdAt, List<String> seenByNames) {
		public StoryEntry(String id, String authorUuid, String authorName, String imagePath, long createdAt) {
			this(id, authorUuid, authorName, imagePath, createdAt, List.of());
		}

		public StoryEntry {
			seenByNames = seenByNames == null ? List.of() : List.copyOf(seenByNames);
		}
	}

	public record SuggestedPlayer(String uuid, String name, String bio) {
	}

	public record FollowRequestEntry(String id, String fromUuid, String fromName, String toUuid, String toName, String status, long createdAt) {
		/**
		 * Replaces both the status and the target id in the same copy. updateRequest uses this to
		 * bind wildcard requests to the accepting player.
		 */
		public FollowRequestEntry withStatusAndTarget(String newStatus, String newTargetUuid) {
			return new FollowRequestEntry(id, fromUuid, fromName, newTargetUuid, toName, newStatus, createdAt);
		}
	}

	public record NotificationEntry(String id, String type, String actorUuid, String actorName, String targetUuid, String text, String postId, long createdAt, boolean read) {
		/**
		 * Used by markNotificationsRead, which replaces the entry at its index with this copy.
		 */
		public NotificationEntry withRead(boolean newRead) {
			return new NotificationEntry(id, type, actorUuid, actorName, targetUuid, text, postId, createdAt, newRead);
		}
	}
}
