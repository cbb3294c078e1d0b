/*
 * Stores photo bytes keyed by id as persistent world data, saved as a Photos list of Id and Data
 * entries. put and getPhoto clone arrays on the way in and out, so a caller's array never shares
 * storage with the map. retainOnly drops every photo whose id is not in the given ids.
 */
package com.syvatro.newphone.server.data;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Photo bytes stored by id; an id that is already present is never overwritten. */
public final class PhonePhotoSavedData extends SavedData {
	private static final String DATA_NAME = "newphone_photo_data";
	/**
	 * The map keeps insertion order, so photos are saved in the order they were first added.
	 */
	private final LinkedHashMap<String, byte[]> photos = new LinkedHashMap<>();

	public static PhonePhotoSavedData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(
				PhonePhotoSavedData::load, PhonePhotoSavedData::new, DATA_NAME);
	}

	public static PhonePhotoSavedData load(CompoundTag tag) {
		PhonePhotoSavedData data = new PhonePhotoSavedData();
		ListTag list = tag.m_128437_("Photos", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.m_128728_(i);
			String id = entry.m_128461_("Id");
			byte[] bytes = entry.m_128463_("Data");
			// Entries with a blank id or no bytes are skipped on load.
			if (!id.isBlank() && bytes.length > 0) data.photos.put(id, bytes);
		}
		return data;
	}

	@Override
	public synchronized CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		for (Map.Entry<String, byte[]> entry : photos.entrySet()) {
			CompoundTag photo = new CompoundTag();
			photo.m_128359_("Id", entry.getKey());
			photo.m_128382_("Data", entry.getValue());
			list.add(photo);
		}
		tag.m_128365_("Photos", list);
		return tag;
	}

	public synchronized void put(String id, byte[] bytes) {
		if (id == null || id.isBlank() || bytes == null || bytes.length == 0 || photos.containsKey(id)) return;
		photos.put(id, bytes.clone());
		m_77762_();
	}

	public synchronized byte[] getPhoto(String id) {
		byte[] bytes = photos.get(id);
		return bytes == null ? null : bytes.clone();
	}

	public synchronized boolean contains(String id) {
		return id != null && photos.containsKey(id);
	}

	public synchronized void retainOnly(Iterable<String> ids) {
		Set<String> keep = new HashSet<>();
		// A null iterable leaves keep empty, so every photo is removed. Null ids inside the
		// iterable are ignored.
		if (ids != null) for (String id : ids) if (id != null) keep.add(id);
		// m_77762_ is called only when at least one photo was removed.
		if (photos.keySet().removeIf(photoId -> !keep.contains(photoId))) m_77762_();
	}
}
