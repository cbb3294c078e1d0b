/*
 * Builds an arc move whose constructor picks the roomiest horizontal angle at a random elevation
 * and sweeps 30–50° to a random side. The distance is capped by the clearance at both ends of the
 * sweep. poseAt then drives the angle and the zoom with the same eased progress, so the camera
 * stays at that fixed distance from the live focus.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * An arc with a zoom: the camera sweeps around the subject at a fixed distance
 * while the zoom steadily tightens.
 */
public final class ArcZoomShot extends Shot {

	private final double angle0;
	private final double angle1;
	/**
	 * Field initializers run after the super constructor returns, so elev is already set when the
	 * constructor body passes it to roomiestAngle.
	 */
	private final double elev = Math.toRadians(rand(6, 20));
	private final double dist;
	private final double zoom0;
	private final double zoom1;

	public ArcZoomShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

		double wanted = frameDistance() * rand(2.0, 3.0);
		double[] room = roomiestAngle(target.focus(1F), elev, wanted, 6);
		this.angle0 = room[0];
		this.angle1 = angle0 + Math.toRadians(rand(30, 50)) * (rng.m_188499_() ? 1 : -1);

		double free = Math.min(room[1], freeAlong(target.focus(1F), CamMath.direction(angle1, elev), wanted));
		// The 0.85 factor leaves a margin inside the tighter clearance; for example, wanted 10
		// with a tighter clearance of 8 gives dist min(10, 6.8) = 6.8.
		this.dist = Math.min(wanted, free * 0.85);
		this.usable = dist > frameDistance() * 1.2;

		// Start near the normal view and tighten considerably by the end.
		this.zoom0 = rand(1.00, 1.10);
		this.zoom1 = rand(0.45, 0.60);
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		double s = CamMath.smoother(t);
		Vec3 focus = target.focus(partialTick);
		Vec3 pos = focus.m_82549_(CamMath.direction(CamMath.lerp(angle0, angle1, s), elev).m_82490_(dist));
		return CameraPose.lookingAt(pos, focus, 0F, zoom(CamMath.lerp(zoom0, zoom1, s)));
	}

	@Override
	public String name() {
		return "arc zoom";
	}
}
