package com.eltavia.integration.cctweaked;

import com.eltavia.EltaViaMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Copies pre-built CC:Tweaked disk programs from the EltaVia mod jar into
 * the live server world's computercraft/disk/{id}/ directory, then gives the
 * disk item to the target player.
 *
 * Disk pack directories live at:
 *   assets/eltavia/disks/{packName}/
 * inside the mod jar. A player installs a disk into a CC:Tweaked drive anywhere
 * on the server and gets the corresponding CC program provided.
 */
public final class CCDiskHelper {
    private CCDiskHelper() {}

    /**
     * Resolves a path inside the mod's resource root.
     */
    private static Path modResource(String... parts) {
        // Throws IllegalStateException when the container is absent; both callers catch it.
        IModFile modFile = ModList.get()
                .getModContainerById("eltavia")
                .map(mc -> mc.getModInfo().getOwningFile().getFile())
                .orElseThrow(() -> new IllegalStateException("EltaVia mod container not found"));
        return modFile.findResource(parts);
    }

    /**
     * Returns the sorted list of available disk pack names (folder names under
     * assets/eltavia/disks/).
     */
    public static List<String> getAvailableDiskNames() {
        // Any failure, including a missing mod container, yields an empty list, which giveDisk
        // reports as "No disk packs found".
        try {
            Path disksRoot = modResource("assets", "eltavia", "disks");
            if (!Files.exists(disksRoot)) return Collections.emptyList();
            try (Stream<Path> entries = Files.list(disksRoot)) {
                // Only directories count as packs; loose files are ignored. Sorting keeps the
                // listing stable.
                return entries.filter(Files::isDirectory)
                        .map(p -> p.getFileName().toString())
                        .sorted()
                        .collect(Collectors.toList());
            }
        } catch (Exception e) {
            EltaViaMod.LOGGER.warn("[EltaVia:CCDisk] Could not list disk packs: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Creates a CC:Tweaked disk item in the world's computercraft disk storage,
     * then gives it to {@code target}.
     *
     * @param source   command source (used for feedback messages)
     * @param target   player to receive the disk
     * @param diskName folder name under assets/eltavia/disks/
     * @return command result integer (1 success, 0 failure)
     */
    public static int giveDisk(CommandSourceStack source, ServerPlayer target, String diskName) {
        if (!EltaViaMod.CC_TWEAKED_LOADED) {
            source.m_81352_(Component.m_237113_("[CCDisk] CC:Tweaked is not loaded on this server."));
            return 0;
        }

        MinecraftServer server = source.m_81377_();

        // 1. Locate the pack directory in the mod jar
        Path resourceDir;
        try {
            // diskName becomes one more path segment under the disks folder.
            resourceDir = modResource("assets", "eltavia", "disks", diskName);
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("[CCDisk] Could not resolve disk pack path: " + e.getMessage()));
            return 0;
        }
        // The path resolves whether or not the pack exists, so existence is checked separately.
        if (!Files.exists(resourceDir)) {
            String available = String.join(", ", getAvailableDiskNames());
            source.m_81352_(Component.m_237113_("[CCDisk] Unknown disk pack: \"" + diskName
                    + "\". " + (available.isEmpty() ? "No disk packs found in mod jar."
                    : "Available: " + available)));
            return 0;
        }

        // 2. Determine the next free disk ID in the world save
        int diskId = assignDiskId(server);

        // 3. Copy files to {world}/computercraft/disk/{id}/
        Path mountRoot = server.m_129843_(LevelResource.f_78182_)
                .resolve("computercraft").resolve("disk").resolve(String.valueOf(diskId));
        try {
            // The per-ID folder is created up front so a pack with no files still produces a mount
            // folder.
            Files.createDirectories(mountRoot);
            copyResourceTree(resourceDir, mountRoot);
        } catch (IOException e) {
            source.m_81352_(Component.m_237113_("[CCDisk] Failed to write disk files: " + e.getMessage()));
            EltaViaMod.LOGGER.error("[EltaVia:CCDisk] IO error writing disk id={} name={}: {}", diskId, diskName, e.getMessage());
            return 0;
        }

        // 4. Create a computercraft:disk item stack, set NBT, give to player.
        net.minecraft.world.item.Item diskItem =
                net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                        new net.minecraft.resources.ResourceLocation("computercraft", "disk"));
        if (diskItem == null) {
            source.m_81352_(Component.m_237113_("[CCDisk] computercraft:disk item not found in registry. Is CC:Tweaked actually installed?"));
            return 0;
        }

        ItemStack stack = new ItemStack(diskItem);
        net.minecraft.nbt.CompoundTag nbt = stack.m_41784_();
        // DiskId must equal the folder name written above, or the disk mounts an empty directory.
        nbt.m_128405_("DiskId", diskId);
        nbt.m_128405_("DiskColour", 0xCC3333);

        // A stack that doesn't fit is dropped instead, so the disk is never silently lost.
        boolean added = target.m_150109_().m_36054_(stack);
        if (!added) {
            // Inventory full — drop at feet as a fallback
            target.m_36176_(stack, false);
            target.m_213846_(Component.m_237113_(
                    "§e[EltaVia] Your inventory was full — disk dropped at your feet."));
        }

        String successMsg = "[CCDisk] Gave disk pack \"" + diskName + "\" (id=" + diskId + ") to " + target.m_7755_().getString();
        source.m_288197_(() -> Component.m_237113_(successMsg), true);
        target.m_213846_(Component.m_237113_(
                "§a[EltaVia] You received a CC:Tweaked disk: §e" + diskName));
        EltaViaMod.LOGGER.info("[EltaVia:CCDisk] {}", successMsg);
        return 1;
    }

    /** Reserve the next free ID from a persistent counter file. */
    private static int assignDiskId(MinecraftServer server) {
        Path idFile = server.m_129843_(LevelResource.f_78182_)
                .resolve("computercraft").resolve("eltavia_disk_ids.txt");
        // Counter starts at 1,000,000 when no file exists. The first call returns 1000000 and
        // stores 1000001.
        int ID_START = 1_000_000;
        try {
            int next = Files.exists(idFile)
                    ? Integer.parseInt(Files.readString(idFile).trim()) : ID_START;
            Files.createDirectories(idFile.getParent());
            Files.writeString(idFile, String.valueOf(next + 1));
            return next;
        } catch (Exception e) {
            // nextInt's upper bound is exclusive, so the fallback lies in [1,000,000,
            // Integer.MAX_VALUE - 1] and the addition cannot overflow.
            int fallback = ID_START + ThreadLocalRandom.current().nextInt(0, Integer.MAX_VALUE - ID_START);
            EltaViaMod.LOGGER.warn("[EltaVia:CCDisk] Could not read/write ID file, using random id={}: {}", fallback, e.getMessage());
            return fallback;
        }
    }

    /** Recursively copy all files from src directory into dst directory. */
    private static void copyResourceTree(Path src, Path dst) throws IOException {
        try (Stream<Path> walk = Files.walk(src)) {
            for (Path entry : (Iterable<Path>) walk::iterator) {
                Path relative = src.relativize(entry);
                Path dest = dst;
                // Rebuilding the path name by name through strings converts from the jar's
                // filesystem to the default one. Resolving a Path from another provider throws
                // ProviderMismatchException.
                for (int i = 0; i < relative.getNameCount(); i++) {
                    dest = dest.resolve(relative.getName(i).toString());
                }
                if (Files.isDirectory(entry)) {
                    Files.createDirectories(dest);
                } else {
                    // Harmless if the directory exists; Files.walk already yields directories
                    // before their contents.
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = Files.newInputStream(entry)) {
                        // REPLACE_EXISTING overwrites files already in the target folder instead
                        // of throwing FileAlreadyExistsException.
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
