/*
 * Static entry points that fetch the server's bookmark store and forward queries and edits to it.
 * Every call fetches the store again, so no reference is held here. Names passed to find and
 * delete are lower-cased first, and save and delete flag the store for saving only when the edit
 * succeeded.
 */
package com.eltavia.bookmark;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Static facade for {@link WarpBookmarkData}.
 */
public final class WarpBookmarkManager {

    private WarpBookmarkManager() {}

    public static WarpBookmarkData get(MinecraftServer server) {
        // Looks the store up by DATA_NAME, building it from saved NBT with load when present, or
        // an empty one with the constructor otherwise.
        return server.m_129783_().m_8895_().m_164861_(
            WarpBookmarkData::load,
            WarpBookmarkData::new,
            WarpBookmarkData.DATA_NAME);
    }

    public static List<WarpBookmark> list(MinecraftServer server, UUID player) {
        return get(server).getBookmarks(player);
    }

    public static Optional<WarpBookmark> find(MinecraftServer server, UUID player, String name) {
        // Lower-casing matches validateName's output, so "Home" finds a bookmark stored as "home".
        return get(server).findBookmark(player, name.toLowerCase());
    }

    /** @return true if saved successfully */
    public static boolean save(MinecraftServer server, UUID player, WarpBookmark bm, boolean overwrite) {
        WarpBookmarkData d = get(server);
        boolean ok = d.saveBookmark(player, bm, overwrite);
        // A rejected save, such as a duplicate name without overwrite or a full list of 50, leaves
        // the store unflagged.
        if (ok) d.m_77762_();
        return ok;
    }

    public static boolean delete(MinecraftServer server, UUID player, String name) {
        WarpBookmarkData d = get(server);
        boolean ok = d.deleteBookmark(player, name.toLowerCase());
        if (ok) d.m_77762_();
        return ok;
    }
}
