// Stand-in for Minecraft's PlayerDataStorage: the player files of a world, <world>/playerdata/<uuid>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.entity.player.Player;

public class PlayerDataStorage {
    private final File playerDir;

    public PlayerDataStorage(File playerDir) {
        this.playerDir = playerDir;
    }

    /** save(Player) */
    public void m_78433_(Player player) {
        playerDir.mkdirs();
        try {
            NbtIo.m_128944_(player.m_20240_(new CompoundTag()), new File(playerDir, player.m_20149_() + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** load(Player): reads the player's file into it and returns the tag, or null when there is none */
    @Nullable
    public CompoundTag m_78435_(Player player) {
        File file = new File(playerDir, player.m_20149_() + ".dat");
        if (!file.isFile()) return null;
        try {
            CompoundTag tag = NbtIo.m_128937_(file);
            player.m_20258_(tag);
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
