/*
 * Forces a player's data to be written, then checks the written file. save calls PlayerList's save
 * method, found by reflection. It then reads the player's .dat file back and requires the string
 * under marker in its ForgeData compound to equal operation before passing the file to
 * PhoneAtomicStorage.force. When the player is the one returned by m_236731_, the saved tag is
 * also copied into level.dat under Data.Player.
 */
package com.syvatro.newphone.server.data;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/** Saves a player through Minecraft's player serializer and verifies the operation marker reached storage. */
public final class PhonePlayerStorage {
	private static final Method SAVE = ObfuscationReflectionHelper.findMethod(
			PlayerList.class, "m_6765_", ServerPlayer.class);
	private static final Field PLAYER_IO = ObfuscationReflectionHelper.findField(PlayerList.class, "f_11204_");

	private PhonePlayerStorage() {}

	public static void save(ServerPlayer player, String marker, String operation) throws IOException {
		try {
			SAVE.invoke(player.f_8924_.m_6846_(), player);
			if (player.f_8906_ == null) {
				// Disconnected player: also write directly through the player data storage.
				((PlayerDataStorage) PLAYER_IO.get(player.f_8924_.m_6846_())).m_78433_(player);
			}
		} catch (ReflectiveOperationException | RuntimeException error) {
			// Reflection and runtime failures are both reported as IOException, so callers handle
			// one failure type.
			throw new IOException("Player save failed", error);
		}
		Path file = player.f_8924_.m_129843_(LevelResource.f_78176_).resolve(player.m_20148_() + ".dat");
		CompoundTag saved = NbtIo.m_128937_(file.toFile());
		// Reading the file back confirms the write. A mismatch stops here, before the file is
		// forced or level.dat is touched.
		if (!operation.equals(saved.m_128469_("ForgeData").m_128461_(marker))) {
			throw new IOException("Player operation did not reach storage");
		}
		PhoneAtomicStorage.force(file);
		if (player.f_8924_.m_236731_() != null && player.m_20148_().equals(player.f_8924_.m_236731_().getId())) {
			Path level = player.f_8924_.m_129843_(LevelResource.f_78182_).resolve("level.dat");
			CompoundTag root = NbtIo.m_128937_(level.toFile());
			// A copy of the saved tag replaces Player in the level file's Data compound, which is
			// then written through PhoneAtomicStorage.write.
			root.m_128469_("Data").m_128365_("Player", saved.m_6426_());
			PhoneAtomicStorage.write(level, root);
		}
	}
}
