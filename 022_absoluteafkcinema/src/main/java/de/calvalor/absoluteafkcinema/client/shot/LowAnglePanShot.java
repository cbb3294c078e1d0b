/*
 * Builds a low sideways slide with a fixed horizontal offset direction. The camera sits a small
 * height above the target's base and aims slightly above its focus. The roll eases between two
 * random values, and the zoom eases from 1.0 to 0.94.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A low pan from near foot level: the camera slides sideways beside the
 * subject, looking up at it with a slowly changing roll.
 */
public final class LowAnglePanShot extends Shot {

	/**
	 * Elevation 0 makes this a horizontal direction, so any height comes only from the height
	 * field.
	 */
	private final Vec3 dir = CamMath.direction(rand(0, Math.PI * 2), 0);
	private final Vec3 side;
	private final double dist;
	private final double slide;
	private final double height;
	private final double roll0;
	private final double roll1;

	public LowAnglePanShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
		this.side = CamMath.leftOf(dir);
		this.dist = frameDistance() * rand(1.0, 1.4);
		// A random sign picks the slide direction; lerping from -slide to slide covers twice the
		// magnitude, for example frame 4 × 0.7 = 2.8 each way, 5.6 in total.
		this.slide = frameDistance() * rand(0.5, 0.9) * (rng.m_188499_() ? 1 : -1);
		this.height = rand(0.35, 0.7);
		this.roll0 = rand(-4, 4);
		this.roll1 = roll0 + rand(-3, 3);
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		double s = CamMath.smoother(t);
		// The position is anchored to base, which gives the near-foot height.
		Vec3 base = target.base(partialTick);
		Vec3 focus = target.focus(partialTick);
		Vec3 pos = base
				.m_82549_(dir.m_82490_(dist))
				.m_82549_(side.m_82490_(CamMath.lerp(-slide, slide, s)))
				.m_82520_(0, height, 0);
		// Raising the look point by a tenth of the size tilts the view further up at the subject.
		Vec3 look = focus.m_82520_(0, target.size() * 0.1, 0);
		return CameraPose.lookingAt(pos, look, roll(CamMath.lerp(roll0, roll1, s)), zoom(rand01(s)));
	}

	/**
	 * Deterministic despite the name: s 0.5 gives 0.97.
	 */
	private double rand01(double s) {
		// Slight push-in over the shot.
		return CamMath.lerp(1.0, 0.94, s);
	}

	@Override
	public String name() {
		return "low-angle pan";
	}
}
