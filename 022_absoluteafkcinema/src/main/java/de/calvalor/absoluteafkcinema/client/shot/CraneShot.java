package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A vertical move — crane up or crane down. The horizontal angle is chosen
 * from the clearest directions at the high end of the move; the elevation
 * sweeps from low to high or the other way round.
 */
public final class CraneShot extends Shot {

	private final double angle;
	private final double dist0;
	private final double dist1;
	private final double elev0;
	private final double elev1;
	private final double zoom0;
	private final double zoom1;

	public CraneShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

		// About 35% of crane moves go down; the rest go up.
		boolean descend = rng.m_188500_() < 0.35;
		double base = frameDistance();
		double near = base * rand(1.0, 1.3);
		double far = base * rand(2.4, 3.4);
		double low = Math.toRadians(rand(3, 10));
		double high = Math.toRadians(rand(38, 55));

		// Pick the horizontal angle that has room at the top of the move.
		double[] room = roomiestAngle(target.focus(1F), high, far, 6);
		this.angle = room[0];
		// Only far is clamped, with a 15% margin; near keeps its value. The move is rejected
		// unless far stays above 1.6 × near.
		far = Math.min(far, room[1] * 0.85);
		this.usable = far > near * 1.6;

		// Descending swaps every pair, so both directions share the same top (far, high, zoom
		// 1.05) and bottom (near, low, zoom 0.92).
		this.dist0 = descend ? far : near;
		this.dist1 = descend ? near : far;
		this.elev0 = descend ? high : low;
		this.elev1 = descend ? low : high;
		this.zoom0 = descend ? 1.05 : 0.92;
		this.zoom1 = descend ? 0.92 : 1.05;
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		double s = CamMath.smoother(t);
		Vec3 focus = target.focus(partialTick);
		// The yaw also drifts by 0.25 rad (about 14°) by the end, away from the angle that was
		// checked for room.
		Vec3 pos = focus.m_82549_(
				CamMath.direction(angle + s * 0.25, CamMath.lerp(elev0, elev1, s))
						.m_82490_(CamMath.lerp(dist0, dist1, s)));
		return CameraPose.lookingAt(pos, focus, 0F, zoom(CamMath.lerp(zoom0, zoom1, s)));
	}

	@Override
	public String name() {
		// The name follows the elevation pair, so it always matches descend.
		return elev1 > elev0 ? "crane up" : "crane down";
	}
}
