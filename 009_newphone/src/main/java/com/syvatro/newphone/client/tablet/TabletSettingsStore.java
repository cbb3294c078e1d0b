/*
 * Loads and saves the tablet's client preferences as a properties file in the config directory,
 * and picks Turkish or English UI text. Every getter and toggle first calls ensureLoaded, which
 * reads the file once and falls back to defaults. Each change writes all five keys back through
 * save. text resolves the chosen Language, and GAME defers to the game's current language code.
 */
package com.syvatro.newphone.client.tablet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLPaths;

/** Client-only responder-tablet preferences stored in the config directory. */
public final class TabletSettingsStore {
    public enum Language {
        GAME,
        ENGLISH,
        TURKISH;

        /**
         * Cycles by ordinal with wraparound: GAME, then ENGLISH, then TURKISH, then back to GAME.
         */
        public Language next() {
            Language[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("newphone-tablet.properties");
    /**
     * Set before reading in ensureLoaded, so a missing or unreadable file is tried only once per
     * session.
     */
    private static boolean loaded;
    private static Language language = Language.GAME;
    private static boolean incomingPopup = true;
    private static boolean autoOpenIncoming = true;
    private static boolean autoFocusAccepted = true;
    private static boolean navigationHud = true;

    private TabletSettingsStore() {
    }

    public static Language language() {
        ensureLoaded();
        return language;
    }

    public static boolean incomingPopup() {
        ensureLoaded();
        return incomingPopup;
    }

    public static boolean autoOpenIncoming() {
        ensureLoaded();
        return autoOpenIncoming;
    }

    public static boolean autoFocusAccepted() {
        ensureLoaded();
        return autoFocusAccepted;
    }

    public static boolean navigationHud() {
        ensureLoaded();
        return navigationHud;
    }

    public static void cycleLanguage() {
        ensureLoaded();
        language = language.next();
        save();
    }

    public static void toggleIncomingPopup() {
        ensureLoaded();
        incomingPopup = !incomingPopup;
        save();
    }

    public static void toggleAutoOpenIncoming() {
        ensureLoaded();
        autoOpenIncoming = !autoOpenIncoming;
        save();
    }

    public static void toggleAutoFocusAccepted() {
        ensureLoaded();
        autoFocusAccepted = !autoFocusAccepted;
        save();
    }

    public static void toggleNavigationHud() {
        ensureLoaded();
        navigationHud = !navigationHud;
        save();
    }

    /**
     * Sets loaded so the file is not read afterwards, then overwrites it with the defaults.
     */
    public static void reset() {
        language = Language.GAME;
        incomingPopup = true;
        autoOpenIncoming = true;
        autoFocusAccepted = true;
        navigationHud = true;
        loaded = true;
        save();
    }

    public static String languageLabel() {
        return switch (language()) {
            case GAME -> text("Oyun dili", "Game language");
            case ENGLISH -> "English";
            case TURKISH -> "Türkçe";
        };
    }

    /**
     * Both strings are passed at each call site, so the choice is remade on every call and follows
     * language changes at once.
     */
    public static String text(String turkish, String english) {
        ensureLoaded();
        boolean turkishActive = switch (language) {
            case GAME -> currentGameLanguageIsTurkish();
            case TURKISH -> true;
            case ENGLISH -> false;
        };
        return turkishActive ? turkish : english;
    }

    private static boolean currentGameLanguageIsTurkish() {
        var minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.m_91102_() == null) return false;
        String selected = minecraft.m_91102_().m_264236_();
        // Matches any language code starting with "tr_" in any case, such as "tr_tr" or "TR_TR". A
        // missing code counts as not Turkish.
        return selected != null && selected.toLowerCase(Locale.ROOT).startsWith("tr_");
    }

    private static void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        Properties properties = new Properties();
        // A missing file, or an IOException while reading, leaves properties empty, so every value
        // takes its default.
        if (Files.isRegularFile(FILE)) {
            try (InputStream stream = Files.newInputStream(FILE)) {
                properties.load(stream);
            } catch (IOException ignored) {
            }
        }
        try {
            // The stored name is upper-cased first, so "english" is accepted; an unknown name
            // falls back to GAME.
            language = Language.valueOf(properties.getProperty("language", "GAME").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            language = Language.GAME;
        }
        incomingPopup = bool(properties, "incomingPopup", true);
        autoOpenIncoming = bool(properties, "autoOpenIncoming", true);
        autoFocusAccepted = bool(properties, "autoFocusAccepted", true);
        navigationHud = bool(properties, "navigationHud", true);
    }

    /**
     * A missing key gives the fallback, but any present value other than "true" in any case parses
     * as false.
     */
    private static boolean bool(Properties properties, String key, boolean fallback) {
        String value = properties.getProperty(key);
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    /**
     * All settings are written together on each change, and a failed write is dropped while the
     * in-memory values stay changed.
     */
    private static void save() {
        Properties properties = new Properties();
        properties.setProperty("language", language.name());
        properties.setProperty("incomingPopup", Boolean.toString(incomingPopup));
        properties.setProperty("autoOpenIncoming", Boolean.toString(autoOpenIncoming));
        properties.setProperty("autoFocusAccepted", Boolean.toString(autoFocusAccepted));
        properties.setProperty("navigationHud", Boolean.toString(navigationHud));
        try {
            // Creates the config directory first, in case it does not exist yet.
            Files.createDirectories(FILE.getParent());
            try (OutputStream stream = Files.newOutputStream(FILE)) {
                properties.store(stream, "MPhone responder tablet settings");
            }
        } catch (IOException ignored) {
        }
    }
}
