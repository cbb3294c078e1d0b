package mellaro.lottery.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Persists all lottery state to the world save directory.
 *
 * Stored as a NBT SavedData file: <world>/data/dicemclottery_state.dat
 *
 * Always call {@link #m_77762_()} after modifying any field so the change is saved.
 */
public class LotteryWSD extends SavedData {

    // ── Fields ────────────────────────────────────────────────────────────────

    /** Current prize pool in credits. */
    public double pot = 0;

    /**
     * Maps player UUID → total number of tickets purchased THIS round.
     * Cleared by {@link #clearTickets()}.
     */
    public Map<UUID, Long> ticketMap = new HashMap<>();

    /** System.currentTimeMillis() of when the current round started. */
    public long roundStartTime = System.currentTimeMillis();

    /** UUID of the most recent winner. Null if no draw has fired yet. */
    public UUID lastWinnerUUID = null;

    /** Player display name of the most recent winner. Null if no draw has fired yet. */
    public String lastWinnerName = null;

    /** System.currentTimeMillis() of when the last draw completed. 0 = no draw yet. */
    public long lastWinTime = 0;

    /** Credits the most recent winner was paid. 0 = no draw yet. */
    public double lastWinAmount = 0;

    /** Running total of all tickets ever purchased across all rounds. */
    public long totalTicketsAllTime = 0L;

    /** Running total of rounds played. */
    public long totalRoundsPlayed = 0L;

    // ── NBT Keys ──────────────────────────────────────────────────────────────

    private static final String KEY_POT              = "pot";
    /**
     * These strings are the on-disk names. Renaming one means values in existing saves are no
     * longer found under the new key.
     */
    private static final String KEY_ROUND_START      = "roundStartTime";
    private static final String KEY_LAST_WIN_TIME    = "lastWinTime";
    private static final String KEY_LAST_WIN_AMOUNT  = "lastWinAmount";
    private static final String KEY_TOTAL_TICKETS    = "totalTicketsAllTime";
    private static final String KEY_TOTAL_ROUNDS     = "totalRoundsPlayed";
    private static final String KEY_LAST_WINNER_UUID = "lastWinnerUUID";
    private static final String KEY_LAST_WINNER_NAME = "lastWinnerName";
    private static final String KEY_TICKET_MAP       = "ticketMap";
    private static final String KEY_ENTRY_UUID       = "uuid";
    private static final String KEY_ENTRY_COUNT      = "count";

    // ── Storage name ─────────────────────────────────────────────────────────

    /**
     * The key used to store this object in {@link DimensionDataStorage}.
     * Must be unique across all mods — prefix with modid to avoid conflicts.
     */
    public static final String NAME = "dicemclottery_state";

    // ── Serialisation ─────────────────────────────────────────────────────────

    /**
     * Deserialise from NBT. Passed as the loading function to
     * {@code computeIfAbsent} when saved data exists on disk.
     *
     * @param tag The root CompoundTag for this SavedData entry.
     */
    public static LotteryWSD load(CompoundTag tag) {
        // A fresh instance already carries roundStartTime = now. The value read from the tag below
        // replaces it.
        LotteryWSD data = new LotteryWSD();

        data.pot               = tag.m_128459_(KEY_POT);
        data.roundStartTime    = tag.m_128454_(KEY_ROUND_START);
        data.lastWinTime       = tag.m_128454_(KEY_LAST_WIN_TIME);
        data.lastWinAmount     = tag.m_128459_(KEY_LAST_WIN_AMOUNT);
        data.totalTicketsAllTime = tag.m_128454_(KEY_TOTAL_TICKETS);
        data.totalRoundsPlayed = tag.m_128454_(KEY_TOTAL_ROUNDS);

        // Winner fields are written only when non-null. Checking for the key first leaves them
        // null for saves made before any draw.
        if (tag.m_128403_(KEY_LAST_WINNER_UUID))
            data.lastWinnerUUID = tag.m_128342_(KEY_LAST_WINNER_UUID);
        if (tag.m_128425_(KEY_LAST_WINNER_NAME, 8)) // 8 = STRING
            data.lastWinnerName = tag.m_128461_(KEY_LAST_WINNER_NAME);

        // Reconstruct the ticket map from a ListTag of compound entries.
        // We store as a list rather than a single CompoundTag because NBT
        // compound keys cannot be UUIDs (they must be strings).
        if (tag.m_128425_(KEY_TICKET_MAP, 9)) { // 9 = LIST
            // Only compound elements of the list are read back.
            ListTag list = tag.m_128437_(KEY_TICKET_MAP, 10); // 10 = COMPOUND
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                UUID uuid  = entry.m_128342_(KEY_ENTRY_UUID);
                // The count may be stored either as a LONG or as an INT tag
                long count = entry.m_128425_(KEY_ENTRY_COUNT, 4) // 4 = LONG
                        ? entry.m_128454_(KEY_ENTRY_COUNT)
                        : entry.m_128451_(KEY_ENTRY_COUNT); // fallback: read as int
                // Counts of zero or less are dropped, so every map entry that comes from disk
                // holds a positive count.
                if (count > 0) data.ticketMap.put(uuid, count);
            }
        }

        return data;
    }

    /**
     * Serialise to NBT. Called automatically by Minecraft at world save time
     * whenever {@link #m_77762_()} has been called since the last save.
     */
    @Override
    @Nonnull
    public CompoundTag m_7176_(@Nonnull CompoundTag tag) {
        // Scalars are written unconditionally, so every save made here contains all six keys.
        tag.m_128347_(KEY_POT, pot);
        tag.m_128356_(KEY_ROUND_START, roundStartTime);
        tag.m_128356_(KEY_LAST_WIN_TIME, lastWinTime);
        tag.m_128347_(KEY_LAST_WIN_AMOUNT, lastWinAmount);
        tag.m_128356_(KEY_TOTAL_TICKETS, totalTicketsAllTime);
        tag.m_128356_(KEY_TOTAL_ROUNDS, totalRoundsPlayed);

        if (lastWinnerUUID != null) tag.m_128362_(KEY_LAST_WINNER_UUID, lastWinnerUUID);
        if (lastWinnerName != null) tag.m_128359_(KEY_LAST_WINNER_NAME, lastWinnerName);

        // Serialise the ticket map as a ListTag of CompoundTags.
        // Each entry: { "uuid": UUID, "count": long }
        ListTag list = new ListTag();
        // HashMap iteration order is arbitrary, so the list order carries no meaning. load()
        // rebuilds the map by UUID, and a repeated UUID would let the later entry replace the
        // earlier one.
        for (Map.Entry<UUID, Long> entry : ticketMap.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(KEY_ENTRY_UUID,  entry.getKey());
            entryTag.m_128356_(KEY_ENTRY_COUNT, entry.getValue());
            list.add(entryTag);
        }
        // The list is written even when it is empty, so the LIST check in load() still passes and
        // yields an empty map.
        tag.m_128365_(KEY_TICKET_MAP, list);

        return tag;
    }

    // ── Mutation helpers ───────────────────────────────────────────────────────

    /**
     * Clears all tickets and starts a new round.
     */
    public void clearTickets() {
        // Only the tickets and the start time are reset. The pot, the winner fields and the
        // all-time totals are left for the caller to update.
        ticketMap.clear();
        roundStartTime = System.currentTimeMillis();
        // Without this the cleared round would not be written at the next save.
        m_77762_();
    }

    /**
     * Returns the total number of tickets held this round across all players.
     * Sums all values in {@link #ticketMap}.
     */
    public long getTotalTickets() {
        // Summed as a long. For example, three players holding 100_000 tickets each give 300_000.
        long total = 0;
        for (long t : ticketMap.values()) total += t;
        return total;
    }

    /**
     * Returns the number of tickets a specific player holds this round.
     * Returns 0 if the player has not purchased any tickets.
     *
     * @param uuid The player's UUID.
     */
    public long getTicketsForPlayer(UUID uuid) {
        // A player with no entry and a player whose count was dropped on load both report 0.
        return ticketMap.getOrDefault(uuid, 0L);
    }

    // ── Convenience accessor ───────────────────────────────────────────────────

    /**
     * Gets (or creates) the LotteryWSD for the current world.
     *
     * The overworld's saved-data storage is used regardless of which dimension
     * the caller is in — the lottery state is global and not tied to a dimension.
     *
     * @param server The MinecraftServer instance.
     */
    public static LotteryWSD get(MinecraftServer server) {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        // Every caller shares the one instance stored under NAME. A world with no saved file
        // starts from the field defaults, with roundStartTime set to the time of this first
        // access.
        return storage.m_164861_(LotteryWSD::load, LotteryWSD::new, NAME);
    }
}
