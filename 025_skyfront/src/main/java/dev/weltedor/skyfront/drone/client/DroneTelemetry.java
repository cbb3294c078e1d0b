package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.drone.entity.DroneEntity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

/**
 * Everything the piloting HUD reads back from the drone and the game, in the units
 * the instruments show.
 */
public record DroneTelemetry(
	boolean moving,
	float charge,
	float droneYaw,
	double verticalKmh,
	double horizontalKmh,
	double altitude,
	double distance,
	double operatorYaw,
	int satellites,
	int linkBars,
	double linkRange,
	int remainingSeconds,
	int flightSeconds,
	String resolution
) {
	/** Reads the current telemetry for {@code drone} as seen by {@code player}. */
	public static DroneTelemetry read(final Minecraft minecraft, final DroneEntity drone, final LocalPlayer player) {
		final Vec3 motion = drone.m_20184_();
		final double dx = player.m_20185_() - drone.m_20185_();
		final double dz = player.m_20189_() - drone.m_20189_();
		// Satellite count follows the sky light at the drone.
		final int satellites = drone.m_9236_().m_45517_(LightLayer.SKY, drone.m_20183_()) * 2 + 4;
		final double linkRange = DroneControl.controlRange();
		final double range = player.m_20270_(drone);
		// Bars fall with distance over the control range. At 0 range there are 5 bars, at half
		// range ceil(2.5) = 3, and at or beyond the range 0.
		final int bars = Mth.m_14045_((int) Math.ceil((1.0 - range / linkRange) * 5.0), 0, 5);
		// Velocity is converted at 72 km/h per block per tick (20 ticks/s × 3.6). Remaining
		// seconds are charge × full flight ticks / 20, truncated. For example, 0.5 × 2400 ticks
		// gives 60 s.
		return new DroneTelemetry(
			motion.m_82553_() > 0.03,
			drone.getCharge(),
			drone.m_146908_(),
			motion.f_82480_ * 72.0,  // blocks/tick -> km/h
			motion.m_165924_() * 72.0,
			drone.m_20186_() - player.m_20186_(),
			Math.sqrt(dx * dx + dz * dz),
			Math.toDegrees(Math.atan2(-dx, dz)),
			satellites,
			bars,
			linkRange,
			(int) (drone.getCharge() * drone.fullFlightTicks() / 20f),
			DroneControl.flightSeconds(),
			minecraft.m_91268_().m_85442_() + "p" + Math.min(minecraft.m_260875_(), 999));
	}

	/**
	 * Remaining flight time as {@code m'ss"}.
	 */
	public String remainingTime() {
		// For example, 75 seconds formats as 1'15".
		return String.format(Locale.ROOT, "%d'%02d\"", this.remainingSeconds / 60, this.remainingSeconds % 60);
	}
}
