/*
 * Persistent world data that holds every known player's name, the moderator set and per-platform
 * bans, and enforces who may change them. Callers fetch the single instance through get and mutate
 * it only via remember, setModerator and setBan, each of which calls m_77762_ when it changes
 * something. The save method writes one row per known player with a name, a moderator flag and one
 * boolean per platform, and load rebuilds the three collections from those rows. The static
 * platform and actionPlatform helpers map loose channel or action strings onto one of the
 * PLATFORMS names, or "" when none fits.
 */
package com.syvatro.newphone.moderation;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class PhoneModerationData extends SavedData {
    /**
     * The only platform names that can be banned, saved or loaded; any other string, including "",
     * is never reported as banned.
     */
    public static final Set<String> PLATFORMS = Set.of("BLOCKPOST", "BLOCKGRAM", "TINDER");
    /**
     * Insertion-ordered, so saved rows follow the order in which players were first remembered.
     */
    private final Map<UUID, String> players = new LinkedHashMap<>();
    private final Set<UUID> moderators = new HashSet<>();
    /**
     * A key stays present only while its set is non-empty, because setBan removes a set once its
     * last platform is lifted.
     */
    private final Map<UUID, Set<String>> bans = new HashMap<>();

    public static PhoneModerationData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(PhoneModerationData::load, PhoneModerationData::new, "newphone_moderation");
    }

    public void remember(UUID id, String name) {
        if (id == null || name == null || name.isBlank()) {
            return;
        }
        // Names are cut to 64 characters, so a 70-character name is stored as its first 64.
        String safe = name.substring(0, Math.min(64, name.length()));
        // put returns the previous name, so m_77762_ runs on a first sighting (previous is null)
        // or a rename, but not when the same name is seen again.
        if (!safe.equals(players.put(id, safe))) {
            m_77762_();
        }
    }

    public Map<UUID, String> players() {
        // A read-only view over the live map, so later remember calls show through it.
        return Collections.unmodifiableMap(players);
    }

    public boolean moderator(UUID id) {
        return moderators.contains(id);
    }

    public boolean canManage(UUID id, boolean op) {
        return op || moderator(id);
    }

    public boolean banned(UUID id, String platform) {
        return bans.getOrDefault(id, Set.of()).contains(platform);
    }

    public Set<String> bans(UUID id) {
        // Returns a copy so callers cannot edit the stored ban set.
        return Set.copyOf(bans.getOrDefault(id, Set.of()));
    }

    public boolean setModerator(boolean actorOp, UUID target, boolean enabled) {
        // Only an operator actor may change roles, and only for a player already remembered; the
        // call reports true even when the flag was already in the requested state.
        if (!actorOp || target == null || !players.containsKey(target)) {
            return false;
        }
        if (enabled) {
            moderators.add(target);
        } else {
            moderators.remove(target);
        }
        m_77762_();
        return true;
    }

    public boolean setBan(UUID actor, boolean actorOp, UUID target, boolean targetOp, String platform, boolean enabled) {
        if (!canManage(actor, actorOp) || target == null || !players.containsKey(target)
                || platform == null || !PLATFORMS.contains(platform)) {
            return false;
        }
        // Operators and moderators cannot be banned, but existing bans on them can still be
        // lifted.
        if (enabled && (targetOp || moderator(target))) {
            return false;
        }
        if (enabled) {
            bans.computeIfAbsent(target, ignored -> new HashSet<>()).add(platform);
        } else {
            Set<String> values = bans.get(target);
            if (values != null) {
                values.remove(platform);
                // Dropping the emptied set keeps bans free of empty entries, which bans(UUID) and
                // the panel's restricted count rely on.
                if (values.isEmpty()) {
                    bans.remove(target);
                }
            }
        }
        m_77762_();
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Players with no bans and no role still get a row, because players is the source of truth
        // for who is known.
        CompoundTag rows = new CompoundTag();
        for (Map.Entry<UUID, String> entry : players.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.m_128359_("name", entry.getValue());
            row.m_128379_("moderator", moderator(entry.getKey()));
            for (String platform : PLATFORMS) {
                row.m_128379_(platform, banned(entry.getKey(), platform));
            }
            rows.m_128365_(entry.getKey().toString(), row);
        }
        tag.m_128365_("players", rows);
        return tag;
    }

    public static PhoneModerationData load(CompoundTag tag) {
        PhoneModerationData data = new PhoneModerationData();
        CompoundTag rows = tag.m_128469_("players");
        // Keys that are not valid UUIDs throw IllegalArgumentException and are skipped, so one bad
        // row does not abort the load.
        for (String key : rows.m_128431_()) {
            try {
                UUID id = UUID.fromString(key);
                CompoundTag row = rows.m_128469_(key);
                String name = row.m_128461_("name");
                // A blank saved name falls back to the UUID string, and longer names are cut to 64
                // characters as in remember.
                data.players.put(id, name.isBlank() ? id.toString() : name.substring(0, Math.min(64, name.length())));
                if (row.m_128471_("moderator")) {
                    data.moderators.add(id);
                }
                for (String platform : PLATFORMS) {
                    if (row.m_128471_(platform)) {
                        data.bans.computeIfAbsent(id, ignored -> new HashSet<>()).add(platform);
                    }
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    /**
     * Matching is by prefix after trimming and upper-casing, so " gram_dm" becomes "GRAM_DM" and
     * maps to BLOCKGRAM, while anything unrecognised maps to "", which is never banned.
     */
    public static String platform(String value) {
        if (value == null) {
            return "";
        }
        String key = value.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("BLOCKGRAM") || key.startsWith("GRAM")) {
            return "BLOCKGRAM";
        }
        if (key.startsWith("BLOCKPOST") || key.startsWith("POST")) {
            return "BLOCKPOST";
        }
        if (key.startsWith("TINDER")) {
            return "TINDER";
        }
        return "";
    }

    public static String actionPlatform(String action, String body) {
        // Order matters: any action containing _GRAM_ resolves to BLOCKGRAM before the POST and
        // TINDER checks are reached.
        if (action.startsWith("SOCIAL_GRAM_") || action.contains("_GRAM_")) {
            return "BLOCKGRAM";
        }
        if (action.startsWith("SOCIAL_POST_")) {
            return "BLOCKPOST";
        }
        if (action.startsWith("TINDER_") || action.contains("_TINDER_")) {
            return "TINDER";
        }
        if (action.startsWith("SOCIAL_FOLLOW_") || action.startsWith("SOCIAL_NOTIFICATIONS_")) {
            String value = body == null ? "" : body.trim().toUpperCase(Locale.ROOT);
            // Follow and notification actions name their platform in the body; any value other
            // than exactly BLOCKPOST or TINDER counts as BLOCKGRAM.
            return value.equals("BLOCKPOST") ? "BLOCKPOST" : value.equals("TINDER") ? "TINDER" : "BLOCKGRAM";
        }
        if (action.equals("SOCIAL_MANAGE_POST") || action.equals("TYPING") || action.equals("HISTORY_PAGE")) {
            // Only the text before the first pipe is used, so "TINDER|abc" resolves through
            // platform to TINDER.
            return platform(body == null ? "" : body.split("\\|", 2)[0]);
        }
        return "";
    }
}
