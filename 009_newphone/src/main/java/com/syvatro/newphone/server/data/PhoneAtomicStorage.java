package com.syvatro.newphone.server.data;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/** Durable NBT files: the file on disk is always either the old content or the new one. */
public final class PhoneAtomicStorage {
    private PhoneAtomicStorage() {}

    /**
     * Writes compressed NBT to a sibling ".pending" file, forces it to disk, then moves it over the
     * target. Where an atomic rename is unsupported, a plain replace is used instead.
     */
    public static void write(Path target, CompoundTag tag) throws IOException {
        Path parent = target.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Path temp = target.resolveSibling(target.getFileName() + ".pending");
        NbtIo.m_128944_(tag, temp.toFile());
        force(temp);
        try {
            Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException noAtomicMove) {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Flushes the file's content and metadata to the device. */
    public static void force(Path file) throws IOException {
        try (FileChannel channel = FileChannel.open(file, StandardOpenOption.WRITE)) {
            channel.force(true);
        }
    }
}
