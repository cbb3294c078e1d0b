/*
 * Group chats built on the shared Snapshot. Group messages sit in the same messages list, with a
 * type starting "GROUP_" and toUuid holding the group id. Each member maps to the group sequence
 * at which they joined, and visible() hides messages sent before that point or not listing the
 * member as a recipient. The helpers build recent lists and history pages into PhoneStateData.
 * markRead and acknowledge change read and delivered lists in place and return the changed
 * messages, which receipts() turns into a packet.
 */
package com.syvatro.newphone.server.data;

import com.syvatro.newphone.network.PhoneStateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PhoneGroups {
	private PhoneGroups() {}

	public static final class Group {
		public String id = "", name = "", owner = "";
		public String photoId = "";
		public long sequence;
		/**
		 * Maps member id to join sequence; insertion order decides who inherits ownership in
		 * remove().
		 */
		public LinkedHashMap<String, Long> members = new LinkedHashMap<>();

		public Group copy() {
			Group g=new Group();
			g.id = id; g.name = name;
			g.owner = owner;
			g.photoId = photoId;
			g.sequence = sequence;
			g.members.putAll(members);
			return g;
		}
	}

	public static boolean isGroup(PhoneCommunicationSavedData.StoredMessage m) { return m.type != null && m.type.startsWith("GROUP_"); }

	public static boolean member(PhoneCommunicationSavedData.Snapshot s, String id, String self) { Group g = s.groups.get(id); return g != null && g.members.containsKey(self); }

	public static boolean visible(PhoneCommunicationSavedData.Snapshot s, PhoneCommunicationSavedData.StoredMessage m, String self) {
		Group g = s.groups.get(m.toUuid);
		// Example: a member who joined at sequence 7 sees a message with groupSequence 7 or 9, but
		// not one with 5.
		return isGroup(m) && g != null && g.members.containsKey(self) && m.groupSequence >= g.members.get(self) && m.recipients.contains(self);
	}

	public static PhoneStateData.MessageEntry entry(PhoneCommunicationSavedData.StoredMessage m, String self) {
		PhoneStateData.MessageEntry e=PhoneHistory.entry(m); e.groupSequence=m.groupSequence;
		if (self.equals(m.fromUuid)) {
			// For the sender, read and delivered need every other recipient. With recipients A, B,
			// C, sender A and readBy [B], read stays false. With no other recipients both stay
			// false.
			List<String> others = m.recipients.stream().filter(id -> !id.equals(self)).toList();
			e.read = !others.isEmpty() && m.readBy.containsAll(others);
			e.delivered = !others.isEmpty() && m.deliveredTo.containsAll(others);
		} else { e.read = m.readBy.contains(self); e.delivered = m.deliveredTo.contains(self); }
		return e;
	}

	public static void recent(PhoneCommunicationSavedData.Snapshot s, String self, PhoneStateData state) {
		for (Group g : s.groups.values()) if (g.members.containsKey(self)) {
			PhoneStateData.GroupEntry e=new PhoneStateData.GroupEntry();
			e.id = g.id;
			e.name = g.name;
			e.owner = g.owner;
			e.photoId = g.photoId;
			e.joinedSequence = g.members.get(self);
			for (String id : g.members.keySet()) e.members.add(new PhoneStateData.PlayerEntry(id, s.knownNames.getOrDefault(id, "Player"), "", false));
			state.groups.add(e);
		}
		Map<String, Integer> counts = new HashMap<>();
		// Walks from the end of the list backward, keeping at most 50 entries per group.
		// historyMore turns true once a 51st is seen. Unread counts include every visible message,
		// not just the kept ones.
		for (int i=s.messages.size()-1;i>=0;i--) {
			PhoneCommunicationSavedData.StoredMessage m = s.messages.get(i);
			if (visible(s, m, self)) {
				String key = PhoneHistory.key("GROUP", m.toUuid);
				if (!m.fromUuid.equals(self) && !m.readBy.contains(self)) state.unreadCounts.merge(key, 1, Integer::sum);
				int count = counts.merge(key, 1, Integer::sum);
				if (count <= 50) state.messages.add(entry(m, self));
				state.historyMore.put(key, count > 50);
			}
		}
		// This sort also reorders any entries already placed in state.messages, such as direct
		// messages added before this call.
		state.messages.sort(Comparator.comparingLong(m -> m.timestamp));
	}

	public static PhoneStateData page(PhoneCommunicationSavedData.Snapshot s, String self, String group, String beforeId) {
		PhoneStateData result=new PhoneStateData(); result.historyOnly=true; result.historyKey=PhoneHistory.key("GROUP",group);
		if (!member(s,group,self)) return result;
		result.historyJoinedSequence=s.groups.get(group).members.get(self);
		// Starting at the list size means paging from the end when no cursor is given. A cursor
		// that is not found, or not visible, sets -1, which yields an empty page with more false.
		int before=s.messages.size();
		if (!beforeId.isBlank()) {
			before=-1;
			for(int i=0;i<s.messages.size();i++) {
				PhoneCommunicationSavedData.StoredMessage m=s.messages.get(i);
				if(m.id.equals(beforeId)&&m.toUuid.equals(group)&&visible(s,m,self)){before=i;break;}
			}
		}
		boolean more=false;
		for(int i=before-1;i>=0;i--){
			PhoneCommunicationSavedData.StoredMessage m=s.messages.get(i);
			if(m.toUuid.equals(group)&&visible(s,m,self)){
				// The 51st match stops the scan and only sets more, so a page holds at most 50
				// entries.
				if(result.messages.size()==50){more=true;break;}
				result.messages.add(entry(m,self));
			}
		}
		// Messages were gathered from the end backward, so reversing restores list order.
		Collections.reverse(result.messages);
		result.historyMore.put(result.historyKey,more);
		return result;
	}

	public static List<PhoneCommunicationSavedData.StoredMessage> markRead(PhoneCommunicationSavedData.Snapshot s, String group, String self) {
		ArrayList<PhoneCommunicationSavedData.StoredMessage> changed=new ArrayList<>();
		for (PhoneCommunicationSavedData.StoredMessage m : s.messages) if (m.toUuid.equals(group)&&visible(s,m,self)&&!m.readBy.contains(self)){
			// Reading implies delivery, so the reader is added to deliveredTo as well.
			m.readBy.add(self); if(!m.deliveredTo.contains(self)) m.deliveredTo.add(self); changed.add(m);
		}
		return changed;
	}

	public static List<PhoneCommunicationSavedData.StoredMessage> acknowledge(PhoneCommunicationSavedData.Snapshot s, Set<String> ids, String self) {
		ArrayList<PhoneCommunicationSavedData.StoredMessage> changed=new ArrayList<>();
		for (PhoneCommunicationSavedData.StoredMessage m : s.messages) if (ids.contains(m.id)&&visible(s,m,self)&&!m.deliveredTo.contains(self)){
			m.deliveredTo.add(self); changed.add(m);
		}
		return changed;
	}

	public static PhoneStateData receipts(PhoneCommunicationSavedData.Snapshot s, List<PhoneCommunicationSavedData.StoredMessage> changed, String self) {
		PhoneStateData packet=new PhoneStateData(); packet.historyOnly=true;
		for (PhoneCommunicationSavedData.StoredMessage m : changed) if (visible(s,m,self)) {
			PhoneStateData.MessageEntry entry=entry(m,self);
			PhoneStateData.MessageReceipt receipt=new PhoneStateData.MessageReceipt();
			receipt.id=m.id; receipt.read=entry.read; receipt.delivered=entry.delivered;
			packet.messageReceipts.add(receipt);
		}
		return packet;
	}

	public static boolean canAdd(PhoneCommunicationSavedData.Snapshot s, Group g, String actor, String candidate) {
		// Only the owner may add a candidate, and only one already in the owner's contacts who is
		// not yet a member.
		if (!g.owner.equals(actor) || g.members.containsKey(candidate) || !s.contacts.getOrDefault(actor,List.of()).contains(candidate)) return false;
		// Rejects the candidate if a block exists in either direction with any current member.
		for (String member:g.members.keySet()) if (s.blocked.getOrDefault(member,List.of()).contains(candidate) || s.blocked.getOrDefault(candidate,List.of()).contains(member)) return false;
		return true;
	}

	/**
	 * When the owner leaves, ownership passes to the earliest remaining member in insertion order,
	 * or to "" if none remain.
	 */
	public static void remove(Group g,String member) { g.members.remove(member); if(g.owner.equals(member)) g.owner=g.members.keySet().stream().findFirst().orElse(""); }
}
