/*
 * Builds an immutable snapshot of every tuning value from a JSON object, reading each key through
 * a typed helper that checks type and range and falls back to that key's default with a warning.
 * load reads a file, writes the defaults when the file is absent, and rewrites it in full when
 * keys are missing but nothing was wrong; parse does the same work on text alone. Neither installs
 * its result: callers pass it to set, and the rest of the code reads it through get.
 */
package net.milelor.stagecoach.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All Stagecoach tuning, in one place, kept as a live snapshot. Defaults are used for any missing
 * field, so a partial or hand-trimmed file still works.
 */
public final class StagecoachConfig {

	/** The defaults, also what gets written to disk when no config file exists. */
	public static final StagecoachConfig DEFAULTS = new StagecoachConfig(new JsonObject(), new ArrayList<>());

	/**
	 * Volatile so that a snapshot installed by set on one thread is seen by get on another. The
	 * snapshot is replaced as a whole, never changed in place.
	 */
	private static volatile StagecoachConfig current = DEFAULTS;

	public final int baseCost;
	public final int blocksPerLevel;
	public final int maxCost;
	public final boolean itemCostEnabled;
	public final String costItem;
	public final int itemBaseCost;
	public final int blocksPerItem;
	public final int maxItemCost;
	public final double blocksPerSecond;
	public final int maxTravelSeconds;
	public final int minTravelSeconds;
	public final int maxDistance;
	public final boolean instantTravel;
	public final boolean allowCrossDimension;
	public final int useRange;
	public final int combatLockSeconds;
	public final int travelCooldownSeconds;
	public final int cancelRefundPercent;
	public final boolean creativeTravelsFree;
	public final boolean discoveryRequired;
	public final boolean onlyOwnerCanBreak;
	public final boolean opsCanManageAnyCoach;
	public final int maxCoachesPerPlayer;
	public final int maxNameLength;
	public final List<String> blockedDimensions;
	public final boolean tfcRecipes;

	/**
	 * Each key is read on its own, so a bad value resets only that field. Because DEFAULTS is
	 * built from an empty object, every helper returns its default there.
	 */
	private StagecoachConfig(JsonObject o, List<String> warnings) {
		this.baseCost = intField(o, "baseCost", 1, 0, 1000, warnings);
		this.blocksPerLevel = intField(o, "blocksPerLevel", 5000, 1, 10_000_000, warnings);
		this.maxCost = intField(o, "maxCost", 10, 0, 1000, warnings);
		this.itemCostEnabled = boolField(o, "itemCostEnabled", false, warnings);
		this.costItem = stringField(o, "costItem", "minecraft:emerald", warnings);
		this.itemBaseCost = intField(o, "itemBaseCost", 1, 0, 10_000, warnings);
		this.blocksPerItem = intField(o, "blocksPerItem", 1000, 1, 10_000_000, warnings);
		this.maxItemCost = intField(o, "maxItemCost", 32, 0, 10_000, warnings);
		this.blocksPerSecond = doubleField(o, "blocksPerSecond", 75.0, 0.001, 1_000_000.0, warnings);
		int maxSeconds = intField(o, "maxTravelSeconds", 600, 1, 86_400, warnings);
		int minSeconds = intField(o, "minTravelSeconds", 5, 0, 86_400, warnings);
		// The two bounds are checked against each other only after each has passed its own range
		// check. Both are reset together, even if one was valid: min 700 with max 600 gives 5 and
		// 600.
		if (minSeconds > maxSeconds) {
			warnings.add("minTravelSeconds (" + minSeconds + ") is above maxTravelSeconds (" + maxSeconds + ") - using 5 and 600");
			minSeconds = 5;
			maxSeconds = 600;
		}
		this.maxTravelSeconds = maxSeconds;
		this.minTravelSeconds = minSeconds;
		this.maxDistance = intField(o, "maxDistance", 0, 0, 100_000_000, warnings);
		this.instantTravel = boolField(o, "instantTravel", false, warnings);
		this.allowCrossDimension = boolField(o, "allowCrossDimension", false, warnings);
		this.useRange = intField(o, "useRange", 12, 1, 256, warnings);
		this.combatLockSeconds = intField(o, "combatLockSeconds", 10, 0, 3600, warnings);
		this.travelCooldownSeconds = intField(o, "travelCooldownSeconds", 0, 0, 86_400, warnings);
		this.cancelRefundPercent = intField(o, "cancelRefundPercent", 100, 0, 100, warnings);
		this.creativeTravelsFree = boolField(o, "creativeTravelsFree", true, warnings);
		this.discoveryRequired = boolField(o, "discoveryRequired", true, warnings);
		this.onlyOwnerCanBreak = boolField(o, "onlyOwnerCanBreak", true, warnings);
		this.opsCanManageAnyCoach = boolField(o, "opsCanManageAnyCoach", true, warnings);
		this.maxCoachesPerPlayer = intField(o, "maxCoachesPerPlayer", 0, 0, 100_000, warnings);
		this.maxNameLength = intField(o, "maxNameLength", 24, 1, 64, warnings);
		this.blockedDimensions = stringList(o, "blockedDimensions", warnings);
		this.tfcRecipes = boolField(o, "tfcRecipes", true, warnings);
	}

