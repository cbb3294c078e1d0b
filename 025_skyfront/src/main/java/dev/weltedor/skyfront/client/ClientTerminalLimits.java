/*
 * Holds the last terminal limits and zone lists pushed by the server in static fields, with
 * defaults used until the first update arrives. ClientProxy calls update, and screens read the
 * getters. isForbidden hands the stored whitelist and blacklist state to SkyfrontConfig.isBlocked
 * for the coordinate check.
 */
package dev.weltedor.skyfront.client;

import dev.weltedor.skyfront.config.SkyfrontConfig;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Останні обмеження терміналу, отримані від сервера.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientTerminalLimits {

    /**
     * These defaults, with both zone filters off and empty, apply only until the server's first
     * data arrives.
     */
    private static int maxWaypoints = 15;
    private static int minSpacing = 50;
    private static int minLaunchDistance = 100;
    private static int maxAltitude = 320;
    private static boolean whitelistEnabled = false;
    private static int[] whitelistZones = new int[0];
    private static boolean blacklistEnabled = false;
    private static int[] blacklistZones = new int[0];

    private ClientTerminalLimits() {}

    public static void update(int maxWaypoints, int minSpacing, int minLaunchDistance, int maxAltitude,
                              boolean whitelistEnabled, int[] whitelistZones,
                              boolean blacklistEnabled, int[] blacklistZones) {
        ClientTerminalLimits.maxWaypoints = maxWaypoints;
        ClientTerminalLimits.minSpacing = minSpacing;
        ClientTerminalLimits.minLaunchDistance = minLaunchDistance;
        ClientTerminalLimits.maxAltitude = maxAltitude;
        ClientTerminalLimits.whitelistEnabled = whitelistEnabled;
        // The arrays are stored as passed, not copied, so the caller's arrays become the live zone
        // lists.
        ClientTerminalLimits.whitelistZones = whitelistZones;
        ClientTerminalLimits.blacklistEnabled = blacklistEnabled;
        ClientTerminalLimits.blacklistZones = blacklistZones;
    }

    /**
     * Checked against the last received zones, so the answer can lag behind the server until the
     * next update.
     */
    public static boolean isForbidden(int x, int z) {
        return SkyfrontConfig.isBlocked(x, z, whitelistEnabled, whitelistZones, blacklistEnabled, blacklistZones);
    }

    public static int maxWaypoints() {
        return maxWaypoints;
    }

    public static int minSpacing() {
        return minSpacing;
    }

    public static int minLaunchDistance() {
        return minLaunchDistance;
    }

    public static int maxAltitude() {
        return maxAltitude;
    }
}
