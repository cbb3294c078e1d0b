package net.milelor.stagecoach.config;

import java.nio.file.Path;

/**
 * Client-only settings for the road loading screen and the map. Missing fields fall back to the
 * defaults, so a partial file works.
 *
 * <p>With neither loading-screen flag set (the default) the road scene is shown. {@code simplifiedLoadingScreen}
 * shows the map screen instead. {@code minimalLoadingScreen} shows neither, and overrides
 * {@code simplifiedLoadingScreen} when both are set.
 */
public final class ClientConfig {

	public static final ClientConfig DEFAULTS = new ClientConfig(false, false, true, true);

	/**
	 * Volatile so a config swapped in by save or load is seen by other threads. Instances are
	 * immutable, so readers never see a half-updated one.
	 */
	private static volatile ClientConfig current = DEFAULTS;
	private static Path file;

	/** {@code true} => show the map screen instead of the road scene (default {@code false}). */
	public final boolean simplifiedLoadingScreen;
	/** {@code true} => show neither the road scene nor the map screen (default {@code false}).
	 *  Overrides {@code simplifiedLoadingScreen} when both are set. */
	public final boolean minimalLoadingScreen;
	/** {@code true} => show other stops on the map (default {@code true}). */
	public final boolean showOtherStopsOnMap;
	/** {@code true} => show a placement preview (default {@code true}). */
	public final boolean showPlacementPreview;

	public ClientConfig(boolean simplifiedLoadingScreen, boolean minimalLoadingScreen, boolean showOtherStopsOnMap,
			boolean showPlacementPreview) {
		this.simplifiedLoadingScreen = simplifiedLoadingScreen;
		this.minimalLoadingScreen = minimalLoadingScreen;
		this.showOtherStopsOnMap = showOtherStopsOnMap;
		this.showPlacementPreview = showPlacementPreview;
	}

	public static ClientConfig get() {
		return current;
	}

	/** Whether the animated road scene should be shown (i.e. neither the map nor the minimal screen is active). */
	public boolean roadScene() {
		// Example: minimal=true with simplified=true gives neither roadScene nor mapScreen.
		return !minimalLoadingScreen && !simplifiedLoadingScreen;
	}

	/** Whether the map screen should be shown. */
	public boolean mapScreen() {
		return !minimalLoadingScreen && simplifiedLoadingScreen;
	}

	/** Loads {@code path}, writing the defaults there if it is missing; keeps the current config if it can't be read. */
	public static void load(Path path, java.util.List<String> warnings) {
		// The path must be stored before save runs. Otherwise save would only update memory and
		// never create the missing file.
		file = path;
		// A missing file gets the defaults written to it, and the live config is reset to them as
		// well.
		if (!java.nio.file.Files.exists(path)) { save(DEFAULTS, warnings); return; }
		try {
			current = parse(java.nio.file.Files.readString(path, java.nio.charset.StandardCharsets.UTF_8), warnings);
		} catch (java.io.IOException e) {
			// On a read failure current is not reassigned, so whatever config was live stays live.
			warnings.add("could not read " + path + " (" + e.getMessage() + ") - using defaults");
		}
	}

	/** Lenient parse: bad fields fall back to defaults, with a warning. */
	public static ClientConfig parse(String json, java.util.List<String> warnings) {
		com.google.gson.JsonElement root;
		try { root = com.google.gson.JsonParser.parseString(json); }
		catch (RuntimeException e) { warnings.add("not valid JSON (" + e.getMessage() + ") - using defaults"); return DEFAULTS; }
		if (!root.isJsonObject()) { warnings.add("not a JSON object - using defaults"); return DEFAULTS; }
		com.google.gson.JsonObject o = root.getAsJsonObject();
		var d = DEFAULTS;
		return new ClientConfig(
				bool(o, "simplifiedLoadingScreen", d.simplifiedLoadingScreen, warnings),
				bool(o, "minimalLoadingScreen", d.minimalLoadingScreen, warnings),
				bool(o, "showOtherStopsOnMap", d.showOtherStopsOnMap, warnings),
				bool(o, "showPlacementPreview", d.showPlacementPreview, warnings));
	}

	/** Applies {@code config} immediately and writes it to the loaded file, if any. */
	public static void save(ClientConfig config, java.util.List<String> warnings) {
		current = config;
		// Before load has set a path, a save only changes the in-memory config.
		if (file == null) return;
		com.google.gson.JsonObject o = new com.google.gson.JsonObject();
		o.addProperty("simplifiedLoadingScreen", config.simplifiedLoadingScreen);
		o.addProperty("minimalLoadingScreen", config.minimalLoadingScreen);
		o.addProperty("showOtherStopsOnMap", config.showOtherStopsOnMap);
		o.addProperty("showPlacementPreview", config.showPlacementPreview);
		try {
			java.nio.file.Files.createDirectories(file.getParent());
			java.nio.file.Files.writeString(file,
					new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(o) + "\n",
					java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			warnings.add("could not write " + file + ": " + e.getMessage());
		}
	}

	private static boolean bool(com.google.gson.JsonObject o, String key, boolean def, java.util.List<String> warnings) {
		com.google.gson.JsonElement e = o.get(key);
		if (e == null) return def;
		// Only a JSON boolean counts. The string "true" or a number falls back to the default with
		// a warning.
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
		warnings.add(key + " must be true or false - using default " + def);
		return def;
	}
}
