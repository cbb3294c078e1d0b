/*
 * Holds the phone's home-screen grid as a list of slots, where null means an intentionally empty
 * cell, plus the set of apps the player removed, and saves both to a properties file. ensureLoaded
 * builds this state lazily, either from disk or from DEFAULT_HOME plus installed games. Each
 * public read first appends any default or installed app that is neither placed nor removed, so a
 * newly installed game appears at the end of the grid. Edits pad the list where needed, keep at
 * least MIN_HOME_SLOTS cells and save at once. The admin panel is never shown from a stored slot;
 * it is added after the stored slots only while moderation access is granted.
 */
package com.syvatro.newphone.client.settings;

import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.moderation.PhoneModerationClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public final class PhoneAppLayoutStore {
    private static final int MIN_HOME_SLOTS = 15;
    private static final String EMPTY_SLOT = "_";
    private static final Path FILE = Path.of(System.getProperty("user.dir"), "config", "newphone", "home_layout.properties");
    private static final List<PhoneApp> DEFAULT_HOME = List.of(
            PhoneApp.GPS,
            PhoneApp.GALLERY,
            PhoneApp.SETTINGS,
            PhoneApp.CAMERA,
            PhoneApp.BLOCKPOST,
            PhoneApp.BLOCKGRAM,
            PhoneApp.NOTES,
            PhoneApp.CALCULATOR,
            PhoneApp.MUSIC,
            PhoneApp.YOUTUBE,
            PhoneApp.CALENDAR,
            PhoneApp.CLOCK,
            PhoneApp.BROWSER,
            PhoneApp.PHONE,
            PhoneApp.EMERGENCY,
            PhoneApp.BANK,
            PhoneApp.MARKETPLACE,
            PhoneApp.MINESTORE
    );
    private static final List<PhoneApp> DEFAULT_DOCK = List.of(PhoneApp.MESSAGES, PhoneApp.CONTACTS);

    private static final List<PhoneApp> homeSlots = new ArrayList<>();
    private static final Set<PhoneApp> removedApps = new LinkedHashSet<>();
    private static boolean loaded;

    private PhoneAppLayoutStore() {
    }

    /**
     * Indices of the returned list match the stored slots one for one, with ADMIN_PANEL cells
     * shown as null. The extra admin entry, when present, sits just past the last stored slot.
     */
    public static synchronized List<PhoneApp> homeSlots() {
        ensureLoaded();
        appendNewlyInstalledApps();
        ensureMinimumSlots();
        List<PhoneApp> visible = new ArrayList<>(homeSlots);
        visible.replaceAll(app -> app == PhoneApp.ADMIN_PANEL ? null : app);
        if (PhoneModerationClient.canManage()) visible.add(PhoneApp.ADMIN_PANEL);
        return Collections.unmodifiableList(visible);
    }

    /**
     * Empty cells are dropped here, so positions in this list do not match the slot indices used
     * by the other methods.
     */
    public static synchronized List<PhoneApp> visibleHomeApps() {
        ensureLoaded();
        appendNewlyInstalledApps();
        List<PhoneApp> visible = new ArrayList<>();
        for (PhoneApp app : homeSlots()) {
            if (app != null) visible.add(app);
        }
        return Collections.unmodifiableList(visible);
    }

    public static List<PhoneApp> dockApps() {
        return DEFAULT_DOCK;
    }

    /**
     * Reads from the visible list, so for a manager the slot just past the stored ones returns
     * ADMIN_PANEL.
     */
    public static synchronized PhoneApp homeAppAt(int slot) {
        ensureLoaded();
        List<PhoneApp> visible = homeSlots();
        if (slot < 0 || slot >= visible.size()) return null;
        return visible.get(slot);
    }

    public static synchronized boolean removeHomeAppAt(int slot) {
        ensureLoaded();
        // Besides emptying the cell, the app is recorded as removed so that
        // appendNewlyInstalledApps does not put it back.
        if (slot < 0 || slot >= homeSlots.size() || homeSlots.get(slot) == null) return false;
        PhoneApp removed = homeSlots.get(slot);
        homeSlots.set(slot, null);
        removedApps.add(removed);
        save();
        return true;
    }

    public static synchronized boolean moveHomeApp(int fromSlot, int toSlot) {
        ensureLoaded();
        if (fromSlot < 0 || fromSlot >= homeSlots.size() || toSlot < 0) return false;
        while (homeSlots.size() <= toSlot) homeSlots.add(null);
        if (fromSlot == toSlot || homeSlots.get(fromSlot) == null) return false;
        PhoneApp from = homeSlots.get(fromSlot);
        PhoneApp to = homeSlots.get(toSlot);
        // Moving into an occupied cell swaps the two apps, and moving into an empty cell leaves
        // null behind. Example with 15 slots: moving slot 2 to slot 20 pads the list to 21 cells,
        // puts the app at 20 and leaves null at 2.
        homeSlots.set(toSlot, from);
        homeSlots.set(fromSlot, to);
        ensureMinimumSlots();
        save();
        return true;
    }

    public static synchronized List<PhoneApp> removedHomeApps() {
        ensureLoaded();
        appendNewlyInstalledApps();
        // Lists every default app and installed game that has no slot. ADMIN_PANEL never appears
        // here because it belongs to neither source.
        List<PhoneApp> removed = availableHomeApps();
        removed.removeIf(homeSlots::contains);
        return Collections.unmodifiableList(removed);
    }

    public static synchronized boolean addHomeAppAt(int slot, PhoneApp app) {
        ensureLoaded();
        // Only an app from the default set or the installed games that is not already placed is
        // accepted, and the target cell must still be empty after padding.
        if (slot < 0 || app == null || homeSlots.contains(app) || !availableHomeApps().contains(app)) return false;
        while (homeSlots.size() <= slot) homeSlots.add(null);
        if (homeSlots.get(slot) != null) return false;
        homeSlots.set(slot, app);
        // Clearing the removed mark keeps removedApps limited to apps that are off the grid.
        removedApps.remove(app);
        ensureMinimumSlots();
        save();
        return true;
    }

    public static synchronized void resetHomeLayout() {
        // Marks the state as loaded so the saved file, which is about to be overwritten, is never
        // read back over the reset grid.
        loaded = true;
        homeSlots.clear();
        removedApps.clear();
        homeSlots.addAll(DEFAULT_HOME);
        for (PhoneApp game : PhoneAppInstallStore.installedGames()) {
            if (!homeSlots.contains(game)) homeSlots.add(game);
        }
        ensureMinimumSlots();
        save();
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (!Files.isRegularFile(FILE)) {
            homeSlots.addAll(DEFAULT_HOME);
            for (PhoneApp game : PhoneAppInstallStore.installedGames()) {
                if (!homeSlots.contains(game)) homeSlots.add(game);
            }
            ensureMinimumSlots();
            return;
        }

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(FILE)) {
            properties.load(input);
            String removedRaw = properties.getProperty("removed", "");
            for (String token : removedRaw.split(",")) {
                if (token.isBlank()) continue;
                // Unknown names are skipped, so an app constant that no longer exists does not
                // stop loading.
                try { removedApps.add(PhoneApp.valueOf(token.trim())); } catch (IllegalArgumentException ignored) {}
            }
            String raw = properties.getProperty("slots", "");
            if (!raw.isBlank()) {
                // The limit of -1 keeps trailing empty tokens, so empty cells at the end of the
                // grid survive a save and reload.
                for (String token : raw.split("\\|", -1)) {
                    String value = token.trim();
                    if (value.isBlank() || EMPTY_SLOT.equals(value)) {
                        homeSlots.add(null);
                        continue;
                    }
                    try {
                        PhoneApp app = PhoneApp.valueOf(value);
                        // A repeated name becomes an empty cell instead of being dropped, which
                        // keeps the later apps at their saved positions.
                        homeSlots.add(homeSlots.contains(app) ? null : app);
                    } catch (IllegalArgumentException ignored) {
                        homeSlots.add(null);
                    }
                }
            }
        } catch (IOException ignored) {
        }

        // A missing or blank slots entry, or a read error, falls back to the default grid.
        if (homeSlots.isEmpty()) homeSlots.addAll(DEFAULT_HOME);
        // This can save at once when defaults or installed games are missing from the file.
        appendNewlyInstalledApps();
        ensureMinimumSlots();
    }

    private static List<PhoneApp> availableHomeApps() {
        List<PhoneApp> available = new ArrayList<>(DEFAULT_HOME);
        for (PhoneApp game : PhoneAppInstallStore.installedGames()) {
            if (!available.contains(game)) available.add(game);
        }
        return available;
    }

    private static void appendNewlyInstalledApps() {
        boolean changed = false;
        for (PhoneApp app : DEFAULT_HOME) {
            // Removed apps stay off the grid until they are placed again through addHomeAppAt or
            // resetHomeLayout.
            if (!homeSlots.contains(app) && !removedApps.contains(app)) {
                homeSlots.add(app);
                changed = true;
            }
        }
        for (PhoneApp game : PhoneAppInstallStore.installedGames()) {
            if (!homeSlots.contains(game) && !removedApps.contains(game)) {
                homeSlots.add(game);
                changed = true;
            }
        }
        if (changed) save();
    }

    private static void ensureMinimumSlots() {
        // This only grows the list; a grid already larger than the minimum is kept as it is.
        while (homeSlots.size() < MIN_HOME_SLOTS) {
            homeSlots.add(null);
        }
    }

    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Properties properties = new Properties();
            List<String> encoded = new ArrayList<>();
            for (PhoneApp app : homeSlots) {
                encoded.add(app == null ? EMPTY_SLOT : app.name());
            }
            // Example: [GPS, null, NOTES] is stored as "GPS|_|NOTES", which ensureLoaded reads
            // back as the same three cells.
            properties.setProperty("slots", String.join("|", encoded));
            properties.setProperty("removed", removedApps.stream().map(Enum::name).reduce((a, b) -> a + "," + b).orElse(""));
            try (OutputStream output = Files.newOutputStream(FILE)) {
                properties.store(output, "MPhone Home layout. '_' means an intentionally empty slot.");
            }
        } catch (IOException ignored) {
        }
    }
}
