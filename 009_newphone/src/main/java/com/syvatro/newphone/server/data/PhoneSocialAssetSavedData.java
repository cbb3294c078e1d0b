/*
 * Stores social image bytes keyed by a reference string as persistent world data, saved as an
 * Images list of Ref and Data entries. Unlike the photo store, put replaces an existing entry, and
 * arrays are cloned on put and on getImage. retainOnly removes images whose ref is absent from the
 * given set, and does nothing when the set is null.
 */
package com.syvatro.newphone.server.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Social image bytes stored by reference. */
public final class PhoneSocialAssetSavedData extends SavedData {
	private static final String DATA_NAME = "newphone_social_assets";
	private final LinkedHashMap<String, byte[]> images = new LinkedHashMap<>();

	public static PhoneSocialAssetSavedData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(
				PhoneSocialAssetSavedData::load, PhoneSocialAssetSavedData::new, DATA_NAME);
	}

	public static PhoneSocialAssetSavedData load(CompoundTag tag) {
		PhoneSocialAssetSavedData data = new PhoneSocialAssetSavedData();
		ListTag list = tag.m_128437_("Images", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.m_128728_(i);
			String ref = entry.m_128461_("Ref");
			byte[] bytes = entry.m_128463_("Data");
			// Entries with a blank ref or no bytes are skipped on load.
			if (!ref.isBlank() && bytes.length > 0) data.images.put(ref, bytes);
		}
		return data;
	}

	@Override
	public synchronized CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		for (Map.Entry<String, byte[]> entry : images.entrySet()) {
			CompoundTag image = new CompoundTag();
			image.m_128359_("Ref", entry.getKey());
			image.m_128382_("Data", entry.getValue());
			list.add(image);
		}
		tag.m_128365_("Images", list);
		return tag;
	}

	public synchronized void put(String ref, byte[] bytes) {
		if (ref == null || ref.isBlank() || bytes == null || bytes.length == 0) return;
		// Removing first moves a replaced ref to the end of the insertion order, instead of
		// leaving it in its old position.
		images.remove(ref);
		images.put(ref, bytes.clone());
		m_77762_();
	}

	public synchronized byte[] getImage(String ref) {
		byte[] bytes = images.get(ref);
		return bytes == null ? null : bytes.clone();
	}

	public synchronized void retainOnly(Set<String> referenced) {
		if (referenced == null) return;
		// m_77762_ runs only when at least one image was removed.
		if (images.keySet().removeIf(ref -> !referenced.contains(ref))) m_77762_();
	}
}
