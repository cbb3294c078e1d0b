package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The Vertigo effect: the camera dollies while the FOV counter-zooms, keeping
 * the subject the same size while the background flattens or stretches away.
 * The FOV is solved directly from the distance so the subject's projected
 * width stays constant.
 */
public final class DollyZoomShot extends Shot {

	private final double angle;
	private final double elev = Math.toRadians(rand(3, 15));
	private final double dist0;
	private final double dist1;
	private final double baseFovRad;
	private final double tanHalf0;

	public DollyZoomShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

		double near = frameDistance() * rand(1.0, 1.4);
		double far = frameDistance() * rand(3.0, 4.5);
		double[] room = roomiestAngle(target.focus(1F), elev, far, 8);
		this.angle = room[0];
		far = Math.min(far, room[1] * 0.85);
		this.usable = far > near * 2.0;

		// Usually dolly out from the normal FOV while the FOV narrows.
		boolean away = rng.m_188500_() < 0.6;
		this.dist0 = away ? near : far;
		this.dist1 = away ? far : near;

		// The base FOV is read once, in degrees, at construction. Later FOV changes don't affect
		// this shot.
		this.baseFovRad = Math.toRadians(Minecraft.m_91087_().f_91066_.m_231837_().m_231551_());
		// A dolly-in starts at 42% of the base FOV so it can widen as the camera approaches.
		double startScale = away ? 1.0 : 0.42;
		// tanHalf0 is dist0 · tan(startFov/2), the half-width framed at the subject. It stays
		// constant for the whole move.
		this.tanHalf0 = dist0 * Math.tan(baseFovRad * startScale / 2);
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		double s = CamMath.smoother(t);
		double dist = CamMath.lerp(dist0, dist1, s);
		Vec3 focus = target.focus(partialTick);
		Vec3 pos = focus.m_82549_(CamMath.direction(angle, elev).m_82490_(dist));
		// Hold tan(fov/2) * dist constant → the subject keeps its apparent size.
		double fov = 2 * Math.atan(tanHalf0 / dist);
		// Example: with base 70° and dist0 4, tanHalf0 ≈ 2.80. At dist 12, fov ≈ 26.3° and scale ≈
		// 0.375. The 0.25–1.5 clamp gives up exact size constancy at the extremes.
		double scale = Math.max(0.25, Math.min(1.5, fov / baseFovRad));
		return CameraPose.lookingAt(pos, focus, 0F, zoom(scale));
	}

	@Override
	public String name() {
		return "dolly zoom";
	}
}
