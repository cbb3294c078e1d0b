/*
 * Animates a value between 0 (collapsed) and 1 (expanded) over 280 ms with cubic ease-out, and
 * maps that progress to two symmetric positions.
 */
package com.syvatro.newphone.client.zphone;

public final class PhoneSearchMotion {
    private static final long DURATION_NS = 280_000_000L;

    private float from;
    private float target;
    private long startedAt;

    public float sample(final boolean expanded, final boolean animate, final long now) {
        final float next = expanded ? 1F : 0F;
        if (!animate) {
            this.with(next, next, now);
            return next;
        }

        final float value = value(now);
        // Retargeting starts from the present value, so reversing mid-animation stays continuous.
        if (next != target) {
            this.with(value, next, now);
        }
        return value;
    }

    private void with(final float value, final float destination, final long now) {
        from = value;
        target = destination;
        startedAt = now;
    }

    // Cubic ease-out between from and target.
    private float value(final long now) {
        final float progress = Math
                .max(0F, Math.min(1F, (now - startedAt) / (float) DURATION_NS));
        // At half the duration, progress is 0.5 and eased is 0.875.
        final float eased = 1F - (1F - progress) * (1F - progress) * (1F - progress);
        return from + (target - from) * eased;
    }

    /**
     * left falls from 100 to 18 as progress goes from 0 to 1, while right rises from 200 to 282,
     * staying symmetric about 150.
     */
    public static int left(final float progress) {
        return Math.round(100F - 82F * progress);
    }

    public static int right(final float progress) {
        return 300 - left(progress);
    }
}
