/*
 * Holds every client setting as an Option, filed into named sections as the fields initialise, and
 * moves the values to and from one JSON file. load reads the file and remembers its path; after
 * that, save rewrites the whole file from the current values, so changes made with set persist
 * only when save is called. Each Option parses its own JSON value according to the type of its
 * default and clamps numbers to its range.
 */
package de.calvalor.absoluteafkcinema;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The client settings, grouped in sections, kept in one JSON file in the config folder
 * ({@code {"section": {"key": value}}}). A missing file is written with the defaults; a missing or
 * unreadable value falls back to its default, and numbers outside their range are clamped.
 */
public final class AbsoluteAfkCinemaConfig {

    /**
     * The single instance; its fields start at their defaults and are replaced by load.
     */
    public static final AbsoluteAfkCinemaConfig INSTANCE = new AbsoluteAfkCinemaConfig();

    /** How the view is handed back to the player when the cinema stops. */
    public enum ReturnStyle { INSTANT, FLY, FADE, DIVE }

    /** How one shot gives way to the next. */
    public enum Transition { CUT, FADE, MIXED }

    /**
     * Pretty printing writes the file indented, one value per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Declared before the options, which add themselves here in declaration order. */
    private final Map<String, List<Option<?>>> sections = new LinkedHashMap<>();
    /**
     * Set by load and never cleared; save writes to this path.
     */
    private Path file;

    // general
    public final Option<Boolean> enabled = add("general", "enabled", true,
            "Start the cinema on its own after the player has been idle.");
    /**
     * Ranges are inclusive: a file value of 0 loads as 1, and 5000 loads as 3600.
     */
    public final Option<Integer> idleSeconds = add("general", "idleSeconds", 120, 1, 3600,
            "Seconds without input before the cinema starts.");
    public final Option<Boolean> onlyWhenWindowFocused = add("general", "onlyWhenWindowFocused", false,
            "Only start while the game window has the focus.");
    public final Option<Boolean> whileInventoryOpen = add("general", "whileInventoryOpen", true,
            "Also start (and keep running) while a container screen is open.");
    public final Option<Boolean> exitOnDamage = add("general", "exitOnDamage", true,
            "Stop the cinema when the player is hurt.");
    public final Option<Boolean> showStartMessage = add("general", "showStartMessage", true,
            "Tell the player in chat when the cinema starts.");
    public final Option<Boolean> pauseMenuButton = add("general", "pauseMenuButton", true,
            "Show a settings button in the pause menu.");

    // camera
    public final Option<Integer> minShotSeconds = add("camera", "minShotSeconds", 8, 2, 60,
            "Shortest shot in seconds.");
    public final Option<Integer> maxShotSeconds = add("camera", "maxShotSeconds", 20, 2, 120,
            "Longest shot in seconds.");
    /**
     * Enum options are stored by constant name, so the file holds "MIXED"; reading also accepts "
     * mixed ", since parse trims and upper-cases the text.
     */
    public final Option<Transition> transition = add("camera", "transition", Transition.MIXED,
            "Cuts between shots: hard cuts, fades through black, or a fade every third shot.");
    /**
     * Double options are clamped but not rounded: 0.2 loads as 0.5, and 1.75 stays 1.75.
     */
    public final Option<Double> distanceScale = add("camera", "distanceScale", 1.0, 0.5, 3.0,
            "Scales how far the camera stays from what it films.");
    public final Option<Boolean> allowRoll = add("camera", "allowRoll", true,
            "Allow tilted (dutch angle) shots.");
    public final Option<Boolean> allowZoom = add("camera", "allowZoom", true,
            "Allow shots that zoom the field of view.");
    public final Option<Double> zoomBias = add("camera", "zoomBias", 1.0, 0.0, 3.0,
            "How often zoom-driven shots are picked, relative to moving shots.");

    // targets
    public final Option<Integer> searchRadius = add("targets", "searchRadius", 32, 8, 96,
            "Blocks around the player searched for things to film.");
    public final Option<Integer> blockSamples = add("targets", "blockSamples", 48, 0, 512,
            "Random positions tried per pick when looking for notable blocks.");
    public final Option<Integer> rememberTargets = add("targets", "rememberTargets", 4, 0, 32,
            "Recent targets that are picked less often.");
    public final Option<Double> weightPlayers = add("targets", "weightPlayers", 1.5, 0.0, 5.0,
            "Weight of other players.");
    public final Option<Double> weightSelf = add("targets", "weightSelf", 1.0, 0.0, 5.0,
            "Weight of the idle player.");
    public final Option<Double> weightVillagers = add("targets", "weightVillagers", 1.2, 0.0, 5.0,
            "Weight of villagers and other NPCs.");
    public final Option<Double> weightMonsters = add("targets", "weightMonsters", 0.8, 0.0, 5.0,
            "Weight of monsters.");
    public final Option<Double> weightAnimals = add("targets", "weightAnimals", 1.0, 0.0, 5.0,
            "Weight of animals.");
    public final Option<Double> weightOtherMobs = add("targets", "weightOtherMobs", 0.6, 0.0, 5.0,
            "Weight of all other living things.");
    public final Option<Double> weightBlocks = add("targets", "weightBlocks", 1.0, 0.0, 5.0,
            "Weight of notable blocks (lava, fires, beacons, ...).");
    public final Option<Double> weightVista = add("targets", "weightVista", 0.8, 0.0, 5.0,
            "Weight of a long look across open land.");
    /**
     * In the file this is a JSON array of ids, such as ["minecraft:armor_stand"]; on load entries
     * are trimmed and blank ones dropped, and any value that is not an array loads as the empty
     * default.
     */
    public final Option<List<String>> entityBlacklist = add("targets", "entityBlacklist",
            List.<String>of(), "Entity ids never filmed, comma separated (e.g. minecraft:armor_stand).");

