package dev.weltedor.skyfront.drone;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;

import org.jetbrains.annotations.Nullable;

/**
 * Typed access to the Mixin-added methods on the chunk map and its tracked entities.
 */
public final class TrackerAccess {

    private TrackerAccess() {}

    /** The tracked entry the level's chunk map holds for {@code entityId}, or {@code null}. */
    @Nullable
    public static Entry tracked(ServerLevel level, int entityId) {
        // The cast relies on the mixin having added Map to the chunk map. Without it, this throws
        // ClassCastException.
        return ((Map) level.m_7726_().f_8325_).sfw$tracked(entityId);
    }

    /** Added to the chunk map by a mixin. */
    public interface Map {
        @Nullable Entry sfw$tracked(int entityId);
    }

    /** Added to the chunk map's tracked entities by a mixin. */
    public interface Entry {

        /** Re-sends the tracked entity to {@code player}. */
        void sfw$updatePlayer(ServerPlayer player);

        Set<ServerPlayerConnection> sfw$seenBy();
    }
}
