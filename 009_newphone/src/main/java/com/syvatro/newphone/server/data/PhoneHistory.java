/*
 * Builds the message lists that a client receives when it opens a chat thread, taken from the full
 * stored message list. recent fills a shared PhoneStateData with the newest PAGE_SIZE messages of
 * each direct thread, plus unread counts. page returns one older slice of a single thread that
 * ends just before a given message id. Both walk the list from its end toward its start and group
 * messages under a key made of channel and peer. Both then reverse their output so it follows the
 * stored order.
 */
package com.syvatro.newphone.server.data;

import com.syvatro.newphone.network.PhoneStateData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Converts full stored chat history into the bounded data loaded when opening an individual thread. */
public final class PhoneHistory {
	/**
	 * Sets the most messages returned for each thread, by recent and by each page call.
	 */
	public static final int PAGE_SIZE = 50;

	private PhoneHistory() {}

	/**
	 * Maps a message type to its channel by its prefix. A null type or an unmatched prefix falls
	 * to MESSAGE, so GRAM_PHOTO gives GRAM and TEXT gives MESSAGE.
	 */
	public static String channel(String type) {
		return type != null && type.startsWith("GROUP_") ? "GROUP" :
				type != null && type.startsWith("GRAM_") ? "GRAM" :
						type != null && type.startsWith("TINDER_") ? "TINDER" : "MESSAGE";
	}

	public static String key(String channel, String peer) {
		return channel + "|" + peer;
	}

	public static PhoneStateData.MessageEntry entry(PhoneCommunicationSavedData.StoredMessage m) {
		PhoneStateData.MessageEntry e = new PhoneStateData.MessageEntry(m.id, m.fromUuid, m.fromName, m.toUuid, m.toName,
				m.type, m.body, m.timestamp, m.read, m.replyToId, m.replyPreview);
		// A read message counts as delivered even when its delivered flag was never set.
		e.delivered = m.delivered || m.read;
		e.caption = m.caption == null ? "" : m.caption;
		return e;
	}

	public static void recent(List<PhoneCommunicationSavedData.StoredMessage> messages, String self, PhoneStateData state) {
		Map<String, Integer> counts = new HashMap<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			PhoneCommunicationSavedData.StoredMessage m = messages.get(i);
			// Skip group messages
			if (PhoneGroups.isGroup(m)) continue;
			
			if (!self.equals(m.fromUuid) && !self.equals(m.toUuid)) continue;
			String peer = self.equals(m.fromUuid) ? m.toUuid : m.fromUuid;
			String k = key(channel(m.type), peer);
			// Unread incoming messages are counted for every message in the thread, including
			// those beyond the page limit.
			if (self.equals(m.toUuid) && !m.read) state.unreadCounts.merge(k, 1, Integer::sum);
			// counts is kept per thread key. With 120 stored messages for one peer, the last 50
			// visited are added and historyMore for that key ends true.
			int count = counts.merge(k, 1, Integer::sum);
			if (count <= PAGE_SIZE) state.messages.add(entry(m));
			state.historyMore.put(k, count > PAGE_SIZE);
		}
		Collections.reverse(state.messages);
	}

	public static PhoneStateData page(List<PhoneCommunicationSavedData.StoredMessage> messages, String self, String peer,
									  String channel, String beforeId) {
		PhoneStateData result = new PhoneStateData();
		result.historyOnly = true;
		result.historyKey = key(channel, peer);
		int before = messages.size();
		// A null or blank beforeId pages from the end of the list. An id that is not found in this
		// thread leaves before at -1, so the result is empty and more stays false.
		if (beforeId != null && !beforeId.isBlank()) {
			before = -1;
			for (int i = 0; i < messages.size(); i++) {
				PhoneCommunicationSavedData.StoredMessage m = messages.get(i);
				if (m.id.equals(beforeId) && belongs(m, self, peer, channel)) { before = i; break; }
			}
		}
		boolean more = false;
		for (int i = before - 1; i >= 0; i--) {
			PhoneCommunicationSavedData.StoredMessage m = messages.get(i);
			if (!belongs(m, self, peer, channel)) continue;
			// The size is checked before adding, so more is set only when a fifty-first matching
			// message exists.
			if (result.messages.size() == PAGE_SIZE) { more = true; break; }
			result.messages.add(entry(m));
		}
		Collections.reverse(result.messages);
		result.historyMore.put(result.historyKey, more);
		return result;
	}

	/**
	 * A message belongs to a thread only if its type maps to the same channel and it was sent
	 * between self and peer in either direction.
	 */
	private static boolean belongs(PhoneCommunicationSavedData.StoredMessage m, String self, String peer, String channel) {
		return channel(m.type).equals(channel)
				&& ((self.equals(m.fromUuid) && peer.equals(m.toUuid)) || (peer.equals(m.fromUuid) && self.equals(m.toUuid)));
	}
}
