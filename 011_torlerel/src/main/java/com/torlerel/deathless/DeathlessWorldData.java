package com.torlerel.deathless;

import com.torlerel.DeepSpaceMod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent SavedData container for {@link DeathlessEntry} records.
 *
 * Stored in the Overworld data storage so queued respawns in any dimension
 * survive server restarts. Backed by a {@link ConcurrentHashMap} keyed by the
 * original entity UUID. Idempotency when duplicate death events fire is
 * enforced via {@link #addIfAbsent(DeathlessEntry)} (which delegates to
 * {@link ConcurrentHashMap#putIfAbsent}).
 *
 * Created through {@code m_164861_(Function, Supplier, String)}.
 */
public final class DeathlessWorldData extends SavedData {

    private static final String DATA_NAME = "deepspace_deathless_data";

    /**
     * At most one pending entry per original UUID.
     */
    private final Map<UUID, DeathlessEntry> entries = new ConcurrentHashMap<>();

    /**
     * Always uses overworld storage, whatever dimension the entity died in. Throws when the
     * overworld is not loaded, which the scheduler catches.
     */
    public static DeathlessWorldData getOrCreate(MinecraftServer server) {
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) {
            throw new IllegalStateException("Overworld not loaded \u2014 cannot access DeathlessWorldData");
        }
        return getOrCreate(overworld);
    }

    public static DeathlessWorldData getOrCreate(ServerLevel level) {
        return level.m_8895_().m_164861_(
                DeathlessWorldData::load,
                DeathlessWorldData::new,
                DATA_NAME);
    }

    /**
     * Adds the entry only if no record exists for {@code entry.originalUuid}.
     *
     * @return {@code true} if added (caller should treat as new death),
     *         {@code false} if an existing queued entry already covers it.
     */
    public boolean addIfAbsent(DeathlessEntry entry) {
        // putIfAbsent checks and inserts in one atomic step, so two death events for one UUID
        // queue a single entry.
        DeathlessEntry prev = entries.putIfAbsent(entry.originalUuid, entry);
        if (prev == null) {
            m_77762_();
            return true;
        }
        return false;
    }

    /**
     * Returns a copy, so callers may remove entries while iterating.
     */
    public Collection<DeathlessEntry> getAll() {
        return new ArrayList<>(entries.values());
    }

    public void remove(UUID originalUuid) {
        // m_77762_() runs only when something was actually removed.
        if (entries.remove(originalUuid) != null) {
            m_77762_();
        }
    }

    public int size() { return entries.size(); }

    @Override
    public CompoundTag m_7176_(CompoundTag compound) {
        ListTag list = new ListTag();
        for (DeathlessEntry e : entries.values()) list.add(e.toNBT());
        compound.m_128365_("entries", list);
        return compound;
    }

    private static DeathlessWorldData load(CompoundTag compound) {
        DeathlessWorldData data = new DeathlessWorldData();
        ListTag list = compound.m_128437_("entries", 10);
        for (int i = 0; i < list.size(); i++) {
            // A corrupt entry is skipped and logged. It is not written back, since saving writes
            // only the map.
            try {
                DeathlessEntry e = DeathlessEntry.fromNBT(list.m_128728_(i));
                data.entries.put(e.originalUuid, e);
            } catch (Exception ex) {
                DeepSpaceMod.LOGGER.warn("[DeathlessWorldData] Skipping corrupt entry #{}: {}", i, ex.getMessage());
            }
        }
        DeepSpaceMod.LOGGER.info("[DeathlessWorldData] Loaded {} pending deathless respawns", data.entries.size());
        return data;
    }
}
