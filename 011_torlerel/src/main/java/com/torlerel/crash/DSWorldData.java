/*
 * Persists three spacing registries for crash sites: one crash bubble per player UUID, chunk
 * centres reserved before a bubble exists, and structure records keyed by sector key so a sector
 * is filled once. Callers get the instance through getOrCreate, query with hasBubble,
 * isTooCloseToExistingBubble or hasStructureAtSector, then record with addBubble,
 * reserveChunkCentre or recordPlacedStructure. Chunk coordinates are packed by packChunk and
 * unpacked inline in isTooCloseToExistingBubble, so both must keep one layout, and m_7176_ and
 * load must agree on tag keys.
 */
package com.torlerel.crash;

import com.torlerel.DeepSpaceMod;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent SavedData holding:
 *
 *  - Crash bubble registry (one per player)
 *  - Reserved chunk centres
 *  - Placed structure records (sector-grid deduplication)
 *
 * Created through m_164861_(Function, Supplier, String) with
 * DSWorldData::load as the loader and DSWorldData::new as the factory.
 */
public final class DSWorldData extends SavedData {

    private static final String DATA_NAME = "deepspace_world_data";

    // ── Fields ────────────────────────────────────────────────────────────────

    private final Map<UUID, CrashBubbleData> bubbles         = new ConcurrentHashMap<>();
    /**
     * Holds packChunk keys, so reserving the same centre twice stores it once; the concurrent
     * collections let m_7176_ iterate while other code writes, and an entry added mid-save may or
     * may not be written.
     */
    private final Set<Long>                  reservedChunkCentres = ConcurrentHashMap.newKeySet();
    /**
     * At most one record per sector key; a later record for the same key replaces the earlier one.
     */
    private final Map<Long, PlacedStructureRecord> placedStructures = new ConcurrentHashMap<>();

    // ── Factory ───────────────────────────────────────────────────────────────

    public static DSWorldData getOrCreate(ServerLevel level) {
        return level.m_8895_().m_164861_(DSWorldData::load, DSWorldData::new, DATA_NAME);
    }

    // ── Crash bubble API ──────────────────────────────────────────────────────

    public void addBubble(CrashBubbleData data) {
        // A second bubble for the same player replaces the first; each mutator calls m_77762_
        // after changing a collection, while the read methods do not.
        bubbles.put(data.playerUUID, data);
        m_77762_();
    }

    public CrashBubbleData getBubble(UUID playerUUID) {
        return bubbles.get(playerUUID);
    }

    public boolean hasBubble(UUID playerUUID) {
        return bubbles.containsKey(playerUUID);
    }

    public void reserveChunkCentre(int chunkX, int chunkZ) {
        // A reserved centre blocks nearby sites exactly like a real bubble until
        // releaseReservation removes it.
        reservedChunkCentres.add(packChunk(chunkX, chunkZ));
        m_77762_();
    }

    public void releaseReservation(int chunkX, int chunkZ) {
        reservedChunkCentres.remove(packChunk(chunkX, chunkZ));
        m_77762_();
    }

    /**
     * Tests a square, not a circle: a candidate is rejected when both axis distances to any bubble
     * or reserved centre are under 120 chunks. With a bubble at (0,0), candidate (119,-119) gives
     * dx=119, dz=119 and returns true, while (119,500) passes because dz=500. With nothing
     * recorded it returns false.
     */
    public boolean isTooCloseToExistingBubble(int cx, int cz) {
        int minSep = 120;
        for (CrashBubbleData b : bubbles.values()) {
            int dx = Math.abs(b.centerChunkX - cx);
            int dz = Math.abs(b.centerChunkZ - cz);
            if (dx < minSep && dz < minSep) return true;
        }
        for (long packed : reservedChunkCentres) {
            // Reverses packChunk: the high 32 bits give X, and narrowing the masked low 32 bits to
            // int restores a negative Z.
            int rx = (int)(packed >> 32);
            int rz = (int)(packed & 0xFFFFFFFFL);
            int dx = Math.abs(rx - cx);
            int dz = Math.abs(rz - cz);
            if (dx < minSep && dz < minSep) return true;
        }
        return false;
    }

    public int bubbleCount() { return bubbles.size(); }

    public java.util.Map<java.util.UUID, CrashBubbleData> getBubbles() {
        // A read-only view of the live map, so later additions show through it, but callers cannot
        // change bubbles through it.
        return java.util.Collections.unmodifiableMap(bubbles);
    }

    // ── Placed structure deduplication ────────────────────────────────────────

