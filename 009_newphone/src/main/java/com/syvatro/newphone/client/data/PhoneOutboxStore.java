package com.syvatro.newphone.client.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syvatro.newphone.network.PhoneSendRequest;
import com.syvatro.newphone.network.PhoneStateData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Unsent messages on disk, one folder per server and player: "<id>.json" holds the entry and
 * "<id>.bin" its attachment. Called from the messaging I/O thread only.
 */
final class PhoneOutboxStore {
    private static final Gson GSON = new Gson();
    private final Path dir;

    PhoneOutboxStore(Path root, String serverScope, String selfUuid) {
        // The folder name is derived from the scope, so any server address becomes a safe name.
        String scope = serverScope + "|" + selfUuid;
        this.dir = root.resolve(UUID.nameUUIDFromBytes(scope.getBytes(StandardCharsets.UTF_8)).toString());
    }

    static String serialize(Entry entry) {
        return GSON.toJson(entry);
    }

    /**
     * Entries oldest first. A file that does not parse, or lacks its request, throws, so the
     * caller keeps every file rather than dropping messages.
     */
    List<Entry> load() throws IOException {
        List<Entry> entries = new ArrayList<>();
        if (!Files.isDirectory(dir)) return entries;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                Entry entry;
                try {
                    entry = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Entry.class);
                } catch (JsonParseException exception) {
                    throw new IOException("Unreadable pending message " + file.getFileName(), exception);
                }
                if (entry == null || entry.request == null || entry.message == null)
                    throw new IOException("Incomplete pending message " + file.getFileName());
                entries.add(entry);
            }
        }
        entries.sort(Comparator.comparingLong(e -> e.message.timestamp));
        return entries;
    }

    /** Writes the attachment first, then the entry, each through a temporary file. */
    void save(String json, byte[] media) throws IOException {
        Entry entry = GSON.fromJson(json, Entry.class);
        if (entry == null || entry.request == null) throw new IOException("Invalid pending message");
        Files.createDirectories(dir);
        if (media != null) write(dir.resolve(entry.request.id + ".bin"), media);
        write(dir.resolve(entry.request.id + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    byte[] media(String id) throws IOException {
        return Files.readAllBytes(dir.resolve(id + ".bin"));
    }

    void remove(String id) throws IOException {
        Files.deleteIfExists(dir.resolve(id + ".json"));
        Files.deleteIfExists(dir.resolve(id + ".bin"));
    }

    private static void write(Path target, byte[] bytes) throws IOException {
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.write(temp, bytes);
        try {
            Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException noAtomicMove) {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static final class Entry {
        PhoneSendRequest request;
        PhoneStateData.MessageEntry message;
        boolean attachment;

        Entry(PhoneSendRequest request, PhoneStateData.MessageEntry message, boolean attachment) {
            this.request = request;
            this.message = message;
            this.attachment = attachment;
        }
    }
}
