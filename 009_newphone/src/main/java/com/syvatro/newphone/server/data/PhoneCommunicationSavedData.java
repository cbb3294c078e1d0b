/*
 * Keeps all phone communication state in one Snapshot: contacts, requests, block lists, call
 * history, known names, direct and group messages, and photos. The snapshot is serialized to JSON
 * and saved as UTF-8 bytes. load() reads the byte key first and falls back to an older string key;
 * after that fallback it calls m_77762_, and the next write stores bytes and drops the string key.
 * Two flags record whether the decoded data was complete enough for voice and photo archive
 * cleanup, and they persist as inverted "Blocked" booleans. Public methods are synchronized, and
 * they return copies or delegate message queries to PhoneHistory and PhoneGroups.
 */
package com.syvatro.newphone.server.data;

import com.google.gson.Gson;
import com.syvatro.newphone.network.PhoneStateData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class PhoneCommunicationSavedData extends SavedData {
	private static final Gson GSON = new Gson();
	private static final String DATA_NAME = "newphone_communication_data";
	private static final String JSON_UTF8_KEY = "JsonUtf8";
	private static final String LEGACY_JSON_KEY = "Json";
	private Snapshot snapshot = new Snapshot();
	/**
	 * Both cleanup flags are true for a freshly constructed instance that has no stored data.
	 * load() clears them before decoding.
	 */
	private boolean voiceCleanupSafe = true;
	private boolean photoCleanupSafe = true;

	public boolean canCleanVoiceArchive() {
		return this.voiceCleanupSafe;
	}

	public boolean canCleanPhotoArchive() {
		return this.photoCleanupSafe;
	}

	public static PhoneCommunicationSavedData get(MinecraftServer server) {
		// Delegates the lookup to PhoneSavedDataRecovery, passing load and the constructor as the
		// two factories.
		return PhoneSavedDataRecovery.get(server, DATA_NAME, PhoneCommunicationSavedData::load, PhoneCommunicationSavedData::new);
	}

	public static PhoneCommunicationSavedData load(CompoundTag tag) {
		PhoneCommunicationSavedData data = new PhoneCommunicationSavedData();
		// Starting both flags false means any failed decode leaves cleanup blocked. The later &=
		// steps can only clear a flag, so a stored blocked bit overrides a successful decode.
		data.voiceCleanupSafe = false;
		data.photoCleanupSafe = false;
		byte[] jsonUtf8 = tag.m_128463_(JSON_UTF8_KEY);
		// Only a non-empty byte array that decodes successfully takes this early return. Otherwise
		// the legacy string key is tried.
		if (jsonUtf8.length > 0 && data.decodeJson(new String(jsonUtf8, StandardCharsets.UTF_8))) {
			data.voiceCleanupSafe &= !tag.m_128471_("VoiceCleanupBlocked");
			data.photoCleanupSafe &= !tag.m_128471_("PhotoCleanupBlocked");
			return data;
		}
		String legacyJson = tag.m_128461_(LEGACY_JSON_KEY);
		// Data decoded from the legacy key calls m_77762_, the same call mutators make, so the
		// next write goes through the byte-array path.
		if (!legacyJson.isBlank() && data.decodeJson(legacyJson)) data.m_77762_();
		data.voiceCleanupSafe &= !tag.m_128471_("VoiceCleanupBlocked");
		data.photoCleanupSafe &= !tag.m_128471_("PhotoCleanupBlocked");
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		byte[] jsonUtf8 = GSON.toJson(this.snapshot).getBytes(StandardCharsets.UTF_8);
		tag.m_128382_(JSON_UTF8_KEY, jsonUtf8);
		// The legacy key is removed on write so a tag never carries both a fresh byte form and a
		// stale string form.
		tag.m_128473_(LEGACY_JSON_KEY);
		tag.m_128379_("VoiceCleanupBlocked", !this.voiceCleanupSafe);
		tag.m_128379_("PhotoCleanupBlocked", !this.photoCleanupSafe);
		return tag;
	}

	/**
	 * Returns whether decoding succeeded. On failure the current snapshot is left as is, which in
	 * load() is the empty default.
	 */
	private boolean decodeJson(String json) {
		try {
			Snapshot decoded = GSON.fromJson(json, Snapshot.class);
			if (decoded == null) {
				this.voiceCleanupSafe = false;
				return false;
			}
			// Completeness is judged before normalize() because normalize fills null collections
			// and drops null entries, which would hide incomplete data. For example, one message
			// with a null body makes photo cleanup unsafe, while the decode still succeeds and
			// voice cleanup stays allowed.
			this.photoCleanupSafe = decoded.messages != null
					&& decoded.groups != null
					&& decoded.photosBase64 != null
					&& decoded.messages.stream().allMatch(message -> message != null && message.type != null && message.body != null)
					&& decoded.groups.values().stream().allMatch(group -> group != null
							&& group.photoId != null
							&& group.members != null
							&& group.members.values().stream().allMatch(Objects::nonNull));
			this.snapshot = normalize(decoded);
			this.voiceCleanupSafe = true;
			return true;
		} catch (RuntimeException exception) {
			this.voiceCleanupSafe = false;
			this.photoCleanupSafe = false;
			System.err.println("[MPhone] Could not decode persisted communication data: " + exception.getMessage());
			return false;
		}
	}

	public synchronized Snapshot copySnapshot() { return copySnapshot(true); }

	public synchronized Snapshot copyMetadata() { return copySnapshot(false); }

	/**
	 * Lists and messages are copied into new objects, so callers can change the copy freely.
	 * Strings are shared because they are immutable. copyMetadata() passes false and leaves the
	 * messages list empty.
	 */
	private Snapshot copySnapshot(boolean includeMessages) {
		Snapshot copy = new Snapshot();
		this.snapshot.contacts.forEach((key, value) -> copy.contacts.put(key, new ArrayList<>(value)));
		this.snapshot.incomingRequests.forEach((key, value) -> copy.incomingRequests.put(key, new ArrayList<>(value)));
		this.snapshot.blocked.forEach((key, value) -> copy.blocked.put(key, new ArrayList<>(value)));
		copy.knownNames.putAll(this.snapshot.knownNames);
		copy.photosBase64.putAll(this.snapshot.photosBase64);
		copy.messageRevision = this.snapshot.messageRevision;
		copy.retiredMessages.putAll(this.snapshot.retiredMessages);
		this.snapshot.groups.forEach((id, group) -> copy.groups.put(id, group.copy()));
		if (includeMessages) {
			for (StoredMessage original : this.snapshot.messages) {
				if (original == null) continue;
				StoredMessage message = new StoredMessage();
				message.id = original.id;
				message.fromUuid = original.fromUuid;
				message.fromName = original.fromName;
				message.toUuid = original.toUuid;
				message.toName = original.toName;
				message.type = original.type;
				message.body = original.body;
				message.timestamp = original.timestamp;
				message.read = original.read;
				message.delivered = original.delivered;
				message.caption = original.caption;
				message.requestHash = original.requestHash;
				message.groupSequence = original.groupSequence;
				message.recipients = new ArrayList<>(original.recipients);
				message.readBy = new ArrayList<>(original.readBy);
				message.deliveredTo = new ArrayList<>(original.deliveredTo);
				message.replyToId = original.replyToId;
				message.replyPreview = original.replyPreview;
				copy.messages.add(message);
			}
		}
		// Null call entries are dropped in the copy. normalize() does not remove them from the
		// stored lists.
		this.snapshot.callHistory.forEach((key, value) -> {
			List<StoredCallHistory> calls = new ArrayList<>();
			for (StoredCallHistory original : value) {
				if (original == null) continue;
				StoredCallHistory call = new StoredCallHistory();
				call.id = original.id;
				call.peerUuid = original.peerUuid;
				call.peerName = original.peerName;
				call.peerPhoneNumber = original.peerPhoneNumber;
				call.direction = original.direction;
				call.result = original.result;
				call.timestamp = original.timestamp;
				call.durationMs = original.durationMs;
				calls.add(call);
			}
			copy.callHistory.put(key, calls);
		});
		return copy;
	}

	/**
	 * put() returns the previous name, so m_77762_ is called only when the stored name actually
	 * changes.
	 */
	public synchronized void rememberName(String id, String name) { if (!Objects.equals(this.snapshot.knownNames.put(id, name), name)) m_77762_(); }

	/**
	 * Both helpers append to the same state object, direct history first and then groups.
	 */
	public synchronized void recentFor(String self, PhoneStateData state) {
		PhoneHistory.recent(this.snapshot.messages, self, state);
		PhoneGroups.recent(this.snapshot, self, state);
	}

	public synchronized PhoneStateData historyPage(String self, String peer, String channel, String before) {
		// For the GROUP channel, peer is treated as the group id.
		return channel.equals("GROUP")
				? PhoneGroups.page(this.snapshot, self, peer, before)
				: PhoneHistory.page(this.snapshot.messages, self, peer, channel, before);
	}

	/**
	 * The result is the union of stored photo keys, the bodies of any message whose type ends in
	 * PHOTO, and the photos of groups that still have members. Photos of empty groups are
	 * therefore left out of the reference set.
	 */
	public synchronized Set<String> photoReferences() {
		HashSet<String> refs = new HashSet<>(this.snapshot.photosBase64.keySet());
		for (StoredMessage m : this.snapshot.messages) if (m != null && m.type != null && m.type.endsWith("PHOTO") && m.body != null) refs.add(m.body);
		for (PhoneGroups.Group g : this.snapshot.groups.values()) if (!g.members.isEmpty() && g.photoId != null && !g.photoId.isBlank()) refs.add(g.photoId);
		return refs;
	}

	public synchronized boolean canReadVoice(String self, String id) { return canReadVoice(self, id, type -> true); }

	/**
	 * Access needs a VOICE-type message whose body is the id and whose type passes allowedType.
	 * For a group message the caller must also be a visible group member. Otherwise the caller
	 * must be the sender or the recipient.
	 */
	public synchronized boolean canReadVoice(String self, String id, Predicate<String> allowedType) {
		return this.snapshot.messages.stream().anyMatch(message -> message != null && message.type != null && message.type.endsWith("VOICE")
				&& id.equals(message.body) && allowedType.test(message.type)
				&& (PhoneGroups.isGroup(message)
				? PhoneGroups.visible(this.snapshot, message, self)
				: self.equals(message.fromUuid) || self.equals(message.toUuid)));
	}

	/**
	 * Unlike canReadVoice, this ignores who is asking and only checks whether any message points
	 * at the id.
	 */
	public synchronized boolean referencesVoice(String id) {
		return this.snapshot.messages.stream().anyMatch(message -> message != null
				&& message.type != null
				&& message.type.endsWith("VOICE")
				&& id.equals(message.body));
	}

	public synchronized Set<String> voiceReferences() {
		HashSet<String> refs = new HashSet<>();
		for (StoredMessage message : this.snapshot.messages) {
			if (message != null && message.type != null && message.type.endsWith("VOICE")) refs.add(message.body);
		}
		return refs;
	}

	public synchronized boolean eitherBlocks(String self, String peer) {
		// Blocking works in both directions: either side having the other on its list counts.
		return this.snapshot.blocked.getOrDefault(self, List.of()).contains(peer)
				|| this.snapshot.blocked.getOrDefault(peer, List.of()).contains(self);
	}

	public synchronized boolean hasContact(String self, String peer) {
		return this.snapshot.contacts.getOrDefault(self, List.of()).contains(peer);
	}

	/**
	 * Stores the given object itself, not a copy, after normalizing it. A null argument is
	 * replaced by an empty snapshot.
	 */
	public synchronized void replace(Snapshot value) { this.snapshot = normalize(value == null ? new Snapshot() : value); m_77762_(); }

	/**
	 * Fills every null collection, drops null groups, members and messages, and rebuilds each list
	 * value as a fresh ArrayList. A null list becomes empty, so later code can add to any list
	 * without null checks.
	 */
	private static Snapshot normalize(Snapshot value) {
		if (value.groups == null) value.groups = new LinkedHashMap<>();
		value.groups.values().removeIf(Objects::isNull);
		for (PhoneGroups.Group group : value.groups.values()) {
			if (group.members == null) group.members = new LinkedHashMap<>();
			group.members.values().removeIf(Objects::isNull);
		}
		if (value.contacts == null) value.contacts = new HashMap<>();
		if (value.incomingRequests == null) value.incomingRequests = new HashMap<>();
		if (value.blocked == null) value.blocked = new HashMap<>();
		if (value.callHistory == null) value.callHistory = new HashMap<>();
		if (value.knownNames == null) value.knownNames = new HashMap<>();
		if (value.messages == null) value.messages = new ArrayList<>();
		value.messages.removeIf(Objects::isNull);
		for (StoredMessage message : value.messages) {
			if (message.recipients == null) message.recipients = new ArrayList<>();
			if (message.readBy == null) message.readBy = new ArrayList<>();
			if (message.deliveredTo == null) message.deliveredTo = new ArrayList<>();
		}
		if (value.retiredMessages == null) value.retiredMessages = new HashMap<>();
		if (value.photosBase64 == null) value.photosBase64 = new LinkedHashMap<>();
		value.contacts.replaceAll((key, list) -> list == null ? new ArrayList<>() : new ArrayList<>(list));
		value.incomingRequests.replaceAll((key, list) -> list == null ? new ArrayList<>() : new ArrayList<>(list));
		value.blocked.replaceAll((key, list) -> list == null ? new ArrayList<>() : new ArrayList<>(list));
		value.callHistory.replaceAll((key, list) -> list == null ? new ArrayList<>() : new ArrayList<>(list));
		return value;
	}

	/**
	 * Gson populates these public fields directly, so the field names are also the JSON keys.
	 */
	public static final class Snapshot {
		public Map<String, PhoneGroups.Group> groups = new LinkedHashMap<>();
		public Map<String, String> retiredMessages = new HashMap<>();
		public long messageRevision;
		public Map<String, List<String>> contacts = new HashMap<>();
		public Map<String, List<String>> incomingRequests = new HashMap<>();
		public Map<String, List<String>> blocked = new HashMap<>();
		public Map<String, List<StoredCallHistory>> callHistory = new HashMap<>();
		public Map<String, String> knownNames = new HashMap<>();
		public List<StoredMessage> messages = new ArrayList<>();
		public LinkedHashMap<String, String> photosBase64 = new LinkedHashMap<>();
	}

	public static final class StoredCallHistory {
		public String id = "";
		public String peerUuid = "";
		public String peerName = "";
		public String peerPhoneNumber = "";
		/**
		 * These defaults apply when a field is absent from the stored JSON.
		 */
		public String direction = "INCOMING";
		public String result = "COMPLETED";
		public long timestamp;
		public long durationMs;
	}

	public static final class StoredMessage {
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
		public String requestHash = "";
		public long groupSequence;
		public List<String> recipients = new ArrayList<>();
		public List<String> readBy = new ArrayList<>();
		public List<String> deliveredTo = new ArrayList<>();
		public String replyToId = "";
		public String replyPreview = "";
	}
}
