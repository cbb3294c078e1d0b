/*
 * Builds a close-up that orbits the close-up focus by at most 18°, with a small fixed roll and a
 * push-in. The start angle comes from the subject's facing when available. The distance comes from
 * the target size, not from a clearance check.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A tight shot near the subject's head: the camera drifts slightly around it
 * with a small fixed roll and a slow push-in.
 */
public final class CloseUpShot extends Shot {

	private final double angle0;
	private final double angle1;
	private final double elev;
	private final double dist;
	private final double zoom0;
	private final double zoom1;
	private final double roll;

	public CloseUpShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

		// Flooring the size at 0.6 keeps the distance sensible for tiny targets.
		double size = Math.max(0.6, target.size());
		Vec3 facing = target.lookDirection(1F);
		// Start within 50° of the subject's facing direction when it is known.
		this.angle0 = facing != null
				? CamMath.angleOf(facing) + Math.toRadians(rand(-50, 50))
				: rand(0, Math.PI * 2);
		this.angle1 = angle0 + Math.toRadians(rand(-18, 18));
		this.elev = Math.toRadians(rand(-5, 12));
		// The distance is at least 1.7 before scaling; for example, size 2 gives max(1.7, 2.6) =
		// 2.6, times distanceScale.
		this.dist = Math.max(1.7, size * 1.3) * distanceScale;
		this.zoom0 = rand(0.80, 0.90);
		this.zoom1 = zoom0 * rand(0.78, 0.90);
		this.roll = rand(-2.5, 2.5);
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		double s = CamMath.smoother(t);
		// closeUpFocus is used here, not focus, to aim at the head area.
		Vec3 focus = target.closeUpFocus(partialTick);
		Vec3 pos = focus.m_82549_(CamMath.direction(CamMath.lerp(angle0, angle1, s), elev).m_82490_(dist));
		return CameraPose.lookingAt(pos, focus, roll(roll), zoom(CamMath.lerp(zoom0, zoom1, s)));
	}

	@Override
	public String name() {
		return "close-up";
	}
}
