package dev.weltedor.skyfront.drone.client;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side signal-loss state for the local drone: why the signal was lost and how
 * many ticks have passed since.
 */
public final class DroneSignalLoss {

	private DroneSignalLoss() {
	}

	/** Ticks after signal loss before the HUD is blanked. */
	static final int COLOUR_TICKS = 12;

	/** Further ticks after blanking before the no-signal screen shows. */
	private static final int GREY_TICKS = 8;

	/** Why signal was lost. */
	public enum Cause {
		/** The drone crashed. */
		CRASH,
		/** The drone left control range. */
		OUT_OF_RANGE,
		/** The drone was destroyed. */
		DESTROYED
	}

	/**
	 * The state is static, so one timeline runs per client. ticks advances only while a cause is
	 * set.
	 */
	private static int ticks;
	@Nullable
	private static Cause cause;

	/** True while signal is lost. */
	public static boolean isActive() {
		return cause != null;
	}

	/** True while HUD content should be hidden. */
	public static boolean isBlanked() {
		// With these constants the HUD blanks at tick 12 and the no-signal screen follows at tick
		// 20.
		return isActive() && ticks >= COLOUR_TICKS;
	}

	/** True once the no-signal screen should show; always after {@link #isBlanked}. */
	public static boolean showNoSignal() {
		return isActive() && ticks >= COLOUR_TICKS + GREY_TICKS;
	}

	/** Ticks since signal was lost (0 when inactive). */
	static int elapsed() {
		return ticks;
	}

	/** Why signal is lost, or {@code null} when idle. */
	@Nullable
	public static Cause cause() {
		return cause;
	}

	/**
	 * Start the signal-loss timeline for the given {@link Cause}. While one is running
	 * this changes nothing. Returns true only when this call started it.
	 */
	public static boolean begin(final Cause reason) {
		// The first cause wins. Later causes are ignored until clear().
		if (cause != null) {
			return false;
		}
		cause = reason;
		ticks = 0;
		return true;
	}

	/**
	 * Does nothing while no signal loss is running.
	 */
	public static void tick() {
		if (cause != null) {
			ticks++;
		}
	}

	public static void clear() {
		cause = null;
		ticks = 0;
	}
}
