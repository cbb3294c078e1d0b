/*
 * Holds one process-wide stopwatch and one countdown timer in static fields read from wall-clock
 * milliseconds, so every caller shares the same state. The stopwatch keeps time banked from
 * finished runs plus the start of the current run. The timer keeps its absolute end time and full
 * duration, and an end time of 0 means no timer is set.
 */
package com.syvatro.newphone.client.gui;

public final class PhoneClockState {
    private static long stopwatchStartedAt;
    private static long stopwatchAccumulated;
    private static boolean stopwatchRunning;
    private static long timerEndAt;
    private static long timerDurationMs;

    private PhoneClockState() {}

    public static boolean stopwatchRunning() {
        return stopwatchRunning;
    }

    public static void toggleStopwatch() {
        long now = System.currentTimeMillis();
        if (stopwatchRunning) {
            // Banks the finished run; the max keeps a clock jumping backwards from subtracting
            // time.
            stopwatchAccumulated += Math.max(0L, now - stopwatchStartedAt);
            stopwatchRunning = false;
        } else {
            stopwatchStartedAt = now;
            stopwatchRunning = true;
        }
    }

    public static void resetStopwatch() {
        stopwatchAccumulated = 0L;
        // Reset also stops the stopwatch; toggleStopwatch overwrites this start stamp when it next
        // starts.
        stopwatchStartedAt = System.currentTimeMillis();
        stopwatchRunning = false;
    }

    public static long stopwatchElapsedMs() {
        if (!stopwatchRunning) return stopwatchAccumulated;
        return stopwatchAccumulated + Math.max(0L, System.currentTimeMillis() - stopwatchStartedAt);
    }

    public static void startTimerMinutes(int minutes) {
        // Minutes below 1 count as 1, so 0 gives 60_000 ms; the long constant keeps the product
        // from overflowing int.
        timerDurationMs = Math.max(1, minutes) * 60_000L;
        timerEndAt = System.currentTimeMillis() + timerDurationMs;
    }

    public static void cancelTimer() {
        timerEndAt = 0L;
        timerDurationMs = 0L;
    }

    public static boolean timerActive() {
        return timerEndAt > System.currentTimeMillis();
    }

    /**
     * True once a set timer's end has passed, and it stays true until cancelTimer or a new start.
     */
    public static boolean timerFinished() {
        return timerEndAt > 0L && timerEndAt <= System.currentTimeMillis();
    }

    public static long timerRemainingMs() {
        return timerEndAt == 0L ? 0L : Math.max(0L, timerEndAt - System.currentTimeMillis());
    }

    public static float timerProgress() {
        if (timerDurationMs <= 0L) return 0.0f;
        // Fraction still remaining, e.g. a 5-minute timer with 60 s left gives 60_000 / 300_000 =
        // 0.2; it is 0 when no timer is set.
        return Math.max(0.0f, Math.min(1.0f, timerRemainingMs() / (float) timerDurationMs));
    }
}