	/** The live config, as last passed to {@link #set(StagecoachConfig)}. */
	public static StagecoachConfig get() {
		return current;
	}

	public static void set(StagecoachConfig config) {
		current = config;
	}

	/** Parses JSON text, falling back to defaults for any bad field, with a warning per fix. */
	public static StagecoachConfig parse(String json, List<String> warnings) {
		// Malformed text makes parseString throw, and nothing here catches it, so the exception
		// reaches the caller. load, by contrast, turns read and parse errors into warnings.
		JsonElement root = JsonParser.parseString(json);
		if (!root.isJsonObject()) {
			warnings.add("config is not a JSON object - using all defaults");
			return DEFAULTS;
		}
		return new StagecoachConfig(root.getAsJsonObject(), warnings);
	}

	/**
	 * Loads {@code file}, or writes the defaults there if it doesn't exist yet. Unreadable or unparseable
	 * JSON falls back to all defaults.
	 */
	public static StagecoachConfig load(Path file, List<String> warnings) {
		// A failed write only adds a warning, and the defaults are still returned.
		if (!Files.exists(file)) {
			write(file, DEFAULTS.toJson(), warnings);
			return DEFAULTS;
		}
		JsonObject root;
		try {
			JsonElement parsed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
			if (!parsed.isJsonObject()) {
				warnings.add("config is not a JSON object - using all defaults");
				return DEFAULTS;
			}
			root = parsed.getAsJsonObject();
		} catch (Exception e) {
			warnings.add("could not read " + file + " (" + e.getMessage() + ") - using all defaults");
			return DEFAULTS;
		}

		// Counting warnings before and after tells whether the constructor fixed any field. The
		// file is rewritten only when nothing was fixed and some key is absent, so a file with a
		// bad value keeps the user's text. Example: a file holding only baseCost 3 gives no
		// warnings and is rewritten with baseCost 3 plus every other default.
		int before = warnings.size();
		StagecoachConfig config = new StagecoachConfig(root, warnings);
		if (warnings.size() == before && missingKeys(root)) {
			write(file, config.toJson(), warnings);
		}
		return config;
	}

	/** True if {@code root} is missing any field the defaults have, so the file should be rewritten in full. */
	private static boolean missingKeys(JsonObject root) {
		// Uses the key set of the defaults' JSON, so unknown extra keys in the file never trigger
		// a rewrite.
		for (Map.Entry<String, JsonElement> e : DEFAULTS.toJsonObject().entrySet()) {
			if (!root.has(e.getKey())) return true;
		}
		return false;
	}

