/*
 * Keeps one eased 0-to-1 unfold value, which open and close animate toward over DURATION_MS, plus
 * a separate 180 ms tap timer. Callers read unfold() each frame. While started is 0 the animation
 * is idle, so progress reads 1 and unfold rests at the last target.
 */
package com.syvatro.newphone.client.duo;

/** One shared timeline for the Duo unfold animation and tap feedback. */
public final class DuoAnimation {
    public static final long DURATION_MS = 320L;
    private static long started;
    private static float from = 1.0F;
    private static float target = 1.0F;
    private static long tapAt;
    private static int tapX;
    private static int tapY;

    private DuoAnimation() {
    }

    public static void open() {
        // From idle the unfold starts fully folded at 0; mid-animation it starts from the current
        // value, so reversing direction does not jump.
        from = started == 0L ? 0.0F : unfold();
        target = 1.0F;
        started = System.nanoTime();
    }

    public static void close() {
        from = unfold();
        target = 0.0F;
        started = System.nanoTime();
    }

    public static void reset() {
        started = 0L;
        target = 1.0F;
        from = 1.0F;
        tapAt = 0L;
    }

    public static void finish() {
        from = target;
        started = 0L;
    }

    public static float progress() {
        // Elapsed nanoseconds become milliseconds divided by 320, then eased: at 160 ms the raw
        // 0.5 stays 0.5, and at 80 ms the raw 0.25 eases to 0.15625.
        return started == 0L ? 1.0F : ease(((System.nanoTime() - started) / 1_000_000.0F) / DURATION_MS);
    }

    public static float unfold() {
        return from + (target - from) * progress();
    }

    public static boolean done() {
        return progress() >= 1.0F;
    }

    public static float ease(float value) {
        float t = Math.max(0.0F, Math.min(1.0F, value));
        return t * t * (3.0F - 2.0F * t);
    }

    public static void tap(int x, int y) {
        tapX = x;
        tapY = y;
        tapAt = System.nanoTime();
    }

    public static float tapProgress() {
        return tapAt == 0L ? 1.0F : Math.max(0.0F, Math.min(1.0F, (System.nanoTime() - tapAt) / 180_000_000.0F));
    }

    public static int tapX() {
        return tapX;
    }

    public static int tapY() {
        return tapY;
    }
}
