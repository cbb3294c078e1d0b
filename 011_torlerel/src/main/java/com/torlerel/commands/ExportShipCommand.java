/*
 * Registers an /exportship command that turns the calling player's WorldEdit selection into a
 * gzipped structure NBT file. execute reads the selection bounds and scans every block position
 * twice. The first pass builds a palette with air at index 0. The second pass emits one block
 * entry per position, with its palette index, its position relative to the minimum corner and any
 * block entity data. It then gathers non-player entities through buildEntitiesTag, serialises the
 * palette and assembles the root compound. The same root is written by writeGzippedNbt to a named
 * file and to a _latest copy under a deepspace_exports directory. Registration is skipped entirely
 * when WorldEdit is not loaded, so execute is only reachable with WorldEdit present.
 */
package com.torlerel.commands;

import com.torlerel.DeepSpaceMod;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.forge.ForgeWorldEdit;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * /exportship [filename]
 *
 * Reads the player's WorldEdit selection and saves a vanilla-style .nbt structure
 * (gzipped) to &lt;world&gt;/deepspace_exports/, plus a copy with a "_latest" suffix.
 *
 * The selection bounds are the crashed-ship shape. Block palette is expanded
 * automatically.
 *
 * To use it as a random structure, copy it to config/deepspace/structures/
 * and run /reload. The .nbt contains the exact block arrangement that will be placed.
 *
 * Usage:
 *   /exportship                               → auto-named export
 *   /exportship my_crashed_frigate            → named export
 *
 * Output: &lt;world&gt;/deepspace_exports/&lt;filename&gt;.nbt
 */
public class ExportShipCommand {

    /**
     * Checked once at class initialisation and read by onRegisterCommands; when false the command
     * is never added to the dispatcher, so no path reaches the WorldEdit calls in execute.
     */
    private static final boolean WE_LOADED =
            ModList.get().isLoaded("worldedit");

    /**
     * Timestamp pattern for automatic file names with one-second resolution, so two unnamed
     * exports in the same second resolve to the same file and the later write replaces the earlier
     * one.
     */
    private static final DateTimeFormatter TS =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        if (!WE_LOADED) {
            DeepSpaceMod.LOGGER.warn("[ExportShip] WorldEdit not loaded -- /exportship disabled.");
            return;
        }

        // Both executes paths share execute: the bare literal passes null, which selects an
        // automatic timestamped name, while the filename argument accepts a single word and passes
        // it through.
        event.getDispatcher().register(
            Commands.m_82127_("exportship")
                .requires(src -> src.m_6761_(4))
                .executes(ctx -> execute(ctx.getSource(), null))
                .then(Commands.m_82129_("filename", StringArgumentType.word())
                    .executes(ctx -> execute(ctx.getSource(),
                            StringArgumentType.getString(ctx, "filename")))));

