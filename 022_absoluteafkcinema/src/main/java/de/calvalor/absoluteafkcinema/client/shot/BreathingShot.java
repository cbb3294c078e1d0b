/*
 * Builds a nearly static framing placed at the roomiest angle. poseAt adds real-time sine sway
 * (sideways, vertical and roll) around that base point, while the zoom eases from zoom0 to zoom1.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * An almost-still framing: the camera only breathes — a slow sideways and
 * vertical sway with a gentle roll and a slow push-in.
 */
public final class BreathingShot extends Shot {

	private final double angle;
	private final double elev = Math.toRadians(rand(2, 14));
	private final double dist;
	private final double swayAmp;
	private final double swayPeriod;
	private final double swayPhase;
	private final double zoom0;
	private final double zoom1;
	private final double rollAmp;

	public BreathingShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

		double wanted = frameDistance() * rand(1.3, 2.2);
		double[] room = roomiestAngle(target.focus(1F), elev, wanted + 0.5, 6);
		this.angle = room[0];
		// Asking roomiestAngle for an extra 0.5 and then subtracting 0.5 keeps the camera half a
		// block short of the reported clearance, so the sway has space.
		this.dist = Math.min(wanted, room[1] - 0.5);
		this.usable = dist > frameDistance() * 0.9;

		this.swayAmp = rand(0.08, 0.20);
		this.swayPeriod = rand(3.5, 6.0);
		this.swayPhase = rand(0, Math.PI * 2);

		this.zoom0 = rand(0.80, 0.95);
		this.zoom1 = zoom0 * rand(0.80, 0.92);
		this.rollAmp = rand(0.6, 1.5) ;
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		// Converting progress to seconds makes the sway period real time, whatever the duration;
		// for example, t 0.5 at 10000 ms gives 5 s, which with a 5 s period gives w = 2π + phase.
		double seconds = t * durationMs / 1000.0;
		double w = seconds * (Math.PI * 2 / swayPeriod) + swayPhase;

		Vec3 focus = target.focus(partialTick);
		Vec3 base = focus.m_82549_(CamMath.direction(angle, elev).m_82490_(dist));
		// The sideways axis comes from the focus-to-camera offset, so the sway stays across the
		// line of sight.
		Vec3 side = CamMath.leftOf(base.m_82546_(focus));
		// The vertical sway runs at 0.7 of the frequency with a 1.3 rad shift and 0.6 of the
		// amplitude, so its peaks drift against the sideways ones.
		Vec3 pos = base
				.m_82549_(side.m_82490_(Math.sin(w) * swayAmp))
				.m_82520_(0, Math.sin(w * 0.7 + 1.3) * swayAmp * 0.6, 0);

		// The roll runs at half the sway frequency.
		double roll = Math.sin(w * 0.5) * rollAmp;
		return CameraPose.lookingAt(pos, focus, roll(roll),
				zoom(CamMath.lerp(zoom0, zoom1, CamMath.smoother(t))));
	}

	@Override
	public String name() {
		return "breathing";
	}
}
