/*
 * Stores voice notes as one file per id in a directory, each named by canonical UUID text plus a
 * .voice suffix. write checks the bytes with the codec, accepts an identical re-upload and refuses
 * a different one, and writes through a temporary file that is then moved into place; read
 * enforces the size cap and decodes before returning. cleanOrphans deletes leftover temporary
 * uploads and any .voice file whose id is not in the referenced set.
 */
package com.syvatro.newphone.server;

import com.syvatro.newphone.network.PhoneVoiceCodec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public final class PhoneVoiceFiles {
    private PhoneVoiceFiles() {
    }

    public static Path path(Path directory, String id) {
        // Unparseable input throws, and the round-trip comparison rejects ids that UUID.fromString
        // accepts but that are not in canonical lowercase form, so an id can never carry path
        // separators.
        UUID uuid = UUID.fromString(id);
        if (!uuid.toString().equals(id)) {
            throw new IllegalArgumentException("Invalid voice ID");
        }
        return directory.resolve(id + ".voice");
    }

    public static void write(Path directory, String id, byte[] bytes) throws IOException {
        // Decoding first means an invalid upload fails before anything touches the disk.
        PhoneVoiceCodec.decodeUpload(bytes);
        Path file = path(directory, id);
        Files.createDirectories(directory);
        // A repeat upload with the same bytes counts as success; any other content under an
        // existing id is an error.
        if (Files.exists(file)) {
            if (Files.size(file) <= 1924096L
                    && Arrays.equals(Files.readAllBytes(file), bytes)) {
                return;
            }
            throw new IOException("Voice reference already exists");
        }
        // The temp file is created in the target directory itself; the finally clause only matters
        // when the move did not happen, because after a successful move the temp path no longer
        // exists.
        Path temp = Files.createTempFile(directory, "upload-", ".tmp");
        try {
            try (FileChannel channel = FileChannel.open(temp, StandardOpenOption.WRITE)) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                while (buffer.hasRemaining()) channel.write(buffer);
                channel.force(true);
            }
            // Without REPLACE_EXISTING this move fails if another writer created the file after
            // the exists check.
            Files.move(temp, file);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    public static byte[] read(Path directory, String id) throws IOException {
        Path file = path(directory, id);
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)
                || Files.size(file) > 1924096L) {
            throw new IOException("Missing voice note");
        }
        try (InputStream in = Files.newInputStream(file)) {
            // Reading at most one byte past the 1924096 limit bounds memory even if the file grows
            // after the size check.
            byte[] bytes = in.readNBytes(1924097);
            PhoneVoiceCodec.decode(bytes);
            return bytes;
        }
    }

    public static void delete(Path directory, String id) throws IOException {
        Files.deleteIfExists(path(directory, id));
    }

    public static int cleanOrphans(Path directory, Set<String> referenced) throws IOException {
        if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)) {
            return 0;
        }
        int removed = 0;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory)) {
            for (Path file : files) {
                if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) continue;
                String name = file.getFileName().toString();
                if (name.startsWith("upload-") && name.endsWith(".tmp")) {
                    if (Files.deleteIfExists(file)) removed++;
                    continue;
                }
                if (!name.endsWith(".voice")) continue;
                // Strips the six-character .voice suffix; names that are not canonical ids are
                // skipped rather than deleted.
                String id = name.substring(0, name.length() - 6);
                try {
                    path(directory, id);
                } catch (IllegalArgumentException ignored) {
                    continue;
                }
                if (!referenced.contains(id) && Files.deleteIfExists(file)) removed++;
            }
        }
        return removed;
    }
}