	private static void write(Path file, String json, List<String> warnings) {
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, json, StandardCharsets.UTF_8);
		} catch (IOException e) {
			warnings.add("could not write " + file + ": " + e.getMessage());
		}
	}

	/** Pretty-printed JSON for this config, keys in a stable order. */
	public String toJson() {
		// Appends a trailing newline to the pretty-printed text. Key order follows insertion order
		// in toJsonObject.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(toJsonObject()) + "\n";
	}

	/**
	 * Every field must be added here under the same key its constructor reads, or missingKeys will
	 * flag that key and load will rewrite the file on each start.
	 */
	private JsonObject toJsonObject() {
		JsonObject o = new JsonObject();
		o.addProperty("baseCost", baseCost);
		o.addProperty("blocksPerLevel", blocksPerLevel);
		o.addProperty("maxCost", maxCost);
		o.addProperty("itemCostEnabled", itemCostEnabled);
		o.addProperty("costItem", costItem);
		o.addProperty("itemBaseCost", itemBaseCost);
		o.addProperty("blocksPerItem", blocksPerItem);
		o.addProperty("maxItemCost", maxItemCost);
		o.addProperty("blocksPerSecond", blocksPerSecond);
		o.addProperty("maxTravelSeconds", maxTravelSeconds);
		o.addProperty("minTravelSeconds", minTravelSeconds);
		o.addProperty("maxDistance", maxDistance);
		o.addProperty("instantTravel", instantTravel);
		o.addProperty("allowCrossDimension", allowCrossDimension);
		o.addProperty("useRange", useRange);
		o.addProperty("combatLockSeconds", combatLockSeconds);
		o.addProperty("travelCooldownSeconds", travelCooldownSeconds);
		o.addProperty("cancelRefundPercent", cancelRefundPercent);
		o.addProperty("creativeTravelsFree", creativeTravelsFree);
		o.addProperty("discoveryRequired", discoveryRequired);
		o.addProperty("onlyOwnerCanBreak", onlyOwnerCanBreak);
		o.addProperty("opsCanManageAnyCoach", opsCanManageAnyCoach);
		o.addProperty("maxCoachesPerPlayer", maxCoachesPerPlayer);
		o.addProperty("maxNameLength", maxNameLength);
		JsonArray dims = new JsonArray();
		for (String d : blockedDimensions) dims.add(d);
		o.add("blockedDimensions", dims);
		o.addProperty("tfcRecipes", tfcRecipes);
		return o;
	}

	/**
	 * getAsDouble accepts numbers and numeric strings. Out-of-range and fractional values throw
	 * NumberFormatException on purpose, so they share the warning path with wrong types. Example:
	 * 2.5 fails the rint test, and 3.0 passes and becomes 3. The cast cannot overflow because
	 * every range passed in fits in an int.
	 */
	private static int intField(JsonObject o, String key, int def, int min, int max, List<String> warnings) {
		JsonElement e = o.get(key);
		if (e == null) return def;
		double v;
		try {
			v = e.getAsDouble();
			if (v != Math.rint(v) || v < min || v > max) throw new NumberFormatException();
		} catch (RuntimeException ex) {
			warnings.add(key + " must be a whole number from " + min + " to " + max + " - using default " + def);
			return def;
		}
		return (int) v;
	}

	/**
	 * NaN fails both comparisons and so falls to the default, as does any value outside the
	 * inclusive range.
	 */
	private static double doubleField(JsonObject o, String key, double def, double min, double max, List<String> warnings) {
		JsonElement e = o.get(key);
		if (e == null) return def;
		try {
			double v = e.getAsDouble();
			if (v >= min && v <= max) return v;
			throw new NumberFormatException();
		} catch (RuntimeException ex) {
			warnings.add(key + " must be a number from " + min + " to " + max + " - using default " + def);
			return def;
		}
	}

	private static boolean boolField(JsonObject o, String key, boolean def, List<String> warnings) {
		JsonElement e = o.get(key);
		if (e == null) return def;
		// Only real JSON booleans are accepted; the string "true" is rejected with a warning.
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
		warnings.add(key + " must be true or false - using default " + def);
		return def;
	}

	private static String stringField(JsonObject o, String key, String def, List<String> warnings) {
		JsonElement e = o.get(key);
		if (e == null) return def;
		// Blank strings count as invalid, and accepted values are trimmed, so "  minecraft:emerald
		// " is stored without the spaces.
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && !e.getAsString().isBlank()) {
			return e.getAsString().trim();
		}
		warnings.add(key + " must be a text value - using default " + def);
		return def;
	}

	/**
	 * A missing key gives an empty list silently, while a non-array value gives an empty list with
	 * a warning.
	 */
	private static List<String> stringList(JsonObject o, String key, List<String> warnings) {
		JsonElement e = o.get(key);
		if (e == null) return List.of();
		if (!e.isJsonArray()) {
			warnings.add(key + " must be a list of dimension ids - using an empty list");
			return List.of();
		}
		List<String> out = new ArrayList<>();
		for (JsonElement item : e.getAsJsonArray()) {
			// Entries are trimmed but not deduplicated or otherwise checked, so an empty string is
			// kept. Each non-text entry is skipped with its own warning.
			if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()) out.add(item.getAsString().trim());
			else warnings.add(key + " has an entry that isn't text - skipped");
		}
		// List.copyOf makes the stored list unmodifiable, keeping the snapshot immutable.
		return List.copyOf(out);
	}
}
