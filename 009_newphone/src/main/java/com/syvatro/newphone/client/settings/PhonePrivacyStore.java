/*
 * Stores the lock-screen message preview switch and the set of muted chat peers in a properties
 * file under the game client's directory. The values load lazily on the first read or toggle, and
 * each toggle rewrites the file at once. alerts combines them with the global message and
 * do-not-disturb settings from PhoneSettingsStore to decide whether a chat may alert.
 */
package com.syvatro.newphone.client.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import net.minecraft.client.Minecraft;

/** Global privacy settings and per-chat preferences for phone notifications. */
public final class PhonePrivacyStore {
    private static boolean loaded;
    /**
     * Previews are shown when the file or the key is missing.
     */
    private static boolean previews = true;
    private static final Set<String> MUTED = new HashSet<>();

    private PhonePrivacyStore() {
    }

    private static Path file() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config/newphone-privacy.properties");
    }

    private static synchronized void load() {
        if (loaded) return;
        // The flag is set first, so a missing file is not retried; its IOException is ignored and
        // the defaults stay in force.
        loaded = true;
        try (InputStream input = Files.newInputStream(file())) {
            Properties properties = new Properties();
            properties.load(input);
            previews = Boolean.parseBoolean(properties.getProperty("lockPreviews", "true"));
            for (String id : properties.getProperty("muted", "").split(",")) {
                if (!id.isBlank()) MUTED.add(id);
            }
        } catch (IOException ignored) {
        }
    }

    public static boolean previews() {
        load();
        return previews;
    }

    public static boolean muted(String peer) {
        load();
        return MUTED.contains(peer);
    }

    public static void toggleMute(String peer) {
        load();
        // Set.remove returns false when the peer was not muted, so a single call flips the state
        // either way.
        if (!MUTED.remove(peer)) MUTED.add(peer);
        save();
    }

    public static void togglePreviews() {
        load();
        previews = !previews;
        save();
    }

    public static boolean alerts(String peer) {
        // An alert needs message notifications on, do-not-disturb off and the peer unmuted. For
        // example, a muted peer stays silent even with notifications on.
        return PhoneSettingsStore.messageNotifications() && !PhoneSettingsStore.doNotDisturb() && !muted(peer);
    }

    private static synchronized void save() {
        try {
            Path target = file();
            Files.createDirectories(target.getParent());
            // The data is written to a sibling .tmp file and then moved over the target, so a
            // failed write leaves the previous file in place.
            Path temp = target.resolveSibling(target.getFileName() + ".tmp");
            Properties properties = new Properties();
            properties.setProperty("lockPreviews", Boolean.toString(previews));
            properties.setProperty("muted", String.join(",", MUTED));
            try (OutputStream output = Files.newOutputStream(temp)) {
                properties.store(output, "Phone notification privacy");
            }
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            // Errors are only reported on stderr, and the in-memory values stay as changed.
            System.err.println("[MPhone] Could not save privacy settings: " + exception.getMessage());
        }
    }
}
