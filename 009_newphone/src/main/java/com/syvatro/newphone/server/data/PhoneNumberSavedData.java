/*
 * Keeps a persistent two-way map between player UUIDs and four-digit phone numbers, and each
 * player's chosen phone model. get obtains the instance from the server's data storage, with load
 * and the constructor as loader and factory. load and m_7176_ convert the maps to and from the
 * Entries and PhoneModels lists. getOrAssign hands out a number on the first request and keeps
 * both maps in step, and findOwner resolves a number back to its owner. Only models other than
 * classic are stored, because classic is what getPhoneModel returns for a player with no entry.
 */
package com.syvatro.newphone.server.data;

import com.syvatro.newphone.network.PhoneNumberUtil;
import com.syvatro.newphone.phone.model.PhoneModelRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class PhoneNumberSavedData extends SavedData {
	private static final String DATA_NAME = "newphone_phone_numbers";
	
	// 4-digit number range: 1000-9999
	private static final int MIN_NUMBER = 1000;
	private static final int MAX_NUMBER = 9999;
	private static final int NUMBER_SPACE = MAX_NUMBER - MIN_NUMBER + 1; // 9000 numbers
	/**
	 * Sets how many random picks are tried before falling back to a full scan of the range.
	 */
	private static final int RANDOM_ATTEMPTS = 256;
	/**
	 * These numbers are skipped when assigning and rejected on load.
	 */
	private static final Set<String> RESERVED_NUMBERS = Set.of("0001");

	/**
	 * numberByPlayer and playerByNumber are inverse maps, and load and getOrAssign write both
	 * together.
	 */
	private final Map<UUID, String> numberByPlayer = new HashMap<>();
	private final Map<String, UUID> playerByNumber = new HashMap<>();
	private final Map<UUID, String> phoneModels = new HashMap<>();

	public static PhoneNumberSavedData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(
				PhoneNumberSavedData::load,
				PhoneNumberSavedData::new,
				DATA_NAME
		);
	}

	public static PhoneNumberSavedData load(CompoundTag tag) {
		PhoneNumberSavedData data = new PhoneNumberSavedData();
		ListTag entries = tag.m_128437_("Entries", 10);
		Set<String> claimed = new HashSet<>();

		for (int i = 0; i < entries.size(); i++) {
			CompoundTag entry = entries.m_128728_(i);
			if (!entry.m_128403_("Player")) {
				continue;
			}
			
			UUID playerId = entry.m_128342_("Player");
			String number = PhoneNumberUtil.normalize(entry.m_128461_("Number"));
			// claimed makes the first entry with a given number win. Later entries with the same
			// number, and numbers that fail validation, are dropped.
			if (isStoredNumberValid(number) && claimed.add(number)) {
				data.numberByPlayer.put(playerId, number);
				data.playerByNumber.put(number, playerId);
			}
		}

		ListTag models = tag.m_128437_("PhoneModels", 10);
		for (int i = 0; i < models.size(); i++) {
			CompoundTag entry = models.m_128728_(i); if (!entry.m_128403_("Player")) continue;
			// The stored model is passed through PhoneModelRegistry.get and only the resulting id
			// is kept. A result of classic is not stored.
			String id = PhoneModelRegistry.get(entry.m_128461_("Model")).id();
			if (!id.equals("classic")) data.phoneModels.put(entry.m_128342_("Player"), id);
		}
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag entries = new ListTag();
		for (Map.Entry<UUID, String> value : numberByPlayer.entrySet()) {
			CompoundTag entry = new CompoundTag();
			entry.m_128362_("Player", value.getKey());
			entry.m_128359_("Number", value.getValue());
			entries.add(entry);
		}
		tag.m_128365_("Entries", entries);
		ListTag models = new ListTag();
		phoneModels.forEach((player, model) -> { CompoundTag e = new CompoundTag(); e.m_128362_("Player", player); e.m_128359_("Model", model); models.add(e); });
		tag.m_128365_("PhoneModels", models);
		return tag;
	}

	public String getPhoneModel(UUID player) { return phoneModels.getOrDefault(player, "classic"); }
	public boolean setPhoneModel(UUID player, String id) {
		// Returns false without changing anything when the registry cannot find the id or when the
		// id equals the current model.
		if (PhoneModelRegistry.find(id).isEmpty() || getPhoneModel(player).equals(id)) return false;
		// Choosing classic removes the entry instead of storing the default.
		if (id.equals("classic")) phoneModels.remove(player); else phoneModels.put(player, id);
		m_77762_(); return true;
	}

	public synchronized String getOrAssign(UUID playerId) {
		String existing = numberByPlayer.get(playerId);
		if (existing != null) {
			return existing;
		}

		String generated = generateUniqueNumber(playerId);
		numberByPlayer.put(playerId, generated);
		playerByNumber.put(generated, playerId);
		m_77762_();
		return generated;
	}

	public synchronized String getNumber(UUID playerId) {
		return numberByPlayer.get(playerId);
	}

	public synchronized UUID findOwner(String rawNumber) {
		String number = PhoneNumberUtil.normalize(rawNumber);
		// A number that is not four characters after normalizing returns null before the map
		// lookup.
		if (number.length() != 4) {
			return null;
		}
		return playerByNumber.get(number);
	}

	private String generateUniqueNumber(UUID playerId) {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		for (int attempt = 0; attempt < RANDOM_ATTEMPTS; attempt++) {
			// The upper bound of nextInt is exclusive, so MAX_NUMBER + 1 lets 9999 be drawn.
			String candidate = formatNumber(random.nextInt(MIN_NUMBER, MAX_NUMBER + 1));
			if (isAvailable(candidate)) {
				return candidate;
			}
		}

		// The scan starts at a slot taken from the UUID hash and wraps around the whole range. For
		// a hash of -5, floorMod gives 8995 and start is 9995, and offset 5 wraps to 1000.
		int start = MIN_NUMBER + Math.floorMod(playerId.hashCode(), NUMBER_SPACE);
		for (int offset = 0; offset < NUMBER_SPACE; offset++) {
			int value = MIN_NUMBER + Math.floorMod(start - MIN_NUMBER + offset, NUMBER_SPACE);
			String candidate = formatNumber(value);
			if (isAvailable(candidate)) {
				return candidate;
			}
		}

		// This is reached only after all 9000 numbers are taken or reserved.
		throw new IllegalStateException("MPhone four-digit number pool is full");
	}

	private boolean isAvailable(String candidate) {
		return !RESERVED_NUMBERS.contains(candidate)
				&& !playerByNumber.containsKey(candidate);
	}

	private static boolean isStoredNumberValid(String number) {
		// A number must be exactly four characters that parse into 1000 to 9999, so 0123 parses to
		// 123 and is rejected.
		if (number.length() != 4 ||
				RESERVED_NUMBERS.contains(number)) {
			return false;
		}
		try {
			int value = Integer.parseInt(number);
			return value >= MIN_NUMBER && value <= MAX_NUMBER;
		}
		catch (NumberFormatException ignored) {
			return false;
		}
	}

	private static String formatNumber(int value) {
		// Zero-pads to four digits, though values in the range already have four.
		return String.format(Locale.ROOT, "%04d", value);
	}
}
