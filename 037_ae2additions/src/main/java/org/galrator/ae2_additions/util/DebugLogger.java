package org.galrator.ae2_additions.util;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * The mod's log. Messages use {} placeholders. debug lines are written only while debug mode is on
 * (config general.debug_mode, or /ae2a debug set), and then at info level so they show without
 * changing the logging setup.
 */
public final class DebugLogger {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static volatile boolean debugEnabled = false;

    private DebugLogger() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void info(String message, Object... args) {
        LOGGER.info(message, args);
    }

    public static void debug(String message, Object... args) {
        if (debugEnabled) {
            LOGGER.info("[DEBUG] " + message, args);
        }
    }

    public static void warn(String message, Object... args) {
        LOGGER.warn(message, args);
    }

    public static void error(String message, Object... args) {
        LOGGER.error(message, args);
    }
}
