package com.torlerel.commands;

import com.torlerel.DeepSpaceMod;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.forge.ForgeWorldEdit;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.selector.CuboidRegionSelector;
import com.sk89q.worldedit.world.World;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

/**
 * /expandwand
 *
 * Expands the active WorldEdit CUBOID selection to cover all contiguous blocks
 * reachable from the current selection volume via a 6-connected flood-fill.
 *
 * <h3>Usage</h3>
 * <ol>
 *   <li>Administrator selects the area around/inside the asteroid with {@code //wand}.</li>
 *   <li>Run {@code /expandwand}.</li>
 *   <li>All blocks that are non-air AND 6-connected to any block inside the
 *       original selection are included; the selection is re-set to their tight AABB.</li>
 *   <li>The result is saved immediately as the administrator's active selection
 *       ready for {@code //copy}.</li>
 * </ol>
 *
 * <h3>Safety</h3>
 * The flood-fill is capped at {@value MAX_BLOCKS} blocks. If that limit is
 * reached a warning is shown and the partial result is applied anyway.
 *
 * <p>The command is only registered when WorldEdit is present.</p>
 */
public class ExpandWandCommand {

    /** Whether WorldEdit is loaded — determines whether /expandwand is registered. */
    private static final boolean WE_LOADED = ModList.get().isLoaded("worldedit");

    /** Hard safety cap on the number of blocks the flood-fill may visit. */
    private static final int MAX_BLOCKS = 10_000_000;

    /**
     * The six axial neighbour directions used for 6-connectivity flood-fill.
     * Each triple is {dx, dy, dz}.
     */
    private static final int[][] FACES = {
        { 1,  0,  0}, {-1,  0,  0},
        { 0,  1,  0}, { 0, -1,  0},
        { 0,  0,  1}, { 0,  0, -1},
    };

    // ─────────────────────────────────────────────────────────────────────────
    //  Registration
    // ─────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // WE_LOADED is fixed at class load. When WorldEdit is absent, the command is never
        // registered, so execute cannot run.
        if (!WE_LOADED) {
            DeepSpaceMod.LOGGER.warn("[ExpandWand] WorldEdit not loaded — /expandwand disabled.");
            return;
        }
        // The command is limited to sources holding permission level 2.
        event.getDispatcher().register(
            Commands.m_82127_("expandwand")
                .requires(src -> src.m_6761_(2))    // OP level 2
                .executes(ctx -> execute(ctx.getSource()))
        );
        DeepSpaceMod.LOGGER.info("[ExpandWand] /expandwand registered.");
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Command execution
    // ─────────────────────────────────────────────────────────────────────────

