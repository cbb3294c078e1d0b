package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A planned tracking shot.
 *
 * The position is committed up front at a fixed world point ahead of and to the
 * side of the subject's heading, and only the look direction follows the
 * subject. When the subject is still, a random horizontal direction stands in
 * for the heading.
 */
public final class TrackingShot extends Shot {

    private final Vec3 cameraPos;
    private final double zoom0;
    private final double zoom1;

    public TrackingShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll,
                        boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

        Vec3 focus = target.focus(1);
        Vec3 vel = target.velocity();

        double ahead = frameDistance() * rand(1.6, 2.4);
        // A squared speed of 1e-6 or less counts as still. This also avoids normalizing a
        // near-zero vector.
        Vec3 forward = vel.m_82556_() > 1.0e-6 ? vel.m_82541_() : CamMath.direction(rand(0, Math.PI * 2), 0);
        Vec3 side = CamMath.leftOf(forward).m_82490_(frameDistance() * rand(0.8, 1.4) * (rng.m_188499_() ? 1 : -1));

        // The position is computed once from the current focus and never moves. The subject
        // travels past it while the look follows.
        this.cameraPos = focus.m_82549_(forward.m_82490_(ahead)).m_82549_(side).m_82520_(0, rand(0.4, 1.8), 0);

        // Uses a gentle zoom from 1 to between 0.75 and 0.9, eased with smooth rather than
        // smoother.
        this.zoom0 = 1;
        this.zoom1 = rand(0.75, 0.9);
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        Vec3 focus = target.focus(partialTick);
        return CameraPose.lookingAt(cameraPos, focus, 0, zoom(CamMath.lerp(zoom0, zoom1, CamMath.smooth(t))));
    }

    @Override
    public String name() {
        return "tracking";
    }
}
