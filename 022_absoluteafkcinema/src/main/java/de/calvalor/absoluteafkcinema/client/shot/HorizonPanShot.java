package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.VistaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A slow lateral pan across an open vista: the camera holds still near the
 * player and the lens sweeps along the horizon. Built around the open-space
 * sample rather than a living subject.
 */
public final class HorizonPanShot extends Shot {

	/**
	 * A typed copy of the target, so poseAt can call direction().
	 */
	private final VistaTarget vista;
	private final double yaw0;
	private final double yaw1;
	private final double height;
	private final double back;
	private final double zoom0;
	private final double zoom1;

	public HorizonPanShot(VistaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
		this.vista = target;

		double centre = CamMath.angleOf(target.direction());
		double sweep = Math.toRadians(rand(40, 70));
		boolean leftToRight = rng.m_188499_();
		// The sweep is centred on the vista direction. For example, a 60° sweep runs from centre −
		// 30° to centre + 30°, or the reverse.
		this.yaw0 = centre + (leftToRight ? -sweep / 2 : sweep / 2);
		this.yaw1 = centre + (leftToRight ? sweep / 2 : -sweep / 2);

		this.height = rand(1.8, 3.5);
		this.back = rand(1.0, 2.5);

		// Often open tight and widen as the sweep reveals more of the vista.
		boolean opening = rng.m_188500_() < 0.7;
		// In the opening case (70%) the zoom goes from tight to wide; otherwise it goes from wide
		// to tight.
		this.zoom0 = opening ? rand(0.55, 0.70) : rand(1.00, 1.10);
		this.zoom1 = opening ? rand(1.00, 1.15) : rand(0.60, 0.75);
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		double s = CamMath.smoother(t);
		Vec3 player = vista.focus(partialTick);
		// The camera stays fixed relative to the player, set back against the vista direction and
		// raised. Only the look direction moves.
		Vec3 pos = player.m_82546_(vista.direction().m_82490_(back)).m_82520_(0, height, 0);
		// The look point is 32 blocks out at a constant −4° elevation. Yaw is the only thing that
		// changes over the shot.
		Vec3 look = pos.m_82549_(CamMath.direction(CamMath.lerp(yaw0, yaw1, s),
				Math.toRadians(-4)).m_82490_(32));
		return CameraPose.lookingAt(pos, look, 0F, zoom(CamMath.lerp(zoom0, zoom1, s)));
	}

	@Override
	public String name() {
		return "horizon pan";
	}
}
