package dev.welvotra.leashall.client;

import dev.welvotra.leashall.custom.CustomLeashEntry;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

/**
 * The last custom leash snapshot the server sent, kept with the client level it arrived in. Each
 * snapshot replaces the one before, so an empty snapshot clears the ropes.
 */
public final class CustomLeashSnapshotCache {

    private static volatile Snapshot snapshot = new Snapshot(null, List.of());

    private CustomLeashSnapshotCache() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void acceptSnapshot(ClientLevel level, List<CustomLeashEntry> entries) {
        snapshot = new Snapshot(level, List.copyOf(entries));
    }

    /**
     * The cached entries, or none when they were sent for another level (or before any level).
     */
    public static List<CustomLeashEntry> getEntries(Level level) {
        var current = snapshot;
        return level != null && current.level() == level ? current.entries() : List.of();
    }

    private record Snapshot(ClientLevel level, List<CustomLeashEntry> entries) {
    }
}
