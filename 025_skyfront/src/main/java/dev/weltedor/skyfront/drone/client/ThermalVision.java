package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.drone.entity.DroneEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side thermal-camera view state, available only for drones that carry a thermal camera.
 */
public final class ThermalVision {

	/**
	 * The flag is global, not tied to a drone. isOn reports it even if the current drone has no
	 * camera.
	 */
	private static boolean active;

	public static boolean isOn() {
		return active;
	}

	public static boolean isAvailable(@Nullable DroneEntity drone) {
		return drone != null && drone.hasThermalCamera();
	}

	/** Toggles the thermal view for a drone carrying the camera; otherwise a no-op. */
	public static void toggle(@Nullable DroneEntity drone) {
		// With a null drone, or one without the camera, the state is left unchanged.
		if (isAvailable(drone)) {
			active = !active;
		}
	}

	/** Turns the thermal view off. */
	public static void clear() {
		active = false;
	}

	private ThermalVision() {}
}
