/*
 * Keeps the set of reminder days, loaded from the properties file on first use and written back
 * whole after every toggle. On each tick, today's day number is checked against that set. FIRED
 * remembers which days already notified, so a day alerts once until resetSession clears it. Every
 * public method is synchronized on the class, which guards both sets and the loaded flag.
 */
package com.syvatro.newphone.client.calendar;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.sound.PhoneSoundManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Calendar reminders, keyed by absolute Minecraft day (day 1 is world time 0 to 23999). Stored in
 * config/newphone/calendar.properties; a reminder fires once per session on its day.
 */
public final class PhoneCalendarStore {
    private static final Path FILE = Path.of(System.getProperty("user.dir"), "config", "newphone", "calendar.properties");
    /**
     * A TreeSet keeps the days sorted, so the saved list is always in ascending order.
     */
    private static final Set<Long> REMINDERS = new TreeSet<>();
    /**
     * Held only in memory and never saved.
     */
    private static final Set<Long> FIRED = new HashSet<>();
    private static boolean loaded;

    private PhoneCalendarStore() {}

    public static synchronized boolean hasReminder(long day) {
        load();
        return REMINDERS.contains(day);
    }

    public static synchronized void toggleReminder(long day) {
        load();
        // remove returns false when the day is absent, so the same call adds it instead and one
        // call flips the state.
        if (!REMINDERS.remove(day)) REMINDERS.add(day);
        save();
    }

    /** Plays the notification and shows a line above the hotbar when today has a reminder. */
    public static synchronized void tick(Minecraft minecraft) {
        if (minecraft == null || minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;
        load();
        // For example, world time 23999 gives floorDiv 0, so day 1, and time 24000 gives day 2.
        long today = Math.floorDiv(minecraft.f_91073_.m_46468_(), 24000L) + 1L;
        // FIRED.add returns false for a day already notified, which stops a repeat on every tick.
        if (!REMINDERS.contains(today) || !FIRED.add(today)) return;
        PhoneSoundManager.playCalendarNotification();
        minecraft.f_91074_.m_5661_(Component.m_237113_(PhoneSettingsStore.text("Takvim hatırlatıcısı: Minecraft Günü ",
                "Calendar reminder: Minecraft Day ") + today), true);
    }

    public static synchronized void resetSession() {
        FIRED.clear();
    }

    private static void load() {
        if (loaded) return;
        // Set before the file is read, so a missing or unreadable file is tried only once and the
        // reminders stay empty.
        loaded = true;
        if (!Files.isRegularFile(FILE)) return;
        try (InputStream input = Files.newInputStream(FILE)) {
            Properties properties = new Properties();
            properties.load(input);
            // With no "reminders" key the empty default splits into one blank entry, which is
            // skipped. Non-numeric entries are dropped one by one.
            for (String day : properties.getProperty("reminders", "").split(",")) {
                try {
                    if (!day.isBlank()) REMINDERS.add(Long.parseLong(day.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (IOException exception) {
            System.err.println("[MPhone] Could not read calendar: " + exception.getMessage());
        }
    }

    private static void save() {
        Properties properties = new Properties();
        properties.setProperty("reminders", REMINDERS.stream().map(String::valueOf).collect(Collectors.joining(",")));
        try {
            Files.createDirectories(FILE.getParent());
            // The data is written to a sibling temp file first, so a failed write leaves the
            // existing file untouched.
            Path temp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            try (OutputStream output = Files.newOutputStream(temp)) {
                properties.store(output, "Phone calendar reminders");
            }
            Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            // Only logged: the in-memory set keeps the change even if it was not saved.
            System.err.println("[MPhone] Could not save calendar: " + exception.getMessage());
        }
    }
}
