package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.FpvPack;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side readout of the FPV pack as a lipo: pack voltage sagging under load,
 * current draw and armed time. The displayed voltage chases open-circuit voltage
 * minus the sag at the current draw, falling faster than it recovers. State lives
 * here, not on the entity.
 */
public final class FpvBattery {
	/** Internal resistance per cell. */
	private static final double CELL_RESISTANCE = 0.006;
	/** Current while armed at zero load. */
	private static final double IDLE_CURRENT = 1.5;
	/** Current while disarmed. */
	private static final double DISARMED_CURRENT = 0.4;
	/** Load share while airborne with no stick input. */
	private static final double HOVER_LOAD = 0.35;
	/** Extra load at full stick input. */
	private static final double STICK_LOAD = 0.5;
	/** Extra load at top speed. */
	private static final double SPEED_LOAD = 0.25;
	/** Share of the gap to the demanded load closed each tick. */
	private static final double LOAD_RESPONSE = 0.25;
	/** Share of the gap closed each tick while the voltage falls toward its target. */
	private static final double SAG_FALL = 0.45;
	/** Share of the gap closed each tick while the voltage recovers toward its target. */
	private static final double SAG_RECOVER = 0.12;
	/**
	 * All state is static. There is one readout per client, and it follows whichever drone was
	 * last passed to arm or disarm.
	 */
	private static boolean armed;
	/** Drone UUID -> game time at which it was armed. */
	private static final Map<UUID, Long> ARMED_AT = new HashMap<>();
	/** Drone UUID -> armed seconds, frozen at disarm. */
	private static final Map<UUID, Integer> STOPPED_AT = new HashMap<>();
	/** The drone the readout belongs to. */
	@Nullable
	private static DroneEntity reading;
	private static double load;
	private static double voltage;

	/**
	 * Arms the pack and starts its armed timer unless one is already running.
	 */
	public static void arm(final DroneEntity drone) {
		armed = true;
		reading = drone;
		load = 0;
		voltage = openCircuitVolts(drone.getCharge());
		// putIfAbsent keeps a timer that is already running, so re-arming continues it. armedNow()
		// is the path that restarts it.
		ARMED_AT.putIfAbsent(drone.m_20148_(), drone.m_9236_().m_46467_());
	}

	/**
	 * Restarts the armed timer from now, then arms the pack.
	 */
	public static void armedNow(final DroneEntity drone) {
		// The frozen value is dropped so it cannot outlive the new timer.
		STOPPED_AT.remove(drone.m_20148_());
		ARMED_AT.put(drone.m_20148_(), drone.m_9236_().m_46467_());
		arm(drone);
	}

	/**
	 * Disarms the pack and freezes its armed seconds.
	 */
	public static void disarm(final DroneEntity drone) {
		armed = false;
		reading = drone;
		load = 0;
		final UUID id = drone.m_20148_();
		final Long since = ARMED_AT.remove(id);
		if (since != null) {
			// Game ticks divided by 20 give whole seconds, truncated.
			STOPPED_AT.put(id, (int) ((drone.m_9236_().m_46467_() - since) / 20L));
		}
		// A known voltage is kept so the readout carries on. It is seeded only from zero, as after
		// reset(), and then with the disarmed sag since armed is already false.
		if (voltage <= 0) {
			voltage = openCircuitVolts(drone.getCharge()) - sagVolts();
		}
	}

	/**
	 * Clears the readout.
	 */
	public static void reset() {
		armed = false;
		reading = null;
		load = 0;
		voltage = 0;
	}

	/**
	 * Recovers at the slow rate only. There is no fall branch here.
	 */
	public static void rest(final DroneEntity drone) {
		final double target = openCircuitVolts(drone.getCharge()) - sagVolts();
		voltage += (target - voltage) * SAG_RECOVER;
	}

	public static boolean isArmed() {
		return armed;
	}

	/**
	 * Whole seconds the read drone has been armed, or the value frozen at its last
	 * disarm; 0 when there is neither.
	 */
	public static int armedSeconds() {
		final DroneEntity drone = reading;
		if (drone == null) {
			return 0;
		}
		final Long since = ARMED_AT.get(drone.m_20148_());
		if (since != null) {
			return (int) Math.max(0, (drone.m_9236_().m_46467_() - since) / 20L);
		}
		return STOPPED_AT.getOrDefault(drone.m_20148_(), 0);
	}

	public static void tick(final DroneEntity drone) {
		if (!armed) {
			// Arming resets load and seeds the voltage at open circuit.
			arm(drone);
		}
		final double speedKmh = drone.m_20184_().m_82553_() * 72.0;
		// Demand can exceed 1. For example, full stick at top speed gives 0.35 + 0.5 + 0.25 =
		// 1.10, which the clamp below caps at 1. The max(1.0, …) keeps a zero top speed from
		// dividing by zero.
		final double demand = drone.isGrounded()
			? 0
			: HOVER_LOAD + STICK_LOAD * drone.inputLoad()
				+ SPEED_LOAD * Math.min(1.0, speedKmh / Math.max(1.0, topSpeedKmh(drone)));
		// First-order lag: each tick closes a quarter of the gap to the demanded load.
		load += (Mth.m_14008_(demand, 0, 1) - load) * LOAD_RESPONSE;
		final double target = openCircuitVolts(drone.getCharge()) - sagVolts();
		// Sag shows up quickly under load and eases off slowly when load drops.
		final double response = target < voltage ? SAG_FALL : SAG_RECOVER;
		voltage += (target - voltage) * response;
	}

	/** Cell count of the pack, from the config. */
	public static int cells() {
		return SkyfrontConfig.INTERCEPTOR_BATTERY_CELLS.get();
	}

	public static double packVolts() {
		return voltage;
	}

	public static double cellVolts() {
		// max(1, …) guards against a cell count of zero or less.
		return voltage / Math.max(1, cells());
	}

	/** Current draw of the pack. */
	public static double amps() {
		return armed ? IDLE_CURRENT + load * SkyfrontConfig.INTERCEPTOR_PEAK_CURRENT.get() : DISARMED_CURRENT;
	}

	private static double topSpeedKmh(final DroneEntity drone) {
		return drone instanceof InterceptorDroneEntity interceptor
			? interceptor.topSpeedKmh()
			: SkyfrontConfig.INTERCEPTOR_TOP_SPEED.get();
	}

	/**
	 * mAh drawn from the pack, derived from the drone's charge fraction.
	 */
	public static int mahDrawn(final DroneEntity drone) {
		// For example, charge 0.25 with a 1500 mAh pack gives 1125 mAh drawn.
		return Math.round((1f - drone.getCharge()) * SkyfrontConfig.INTERCEPTOR_BATTERY_MAH.get());
	}

	/** Open-circuit pack voltage for a charge fraction. */
	private static double openCircuitVolts(final float charge) {
		return FpvPack.openCircuitCellVolts(charge) * cells();
	}

	private static double sagVolts() {
		// Sag is current × 0.006 × cells. For example, 31.5 A on 6 cells sags about 1.13 V.
		return amps() * CELL_RESISTANCE * cells();
	}

	private FpvBattery() {
	}
}
