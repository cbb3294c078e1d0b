/*
 * Tracks a 0-to-1 raise amount for the phone during a call, easing between lowered and raised over
 * nanosecond timestamps.
 */
package com.syvatro.newphone.phone.animation;

public final class PhoneCallMotion {
    private float from;
    private float target;
    private long started;
    private long duration = 550_000_000L;
    private long lastRaised;
    private boolean seenRaised;

    public float updateRemote(boolean raised, long now, boolean animate) {
        if (raised) {
            lastRaised = now;
            seenRaised = true;
        }
        // Holds a remote phone raised for 150 ms after its last raised signal. seenRaised stops
        // the hold before any signal arrives, since lastRaised starts at 0.
        return update(raised || seenRaised && now - lastRaised < 150_000_000L, now, animate);
    }

    public float update(boolean raised, long now, boolean animate) {
        float next = raised ? 1F : 0F;
        float current = value(now);
        // A new target starts its ease from the current value, so reversing mid-way does not jump;
        // raising takes 550 ms and lowering 400 ms.
        if (next != target) {
            from = current;
            target = next;
            started = now;
            duration = raised ? 550_000_000L : 400_000_000L;
        }
        if (!animate) {
            from = target;
            started = now;
        }
        return value(now);
    }

    public float value(long now) {
        float t = Math.max(0F, Math.min(1F, (float) (now - started) / duration));
        // Smootherstep: t=0.5 gives 0.5, with zero slope at both ends.
        float eased = t * t * t * (t * (t * 6F - 15F) + 10F);
        return from + (target - from) * eased;
    }

    public static boolean shouldRaise(String status, boolean video) {
        return !video && ("OUTGOING".equals(status) || "ACTIVE".equals(status));
    }
}
