package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A horizontal view into the low sun or moon: the camera stands on the far
 * side of the subject from the light and frames it silhouetted against the
 * light. Only eligible when the dimension allows it, a light source sits low
 * above the horizon, and the sight line toward it is open.
 */
public final class GoldenHourShot extends Shot {

	private final Vec3 lightFlat;   // unit vector toward the light, no Y
	private final double lightHeight;
	private final boolean available;
	private final double dist;
	private final double sideOffset;
	private final double zoom0;
	private final double zoom1;

	public GoldenHourShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

		Level level = Minecraft.m_91087_().f_91073_;
		Vec3 light = level != null ? lowLightDirection(level) : null;
		this.available = light != null;
		// An accepted light has Y below 0.5, so |X| is above 0.86 and normalising never divides by
		// zero. Z is always 0, so lightFlat is +X or −X. The (1,0,0) fallback only fills the
		// field; validate rejects the shot when available is false.
		this.lightFlat = available
				? new Vec3(light.f_82479_, 0, light.f_82481_).m_82541_()
				: new Vec3(1, 0, 0);
		this.lightHeight = available ? light.f_82480_ : 0;

		this.dist = frameDistance() * rand(1.4, 2.2);
		this.sideOffset = rand(-0.6, 0.6);
		this.zoom0 = rand(0.90, 1.00);
		this.zoom1 = rand(0.60, 0.75);
	}

	/** Direction toward a low (but above-horizon) light source, or null. */
	static Vec3 lowLightDirection(Level level) {
		if (!level.m_6042_().f_223549_()) {
			return null;
		}
		// The sun direction swings in the X–Y plane and the moon is exactly opposite. At most one
		// of them can pass the low-light test.
		double theta = level.m_46942_(1F) * Math.PI * 2;
		Vec3 sun = new Vec3(-Math.sin(theta), Math.cos(theta), 0);
		Vec3 moon = sun.m_82490_(-1);
		for (Vec3 candidate : new Vec3[] { sun, moon }) {
			// Only low, above-horizon lights make a view into them.
			if (candidate.f_82480_ > 0.05 && candidate.f_82480_ < 0.5) {
				return candidate;
			}
		}
		return null;
	}

	@Override
	public boolean validate(Level level, Entity viewer) {
		// An unavailable light is rejected before the base validation runs.
		if (!available || !super.validate(level, viewer)) {
			return false;
		}
		// The shot only works with an unobstructed line from the subject
		// toward the light and open sky above the subject.
		Vec3 from = target.focus(1F);
		// Probe 48 blocks out along the flat light direction and lightHeight × 48 up. Visual block
		// shapes stop the ray; fluids don't.
		Vec3 to = from.m_82549_(lightFlat.m_82490_(48)).m_82520_(0, lightHeight * 48, 0);
		HitResult hit = level.m_45547_(new ClipContext(from, to,
				ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, viewer));
		return hit.m_6662_() == HitResult.Type.MISS
				&& level.m_45527_(BlockPos.m_274446_(from));
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		double s = CamMath.smoother(t);
		Vec3 focus = target.focus(partialTick);

		// Stand opposite the light, slightly below, looking at the subject
		// silhouetted against it; over time tilt up toward the sky.
		Vec3 side = CamMath.leftOf(lightFlat);
		// Subtracting lightFlat puts the camera on the side away from the light. Dropping it by a
		// quarter of the subject's size puts it slightly below.
		Vec3 pos = focus
				.m_82546_(lightFlat.m_82490_(dist))
				.m_82549_(side.m_82490_(sideOffset))
				.m_82520_(0, -target.size() * 0.25, 0);

		Vec3 sky = focus.m_82549_(lightFlat.m_82490_(12)).m_82520_(0, lightHeight * 12 + 1, 0);
		// The look target moves only 60% of the way toward the sky point (12 out, lightHeight × 12
		// + 1 up), which keeps the subject in frame.
		Vec3 look = CamMath.lerp(focus, sky, s * 0.6);
		return CameraPose.lookingAt(pos, look, 0F, zoom(CamMath.lerp(zoom0, zoom1, s)));
	}

	@Override
	public String name() {
		return "golden hour";
	}
}
