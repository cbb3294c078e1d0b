/*
 * Builds one chunk's NBT in memory, deflates it and writes it into a new region file as that
 * file's only chunk, stored right after the two 4096-byte header tables. Its one section's
 * single-entry palette fills it with the block, and the surface heightmap sets only the middle
 * column.
 */
package dev.weltedor.skyfront;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.DeflaterOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

/** Writes a world's region file the way the game stores chunks (Anvil), as a region folder copied into a world has. */
final class RegionFiles {
    private RegionFiles() {
    }

    /** world/region/r.X.Z.mca holding one generated chunk whose whole surface is the block at height y (zlib). */
    static void writeChunk(Path world, int chunkX, int chunkZ, String block, int y) throws IOException {
        long[] surface = new long[37];
        int column = 8 + 8 * 16;
        // Heightmap entries take 9 bits, seven to a long; column 136 falls in long 19 at bit 27
        // and stores the height above y = -64 plus one, e.g. 64 + 64 + 1 = 129 for y = 64.
        surface[column / 7] = (long) (y + 64 + 1) << (column % 7 * 9);
        CompoundTag heightmaps = new CompoundTag();
        heightmaps.m_128388_("WORLD_SURFACE", surface);
        CompoundTag state = new CompoundTag();
        state.m_128359_("Name", block);
        ListTag palette = new ListTag();
        palette.add(state);
        CompoundTag states = new CompoundTag();
        states.m_128365_("palette", palette);
        CompoundTag section = new CompoundTag();
        section.m_128344_("Y", (byte) Math.floorDiv(y, 16));
        section.m_128365_("block_states", states);
        ListTag sections = new ListTag();
        sections.add(section);
        CompoundTag chunk = new CompoundTag();
        chunk.m_128359_("Status", "minecraft:full");
        chunk.m_128365_("Heightmaps", heightmaps);
        chunk.m_128365_("sections", sections);

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(data))) {
            NbtIo.m_128941_(chunk, out);
        }
        Path file = world.resolve("region/r." + (chunkX >> 5) + "." + (chunkZ >> 5) + ".mca");
        Files.createDirectories(file.getParent());
        // Four length bytes and one compression byte come before the data, and the total is
        // rounded up to whole 4096-byte sectors.
        int sectors = (data.size() + 5 + 4095) / 4096;
        try (RandomAccessFile region = new RandomAccessFile(file.toFile(), "rw")) {
            region.setLength(8192 + 4096L * sectors);
            // Location slot of the chunk within its 32 by 32 region, e.g. chunk (1, 1) at byte
            // 132; it holds sector offset 2 above the sector count.
            region.seek(4L * ((chunkX & 31) + (chunkZ & 31) * 32));
            region.writeInt(2 << 8 | sectors);
            region.seek(8192);
            // The length also counts the compression-type byte written next.
            region.writeInt(data.size() + 1);
            region.writeByte(2);
            region.write(data.toByteArray());
        }
    }
}
