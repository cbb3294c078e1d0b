/*
 * Keeps the list of optional game apps the player has installed. It loads the list lazily from a
 * properties file under the working directory's config folder on first use, and rewrites that file
 * after each successful install. Only the three games in AVAILABLE_GAMES can be installed, and the
 * same limit applies when the file is read. The list keeps install order, and PhoneAppLayoutStore
 * reads it through installedGames to place games on the home screen.
 */
package com.syvatro.newphone.client.settings;

import com.syvatro.newphone.client.gui.PhoneApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public final class PhoneAppInstallStore {
    private static final Path FILE = Path.of(System.getProperty("user.dir"), "config", "newphone", "installed_apps.properties");
    private static final List<PhoneApp> AVAILABLE_GAMES = List.of(PhoneApp.BLOCK_SNAKE, PhoneApp.CREEPER_RUSH, PhoneApp.GEM_PAIRS);
    private static final List<PhoneApp> installed = new ArrayList<>();
    private static boolean loaded;

    private PhoneAppInstallStore() {}

    public static List<PhoneApp> availableGames() {
        return AVAILABLE_GAMES;
    }

    public static List<PhoneApp> installedGames() {
        ensureLoaded();
        // Returns a fresh snapshot, so later installs do not appear in a list a caller already
        // holds.
        return Collections.unmodifiableList(new ArrayList<>(installed));
    }

    public static boolean isInstalled(PhoneApp app) {
        ensureLoaded();
        return installed.contains(app);
    }

    public static boolean install(PhoneApp app) {
        ensureLoaded();
        // Refusing duplicates keeps each game in the list at most once, so the saved comma list
        // never repeats a name.
        if (!AVAILABLE_GAMES.contains(app) || installed.contains(app)) {
            return false;
        }
        installed.add(app);
        save();
        return true;
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        // The flag is set before reading, so a missing or unreadable file is tried only once and
        // leaves the list empty.
        loaded = true;
        if (!Files.isRegularFile(FILE)) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(FILE)) {
            properties.load(input);
            String raw = properties.getProperty("installed", "");
            // Example: "BLOCK_SNAKE, ,GEM_PAIRS" yields BLOCK_SNAKE then GEM_PAIRS. Blank tokens,
            // names that are not constants and games outside the whitelist are skipped.
            for (String token : raw.split(",")) {
                if (token.isBlank()) {
                    continue;
                }
                try {
                    PhoneApp app = PhoneApp.valueOf(token.trim());
                    if (AVAILABLE_GAMES.contains(app) && !installed.contains(app)) {
                        installed.add(app);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Properties properties = new Properties();
            // Names are joined by commas in install order, or stored as an empty string when
            // nothing is installed. Write failures are dropped silently, so memory can be ahead of
            // disk.
            properties.setProperty("installed", installed.stream().map(Enum::name).reduce((a, b) -> a + "," + b).orElse(""));
            try (OutputStream output = Files.newOutputStream(FILE)) {
                properties.store(output, "MineStore installed apps");
            }
        } catch (IOException ignored) {
        }
    }
}
