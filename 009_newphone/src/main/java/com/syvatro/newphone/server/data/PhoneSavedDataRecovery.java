/*
 * Loads named saved data without quietly replacing a data file that failed to load. get first asks
 * the storage for existing data. If that yields null while the file exists, it copies the file
 * aside and runs the loader on a tag holding only UnreadableArchive. Otherwise it uses the
 * factory, and in both cases it registers the result under the name.
 */
package com.syvatro.newphone.server.data;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/** Preserves unreadable data files and loads a marked recovery instance instead of a blank one. */
public final class PhoneSavedDataRecovery {
	private PhoneSavedDataRecovery() {}

	public static <T extends SavedData> T get(MinecraftServer server, String name,
											  Function<CompoundTag, T> loader, Supplier<T> factory) {
		DimensionDataStorage storage = server.m_129783_().m_8895_();
		T data = storage.m_164858_(loader, name);
		if (data != null) return data;
		Path file = server.m_129843_(LevelResource.f_78182_).resolve("data").resolve(name + ".dat");
		// A null load while the file is present is treated as unreadable data.
		boolean unreadable = Files.exists(file);
		backupUnreadable(file);
		if (unreadable) {
			CompoundTag recovery = new CompoundTag();
			recovery.m_128379_("UnreadableArchive", true);
			data = loader.apply(recovery);
		}
		else data = factory.get();
		storage.m_164855_(name, data);
		return data;
	}

	public static void backupUnreadable(Path file) {
		if (!Files.exists(file)) return;
		// A random UUID suffix gives each backup its own name, so a later failure does not land on
		// an earlier copy.
		Path backup = file.resolveSibling(file.getFileName() + ".recovery-" + UUID.randomUUID());
		try {
			Files.copy(file, backup);
			LogUtils.getLogger().warn("Preserved unreadable phone data at {}", backup);
		} catch (IOException failure) {
			// A failed copy stops loading with an exception instead of going on without a backup.
			throw new IllegalStateException("Cannot preserve unreadable phone data: " + file, failure);
		}
	}
}
