package de.calvalor.absoluteafkcinema.client;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;

/**
 * Tracks player input (keys, mouse buttons, mouse motion).
 * Mouse <em>motion</em> is polled each tick.
 */
public final class IdleTracker {

    /**
     * Idle time counts from class initialisation until the first input.
     */
    private static long lastInputMs = Util.m_137550_();
    /**
     * NaN means no sample yet: the first poll only records the cursor, so the starting position
     * never counts as movement.
     */
    private static double lastMouseX = Double.NaN;
    private static double lastMouseY = Double.NaN;

    private IdleTracker() {}

    /** Mark that the player just did something (any device). */
    public static void touch() {
        lastInputMs = Util.m_137550_();
        CinemaController.INSTANCE.onInput();
    }

    /** Milliseconds since the last detected input. */
    public static long idleMillis() {
        return Util.m_137550_() - lastInputMs;
    }

    /** Call once per client tick (see {@link ClientHooks#onClientTick}). */
    public static void pollMouse(Minecraft mc) {
        double x = mc.f_91067_.m_91589_();
        double y = mc.f_91067_.m_91594_();
        if (Double.isNaN(lastMouseX)) {
            lastMouseX = x;
            lastMouseY = y;
            return;
        }
        if (x != lastMouseX || y != lastMouseY) {
            lastMouseX = x;
            lastMouseY = y;
            // The cursor moved: that counts as input.
            touch();
        }
        // An open screen the cinema can't run behind keeps the idle timer reset.
        if (mc.f_91080_ != null && !CinemaController.canRunBehind(mc.f_91080_)) {
            // Sets the timestamp directly rather than via touch(), so the timer resets without
            // calling onInput.
            lastInputMs = Util.m_137550_();
        }
    }
}
