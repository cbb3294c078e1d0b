package dev.renrorio.core.config;

/**
 * Quality presets: minimum rebuild interval, whether dynamic lighting is enabled, and the movement-hysteresis multiplier.
 */
public enum Quality {
	/**
	 * Example: REALTIME allows rebuilds with no minimum interval and halves hysteresis thresholds.
	 * FASTEST waits at least 500 ms between rebuilds and quadruples them.
	 */
	OFF(0, false, 1.0),
	FASTEST(500, true, 4.0),
	FAST(200, true, 2.0),
	FANCY(50, true, 1.0),
	REALTIME(0, true, 0.5);

	private final long minRebuildIntervalMs;
	private final boolean enabled;
	private final double movementHysteresisScale;

	Quality(long minRebuildIntervalMs, boolean enabled, double movementHysteresisScale) {
		this.minRebuildIntervalMs = minRebuildIntervalMs;
		this.enabled = enabled;
		this.movementHysteresisScale = movementHysteresisScale;
	}

	public long minRebuildIntervalMs() {
		return minRebuildIntervalMs;
	}

	public boolean enabled() {
		return enabled;
	}

	/**
	 * Multiplier applied to movement-hysteresis thresholds.
	 */
	public double movementHysteresisScale() {
		return movementHysteresisScale;
	}
}