        DeepSpaceMod.LOGGER.info("[ExportShip] /exportship registered.");
    }

    // -------------------------------------------------------------------------
    // Core
    // -------------------------------------------------------------------------

    private int execute(CommandSourceStack source, String filenameArg) {
        // A player is required because the selection is looked up from that player's WorldEdit
        // session and the blocks are read from that player's level.
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("[exportship] Must be run by a player."));
            return 0;
        }

        ForgeWorldEdit fwe = ForgeWorldEdit.inst;
        // The static instance is null-checked so the command reports an error and returns 0 rather
        // than throwing.
        if (fwe == null) {
            source.m_81352_(Component.m_237113_("[exportship] WorldEdit not initialised."));
            return 0;
        }

        // -- Read WorldEdit selection ----------------------------------------
        LocalSession session = fwe.getSession(player);
        World weWorld = ForgeAdapter.adapt(player.m_284548_());
        Region region;
        // getSelection throws IncompleteRegionException when the selection lacks the points it
        // needs; that case ends the command with 0 and a hint.
        try { region = session.getSelection(weWorld); }
        catch (IncompleteRegionException e) {
            source.m_81352_(Component.m_237113_(
                "[exportship] No WorldEdit selection active. " +
                "Use the wand to select your ship first."));
            return 0;
        }

        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        // Sizes include both corners: min x 10 and max x 12 give 12 - 10 + 1 = 3. Every later loop
        // walks this min-to-max box, so each position in the box is exported whatever the
        // selection's shape.
        int sizeX = max.getBlockX() - min.getBlockX() + 1;
        int sizeY = max.getBlockY() - min.getBlockY() + 1;
        int sizeZ = max.getBlockZ() - min.getBlockZ() + 1;

        source.m_243053_(Component.m_237113_(String.format(
            "[exportship] Exporting %dx%dx%d selection ...",
            sizeX, sizeY, sizeZ)));

        ServerLevel level = player.m_284548_();

        // -- Build palette with AIR pre-seeded at index 0 --------------------
        List<BlockState> palette     = new ArrayList<>();
        // idx maps each distinct state to its palette slot for constant-time lookups in the second
        // pass; palette keeps the same states in slot order for serialisation.
        Map<BlockState, Integer> idx = new LinkedHashMap<>();

        // Air is seeded at index 0 before scanning, so air found in the box reuses that slot
        // instead of adding a duplicate, and palette.size() counts air even when the box holds
        // none.
        palette.add(Blocks.f_50016_.m_49966_());
        idx.put(Blocks.f_50016_.m_49966_(), 0);

        // The first pass only collects distinct states; a state gets the next free index the first
        // time it is met, visiting x, then y, then z.
        for (int x = min.getBlockX(); x <= max.getBlockX(); x++) {
            for (int y = min.getBlockY(); y <= max.getBlockY(); y++) {
                for (int z = min.getBlockZ(); z <= max.getBlockZ(); z++) {
                    BlockState state = level.m_8055_(new BlockPos(x, y, z));
                    if (!idx.containsKey(state)) {
                        idx.put(state, palette.size());
                        palette.add(state);
                    }
                }
            }
        }

        // -- Build blocks list (air blocks included at index 0) --------------
        ListTag blocksTag = new ListTag();
        int blockCount = 0;
        int beCount    = 0;

        // The second pass reads each state again and writes one entry per position, air included,
        // so a 3x3x3 box yields 27 entries whatever it contains; every state found here was
        // already indexed by the first pass over the same box.
        for (int x = min.getBlockX(); x <= max.getBlockX(); x++) {
            for (int y = min.getBlockY(); y <= max.getBlockY(); y++) {
                for (int z = min.getBlockZ(); z <= max.getBlockZ(); z++) {
                    BlockPos worldPos   = new BlockPos(x, y, z);
                    BlockState state    = level.m_8055_(worldPos);

                    // Positions are stored relative to the minimum corner: with min (10, 64, -5)
                    // the block at (12, 65, -5) becomes (2, 1, 0).
                    int rx = x - min.getBlockX();
                    int ry = y - min.getBlockY();
                    int rz = z - min.getBlockZ();

                    CompoundTag entry = new CompoundTag();
                    ListTag pos = new ListTag();
                    pos.add(IntTag.m_128679_(rx));
                    pos.add(IntTag.m_128679_(ry));
                    pos.add(IntTag.m_128679_(rz));
                    entry.m_128365_("pos",   pos);
                    entry.m_128405_("state", idx.get(state));

                    // Only positions holding a block entity get an nbt key; beCount tallies them
                    // for the summary.
                    BlockEntity be = level.m_7702_(worldPos);
                    if (be != null) {
                        CompoundTag beNbt = be.m_187480_();
                        // Removing the x, y and z keys leaves the saved data without world
                        // coordinates, so the block's place comes only from the relative pos.
                        beNbt.m_128473_("x");
                        beNbt.m_128473_("y");
                        beNbt.m_128473_("z");
                        entry.m_128365_("nbt", beNbt);
                        beCount++;
                    }

                    blocksTag.add(entry);
                    blockCount++;
                }
            }
        }

        // -- Build entities list ---------------------------------------------
        ListTag entitiesTag = buildEntitiesTag(level, min, max);
        int entityCount = entitiesTag.size();

        DeepSpaceMod.LOGGER.info(
                "[EXPORT] Entities exported: {}",
                entitiesTag.size()
        );

        // Reads back what buildEntitiesTag wrote: each entry holds an nbt compound with an id
        // string, logged with its list index.
        for (int i = 0; i < entitiesTag.size(); i++) {
            CompoundTag e = entitiesTag.m_128728_(i);
            CompoundTag nbt = e.m_128469_("nbt");
            DeepSpaceMod.LOGGER.info(
                    "[EXPORT] Entity #{} id={}",
                    i,
                    nbt.m_128461_("id")
            );
        }

        // -- Serialise palette -----------------------------------------------
        ListTag paletteTag = new ListTag();
        // Palette entries are written in slot order, so the state integers in the blocks list
        // index straight into this list.
        for (BlockState state : palette) {
            CompoundTag stateTag = new CompoundTag();
            ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            // The block's registry key becomes Name; a block with no key falls back to
            // minecraft:air.
            stateTag.m_128359_("Name",
                    blockId != null ? blockId.toString() : "minecraft:air");
            // Properties is written only for states that have properties, each value converted to
            // text through getPropertyValue.
            if (!state.m_61147_().isEmpty()) {
                CompoundTag propsTag = new CompoundTag();
                for (Property<?> prop : state.m_61147_())
                    propsTag.m_128359_(prop.m_61708_(), getPropertyValue(state, prop));
                stateTag.m_128365_("Properties", propsTag);
            }
            paletteTag.add(stateTag);
        }

        // -- Assemble NBT compound -------------------------------------------
        CompoundTag root = new CompoundTag();
        // DataVersion is a fixed constant written into every export rather than read from the
        // running game.
        root.m_128405_("DataVersion", 3120);

        // size holds the inclusive dimensions computed above, so the blocks list has exactly sizeX
        // * sizeY * sizeZ entries.
        ListTag sizeTag = new ListTag();
        sizeTag.add(IntTag.m_128679_(sizeX));
        sizeTag.add(IntTag.m_128679_(sizeY));
        sizeTag.add(IntTag.m_128679_(sizeZ));
        root.m_128365_("size",     sizeTag);
        root.m_128365_("palette",  paletteTag);
        root.m_128365_("blocks",   blocksTag);
        root.m_128365_("entities", entitiesTag);

        // -- Determine filename ----------------------------------------------
        String baseName;
        // A given name is cut to its last path element by getFileName and gets .nbt appended
        // unless already present; without a name a crashed_ship_ name with the timestamp is used.
        if (filenameArg != null && !filenameArg.isBlank()) {
            baseName = Path.of(filenameArg).getFileName().toString();
            if (!baseName.endsWith(".nbt")) baseName += ".nbt";
        } else {
            baseName = "crashed_ship_" + LocalDateTime.now().format(TS) + ".nbt";
        }
        // The _latest name comes from replacing .nbt, so my_frigate.nbt gives
        // my_frigate_latest.nbt.
        String latestName = baseName.replace(".nbt", "_latest.nbt");

        // -- Write to disk ---------------------------------------------------
        Path outDir = level.m_7654_()
                .m_129843_(LevelResource.f_78182_)
                .resolve("deepspace_exports");
        // createDirectories succeeds when the directory already exists; any other failure stops
        // the command before a file is written.
        try { Files.createDirectories(outDir); }
        catch (IOException e) {
            source.m_81352_(Component.m_237113_(
                "[exportship] Could not create output dir: " + e.getMessage()));
            return 0;
        }

        Path outFile    = outDir.resolve(baseName);
        Path latestFile = outDir.resolve(latestName);

        // The named file is written first; if it fails the _latest copy is not attempted, and if
        // only the second write fails the named file is already on disk.
        try {
            writeGzippedNbt(root, outFile);
            writeGzippedNbt(root, latestFile);
        } catch (IOException e) {
            source.m_81352_(Component.m_237113_(
                "[exportship] Write failed: " + e.getMessage()));
            return 0;
        }

        // -- Success message -------------------------------------------------
        source.m_243053_(Component.m_237113_("§a[exportship] Export complete!"));
        // Blocks counts every position in the box, air included, so it equals sizeX * sizeY *
        // sizeZ, and Palette includes the seeded air slot.
        source.m_243053_(Component.m_237113_(
            "§7  Blocks: §f" + blockCount +
            " §7| Block entities: §f" + beCount +
            " §7| Entities/NPCs: §f" + entityCount +
            " §7| Palette: §f" + palette.size()));
        source.m_243053_(Component.m_237113_(
            "§7  Size: §f" + sizeX + "x" + sizeY + "x" + sizeZ));
        source.m_243053_(Component.m_237113_(
            "§7  Origin: §f" + fmt(min)));
        source.m_243053_(Component.m_237113_("§e  Saved to:"));
        source.m_243053_(Component.m_237113_(
            "§f    " + outFile.toAbsolutePath()));
        source.m_243053_(Component.m_237113_(
            "§f    " + latestFile.toAbsolutePath()));
        source.m_243053_(Component.m_237113_(
            "§7  To use as a random structure, copy to " +
            "config/deepspace/structures/ and run /reload"));

        // The entity note is added only when at least one entity was exported.
        if (entityCount > 0)
            source.m_243053_(Component.m_237113_(
                "§a  " + entityCount + " entities/NPCs exported with full NBT " +
                "(trades, health, rotation, etc.)"));

        DeepSpaceMod.LOGGER.info(
            "[exportship] Exported {} blocks ({} BEs, {} entities, {} palette) to {}",
            blockCount, beCount, entityCount, palette.size(), outFile);
        return 1;
    }

    // -------------------------------------------------------------------------
    // Entity export
    // -------------------------------------------------------------------------

    /**
     * Collects all non-player entities within the selection AABB and serialises
     * them into a structure NBT entity list with positions relative to the
     * selection's minimum corner.
     */
    private static ListTag buildEntitiesTag(ServerLevel level, BlockVector3 min, BlockVector3 max) {
        ListTag result = new ListTag();

        // The upper corner is max + 1 on each axis so the box covers the full volume of the max
        // blocks; with min x 10 and max x 12 it spans 10.0 to 13.0.
        AABB box = new AABB(
            min.getBlockX(),
            min.getBlockY(),
            min.getBlockZ(),
            max.getBlockX() + 1.0,
            max.getBlockY() + 1.0,
            max.getBlockZ() + 1.0
        );
        
        // getEntities(Entity exclude, AABB bounds, Predicate filter)
        List<Entity> entities = level.m_6249_((Entity) null, box, e -> !(e instanceof Player));

        // Each entity is serialised in its own try block, so one that throws is logged and skipped
        // while the rest are still exported.
        for (Entity entity : entities) {
            try {
                CompoundTag entityNbt = new CompoundTag();
                entity.m_20240_(entityNbt);
                // id is set from the entity type's registry key, so the saved tag names its type.
                entityNbt.m_128359_("id",
                        ForgeRegistries.ENTITY_TYPES
                                .getKey(entity.m_6095_())
                                .toString());

                // Convert world coords to relative structure coords (0-based origin)
                double relX = entity.m_20185_() - min.getBlockX();
                double relY = entity.m_20186_() - min.getBlockY();
                double relZ = entity.m_20189_() - min.getBlockZ();

                CompoundTag entry = new CompoundTag();
                ListTag posTag = new ListTag();
                // pos keeps the exact fractional offset from the minimum corner: an entity at x
                // 10.5 with min x 10 gets 0.5.
                posTag.add(DoubleTag.m_128500_(relX));
                posTag.add(DoubleTag.m_128500_(relY));
                posTag.add(DoubleTag.m_128500_(relZ));
                entry.m_128365_("pos", posTag);

                ListTag bpTag = new ListTag();
                // blockPos floors the world coordinate before subtracting, which matters for
                // negatives: at x -4.3 with min x -5, floor gives -5 and the result is 0, whereas
                // an int cast of -4.3 would give -4 and a result of 1.
                bpTag.add(IntTag.m_128679_((int) Math.floor(entity.m_20185_()) - min.getBlockX()));
                bpTag.add(IntTag.m_128679_((int) Math.floor(entity.m_20186_()) - min.getBlockY()));
                bpTag.add(IntTag.m_128679_((int) Math.floor(entity.m_20189_()) - min.getBlockZ()));
                entry.m_128365_("blockPos", bpTag);

                entry.m_128365_("nbt", entityNbt);
                result.add(entry);

            } catch (Exception e) {
                DeepSpaceMod.LOGGER.warn("[ExportShip] Failed to export entity {}: {}",
                        entity.m_6095_().m_147048_(), e.getMessage());
            }
        }

        return result;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static void writeGzippedNbt(CompoundTag tag, Path path) throws IOException {
        // CREATE with TRUNCATE_EXISTING overwrites an existing file from its start; closing the
        // gzip stream at the end of the try writes the gzip trailer and closes the file stream
        // beneath it.
        try (GZIPOutputStream out = new GZIPOutputStream(
                Files.newOutputStream(path, StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING))) {
            NbtIo.m_128941_(tag, new DataOutputStream(out));
        }
    }

    /**
     * The type parameter ties the value read from the state to the property's own value type,
     * which the Property<?> from the palette loop cannot do directly; the property then turns that
     * value into its string form.
     */
    private static <T extends Comparable<T>> String getPropertyValue(BlockState state, Property<T> prop) {
        return prop.m_6940_(state.m_61143_(prop));
    }

    /**
     * Formats a point as [x, y, z] for the Origin line in chat.
     */
    private static String fmt(BlockVector3 v) {
        return String.format("[%d, %d, %d]", v.getBlockX(), v.getBlockY(), v.getBlockZ());
    }
}
