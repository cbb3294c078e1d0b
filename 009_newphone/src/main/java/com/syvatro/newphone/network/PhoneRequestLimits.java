/*
 * Rate-limits phone requests with token buckets kept per server and per player. An action string
 * maps to a Kind, and each player's Budget holds one lane bucket per Kind plus one shared total
 * bucket. A request passes only if its lane has a whole token and the total covers the Kind's
 * cost, and then both are charged. logout and stop drop state so that returning players and new
 * servers start with full buckets.
 */
package com.syvatro.newphone.network;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PhoneRequestLimits {
    /**
     * Weak keys let the entry for a discarded server object be collected even if stop is never
     * called.
     */
    private static final Map<MinecraftServer, Map<UUID, Budget>> SERVERS = new WeakHashMap<>();

    private PhoneRequestLimits() {
    }

    // burst and perSecond size the per-kind lane; cost is drawn from the shared total budget
    public enum Kind {
        SYNC(4, 1, 8), SOCIAL(4, 1, 8), MESSAGE(12, 6, 4),
        HISTORY(8, 4, 4), GROUP(8, 3, 4), PHOTO(6, 3, 6),
        MEDIA_READ(32, 16, 2), VOICE(80, 45, 0.25),
        VIDEO(30, 20, 0.5), RECEIPT(16, 10, 1),
        CALL_POSE(4, 2, 0.25),
        CONTROL(20, 10, 2);
        final double burst;
        final double perSecond;
        final double cost;

        Kind(double burst, double perSecond, double cost) {
            this.burst = burst;
            this.perSecond = perSecond;
            this.cost = cost;
        }
    }

    /**
     * Check order matters. GROUP_READ reaches RECEIPT before the GROUP_ prefix test, and any
     * action containing MARK_, such as GROUP_MARK_READ, is also RECEIPT. Null or unmatched
     * actions, like PHOTO_DELETE, fall back to CONTROL.
     */
    public static Kind kind(String action) {
        String raw = action == null ? "" : action.trim().toUpperCase(Locale.ROOT);
        if (raw.equals("CALL_POSE_START") || raw.equals("CALL_POSE_STOP")) {
            return Kind.CALL_POSE;
        }
        if (raw.equals("SYNC") || raw.equals("SYNC_FULL")
                || raw.equals("EMERGENCY_SYNC")) {
            return Kind.SYNC;
        }
        if (raw.startsWith("SOCIAL_SYNC") || raw.equals("SOCIAL_PROFILE_ASSETS")) {
            return Kind.SOCIAL;
        }
        if (raw.startsWith("SEND_")) {
            return Kind.MESSAGE;
        }
        if (raw.equals("HISTORY_PAGE")) {
            return Kind.HISTORY;
        }
        if (raw.equals("DELIVERY_ACK") || raw.contains("MARK_") || raw.equals("GROUP_READ")) {
            return Kind.RECEIPT;
        }
        if (raw.startsWith("GROUP_")) {
            return Kind.GROUP;
        }
        if (raw.equals("PHOTO_GET") || raw.equals("VOICE_GET")) {
            return Kind.MEDIA_READ;
        }
        return Kind.CONTROL;
    }

    public static boolean allow(ServerPlayer player, String action) {
        return allow(player, kind(action));
    }

    /**
     * Budgets are keyed by player.f_8924_ and then by player.m_20148_, and are created on first
     * use with every bucket full. The class-level lock covers the map updates.
     */
    public static synchronized boolean allow(ServerPlayer player, Kind kind) {
        if (player == null) {
            return false;
        }
        Map<UUID, Budget> players = SERVERS.computeIfAbsent(
                player.f_8924_, s -> new HashMap<>());
        return players.computeIfAbsent(player.m_20148_(), id -> new Budget())
                .allow(kind, System.nanoTime());
    }

    /**
     * Dropping the budget means a player who joins again starts with full buckets.
     */
    public static synchronized void logout(ServerPlayer player) {
        Map<UUID, Budget> players = SERVERS.get(player.f_8924_);
        if (players != null) {
            players.remove(player.m_20148_());
        }
    }

    public static synchronized void stop(MinecraftServer server) {
        SERVERS.remove(server);
    }

    public static final class Budget {
        private final EnumMap<Kind, Bucket> lanes = new EnumMap<>(Kind.class);
        /**
         * Shared across all kinds: 120 tokens, refilled at 60 per second. A SYNC costs 8, so a
         * full total alone allows 15, but the SYNC lane of 4 caps the burst first.
         */
        private final Bucket total = new Bucket(120, 60);

        /**
         * Both buckets refill before the check, and a refusal consumes nothing. For example VOICE
         * takes 1 lane token and 0.25 total tokens, so its burst of 80 uses only 20 of the total.
         */
        public synchronized boolean allow(Kind kind, long now) {
            Bucket lane = lanes.computeIfAbsent(kind, k -> new Bucket(k.burst, k.perSecond));
            lane.refill(now);
            total.refill(now);
            if (lane.tokens < 1 || total.tokens < kind.cost) {
                return false;
            }
            lane.tokens -= 1;
            total.tokens -= kind.cost;
            return true;
        }
    }

    private static final class Bucket {
        final double capacity;
        final double rate;
        double tokens;
        long last;
        boolean initialized;

        Bucket(double capacity, double rate) {
            this.capacity = capacity;
            this.rate = rate;
            this.tokens = capacity;
        }

        /**
         * Adds the elapsed seconds times the rate, capped at capacity. For example, with a rate of
         * 6, 0.5 s adds 3 tokens. The first call only records the time. last only moves forward,
         * so a clock reading that is the same or earlier adds nothing.
         */
        void refill(long now) {
            if (initialized) {
                tokens = Math.min(capacity, tokens + Math.max(0, now - last) / 1_000_000_000.0 * rate);
            }
            if (!initialized || now > last) {
                last = now;
            }
            initialized = true;
        }
    }
}