    // display
    public final Option<Boolean> hideHud = add("display", "hideHud", true,
            "Hide the HUD while the cinema runs.");
    public final Option<Boolean> hideChat = add("display", "hideChat", true,
            "Hide the chat while the cinema runs.");
    public final Option<Boolean> letterbox = add("display", "letterbox", true,
            "Draw black bars at the top and bottom.");
    /**
     * 0.1 makes each bar a tenth of the screen height; the cap of 0.3 leaves at least 40% of the
     * height between the bars.
     */
    public final Option<Double> letterboxHeight = add("display", "letterboxHeight", 0.1, 0.0, 0.3,
            "Height of each bar as a share of the screen height.");

    // return
    public final Option<ReturnStyle> returnStyle = add("return", "returnStyle", ReturnStyle.FLY,
            "How the view goes back to the player: at once, a flight, a fade or a dive.");
    /**
     * Clamped to 0 to 10000 ms: a file value of -5 loads as 0.
     */
    public final Option<Integer> returnMillis = add("return", "returnMillis", 1500, 0, 10000,
            "Length of the hand-back in milliseconds (flights grow with distance).");

    // music
    public final Option<Boolean> music = add("music", "music", true,
            "Play the cinema's own music (vanilla music holds meanwhile).");
    public final Option<Double> musicVolume = add("music", "musicVolume", 0.6, 0.0, 1.0,
            "Volume of the cinema music.");

    /**
     * Private, so INSTANCE is the only instance and every caller shares one set of values.
     */
    private AbsoluteAfkCinemaConfig() {}

    /** Section names in display order. */
    public List<String> sectionNames() {
        // A fresh copy, so callers may change it without touching the sections; the order is that
        // in which each section's first option was declared.
        return new ArrayList<>(sections.keySet());
    }

    /** The options of one section in display order; none for an unknown section. */
    public List<Option<?>> options(String section) {
        // Read-only view of the live list: callers cannot add or remove options, but the Option
        // objects in it are the same ones that get and set act on.
        return Collections.unmodifiableList(sections.getOrDefault(section, List.of()));
    }

