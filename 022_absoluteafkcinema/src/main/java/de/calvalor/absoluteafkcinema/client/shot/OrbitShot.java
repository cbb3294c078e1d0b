package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A moving orbit around the subject: the horizontal angle sweeps by a random
 * 55–115° and the elevation glides, all at a constant radius so the circular
 * path stays smooth. The radius is checked against the clearance along the
 * arc, and the zoom tightens slightly over the move.
 */
public final class OrbitShot extends Shot {

	private final double radius;
	/**
	 * Field initializers run before the constructor body, so angle0 is set by the time the sweep
	 * is added to it.
	 */
	private final double angle0 = rand(0, Math.PI * 2);
	private final double angle1;
	private final double elev0;
	private final double elev1;
	private final double zoom0;
	private final double zoom1;

	public OrbitShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

		// The sweep is 55–115°, in a random direction.
		double sweep = Math.toRadians(rand(55, 115)) * (rng.m_188499_() ? 1 : -1);
		this.angle1 = angle0 + sweep;
		// The two elevations are drawn independently, so the orbit may rise or fall.
		this.elev0 = Math.toRadians(rand(6, 30));
		this.elev1 = Math.toRadians(rand(6, 30));

		// Sample the clearance along the whole planned arc, not just at angle0,
		// so the circle never carves into terrain partway around.
		double wanted = frameDistance() * rand(0.9, 1.35);
		Vec3 focus = target.focus(1F);
		// Starting at wanted means free can only shrink.
		double free = wanted;
		// Steps of 0.25 are exact in binary, so f reaches 1.0 and five points are sampled, both
		// ends included.
		for (double f = 0; f <= 1.0; f += 0.25) {
			Vec3 dir = CamMath.direction(CamMath.lerp(angle0, angle1, f),
					CamMath.lerp(elev0, elev1, f));
			free = Math.min(free, freeAlong(focus, dir, wanted));
		}
		// Keep a 15% margin inside the tightest sample. Below 0.6 frame distances the shot is not
		// usable.
		this.radius = Math.min(wanted, free * 0.85);
		this.usable = radius > frameDistance() * 0.6;

		// Gentle push-in over the orbit.
		this.zoom0 = rand(0.95, 1.05);
		// The factor is at most 1, so the zoom never widens during the orbit.
		this.zoom1 = zoom0 * rand(0.86, 1.0);
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		double s = CamMath.smoother(t);
		double angle = CamMath.lerp(angle0, angle1, s);
		double elev = CamMath.lerp(elev0, elev1, s);
		Vec3 focus = target.focus(partialTick);
		Vec3 pos = focus.m_82549_(CamMath.direction(angle, elev).m_82490_(radius));
		return CameraPose.lookingAt(pos, focus, 0F, zoom(CamMath.lerp(zoom0, zoom1, s)));
	}

	@Override
	public String name() {
		return "orbit";
	}
}
