package intellij.keybind_saver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraftforge.client.settings.KeyModifier;

import org.slf4j.Logger;

/**
 * Reads & writes the player's keybindings to a JSON file, and provides an
 * undo/redo history of save/load operations.
 *
 * <p>Saves live in {@code ~/.keybind_saver/<player>/keybinds.json}, where
 * {@code <player>} is the current player's stable UUID. Client-only.
 */
public final class KeybindSaver {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the element type at runtime, so Gson builds SavedKeybind objects rather
     * than maps. Save and load share it, so the file format is fixed by this one type.
     */
    private static final Type LIST_TYPE = new TypeToken<List<SavedKeybind>>() {}.getType();

    /**
     * Gson fills these public fields by reflection. Any of them may be null when read from a
     * hand-edited file, and the code below tolerates that.
     */
    public static final class SavedKeybind {
        /** Full translation key of the mapping. */
        public String name;
        public String category;
        /** Translation-key string produced by {@link InputConstants.Key#m_84874_()}. */
        public String key;
        /** {@link KeyModifier} name, e.g. {@code CONTROL}. */
        public String modifier;
    }

    private KeybindSaver() {}

    /** The active save file, resolved lazily so the player's identity is available. */
    private static File saveFile() {
        // Resolved on every call, so a different player in the same game process reads and writes
        // a different file.
        return new File(saveDirectory(), "keybinds.json");
    }

    /** Per-player save directory under {@code ~/.keybind_saver/}. */
    private static File saveDirectory() {
        return new File(saveRoot(), playerKey());
    }

    /** Root directory holding every player's saves. */
    private static File saveRoot() {
        return new File(System.getProperty("user.home"), ".keybind_saver");
    }

    /**
     * A key identifying the current player: their stable profile UUID, or a
     * name-derived UUID for offline/unknown sessions, or {@code "player"} if
     * no player information is available.
     */
    private static String playerKey() {
        Minecraft mc = Minecraft.m_91087_();
        User user = mc.m_91094_();
        if (user != null) {
            UUID profileId = user.m_240411_();
            if (profileId != null) {
                return profileId.toString();
            }
            String name = user.m_92546_();
            if (name != null && !name.isEmpty()) {
                // nameUUIDFromBytes is a deterministic hash, so the same name always maps to the
                // same directory. The prefix is part of the hashed input, so changing it would
                // orphan every existing offline save.
                return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
            }
        }
        // Every session without a profile id or name shares this single directory.
        return "player";
    }

    /** Whether a previously saved keybind file exists for the current player. */
    public static boolean hasSave() {
        File file = saveFile();
        return file.isFile();
    }

    // --- undo/redo history (one entry per save/load action) ---

    /**
     * The save/load history. Index 0 is the keybind state captured when the
     * controls screen opened; every save/load appends a new entry.
     * {@link #historyIndex} points at the state currently applied to the game.
     */
    private static final List<List<SavedKeybind>> HISTORY = new ArrayList<>();
    /**
     * -1 means no session has begun. Undo then fails its index check, and redo fails because size
     * - 1 is also -1.
     */
    private static int historyIndex = -1;

    /**
     * Starts a new session: clears the history and records the current
     * keybinds as the baseline. Call when the controls screen is opened.
     */
    public static void beginSession() {
        // Clearing first makes index 0 this screen's baseline, so undo can never step into a
        // previous session's states.
        HISTORY.clear();
        historyIndex = 0;
        HISTORY.add(capture());
    }

    /** Records a snapshot of the current keybinds. Call after a save/load applies. */
    public static void recordSave() {
        // Example: history [A, B, C] at index 0 after two undos. Recording D drops B and C, giving
        // [A, D] at index 1.
        truncateForward();
        HISTORY.add(capture());
        historyIndex = HISTORY.size() - 1;
    }

    /** Undoes the last save/load. Returns whether the state changed. */
    public static boolean undo() {
        if (historyIndex <= 0) return false;
        historyIndex--;
        return applySnapshot(HISTORY.get(historyIndex));
    }

    /** Redoes the last undone save/load. Returns whether the state changed. */
    public static boolean redo() {
        if (historyIndex >= HISTORY.size() - 1) return false;
        historyIndex++;
        return applySnapshot(HISTORY.get(historyIndex));
    }

