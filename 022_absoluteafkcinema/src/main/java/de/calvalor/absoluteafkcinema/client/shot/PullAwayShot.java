/*
 * Pulls the camera from near the target out to many frame distances and up to a steep angle,
 * turning a little around it. The far distance is clamped to the free room along the roomiest of
 * 10 sampled bearings. poseAt then blends distance, elevation and bearing on an ease-in curve,
 * while the zoom widens on a separate smooth curve.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Starts close to the target and pulls far away and upward, turning slightly around it. */
public final class PullAwayShot extends Shot {

    private final double angle;
    private final double dist0, dist1, elev0, elev1, zoom0, zoom1, twist;

    public PullAwayShot(CinemaTarget target, RandomSource rng, long durationMs,
                        boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        this.dist0 = frameDistance() * rand(0.8, 1.1);
        this.elev0 = Math.toRadians(rand(4, 12));
        this.elev1 = Math.toRadians(rand(22, 40));
        double wanted = frameDistance() * rand(6, 10);
        double[] room = roomiestAngle(target.focus(1f), (elev0 + elev1) * 0.5, wanted, 10);
        this.angle = room[0];
        // This keeps 15 percent slack from the obstruction. For example, with frameDistance 5 and
        // dist0 at 4, dist1 must exceed 10. So 8 blocks of room (dist1 = 6.8) marks the shot
        // unusable, and validate rejects it.
        this.dist1 = Math.min(wanted, room[1] * 0.85);
        if (dist1 <= dist0 * 2.5) this.usable = false;
        this.zoom0 = rand(0.55, 0.7);
        this.zoom1 = rand(1.0, 1.15);
        this.twist = Math.toRadians(rand(-25, 25));
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.easeIn(t) * 0.7 + t * 0.3;
        Vec3 focus = target.focus(partialTick);
        double dist = CamMath.lerp(dist0, dist1, s);
        Vec3 pos = focus.m_82549_(CamMath.direction(angle + twist * s, CamMath.lerp(elev0, elev1, s)).m_82490_(dist));
        return CameraPose.lookingAt(pos, focus, 0, zoom(CamMath.lerp(zoom0, zoom1, CamMath.smooth(t))));
    }

    @Override
    public String name() {
        return "pull-away";
    }
}