    /** Reads {@code path} (writing the defaults there when it is missing) and remembers it for save. */
    public void load(Path path) {
        // The path is stored first so that the save just below writes to it.
        file = path;
        if (!Files.exists(path)) {
            // A first start writes every default to the file and keeps the defaults in memory;
            // nothing is read.
            save();
            return;
        }
        JsonObject root;
        try {
            JsonElement parsed = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
            // A file whose top level is not an object, such as [] or 5, is treated as empty, so
            // every option gets its default.
            root = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (IOException | RuntimeException e) {
            // A read or parse failure does not stop the load; the file on disk is left as it is
            // until the next save.
            AbsoluteAfkCinema.LOGGER.warn("Could not read {} ({}); using the defaults", path, e.getMessage());
            root = new JsonObject();
        }
        // Every declared option is read, even when its section or key is absent, so a missing
        // value resets the option to its default instead of keeping the value it had.
        for (Map.Entry<String, List<Option<?>>> section : sections.entrySet()) {
            JsonElement values = root.get(section.getKey());
            for (Option<?> option : section.getValue()) {
                // A section that is not an object, such as "general": 3, counts as missing for all
                // of its keys.
                JsonElement value = values != null && values.isJsonObject()
                        ? values.getAsJsonObject().get(option.key()) : null;
                option.read(value);
            }
        }
    }

    /** Writes every option to the loaded file; before a load it only keeps the values in memory. */
    public void save() {
        if (file == null) {
            return;
        }
        // The whole file is rebuilt from the sections map, so keys or sections in the old file
        // that no option declares are dropped on save.
        JsonObject root = new JsonObject();
        for (Map.Entry<String, List<Option<?>>> section : sections.entrySet()) {
            JsonObject values = new JsonObject();
            for (Option<?> option : section.getValue()) {
                values.add(option.key(), option.write());
            }
            root.add(section.getKey(), values);
        }
        try {
            // A bare file name has no parent, and then no directories are created.
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            // Written in UTF-8 with a trailing newline, replacing the old content; a failure is
            // only logged, and the values in memory stay as they are.
            Files.writeString(file, GSON.toJson(root) + "\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            AbsoluteAfkCinema.LOGGER.warn("Could not write {}: {}", file, e.getMessage());
        }
    }

    /**
     * Options without a range get null bounds; they must not be Integer or Double options, because
     * parse reads min and max for those.
     */
    private <T> Option<T> add(String section, String key, T defaultValue, String comment) {
        return add(section, key, defaultValue, null, null, comment);
    }

    private <T> Option<T> add(String section, String key, T defaultValue, Number min, Number max, String comment) {
        Option<T> option = new Option<>(section, key, comment, defaultValue, min, max);
        // The first option that names a section creates its list and later ones append, which
        // gives the declaration order that load, save and options follow.
        sections.computeIfAbsent(section, s -> new ArrayList<>()).add(option);
        return option;
    }

    /**
     * One setting. Its type is that of its default: Boolean, Integer or Double (with a range),
     * an enum, or a list of strings.
     */
    public static final class Option<T> {
        private final String section;
        private final String key;
        private final String comment;
        private final T defaultValue;
        private final Number min;
        private final Number max;
        /**
         * The current value, starting at the default; set stores any value with no range or null
         * check.
         */
        private T value;

        Option(String section, String key, String comment, T defaultValue, Number min, Number max) {
            this.section = section;
            this.key = key;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        public String key() {
            return key;
        }

        public String section() {
            return section;
        }

        public String comment() {
            return comment;
        }

        public T defaultValue() {
            return defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public void reset() {
            this.value = defaultValue;
        }

        public boolean isDefault() {
            // Compares with equals, so an equal list or number counts as the default even when it
            // is a different object.
            return Objects.equals(value, defaultValue);
        }

        /** Lower bound of a number option, null for other types. */
        public Number min() {
            return min;
        }

        /** Upper bound of a number option, null for other types. */
        public Number max() {
            return max;
        }

        @SuppressWarnings("unchecked")
        private void read(JsonElement json) {
            // A null element means the key was absent; a value that is present but unfitting goes
            // through parse, which falls back to the default itself.
            value = json == null ? defaultValue : (T) parse(json);
        }

        /** The stored form of a file value, or the default when it does not fit the type. */
        private Object parse(JsonElement json) {
            try {
                // Each branch returns only when the JSON has the right shape; otherwise control
                // drops to the warning after the try.
                if (defaultValue instanceof Boolean) {
                    if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) return json.getAsBoolean();
                } else if (defaultValue instanceof Integer) {
                    if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
                        // Rounds to the nearest whole number, then clamps: 7.6 becomes 8, and 500
                        // in the range 8 to 96 becomes 96.
                        return (int) Math.max(min.longValue(), Math.min(max.longValue(), Math.round(json.getAsDouble())));
                    }
                } else if (defaultValue instanceof Double) {
                    if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
                        return Math.max(min.doubleValue(), Math.min(max.doubleValue(), json.getAsDouble()));
                    }
                } else if (defaultValue instanceof Enum<?> e) {
                    // Names are matched after trimming and upper-casing, so " fade " reads as
                    // FADE; an unknown name throws, which is caught and gives the default.
                    return Enum.valueOf(e.getDeclaringClass(), json.getAsString().trim().toUpperCase(Locale.ROOT));
                } else if (json.isJsonArray()) {
                    List<String> list = new ArrayList<>();
                    for (JsonElement element : json.getAsJsonArray()) {
                        // Each element is trimmed and blank ones are dropped, so [" a ", ""] reads
                        // as ["a"]; an element that getAsString cannot convert throws and sends
                        // the whole list to the default.
                        String id = element.getAsString().trim();
                        if (!id.isEmpty()) list.add(id);
                    }
                    return list;
                }
            } catch (RuntimeException ignored) {
                // falls through to the default below
            }
            // Also reached for a type mismatch that throws nothing, such as "yes" for a Boolean or
            // a string for a number.
            AbsoluteAfkCinema.LOGGER.warn("Config value {}.{} = {} is not valid; using the default {}",
                    section, key, json, defaultValue);
            return defaultValue;
        }

        /**
         * Inverse of parse: booleans and numbers as primitives, enums by constant name, and
         * anything else as an array of strings.
         */
        private JsonElement write() {
            if (value instanceof Boolean b) return new JsonPrimitive(b);
            if (value instanceof Number n) return new JsonPrimitive(n);
            if (value instanceof Enum<?> e) return new JsonPrimitive(e.name());
            JsonArray array = new JsonArray();
            for (Object id : (List<?>) value) array.add(String.valueOf(id));
            return array;
        }
    }
}
