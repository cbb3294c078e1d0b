/*
 * Writes a small structure template as gzipped NBT into the structure registry's config directory,
 * then triggers a data reload so the registry picks it up. Removing it deletes the file and
 * reloads the same way. The template pool is shared by the whole JVM, so a test that installs one
 * should remove it, for example in a finally block.
 */
package com.torlerel;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import com.torlerel.structures.DeepSpaceStructureRegistry;
import host.TestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

/** Runtime structure templates (config/deepspace/structures) for the Deep Space tests; the pool is shared by the JVM. */
public final class TestTemplates {
    private TestTemplates() {}

    /** A 3x2x3 stone box saved under the name, loaded by a data reload; remove it with {@link #remove}. */
    public static Path install(TestServer host, String name) {
        // Builds the template tag: a size list of 3, 2, 3, a palette with a single stone entry, a
        // block entry for each of the 3 x 2 x 3 = 18 positions pointing at palette index 0, and an
        // empty entity list.
        CompoundTag root = new CompoundTag();
        ListTag size = new ListTag();
        for (int v : new int[]{3, 2, 3}) size.add(IntTag.m_128679_(v));
        root.m_128365_("size", size);
        ListTag palette = new ListTag();
        CompoundTag stone = new CompoundTag();
        stone.m_128359_("Name", "minecraft:stone");
        palette.add(stone);
        root.m_128365_("palette", palette);
        ListTag blocks = new ListTag();
        for (int x = 0; x < 3; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 3; z++) {
            CompoundTag b = new CompoundTag();
            ListTag pos = new ListTag();
            pos.add(IntTag.m_128679_(x));
            pos.add(IntTag.m_128679_(y));
            pos.add(IntTag.m_128679_(z));
            b.m_128365_("pos", pos);
            b.m_128405_("state", 0);
            blocks.add(b);
        }
        root.m_128365_("blocks", blocks);
        root.m_128365_("entities", new ListTag());
        try {
            Path dir = DeepSpaceStructureRegistry.getInstance().getConfigDir();
            Files.createDirectories(dir);
            Path file = dir.resolve(name);
            // The try block closes the stream before the reload, so the gzip trailer is written
            // and the file is complete when it is read.
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
                NbtIo.m_128941_(root, out);
            }
            host.server.reloadData();
            return file;
        } catch (IOException e) {
            // IO failures are rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static void remove(TestServer host, Path file) {
        try {
            // A null path or a file that is already gone skips the reload; only an actual deletion
            // triggers one.
            if (file != null && Files.deleteIfExists(file)) host.server.reloadData();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
