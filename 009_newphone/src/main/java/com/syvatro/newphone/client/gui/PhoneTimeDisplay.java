/*
 * Builds the phone's clock and day text. It either uses real local time or converts the world tick
 * count, as `PhoneSettingsStore` decides, and formats with the stored 12/24-hour preference and
 * locale. Without a client or loaded world, `ticks` returns 0, which shows as 06:00 and day 1.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.Minecraft;

public final class PhoneTimeDisplay {
    private PhoneTimeDisplay() {
    }

    // Tick 0 of a Minecraft day corresponds to 06:00
    public static LocalTime minecraftTime(long worldTicks) {
        long day = 24000L;
        // `floorMod` keeps negative tick counts inside 0..23999.
        long normalized = Math.floorMod(worldTicks, day);
        // Each tick is 3.6 seconds: tick 18000 gives 64800 + 21600 = 86400, which wraps to 00:00,
        // and tick 0 gives 06:00.
        long secondsOfDay = (normalized * 86400L / day + 6L * 3600L) % 86400L;
        return LocalTime.ofSecondOfDay(secondsOfDay);
    }

    public static long minecraftDay(long worldTicks) {
        // Days count from 1: ticks 0–23999 are day 1, and tick -1 is day 0.
        return Math.floorDiv(worldTicks, 24000L) + 1L;
    }

    private static long ticks() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft == null || minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46468_();
    }

    public static String time(boolean includeSeconds) {
        LocalTime value = PhoneSettingsStore.useMinecraftTime() ? minecraftTime(ticks()) : LocalTime.now();
        // The 12-hour pattern with seconds includes the am/pm marker, while the one without
        // seconds does not.
        String base = PhoneSettingsStore.use24HourClock()
                ? includeSeconds ? "HH:mm:ss" : "HH:mm"
                : includeSeconds ? "h:mm:ss a" : "h:mm";
        return value.format(DateTimeFormatter.ofPattern(base, PhoneSettingsStore.locale()));
    }

    public static String dayLabel() {
        return PhoneSettingsStore.text("Minecraft Günü ", "Minecraft Day ") + minecraftDay(ticks());
    }

}
