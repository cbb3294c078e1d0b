package com.eltavia.integration.ftbteams;

import com.eltavia.EltaViaMod;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Compat layer for FTB Teams.
 *
 * Provides an ownership-access check that allows players to interact with a ship
 * if they share an FTB party team with the ship's owner (in addition to the owner
 * themselves). If FTB Teams is not loaded, only the exact owner UUID is accepted.
 *
 * The check is wrapped in Throwable so a failing team API falls back to
 * strict-owner-only.
 */
public class FTBTeamsIntegration {

    public static void init() {
        EltaViaMod.LOGGER.info("[EltaVia] FTB Teams integration initialized.");
    }

    /**
     * Returns true if the two UUIDs belong to the same FTB party team.
     * Returns false if FTB Teams is not installed; otherwise returns true
     * if {@code playerUUID.equals(ownerUUID)}.
     */
    public static boolean isSameTeam(UUID playerUUID, UUID ownerUUID) {
        if (!EltaViaMod.FTB_TEAMS_LOADED) return false;
        if (playerUUID.equals(ownerUUID)) return true;
        try {
            TeamManagerImpl mgr = TeamManagerImpl.INSTANCE;
            if (mgr == null) return false;
            return mgr.arePlayersInSameTeam(playerUUID, ownerUUID);
        } catch (Throwable t) {
            EltaViaMod.LOGGER.warn("[EltaVia:FTBTeams] isSameTeam check failed: {}", t.getMessage());
            return false;
        }
    }

    /**
     * Returns true if a player can access a ship whose owner is {@code ownerUUID}.
     * Also accepts null owner (unowned ship).
     */
    public static boolean canAccessShip(UUID playerUUID, @Nullable UUID ownerUUID) {
        if (ownerUUID == null) return true; // unowned — no restriction
        if (playerUUID.equals(ownerUUID)) return true; // exact owner
        return isSameTeam(playerUUID, ownerUUID);
    }

    /**
     * Returns the short name of the FTB party team that owns the ship, or null
     * if the ship is personally owned (not part of a multi-member party).
     * Returns null if FTB Teams is not installed.
     */
    @Nullable
    public static String getTeamDisplayName(UUID ownerUUID) {
        if (!EltaViaMod.FTB_TEAMS_LOADED) return null;
        try {
            TeamManagerImpl mgr = TeamManagerImpl.INSTANCE;
            if (mgr == null) return null;
            Optional<Team> opt = mgr.getTeamForPlayerID(ownerUUID);
            if (opt.isEmpty()) return null;
            Team team = opt.get();
            if (!team.isPartyTeam()) return null;     // personal team — no prefix needed
            if (team.getMembers().size() < 2) return null; // single-member party — treat as personal
            return team.getShortName();
        } catch (Throwable t) {
            EltaViaMod.LOGGER.warn("[EltaVia:FTBTeams] getTeamDisplayName failed: {}", t.getMessage());
            return null;
        }
    }
}
