package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A lateral fly-by: the camera stands off to one side of the subject and
 * slides sideways past it while keeping it in view.
 */
public final class FlyByShot extends Shot {

	/**
	 * The horizontal side the camera stands on, picked at random.
	 */
	private final Vec3 dir = CamMath.direction(rand(0, Math.PI * 2), 0);
	private final Vec3 travel;
	private final double closest;
	private final double halfLength;
	private final double height;

	public FlyByShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
		// travel is perpendicular to dir. The random sign picks which way the pass goes.
		this.travel = CamMath.leftOf(dir).m_82490_(rng.m_188499_() ? 1 : -1);
		this.closest = frameDistance() * rand(1.0, 1.5);
		this.halfLength = frameDistance() * rand(1.8, 2.6);
		this.height = rand(0.8, 2.6);
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		// Mostly linear so the pass has a unified speed the eye can follow.
		double s = 0.15 * CamMath.smooth(t) + 0.85 * t;
		Vec3 focus = target.focus(partialTick);
		// The camera passes at the closest distance when s = 0.5 and stays height above focus the
		// whole time. No clearance is checked for this path.
		Vec3 pos = focus
				.m_82549_(dir.m_82490_(closest))
				.m_82549_(travel.m_82490_(CamMath.lerp(-halfLength, halfLength, s)))
				.m_82520_(0, height, 0);
		return CameraPose.lookingAt(pos, focus, roll(0), zoom(1));
	}

	@Override
	public String name() {
		return "fly-by";
	}
}