    private int execute(CommandSourceStack source) {
        // The selection lives in a player's WorldEdit session, so console and command-block
        // sources are refused with result 0.
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("[expandwand] Must be run by a player."));
            return 0;
        }

        ForgeWorldEdit fwe = ForgeWorldEdit.inst;
        if (fwe == null) {
            source.m_81352_(Component.m_237113_("[expandwand] WorldEdit not initialised."));
            return 0;
        }

        LocalSession session = fwe.getSession(player);
        // The WorldEdit world and the ServerLevel both come from the player's level, so the
        // selection and the flood-fill read the same world.
        World        weWorld = ForgeAdapter.adapt(player.m_284548_());

        // ── Read current WorldEdit selection ──────────────────────────────────
        Region region;
        try {
            // Thrown when the session has no complete selection. The command then stops without
            // changing anything.
            region = session.getSelection(weWorld);
        } catch (IncompleteRegionException e) {
            source.m_81352_(Component.m_237113_(
                "[expandwand] No WorldEdit selection active. Use //wand to make a selection first."));
            return 0;
        }

        // Seeding scans the whole min–max box, so for a non-cuboid selection every corner of its
        // bounding box is checked too.
        BlockVector3 selMin = region.getMinimumPoint();
        BlockVector3 selMax = region.getMaximumPoint();

        ServerLevel level = player.m_284548_();

        source.m_243053_(Component.m_237113_(String.format(
            "[expandwand] Starting flood-fill from selection [%d,%d,%d] → [%d,%d,%d] …",
            selMin.getBlockX(), selMin.getBlockY(), selMin.getBlockZ(),
            selMax.getBlockX(), selMax.getBlockY(), selMax.getBlockZ())));

        // ── Flood-fill ────────────────────────────────────────────────────────
        // Represent block coordinates as long-encoded (x, y, z) keys.
        Set<Long>  visited = new HashSet<>();
        // Each entry carries its coordinates beside the key, so nothing ever has to be decoded.
        Deque<long[]> queue = new ArrayDeque<>();   // {encoded, x, y, z}

        // Seed the BFS with every non-air block inside the initial selection.
        // (Only non-air blocks can be part of an existing structure.)
        seed:
        for (int x = selMin.getBlockX(); x <= selMax.getBlockX(); x++) {
            for (int y = selMin.getBlockY(); y <= selMax.getBlockY(); y++) {
                for (int z = selMin.getBlockZ(); z <= selMax.getBlockZ(); z++) {
                    if (!isAir(level, x, y, z)) {
                        long key = encode(x, y, z);
                        if (visited.add(key)) {
                            queue.add(new long[]{ key, x, y, z });
                            if (visited.size() >= MAX_BLOCKS) break seed;
                        }
                    }
                }
            }
        }

        // Returns 0 and leaves the existing selection untouched.
        if (visited.isEmpty()) {
            source.m_81352_(Component.m_237113_(
                "[expandwand] The current selection contains only air — nothing to expand from."));
            return 0;
        }

        // Running AABB, seeded with the original selection bounds
        int minX = selMin.getBlockX(), minY = selMin.getBlockY(), minZ = selMin.getBlockZ();
        int maxX = selMax.getBlockX(), maxY = selMax.getBlockY(), maxZ = selMax.getBlockZ();

        boolean hitLimit = visited.size() >= MAX_BLOCKS;

        outer:
        while (!hitLimit && !queue.isEmpty()) {
            long[] cur = queue.poll();
            int cx = (int)cur[1], cy = (int)cur[2], cz = (int)cur[3];

            // Expand AABB
            if (cx < minX) minX = cx;
            if (cy < minY) minY = cy;
            if (cz < minZ) minZ = cz;
            if (cx > maxX) maxX = cx;
            if (cy > maxY) maxY = cy;
            if (cz > maxZ) maxZ = cz;

            for (int[] d : FACES) {
                int nx = cx + d[0], ny = cy + d[1], nz = cz + d[2];
                long nkey = encode(nx, ny, nz);
                // The cheap set lookup runs before isAir, so each block already seen skips a world
                // read.
                if (visited.contains(nkey)) continue;
                if (isAir(level, nx, ny, nz)) continue;

                // A block is marked visited when it is enqueued, not when it is polled, so each
                // block enters the queue at most once.
                visited.add(nkey);
                queue.add(new long[]{ nkey, nx, ny, nz });

                // The count includes the seeds. Blocks still queued at the break were never
                // polled, so they are not folded into the box.
                if (visited.size() >= MAX_BLOCKS) {
                    hitLimit = true;
                    break outer;
                }
            }
        }

        if (hitLimit) {
            source.m_243053_(Component.m_237113_(
                "§e[expandwand] Warning: hit the " + MAX_BLOCKS + "-block safety limit. "
                + "The selection covers the explored region but may not include the entire structure."));
        }

        // ── Apply new tight AABB as WorldEdit selection ───────────────────────
        BlockVector3 newMin = BlockVector3.at(minX, minY, minZ);
        BlockVector3 newMax = BlockVector3.at(maxX, maxY, maxZ);

        CuboidRegionSelector selector = new CuboidRegionSelector(weWorld, newMin, newMax);
        // The new cuboid replaces whatever selector type the session had before.
        session.setRegionSelector(weWorld, selector);
        // Notify WorldEdit of the changed selection and tell the player about it
        selector.learnChanges();
        selector.explainRegionAdjust(ForgeAdapter.adaptPlayer(player), session);

        // Bounds are inclusive. For example, min 0 and max 9 give a size of 10.
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;

        source.m_243053_(Component.m_237113_(
            "§a[expandwand] Done! Selection expanded to "
            + sizeX + "×" + sizeY + "×" + sizeZ + "."));
        source.m_243053_(Component.m_237113_(String.format(
            "§7  Blocks visited: §f%,d  §7| New bounds: §f[%d,%d,%d] → [%d,%d,%d]",
            visited.size(), minX, minY, minZ, maxX, maxY, maxZ)));

        DeepSpaceMod.LOGGER.info("[expandwand] Flood-fill complete: {} blocks visited, new AABB {}x{}x{} at [{},{},{}]",
            visited.size(), sizeX, sizeY, sizeZ, minX, minY, minZ);
        return 1;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Helpers
    // ─────────────────────────────────────────────────────────────────────────

    /** Returns {@code true} when the block at integer coordinates is air/void. */
    private static boolean isAir(ServerLevel level, int x, int y, int z) {
        // Coordinates outside the range that encode can represent still get a real world lookup
        // here.
        BlockState state = level.m_8055_(new BlockPos(x, y, z));
        return state.m_60795_();
    }

    /**
     * Packs three block coordinates into a single {@code long} using 26+12+26 bits.
     * Range: -30_000_000 ≤ x,z ≤ 30_000_000; -2048 ≤ y ≤ 2047.
     */
    private static long encode(int x, int y, int z) {
        // Each offset makes the value non-negative before masking. For example, (0,0,0) packs to
        // (30_000_000<<38)|(2048<<26)|30_000_000. Values outside the stated range wrap within
        // their bit field.
        long lx = (x + 30_000_000) & 0x3FF_FFFFL;      // 26 bits
        long ly = (y + 2048)        & 0xFFFL;           // 12 bits
        long lz = (z + 30_000_000) & 0x3FF_FFFFL;      // 26 bits
        return (lx << 38) | (ly << 26) | lz;
    }
}
