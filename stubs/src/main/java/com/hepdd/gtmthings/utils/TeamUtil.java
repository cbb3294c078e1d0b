// Stand-in for GTMThings' TeamUtil: the id a player's wireless network is kept under (no team mod is joined here: the player's own id).
package com.hepdd.gtmthings.utils;

import java.util.UUID;

public class TeamUtil {
    public static UUID getTeamUUID(UUID playerUUID) {
        return playerUUID;
    }
}