    public boolean hasStructureAtSector(long sectorKey) {
        return placedStructures.containsKey(sectorKey);
    }

    public void recordPlacedStructure(String filename, String dimension,
                                       int cx, int cy, int cz, long sectorKey) {
        // Replacing an existing sector key keeps hasStructureAtSector true and saves only the
        // newest record.
        placedStructures.put(sectorKey,
            new PlacedStructureRecord(filename, dimension, cx, cy, cz, sectorKey));
        m_77762_();
    }

    public java.util.Collection<PlacedStructureRecord> getPlacedStructures() {
        return java.util.Collections.unmodifiableCollection(placedStructures.values());
    }

    // ── Inner types ───────────────────────────────────────────────────────────

    public static final class PlacedStructureRecord {
        public final String filename, dimension;
        public final int cx, cy, cz;
        public final long sectorKey;

        public PlacedStructureRecord(String filename, String dimension,
                                      int cx, int cy, int cz, long sectorKey) {
            this.filename  = filename;  this.dimension = dimension;
            this.cx = cx;  this.cy = cy; this.cz = cz;
            this.sectorKey = sectorKey;
        }

        CompoundTag toNBT() {
            CompoundTag t = new CompoundTag();
            t.m_128359_("file",    filename);
            t.m_128359_("dim",     dimension);
            t.m_128405_("cx",      cx);
            t.m_128405_("cy",      cy);
            t.m_128405_("cz",      cz);
            t.m_128356_("sk",      sectorKey);
            return t;
        }

        static PlacedStructureRecord fromNBT(CompoundTag t) {
            return new PlacedStructureRecord(
                t.m_128461_("file"), t.m_128461_("dim"),
                t.m_128451_("cx"),   t.m_128451_("cy"), t.m_128451_("cz"),
                t.m_128454_("sk"));
        }
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    public CompoundTag m_7176_(CompoundTag compound) {
        // Bubbles
        ListTag bubbleList = new ListTag();
        // The keys bubbles, reserved and placed_structures must match the names load reads back.
        for (CrashBubbleData b : bubbles.values()) bubbleList.add(b.toNBT());
        compound.m_128365_("bubbles", bubbleList);

        // Reserved chunk centres
        long[] reserved = reservedChunkCentres.stream()
                .mapToLong(Long::longValue).toArray();
        compound.m_128388_("reserved", reserved);

        // Placed structures
        ListTag structList = new ListTag();
        for (PlacedStructureRecord r : placedStructures.values()) {
            structList.add(r.toNBT());
        }
        compound.m_128365_("placed_structures", structList);

        return compound;
    }

    private static DSWorldData load(CompoundTag compound) {
        DSWorldData data = new DSWorldData();

        // Type 10 selects compound entries, the only kind toNBT writes into these lists.
        ListTag bubbleList = compound.m_128437_("bubbles", 10);
        for (int i = 0; i < bubbleList.size(); i++) {
            // Each entry is parsed on its own, so a malformed one is logged by index and skipped
            // without losing the rest; if two entries share a player UUID the later one wins.
            try {
                CrashBubbleData b = CrashBubbleData.fromNBT(bubbleList.m_128728_(i));
                data.bubbles.put(b.playerUUID, b);
            } catch (Exception e) {
                DeepSpaceMod.LOGGER.warn("[DSWorldData] Skipping corrupt bubble entry #{}", i);
            }
        }

        long[] reserved = compound.m_128467_("reserved");
        for (long r : reserved) data.reservedChunkCentres.add(r);

        ListTag structList = compound.m_128437_("placed_structures", 10);
        for (int i = 0; i < structList.size(); i++) {
            try {
                PlacedStructureRecord r =
                    PlacedStructureRecord.fromNBT(structList.m_128728_(i));
                data.placedStructures.put(r.sectorKey, r);
            } catch (Exception e) {
                DeepSpaceMod.LOGGER.warn("[DSWorldData] Skipping corrupt structure record #{}", i);
            }
        }

        DeepSpaceMod.LOGGER.info(
            "[DSWorldData] Loaded {} crash bubbles, {} reservations, {} placed structures",
            data.bubbles.size(), data.reservedChunkCentres.size(),
            data.placedStructures.size());
        return data;
    }

    private static long packChunk(int cx, int cz) {
        // Puts X in the high 32 bits and Z in the low 32; the mask stops a negative Z from
        // sign-extending over X. Example: cx=1, cz=-1 packs to 0x00000001FFFFFFFF.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }
}
