/*
 * Draws custom leashes as particles for players that the hasMod predicate rejects.
 * traceForModlessViewers gathers those viewers once, then for each entry resolves the target and
 * the holder anchor. It samples the sag curve between them and sends every second point to each
 * viewer within 48 blocks. A failure in one entry goes to onFailure, and the loop moves on to the
 * next entry.
 */
package dev.welvotra.leashall.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server-built rope trail for clients without LeashAll.
 */
public final class CustomLeashParticleTrace {

    /**
     * getSagPoints returns 25 points (SEGMENTS 24), so indices 0, 2, ..., 24 are sent: 13 points,
     * including both ends.
     */
    private static final int POINT_STRIDE = 2;
    /**
     * Compared against a squared distance in sendPoint, so 48 becomes 2304 and no square root is
     * taken per viewer.
     */
    private static final double MAX_VIEW_DISTANCE = 48.0;

    private CustomLeashParticleTrace() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void traceForModlessViewers(
            ServerLevel level,
            List<CustomLeashEntry> entries,
            Predicate<ServerPlayer> hasMod,
            Consumer<Throwable> onFailure) {

        // These early returns skip the viewer scan when there are no entries, and skip all rope
        // geometry when no player needs particles.
        if (entries.isEmpty()) {
            return;
        }

        var viewers = getModlessViewers(level, hasMod);
        if (viewers.isEmpty()) {
            return;
        }

        for (var entry : entries) {
            try {
                traceEntry(level, viewers, entry);
            } catch (Throwable failure) {
                onFailure.accept(failure);
            }
        }
    }

    public static List<ServerPlayer> getModlessViewers(
            ServerLevel level,
            Predicate<ServerPlayer> hasMod) {

        var viewers = new ArrayList<ServerPlayer>();
        for (var player : level.m_6907_()) {
            if (!hasMod.test(player)) {
                viewers.add(player);
            }
        }
        return viewers;
    }

    public static void traceRope(
            ServerLevel level,
            List<ServerPlayer> viewers,
            Vec3 from,
            Vec3 to) {

        var points = CustomLeashRope.getSagPoints(from, to);
        for (int index = 0; index < points.size(); index += POINT_STRIDE) {
            sendPoint(level, viewers, points.get(index));
        }
    }

    private static void traceEntry(
            ServerLevel level,
            List<ServerPlayer> viewers,
            CustomLeashEntry entry) {

        // An entry whose target or holder anchor cannot be resolved is skipped without reporting a
        // failure.
        var target = entry.getLivingTargetOrNull(level);
        if (target == null) {
            return;
        }

        var to = entry.getHolderAnchorOrNull(level);
        if (to == null) {
            return;
        }

        traceRope(level, viewers, CustomLeashPhysics.getAnchor(target), to);
    }

    private static void sendPoint(
            ServerLevel level,
            List<ServerPlayer> viewers,
            Vec3 point) {

        for (var viewer : viewers) {
            if (viewer.m_20182_().m_82557_(point) > MAX_VIEW_DISTANCE * MAX_VIEW_DISTANCE) {
                continue;
            }
            ForcedRopeParticles.sendParticle(level, viewer, point);
        }
    }
}
