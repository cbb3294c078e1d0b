/*
 * Keeps notes in an in-memory map that is filled from the properties file on the first call. Every
 * public method is synchronized and calls load first. Changes rewrite the whole file through
 * store. Each note is three keys that share its id, and a note exists only where its ".title" key
 * does.
 */
package com.syvatro.newphone.client.notes;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/** Notes app storage: config/newphone/notes.properties, keys "<id>.title", "<id>.body", "<id>.updatedAt". */
public final class PhoneNotesStore {
    /**
     * Resolved against the working directory when the class loads, so the file sits under whatever
     * folder the game was started from.
     */
    private static final Path FILE = Path.of(System.getProperty("user.dir"), "config", "newphone", "notes.properties");
    private static final Map<String, NoteEntry> NOTES = new LinkedHashMap<>();
    /**
     * Set before reading so that later calls skip the disk; reset when reading fails so that the
     * next call tries again.
     */
    private static boolean loaded;

    private PhoneNotesStore() {}

    /** Most recently edited first. */
    public static synchronized List<NoteEntry> all() {
        load();
        List<NoteEntry> notes = new ArrayList<>(NOTES.values());
        // List.sort is stable, so notes with the same updatedAt keep the map's insertion order.
        notes.sort(Comparator.comparingLong(NoteEntry::updatedAt).reversed());
        return List.copyOf(notes);
    }

    public static synchronized NoteEntry find(String id) {
        if (id == null) return null;
        load();
        return NOTES.get(id);
    }

    /**
     * A null id creates a note. An empty new note is not stored. A blank title takes the first
     * line of the body.
     */
    public static synchronized void save(String id, String title, String body) {
        load();
        String safeBody = body == null ? "" : body;
        String safeTitle = title == null ? "" : title.strip();
        // Only new notes are skipped when empty; an existing id with an empty title and body is
        // still saved.
        if (id == null && safeTitle.isEmpty() && safeBody.isBlank()) return;
        if (safeTitle.isEmpty()) {
            // Example: body "\n  Shopping list\nmilk" strips to "Shopping list\nmilk", whose first
            // line "Shopping list" becomes the title; longer lines are cut to 80 characters.
            safeTitle = safeBody.strip().lines().findFirst().orElse("").strip();
            if (safeTitle.length() > 80) safeTitle = safeTitle.substring(0, 80);
            // Reached when the body has no text either, so a fixed default title is used.
            if (safeTitle.isEmpty()) safeTitle = PhoneSettingsStore.text("Yeni Not", "New Note");
        }
        String key = id == null ? UUID.randomUUID().toString() : id;
        // The fresh timestamp moves an edited note to the front of all(); putting an existing key
        // keeps its place in the map.
        NOTES.put(key, new NoteEntry(key, safeTitle, safeBody, System.currentTimeMillis()));
        store();
    }

    public static synchronized void delete(String id) {
        load();
        if (id != null && NOTES.remove(id) != null) store();
    }

    private static void load() {
        if (loaded) return;
        loaded = true;
        if (!Files.isRegularFile(FILE)) return;
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(FILE)) {
            properties.load(input);
        } catch (IOException exception) {
            System.err.println("[MPhone] Could not read notes: " + exception.getMessage());
            loaded = false;
            return;
        }
        for (String name : properties.stringPropertyNames()) {
            // Only ".title" keys define a note; a body or updatedAt with no title is ignored here
            // and dropped by the next store.
            if (!name.endsWith(".title")) continue;
            String id = name.substring(0, name.length() - ".title".length());
            long updatedAt;
            try {
                updatedAt = Long.parseLong(properties.getProperty(id + ".updatedAt", "0"));
            } catch (NumberFormatException exception) {
                // A missing or non-numeric updatedAt becomes 0, so that note sorts last.
                updatedAt = 0L;
            }
            NOTES.put(id, new NoteEntry(id, properties.getProperty(name), properties.getProperty(id + ".body", ""), updatedAt));
        }
    }

    /** Written to a temporary file and moved over the old one. */
    private static void store() {
        Properties properties = new Properties();
        for (NoteEntry note : NOTES.values()) {
            properties.setProperty(note.id() + ".title", note.title());
            properties.setProperty(note.id() + ".body", note.body());
            properties.setProperty(note.id() + ".updatedAt", Long.toString(note.updatedAt()));
        }
        try {
            Files.createDirectories(FILE.getParent());
            Path temp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            try (OutputStream output = Files.newOutputStream(temp)) {
                properties.store(output, "Phone notes");
            }
            // The old file is replaced only after the temporary file has been fully written, so a
            // failed write leaves the earlier notes on disk.
            Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            // Failures are only printed; the in-memory map keeps the change for this session.
            System.err.println("[MPhone] Could not save notes: " + exception.getMessage());
        }
    }

    public record NoteEntry(String id, String title, String body, long updatedAt) {
    }
}
