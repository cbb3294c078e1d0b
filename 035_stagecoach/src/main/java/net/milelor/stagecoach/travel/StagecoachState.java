package net.milelor.stagecoach.travel;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milelor.stagecoach.Stagecoach;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * The network-wide ledger: every coach anywhere, the coaches each player knows, and any journey
 * underway. Saved next to the world as {@code data/stagecoach_network.dat}.
 */
public final class StagecoachState extends SavedData {

    /** The file id: {@code data/stagecoach_network.dat}. */
    public static final String ID = "stagecoach_network";

    /** Coach records keyed by id, in creation order. */
    private final Long2ObjectLinkedOpenHashMap<CoachRecord> coaches
            = new Long2ObjectLinkedOpenHashMap<>();
    /** Which coaches each player has discovered. */
    private final Map<UUID, LongSet> discovered = new HashMap<>();
    /** Active journeys, by player. At most one each. */
    private final Map<UUID, Journey> journeys = new HashMap<>();
    /** The next id to hand out. Never reused. */
    private long nextId = 1L;

    /* --------------------------------------------------------------- access */

    /** The state of the given server, created if absent. */
    public static StagecoachState get(MinecraftServer server) {
        // The state is always taken from the storage of m_129783_, so there is one ledger per
        // server rather than one per level.
        return server.m_129783_().m_8895_().m_164861_(
                StagecoachState::fromNbt, StagecoachState::new, ID);
    }

    /** Marks the state dirty and writes it to disk immediately. */
    public void flush(MinecraftServer server) {
        // This writes the file now instead of waiting for the next regular save.
        m_77762_();
        File file = server.m_129843_(LevelResource.f_78182_).resolve("data").resolve(ID + ".dat").toFile();
        m_77757_(file);
    }

    /** Registers a freshly placed coach and returns its permanent record. */
    public CoachRecord register(BlockPos pos, ResourceKey<Level> dimension, Direction facing,
                                @Nullable UUID placer) {
        // Ids start at 1 and only grow, so a removed coach's id is never handed out again.
        long id = nextId++;
        CoachRecord record = new CoachRecord(id, CoachNames.defaultName(id), pos, dimension,
                facing, placer);
        coaches.put(id, record);
        // Every change marks the state dirty; without that, the change would not be saved.
        m_77762_();
        return record;
    }

    /** The coach with this id, or {@code null}. */
    @Nullable
    public CoachRecord coach(long id) {
        return coaches.get(id);
    }

    /** Every coach on the server. */
    public Iterable<CoachRecord> coaches() {
        // This is a live view in creation order; it changes as coaches are registered or removed.
        return coaches.values();
    }

    /** How many coaches this player currently owns, for the per-player placement cap. */
    public int countOwnedBy(UUID player) {
        int n = 0;
        for (CoachRecord coach : coaches.values()) if (coach.isOwner(player)) n++;
        return n;
    }

    /** Forgets a coach whose structure is gone, together with every player's memory of it. */
    public void remove(long id) {
        if (coaches.remove(id) == null) return;
        // The id is dropped from every player's discoveries, so no player keeps knowing a coach
        // that is gone.
        for (var known : discovered.values()) known.remove(id);
        m_77762_();
    }

    /** Renames a coach. */
    public void rename(CoachRecord coach, String name) {
        // The record is changed in place, so callers holding it see the new name at once.
        coach.name = name;
        m_77762_();
    }

    /** Whether the player has discovered this coach. */
    public boolean hasDiscovered(UUID player, long coachId) {
        var set = discovered.get(player);
        return set != null && set.contains(coachId);
    }

    /** Records a discovery. Returns {@code true} if this is a new fact, {@code false} if not. */
    public boolean discover(UUID player, long coachId) {
        // The player's set is created on first use, but the state is only marked dirty when the id
        // was new.
        var set = discovered.computeIfAbsent(player, p -> new LongOpenHashSet());
        if (!set.add(coachId)) return false;
        m_77762_();
        return true;
    }

    /** The player's journey, if one is underway. */
    @Nullable
    public Journey journey(UUID player) {
        return journeys.get(player);
    }

    /** Starts (or replaces) a journey. */
    public void putJourney(Journey journey) {
        journeys.put(journey.player, journey);
        m_77762_();
    }

    /** Clears a finished journey. */
    public void removeJourney(UUID player) {
        if (journeys.remove(player) != null) m_77762_();
    }

    /* ----------------------------------------------------------------- NBT */

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        nbt.m_128356_("nextId", nextId);

        ListTag coachList = new ListTag();
        for (CoachRecord coach : coaches.values()) coachList.add(coach.toNbt());
        nbt.m_128365_("coaches", coachList);

        CompoundTag discoveredTag = new CompoundTag();
        for (var entry : discovered.entrySet()) {
            if (entry.getValue().isEmpty()) continue; // empty sets are not written
            ListTag ids = new ListTag();
            for (var it = entry.getValue().iterator(); it.hasNext(); ) ids.add(LongTag.m_128882_(it.nextLong()));
            discoveredTag.m_128365_(entry.getKey().toString(), ids);
        }
        nbt.m_128365_("discovered", discoveredTag);

        ListTag journeyList = new ListTag();
        for (Journey journey : journeys.values()) journeyList.add(journey.toNbt());
        nbt.m_128365_("journeys", journeyList);
        return nbt;
    }

    /** Reads the file back. */
    public static StagecoachState fromNbt(CompoundTag nbt) {
        StagecoachState state = new StagecoachState();
        // A missing nextId reads as 0 and is raised to 1.
        state.nextId = Math.max(1L, nbt.m_128454_("nextId"));

        // Type 10 lists hold compound tags, which the cast below relies on. An unreadable record
        // is skipped with a warning.
        for (Tag tag : nbt.m_128437_("coaches", 10)) {
            CoachRecord coach = CoachRecord.fromNbt((CompoundTag) tag);
            if (coach == null) { Stagecoach.LOGGER.warn("Skipping an unreadable stagecoach record: {}", tag); continue; }
            state.coaches.put(coach.id, coach);
            // nextId is kept above every loaded id. A stored value of 3 with a coach of id 7 gives
            // 8.
            state.nextId = Math.max(state.nextId, coach.id + 1);
        }

        CompoundTag discoveredTag = nbt.m_128469_("discovered");
        for (String key : discoveredTag.m_128431_()) {
            UUID player;
            // A key that is not a UUID skips only that player's list.
            try { player = UUID.fromString(key); }
            catch (IllegalArgumentException e) { Stagecoach.LOGGER.warn("Skipping a discovered list with a bad player id: {}", key); continue; }
            var set = new LongOpenHashSet();
            // Type 4 is the long tag type that the cast expects.
            for (Tag t : discoveredTag.m_128437_(key, 4)) set.add(((LongTag) t).m_7046_());
            state.discovered.put(player, set);
        }

        for (Tag tag : nbt.m_128437_("journeys", 10)) {
            Journey journey = Journey.fromNbt((CompoundTag) tag);
            if (journey == null) { Stagecoach.LOGGER.warn("Skipping an unreadable journey record: {}", tag); continue; }
            // Each player has one journey; if a player repeats, the last one read is kept.
            state.journeys.put(journey.player, journey);
        }
        return state;
    }
}
