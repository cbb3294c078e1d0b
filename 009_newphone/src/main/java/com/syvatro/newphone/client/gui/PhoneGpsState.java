/*
 * Keeps the client's GPS navigation state in static fields. The fields hold an optional target
 * Location, whether the route is shown as a minimap instead of the full GPS screen, the GPS screen
 * set aside while minimized, and an optional EmergencyService for responder routes.
 * activateMinimap stores the current ZPhoneGpsScreen, and disableAndOpenGps later reopens that
 * same screen or builds a new one. hasArrived and finishRouteIfArrived compare the position from
 * currentLocation against the target. parseCoordinates, clipboardText and the Location record turn
 * locations into text and back.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.gui.ZPhoneGpsScreen;
import com.syvatro.newphone.emergency.EmergencyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class PhoneGpsState {
    /**
     * Bound on the absolute x and z checked by parseCoordinates and Location.decode; y is never
     * tested against it.
     */
    private static final int MAX_WORLD_COORDINATE = 30_000_000;
    /**
     * Matches an optionally signed run of digits, so "1.5" yields two numbers, 1 and 5, rather
     * than a decimal.
     */
    private static final Pattern COORDINATE_NUMBER = Pattern.compile("[-+]?\\d+");

    private static boolean minimapActive;
    /**
     * Epoch-millisecond deadline exposed through ignoreToggleUntil(); this class only writes it,
     * 350 ms ahead in activateMinimap and 700 ms ahead in finishRouteIfArrived.
     */
    private static long ignoreToggleUntil;
    private static Location targetLocation;
    /**
     * The ZPhoneGpsScreen that was showing when the minimap started, or null if another screen or
     * none was showing.
     */
    private static ZPhoneGpsScreen minimizedScreen;
    /**
     * Non-null only for routes started through enableResponderMinimap; every path that ends the
     * minimap clears it, and so does clearTargetLocation.
     */
    private static EmergencyService responderService;

    private PhoneGpsState() {
    }

    public static boolean isMinimapActive() {
        return minimapActive;
    }

    public static long ignoreToggleUntil() {
        return ignoreToggleUntil;
    }

    public static Location targetLocation() {
        return targetLocation;
    }

    public static boolean hasTargetLocation() {
        return targetLocation != null;
    }

    public static EmergencyService responderService() {
        return responderService;
    }

    public static void enableMinimap(Minecraft minecraft) {
        activateMinimap(minecraft, null);
    }

    public static void enableResponderMinimap(Minecraft minecraft, EmergencyService service) {
        activateMinimap(minecraft, service);
    }

    private static void activateMinimap(Minecraft minecraft, EmergencyService service) {
        // With no f_91074_ nothing changes, so the minimap stays off.
        if (minecraft == null || minecraft.f_91074_ == null) {
            return;
        }
        // Only a ZPhoneGpsScreen is kept; any other screen is dropped and null is stored.
        minimizedScreen = minecraft.f_91080_ instanceof ZPhoneGpsScreen gps ? gps : null;
        responderService = service;
        minimapActive = true;
        ignoreToggleUntil = System.currentTimeMillis() + 350L;
        // Runs after all state is set, so from here on the GPS screen object survives only through
        // minimizedScreen.
        minecraft.m_91152_(null);
    }

    public static void disableMinimap() {
        minimapActive = false;
        minimizedScreen = null;
        responderService = null;
    }

    public static void disableAndOpenGps(Minecraft minecraft) {
        minimapActive = false;
        responderService = null;
        // Reuses the minimized screen so the same instance comes back; falls back to a fresh
        // screen if the minimap was started from another screen.
        ZPhoneGpsScreen gpsScreen = minimizedScreen == null ? new ZPhoneGpsScreen() : minimizedScreen;
        minimizedScreen = null;
        // State is reset even when minecraft is null; only the screen switch is skipped.
        if (minecraft == null) {
            return;
        }
        PhoneNavigationState.replaceCurrent(minecraft, gpsScreen);
    }

    public static void openSharedLocation(Minecraft minecraft, Location location) {
        if (location == null) return;
        setTargetLocation(location);
        // A shared location replaces any running route: the minimap and responder mode are dropped
        // and a new GPS screen is opened over f_91080_.
        minimapActive = false;
        minimizedScreen = null;
        responderService = null;
        if (minecraft != null) {
            PhoneNavigationState.open(minecraft, minecraft.f_91080_, new ZPhoneGpsScreen());
        }
    }

    public static void setTargetLocation(Location location) {
        targetLocation = location;
    }

    public static void clearTargetLocation() {
        // Also drops responderService, but leaves minimapActive and minimizedScreen as they are.
        targetLocation = null;
        responderService = null;
    }

    public static boolean targetMatchesDimension(Minecraft minecraft) {
        // False on any null input or when the dimension id strings differ.
        return minecraft != null && minecraft.f_91074_ != null && targetLocation != null
                && currentLocation(minecraft).dimension().equals(targetLocation.dimension());
    }

    public static boolean hasArrived(Minecraft minecraft) {
        if (!targetMatchesDimension(minecraft)) return false;
        Location here = currentLocation(minecraft);
        Location target = targetLocation;
        if (target == null) return false;
        // Longs keep the squared sum from overflowing. y is ignored, so arrival means a horizontal
        // radius of 4: dx 2, dz 3 gives 13 <= 16 (arrived), while dx 3, dz 3 gives 18 (not
        // arrived).
        long dx = (long) here.x() - target.x();
        long dz = (long) here.z() - target.z();
        return dx * dx + dz * dz <= 16L;
    }

    /**
     * Ends the active minimap route and clears the target once the player has reached it.
     */
    public static boolean finishRouteIfArrived(Minecraft minecraft) {
        // Returns false while the minimap is off, even if the player stands on the target.
        if (!minimapActive || !hasArrived(minecraft)) {
            return false;
        }
        minimapActive = false;
        minimizedScreen = null;
        // Unlike disableMinimap, arrival also clears targetLocation.
        targetLocation = null;
        responderService = null;
        ignoreToggleUntil = System.currentTimeMillis() + 700L;
        return true;
    }

    public static Location currentLocation(Minecraft minecraft) {
        if (minecraft == null || minecraft.f_91074_ == null) {
            // Falls back to the overworld origin instead of null, so callers can always read
            // dimension() and the coordinates.
            return new Location("minecraft:overworld", 0, 0, 0);
        }
        return new Location(
                minecraft.f_91074_.m_9236_().m_46472_().m_135782_().toString(),
                Mth.m_14107_(minecraft.f_91074_.m_20185_()),
                Mth.m_14107_(minecraft.f_91074_.m_20186_()),
                Mth.m_14107_(minecraft.f_91074_.m_20189_())
        );
    }

    public static String clipboardText(Location location) {
        // A null location prints as the overworld origin.
        Location safe = location == null ? new Location("minecraft:overworld", 0, 0, 0) : location;
        return PhoneSettingsStore.text(
                "GPS Konumu - ",
                "GPS Location - "
        ) + safe.friendlyDimension() + " | X: " + safe.x() + " Y: " + safe.y() + " Z: " + safe.z();
    }

    /**
     * Parses two or three integer coordinates from free text, including negative values:
     * "142 -18", "x: 142 y: 72 z: -18", "142,72,-18".
     * When Y is missing, the reference location's Y is used.
     */
    public static Optional<Location> parseCoordinates(String input, Location reference) {
        if (input == null || input.isBlank()) return Optional.empty();
        // Without a reference, the result goes to minecraft:overworld and a missing Y becomes 64.
        Location base = reference == null ? new Location("minecraft:overworld", 0, 64, 0) : reference;
        Matcher matcher = COORDINATE_NUMBER.matcher(input);
        List<Integer> values = new ArrayList<>(3);
        while (matcher.find()) {
            // A fourth number rejects the whole input rather than being ignored.
            if (values.size() == 3) {
                return Optional.empty();
            }
            try {
                // Parsed as long to catch values outside int range; a run too long even for long
                // throws NumberFormatException, which also gives empty.
                long parsed = Long.parseLong(matcher.group());
                if (parsed < Integer.MIN_VALUE || parsed > Integer.MAX_VALUE) return Optional.empty();
                values.add((int) parsed);
            } catch (NumberFormatException ignored) {
                return Optional.empty();
            }
        }
        // "x: 142 y: 72 z: -18" collects [142, 72, -18]; "142 -18" collects two values, giving x
        // 142, z -18 and y from base.
        if (values.size() != 2 && values.size() != 3) return Optional.empty();
        int x = values.get(0);
        int y = values.size() == 3 ? values.get(1) : base.y();
        int z = values.size() == 3 ? values.get(2) : values.get(1);
        // Only x and z are range-checked; y passes through as parsed.
        if (Math.abs((long) x) > MAX_WORLD_COORDINATE || Math.abs((long) z) > MAX_WORLD_COORDINATE) {
            return Optional.empty();
        }
        return Optional.of(new Location(base.dimension(), x, y, z));
    }

    public static double horizontalDistance(Location first, Location second) {
        if (first == null || second == null || !first.dimension().equals(second.dimension())) {
            // Infinity makes null or cross-dimension pairs compare as farther than any real
            // distance.
            return Double.POSITIVE_INFINITY;
        }
        // Horizontal only and computed in double; (0,0) to (3,4) gives 5.0.
        return Math.hypot((double) first.x() - second.x(), (double) first.z() - second.z());
    }

    /**
     * Immutable position. encode and decode use a '|'-separated form such as
     * "minecraft:overworld|10|64|-5".
     */
    public record Location(String dimension, int x, int y, int z) {
        public String encode() {
            return dimension + "|" + x + "|" + y + "|" + z;
        }

        public String compactCoordinates() {
            return "X " + x + "   Y " + y + "   Z " + z;
        }

        public String friendlyDimension() {
            // A null or blank dimension shows the localized word from PhoneSettingsStore instead
            // of an id.
            if (dimension == null || dimension.isBlank()) {
                return PhoneSettingsStore.text("Dünya", "World");
            }
            return switch (dimension) {
                case "minecraft:overworld" -> "Overworld";
                case "minecraft:the_nether" -> "Nether";
                case "minecraft:the_end" -> "The End";
                default -> dimension;
            };
        }

        public static Location decode(String encoded) {
            if (encoded == null || encoded.isBlank()) return new Location("minecraft:overworld", 0, 0, 0);
            // Limit 4 leaves any further '|' inside the z part: "a|1|2|3|4" gives z text "3|4",
            // which fails Integer.parseInt and returns the fallback.
            String[] parts = encoded.split("\\|", 4);
            if (parts.length != 4) return new Location("minecraft:overworld", 0, 0, 0);
            try {
                int x = Integer.parseInt(parts[1]);
                int y = Integer.parseInt(parts[2]);
                int z = Integer.parseInt(parts[3]);
                // Every malformed case, including a blank dimension or out-of-range x or z,
                // returns the overworld origin, so decode never returns null or throws.
                if (parts[0].isBlank() || Math.abs((long) x) > MAX_WORLD_COORDINATE
                        || Math.abs((long) z) > MAX_WORLD_COORDINATE) {
                    return new Location("minecraft:overworld", 0, 0, 0);
                }
                return new Location(parts[0], x, y, z);
            } catch (NumberFormatException exception) {
                return new Location("minecraft:overworld", 0, 0, 0);
            }
        }
    }
}
