package com.torlerel.compat.enderio;

import com.torlerel.DSConstants;
import com.torlerel.DeepSpaceMod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Two-stage defense against EnderIO conduit block entities whose saved NBT
 * makes capability queries throw an IllegalStateException
 * ("no node matching original type").
 *
 * Vector A — structure NBT:
 *   sanitizeStructureNbt(CompoundTag) strips the block-entity NBT of conduit
 *   blocks from a structure template tag.
 *
 * Vector B — loaded chunks:
 *   On ChunkEvent.Load in the Deep Space dimension, a task is queued on the
 *   server thread that probes each EnderIO conduit BE via
 *   getCapability(...).resolve(). If a probe throws IllegalStateException,
 *   the block is removed via level.removeBlock(pos, false).
 */
public final class EnderIOConduitSanitizer {

    /**
     * This is a prefix match, so every id that starts with this string counts as a conduit.
     */
    private static final String ENDERIO_CONDUIT_PREFIX = "enderio:conduit";

    /** Capabilities queried when probing a conduit block entity. */
    private static final Capability<?>[] PROBE_CAPS = new Capability<?>[] {
            ForgeCapabilities.ENERGY,
            ForgeCapabilities.ITEM_HANDLER,
            ForgeCapabilities.FLUID_HANDLER
    };

    // ===== Vector A: structure NBT strip =====

    /**
     * Removes the 'nbt' tag from EnderIO conduit blocks in a vanilla structure
     * NBT tag.
     *
     * @return number of blocks sanitised
     */
    public static int sanitizeStructureNbt(CompoundTag nbt) {
        if (nbt == null) return 0;

        // These are positions within the palette list. Block entries refer to them through their
        // "state" int.
        Set<Integer> conduitStateIndices = new HashSet<>();

        if (nbt.m_128425_("palette", 9 /* TAG_List */)) {
            // Palette entries are read as a list of tag type 10, the NBT compound type.
            collectConduitStateIndices(nbt.m_128437_("palette", 10), conduitStateIndices);
        }
        if (nbt.m_128425_("palettes", 9)) {
            ListTag palettes = nbt.m_128437_("palettes", 9);
            if (!palettes.isEmpty()) {
                // Only the first palette is scanned. Its indices go into the same set as any from
                // "palette".
                collectConduitStateIndices(palettes.m_128744_(0), conduitStateIndices);
            }
        }

        // If no palette entry is a conduit, the blocks list is never read.
        if (conduitStateIndices.isEmpty()) return 0;

        int stripped = 0;
        if (nbt.m_128425_("blocks", 9)) {
            // The tag passed in is modified in place.
            ListTag blocks = nbt.m_128437_("blocks", 10);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag block = blocks.m_128728_(i);
                int state = block.m_128451_("state");
                // Only entries that carry an "nbt" compound are counted. The block entry itself
                // stays in the list.
                if (conduitStateIndices.contains(state) && block.m_128425_("nbt", 10)) {
                    block.m_128473_("nbt");
                    stripped++;
                }
            }
        }
        return stripped;
    }

    private static void collectConduitStateIndices(ListTag palette, Set<Integer> out) {
        for (int i = 0; i < palette.size(); i++) {
            CompoundTag entry = palette.m_128728_(i);
            String name = entry.m_128461_("Name");
            if (name.startsWith(ENDERIO_CONDUIT_PREFIX)) {
                out.add(i);
            }
        }
    }

    // ===== Vector B: BE probe-and-destroy on chunk load =====

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Cheap checks come first. Only server-side Deep Space chunks of type LevelChunk go on to
        // be queued.
        if (!DeepSpaceMod.ENDERIO_LOADED) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!DSConstants.DEEP_SPACE_KEY.equals(level.m_46472_())) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;

        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        // The work is deferred to the server task queue, so probing and removal happen after the
        // load event returns, not during it.
        server.execute(() -> sanitizeLoadedChunk(level, chunk));
    }

    private static void sanitizeLoadedChunk(ServerLevel level, LevelChunk chunk) {
        // Candidates are gathered into a separate list first. That way the removals in the second
        // loop do not change the collection being iterated.
        List<BlockEntity> candidates = new ArrayList<>();
        for (BlockEntity be : chunk.m_62954_().values()) {
            ResourceLocation key = BuiltInRegistries.f_257049_.m_7981_(be.m_58903_());
            if (key == null) continue;
            if (!key.toString().startsWith(ENDERIO_CONDUIT_PREFIX)) continue;
            candidates.add(be);
        }
        if (candidates.isEmpty()) return;

        for (BlockEntity be : candidates) {
            // Block entities for which m_58901_ is true are skipped without being probed.
            if (be.m_58901_()) continue;
            if (!isBroken(be)) continue;

            BlockPos pos = be.m_58899_();
            DeepSpaceMod.LOGGER.warn(
                "[EnderIOConduitSanitizer] Removing broken EnderIO conduit at {} in {} "
                + "(NBT load corruption -- 'no node matching original type')",
                pos, level.m_46472_().m_135782_());
            level.m_7471_(pos, false); // remove block without drops
        }
    }

    /**
     * Probes the BE with every capability in PROBE_CAPS, on each side and on
     * the null side. The BE counts as broken if any probe throws
     * IllegalStateException; other exceptions are ignored and scanning goes on.
     */
    private static boolean isBroken(BlockEntity be) {
        // The six directions are probed first, then the null side. That is up to 6 × 3 + 3 = 21
        // queries, and probing stops at the first one that throws.
        for (Direction dir : Direction.values()) {
            for (Capability<?> cap : PROBE_CAPS) {
                if (probeThrowsCorruption(be, cap, dir)) return true;
            }
        }
        for (Capability<?> cap : PROBE_CAPS) {
            if (probeThrowsCorruption(be, cap, null)) return true;
        }
        return false;
    }

    /**
     * Every Throwable other than IllegalStateException, including Errors, returns false. So that
     * kind of failure never leads to removal.
     */
    private static boolean probeThrowsCorruption(BlockEntity be, Capability<?> cap, Direction side) {
        try {
            be.getCapability(cap, side).resolve();
            return false;
        } catch (IllegalStateException ex) {
            // Any IllegalStateException from the capability query is treated
            // as the corruption, regardless of its message.
            return true;
        } catch (Throwable t) {
            // A different failure mode; not treated as corruption.
            return false;
        }
    }
}
