package com.eltavia.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Manages player reputation with various factions.
 * Reputation values: negative = hostile, 0 = neutral, positive = friendly.
 *
 * Default reputations:
 * - Pirates: -50 (hostile)
 * - Scavs: -50 (hostile)
 * - Any other faction: 0 (neutral)
 */
public final class FactionReputationManager {

    /**
     * A single shared instance. Its maps are plain HashMaps held in this object, so every access
     * must come from one thread.
     */
    private static final FactionReputationManager INSTANCE = new FactionReputationManager();

    // PlayerUUID -> Faction -> Reputation
    private final Map<UUID, Map<String, Integer>> playerReputation = new HashMap<>();

    // Default faction reputations (applied when a player has no stored reputation)
    private static final Map<String, Integer> DEFAULT_REPUTATION = new HashMap<>();

    static {
        // Faction keys are matched exactly and are case-sensitive. "Pirate" finds no default and
        // reads as 0.
        DEFAULT_REPUTATION.put("pirate", -50);   // Pirates hostile to all players
        DEFAULT_REPUTATION.put("scav", -50);     // Scavs hostile to all players
    }

    private FactionReputationManager() {}

    public static FactionReputationManager get() {
        return INSTANCE;
    }

    /**
     * Gets the reputation a player has with a specific faction.
     */
    public int getReputation(UUID playerUUID, String faction) {
        Map<String, Integer> playerReps = playerReputation.get(playerUUID);
        // A stored value always beats the default. A stored 0 for "pirate" reads as 0, not -50.
        if (playerReps != null && playerReps.containsKey(faction)) {
            return playerReps.get(faction);
        }
        return DEFAULT_REPUTATION.getOrDefault(faction, 0);
    }

    /**
     * Gets the reputation a player has with a specific faction.
     */
    public int getReputation(ServerPlayer player, String faction) {
        return getReputation(player.m_20148_(), faction);
    }

    /**
     * Checks if a faction is hostile to a player.
     * Hostile if reputation is below 0.
     */
    public boolean isHostile(ServerPlayer player, String faction) {
        // Exactly 0 counts as not hostile.
        return getReputation(player, faction) < 0;
    }

    /**
     * Sets a player's reputation with a faction.
     */
    public void setReputation(UUID playerUUID, String faction, int reputation) {
        playerReputation.computeIfAbsent(playerUUID, k -> new HashMap<>())
                        .put(faction, reputation);
    }

    /**
     * Modifies a player's reputation with a faction.
     * @param playerUUID The player UUID
     * @param faction The faction name
     * @param delta The change in reputation (positive = improve, negative = worsen)
     */
    public void modifyReputation(UUID playerUUID, String faction, int delta) {
        // The first change starts from the default. A pirate delta of +10 stores -40. The sum is
        // not clamped and wraps on int overflow.
        int current = getReputation(playerUUID, faction);
        setReputation(playerUUID, faction, current + delta);
    }
}
