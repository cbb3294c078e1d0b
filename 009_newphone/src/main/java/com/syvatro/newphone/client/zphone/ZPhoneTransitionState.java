/*
 * Tracks one phone screen transition at a time as static state, either opening an app or returning
 * home, timed from the wall clock. The begin methods record the kind and start time, or clear
 * everything when animations are turned off in the settings. kind, progress and launchApp each
 * call update first, which clears a transition once its duration has passed, so no tick handler is
 * needed.
 */
package com.syvatro.newphone.client.zphone;

import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;

public final class ZPhoneTransitionState {
    public enum Kind {
        NONE,
        APP_OPEN,
        HOME_RETURN
    }

    private static final long APP_OPEN_DURATION_MS = 760L;
    private static final long HOME_RETURN_DURATION_MS = 240L;

    private static Kind kind = Kind.NONE;
    private static long startedAt;
    private static PhoneApp launchApp;

    private ZPhoneTransitionState() {
    }

    public static void beginAppOpen() {
        beginAppOpen(null);
    }

    /**
     * With animations off, begin calls clear, which sets launchApp back to null.
     */
    public static void beginAppOpen(PhoneApp app) {
        launchApp = app;
        begin(Kind.APP_OPEN);
    }

    public static void beginHomeReturn() {
        launchApp = null;
        begin(Kind.HOME_RETURN);
    }

    public static void clear() {
        kind = Kind.NONE;
        startedAt = 0L;
        launchApp = null;
    }

    private static void begin(Kind next) {
        if (!PhoneSettingsStore.animationsEnabled()) {
            clear();
            return;
        }
        kind = next;
        startedAt = System.currentTimeMillis();
    }

    public static Kind kind() {
        update();
        return kind;
    }

    public static float progress() {
        update();
        if (kind == Kind.NONE || startedAt <= 0L) {
            return 1.0F;
        }
        float duration = kind == Kind.APP_OPEN ? APP_OPEN_DURATION_MS : HOME_RETURN_DURATION_MS;
        // The result is 1 - (1 - t)^4, which moves fast at first and slows at the end. For
        // example, 380 ms into an app open gives t = 0.5 and a result of 1 - 0.0625 = 0.9375. With
        // no transition the result is 1, the finished state.
        float raw = Math.max(0.0F, Math.min(1.0F, (System.currentTimeMillis() - startedAt) / duration));
        float inverted = 1.0F - raw;
        return 1.0F - inverted * inverted * inverted * inverted;
    }

    public static PhoneApp launchApp() {
        update();
        return launchApp;
    }

    private static void update() {
        if (kind == Kind.NONE || startedAt <= 0L) {
            return;
        }
        long duration = kind == Kind.APP_OPEN ? APP_OPEN_DURATION_MS : HOME_RETURN_DURATION_MS;
        if (System.currentTimeMillis() - startedAt >= duration) {
            clear();
        }
    }
}
