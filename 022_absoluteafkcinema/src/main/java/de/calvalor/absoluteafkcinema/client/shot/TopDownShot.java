package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Near-vertical camera sweeping above the subject.
 *
 * The height is clamped to the free space straight up from the subject, and the
 * shot is unusable if too little remains. A small horizontal offset keeps the
 * camera off the exact vertical.
 */
public final class TopDownShot extends Shot {

    private final double angle0;
    private final double angle1;
    private final double height;
    private final double offset;
    private final double zoom0;
    private final double zoom1;

    public TopDownShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll,
                       boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        this.angle0 = rand(0, Math.PI * 2);
        // Sweeps 25 to 60 degrees around the subject, in a random direction.
        this.angle1 = angle0 + Math.toRadians(rand(25, 60)) * (rng.m_188499_() ? 1 : -1);

        // Horizontal offset from directly above the subject.
        this.offset = frameDistance() * rand(0.35, 0.7);

        double wanted = frameDistance() * rand(2.5, 4.0);
        double free = freeAlong(target.focus(1), new Vec3(0, 1, 0), wanted);
        // Keeps 15% clear of whatever is overhead.
        this.height = Math.min(wanted, free * 0.85);
        // Needs more than 1.5 frame distances of height to be usable.
        this.usable = height > frameDistance() * 1.5;

        // Zooms in with a 70% chance. The ranges are disjoint, so in fixes the direction.
        boolean in = rng.m_188500_() < 0.7;
        this.zoom0 = in ? rand(1.0, 1.1) : rand(0.5, 0.6);
        this.zoom1 = in ? rand(0.5, 0.65) : rand(1.0, 1.1);
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);

        Vec3 flat = CamMath.direction(CamMath.lerp(angle0, angle1, s), 0).m_82490_(offset);
        Vec3 pos = focus.m_82549_(flat).m_82520_(0, height, 0);
        return CameraPose.lookingAt(pos, focus, 0, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() {
        return "top-down";
    }
}
