package com.eltavia.bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player saved navigation bookmarks.
 *
 * <p>Stored globally on the overworld SavedData.
 * Each player can store up to {@value MAX_PER_PLAYER} named destinations.
 *
 * <p>NBT layout:
 * <pre>
 * "Players": { uuid_string: [ {Name, Dimension, X, Y, Z, SavedAt}, ... ] }
 * </pre>
 */
public class WarpBookmarkData extends SavedData {

    public static final String DATA_NAME       = "eltavia_bookmarks";
    public static final int    MAX_PER_PLAYER  = 50;

    /**
     * Keyed by the player UUID's string form so the keys match the NBT compound keys one to one.
     */
    private final Map<String, List<WarpBookmark>> data = new HashMap<>();

    // ── SavedData factory ─────────────────────────────────────────────────────

    public static WarpBookmarkData load(CompoundTag tag) {
        // List order from NBT is kept, which is also the order getBookmarks returns.
        WarpBookmarkData d = new WarpBookmarkData();
        CompoundTag players = tag.m_128469_("Players");
        for (String uuid : players.m_128431_()) {
            // 10 = compound tag type
            ListTag list = players.m_128437_(uuid, 10);
            List<WarpBookmark> bms = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag bTag = list.m_128728_(i);
                bms.add(new WarpBookmark(
                    bTag.m_128461_("Name"),
                    bTag.m_128461_("Dimension"),
                    bTag.m_128451_("X"),
                    bTag.m_128451_("Y"),
                    bTag.m_128451_("Z"),
                    bTag.m_128454_("SavedAt")));
            }
            // Every stored player key is loaded, including ones whose list is empty.
            d.data.put(uuid, bms);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes the layout described in the class doc; every bookmark field is written, so a load
        // after a save restores the same records.
        CompoundTag players = new CompoundTag();
        for (Map.Entry<String, List<WarpBookmark>> entry : data.entrySet()) {
            ListTag list = new ListTag();
            for (WarpBookmark bm : entry.getValue()) {
                CompoundTag bTag = new CompoundTag();
                bTag.m_128359_("Name",      bm.name());
                bTag.m_128359_("Dimension", bm.dimension());
                bTag.m_128405_("X",  bm.x());
                bTag.m_128405_("Y",  bm.y());
                bTag.m_128405_("Z",  bm.z());
                bTag.m_128356_("SavedAt", bm.savedAt());
                list.add(bTag);
            }
            players.m_128365_(entry.getKey(), list);
        }
        tag.m_128365_("Players", players);
        return tag;
    }

    // ── Query API ─────────────────────────────────────────────────────────────

    public List<WarpBookmark> getBookmarks(UUID player) {
        // Read-only view of the live list: callers cannot mutate it, and later saves or deletes
        // show through it.
        return Collections.unmodifiableList(data.getOrDefault(player.toString(), List.of()));
    }

    /**
     * Saves or overwrites a bookmark.  Returns false if the player has reached
     * {@link #MAX_PER_PLAYER} (and the name is new).
     */
    public boolean saveBookmark(UUID player, WarpBookmark bm, boolean overwrite) {
        String key = player.toString();
        // The player's list is created on first use, so the lookups below never see null.
        List<WarpBookmark> list = data.computeIfAbsent(key, k -> new ArrayList<>());

        // Check if name already exists
        int existingIdx = -1;
        for (int i = 0; i < list.size(); i++) {
            // Exact, case-sensitive match, so bm.name() must already be normalised the way
            // validateName returns it.
            if (list.get(i).name().equals(bm.name())) { existingIdx = i; break; }
        }

        if (existingIdx >= 0) {
            // Overwriting replaces the entry in place, keeping its position in the list.
            if (!overwrite) return false;
            list.set(existingIdx, bm);
        } else {
            // The cap applies only to new names; re-saving an existing name at 50 entries still
            // succeeds.
            if (list.size() >= MAX_PER_PLAYER) return false;
            list.add(bm);
        }
        return true;
    }

    /** Returns true if the bookmark was found and removed. */
    public boolean deleteBookmark(UUID player, String name) {
        List<WarpBookmark> list = data.get(player.toString());
        if (list == null) return false;
        // Removes every entry with this name; save keeps names unique, so this is normally at most
        // one.
        return list.removeIf(bm -> bm.name().equals(name));
    }

    /** Returns the bookmark with the given name, or empty. */
    public Optional<WarpBookmark> findBookmark(UUID player, String name) {
        // A player with no stored list gets empty rather than an exception.
        List<WarpBookmark> list = data.get(player.toString());
        if (list == null) return Optional.empty();
        return list.stream().filter(bm -> bm.name().equals(name)).findFirst();
    }
}