    /** Drops any "redo" states past the current point (before recording a fresh one). */
    private static void truncateForward() {
        while (HISTORY.size() - 1 > historyIndex) {
            HISTORY.remove(HISTORY.size() - 1);
        }
    }

    /** Captures the current keybind state into a fresh list. */
    public static List<SavedKeybind> capture() {
        Minecraft mc = Minecraft.m_91087_();
        List<SavedKeybind> entries = new ArrayList<>();
        // Each call builds new entry objects in the game's mapping order, so stored snapshots are
        // not altered when mappings change later.
        for (KeyMapping keyMapping : mc.f_91066_.f_92059_) {
            SavedKeybind entry = new SavedKeybind();
            entry.name = keyMapping.m_90860_();
            entry.category = keyMapping.m_90858_();
            entry.key = keyMapping.getKey().m_84874_();
            entry.modifier = keyMapping.getKeyModifier().name();
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Failures are logged, not thrown, so callers carry on as if the write succeeded.
     */
    public static void save() {
        List<SavedKeybind> entries = capture();
        try {
            File file = saveFile();
            // The per-player directory is created on first save. The mkdirs result is not checked;
            // a missing directory then surfaces as an exception from FileWriter, caught below.
            if (file.getParentFile() != null && !file.getParentFile().isDirectory()) {
                file.getParentFile().mkdirs();
            }
            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(entries, LIST_TYPE, writer);
            }
            LOGGER.info("Saved {} keybindings to {}", entries.size(), file.getAbsolutePath());
        } catch (Exception exception) {
            LOGGER.error("Failed to save keybindings", exception);
        }
    }

    public static void load() {
        File file = saveFile();
        List<SavedKeybind> entries;
        try (FileReader reader = new FileReader(file)) {
            // Gson returns null for an empty file, which is handled below as a silent no-op.
            entries = GSON.fromJson(reader, LIST_TYPE);
        } catch (Exception exception) {
            LOGGER.error("Failed to load keybindings from {}", file.getAbsolutePath(), exception);
            return;
        }
        if (entries == null) return;
        if (applySnapshot(entries)) {
            LOGGER.info("Loaded keybindings from {}", file.getAbsolutePath());
        }
    }

    /**
     * Applies a keybind snapshot to the running game. Matches entries to the
     * currently-registered {@link KeyMapping}s by name. Returns whether any
     * keybinds were applied.
     */
    private static boolean applySnapshot(List<SavedKeybind> snapshot) {
        // Snapshot entries naming no registered mapping are ignored, and mappings absent from the
        // snapshot keep their current values. If a name appears twice, the first entry wins
        // because of the break.
        Minecraft mc = Minecraft.m_91087_();
        // iterate over the *loaded game's* registered keybinds and pull values
        // from the snapshot, rather than requiring the file to list every key.
        int applied = 0;
        for (KeyMapping keyMapping : mc.f_91066_.f_92059_) {
            for (SavedKeybind entry : snapshot) {
                if (entry.name != null && entry.name.equals(keyMapping.m_90860_())) {
                    apply(keyMapping, entry);
                    applied++;
                    break;
                }
            }
        }
        // With no match, nothing is rebuilt or written, so an unrelated or empty list leaves the
        // options file untouched.
        if (applied == 0) return false;
        // rebuild the key -> mapping table and save the options file
        KeyMapping.m_90854_();
        mc.f_91066_.m_92169_();
        return true;
    }

    private static void apply(KeyMapping keyMapping, SavedKeybind entry) {
        InputConstants.Key key = parseKey(entry.key);
        // A null or unrecognised modifier name means no modifier.
        KeyModifier modifier = KeyModifier.NONE;
        if (entry.modifier != null) {
            try {
                modifier = KeyModifier.valueOf(entry.modifier);
            } catch (IllegalArgumentException ignored) {
                // unknown modifier -> NONE
            }
        }
        keyMapping.setKeyModifierAndCode(modifier, key);
    }

    private static InputConstants.Key parseKey(String name) {
        if (name != null) {
            try {
                // Any exception is caught here, runtime ones included, so a bad key string never
                // aborts applying the rest of the snapshot.
                return InputConstants.m_84851_(name);
            } catch (Exception ignored) {
                // unknown key -> UNKNOWN
            }
        }
        return InputConstants.f_84822_;
    }
}
