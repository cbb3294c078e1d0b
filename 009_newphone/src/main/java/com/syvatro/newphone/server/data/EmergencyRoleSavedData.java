/*
 * Stores, for each player UUID, the set of emergency services that player may serve. The data is
 * one JSON snapshot kept under a single string key of the saved-data tag. Each role set is held as
 * a comma-joined string of enum names keyed by the UUID string. services() parses that string back
 * into a set, canServe() tests membership in it, and setServices() rewrites or removes the entry.
 */
package com.syvatro.newphone.server.data;

import com.google.gson.Gson;
import com.syvatro.newphone.emergency.EmergencyService;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class EmergencyRoleSavedData extends SavedData {

	private static final Gson GSON = new Gson();
	private static final String DATA_NAME = "newphone_emergency_roles";

	private Snapshot snapshot = new Snapshot();

	/**
	 * Looks up the instance under DATA_NAME in the server's saved-data storage, using load for
	 * stored data and the no-argument constructor when none exists.
	 */
	public static EmergencyRoleSavedData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(
				EmergencyRoleSavedData::load,
				EmergencyRoleSavedData::new,
				DATA_NAME
		);
	}

	public static EmergencyRoleSavedData load(CompoundTag tag) {
		EmergencyRoleSavedData data = new EmergencyRoleSavedData();
		String json = tag.m_128461_("Json");
		// A missing or blank JSON string keeps the empty default snapshot. Malformed JSON is
		// discarded without a message and also yields an empty snapshot.
		if (!json.isBlank()) {
			try {
				Snapshot decoded = GSON.fromJson(json, Snapshot.class);
				if (decoded != null) data.snapshot = normalize(decoded);
			} catch (RuntimeException ignored) {
				data.snapshot = new Snapshot();
			}
		}
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128359_("Json", GSON.toJson(snapshot));
		return tag;
	}

	public synchronized EnumSet<EmergencyService> services(UUID playerId) {
		EnumSet<EmergencyService> result = EnumSet.noneOf(EmergencyService.class);
		if (playerId == null) return result;

		String encoded = snapshot.roles.getOrDefault(playerId.toString(), "");
		for (String token : encoded.split(",")) {
			// Tokens that fromId cannot resolve are skipped rather than failing the whole set.
			EmergencyService service = EmergencyService.fromId(token);
			if (service != null) result.add(service);
		}
		return result;
	}

	public synchronized boolean canServe(UUID playerId, EmergencyService service) {
		return service != null && services(playerId).contains(service);
	}

	public synchronized void setServices(UUID playerId, EnumSet<EmergencyService> services) {
		if (playerId == null) return;
		// The set is copied, so later changes to the caller's set do not reach the stored data.
		EnumSet<EmergencyService> safe = services == null
				? EnumSet.noneOf(EmergencyService.class)
				: EnumSet.copyOf(services);

		// An empty or null set removes the player's entry entirely instead of storing an empty
		// string.
		if (safe.isEmpty()) {
			snapshot.roles.remove(playerId.toString());
		} else {
			// EnumSet streams in declaration order, so two services are stored as "FIRST,SECOND"
			// in that order whatever order the caller added them.
			snapshot.roles.put(
					playerId.toString(),
					safe.stream()
							.map(Enum::name)
							.reduce((first, second) -> first + "," + second)
							.orElse("")
			);
		}

		// This is the only place here that calls m_77762_, after each change.
		m_77762_();
	}

	/**
	 * An explicit "roles": null in the JSON would leave the field null; this replaces it with an
	 * empty map.
	 */
	private static Snapshot normalize(Snapshot value) {
		if (value.roles == null) value.roles = new HashMap<>();
		return value;
	}

	private static final class Snapshot {
		Map<String, String> roles = new HashMap<>();
	}
}
