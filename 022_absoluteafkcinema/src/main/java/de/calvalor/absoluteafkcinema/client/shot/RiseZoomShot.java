/*
 * Rises from near eye level to a high angle at one fixed distance, turning its bearing by up to
 * 0.35 radians while zooming in. The distance must be free at the end elevation, where the bearing
 * is chosen, and also at the start elevation on that same bearing.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Starts nearly level with the target and rises to a high angle while zooming. */
public final class RiseZoomShot extends Shot {

    private final double angle, dist;
    private final double elev0, elev1, zoom0, zoom1;

    public RiseZoomShot(CinemaTarget target, RandomSource rng, long durationMs,
                        boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        this.elev0 = Math.toRadians(rand(2, 10));
        this.elev1 = Math.toRadians(rand(45, 65));
        double wanted = frameDistance() * rand(1.6, 2.4);
        // pick the roomiest bearing at the end elevation, then also check the start elevation
        double[] room = roomiestAngle(target.focus(1f), elev1, wanted, 6);
        this.angle = room[0];
        double free = Math.min(room[1], freeAlong(target.focus(1f), CamMath.direction(angle, elev0), wanted));
        // For example, frameDistance 4, wanted 8 and 6 blocks free at the tighter elevation give a
        // distance of 5.1. That is above the 4 needed for the shot to stay usable.
        this.dist = Math.min(wanted, free * 0.85);
        if (dist <= frameDistance() * 1.0) this.usable = false;
        this.zoom0 = rand(0.95, 1.05);
        this.zoom1 = rand(0.5, 0.65);
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);
        Vec3 pos = focus.m_82549_(CamMath.direction(angle + s * 0.35, CamMath.lerp(elev0, elev1, s)).m_82490_(dist));
        // zoom returns 1 when zooming is off, leaving only the orbit and the rise.
        return CameraPose.lookingAt(pos, focus, 0, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() {
        return "rise zoom";
    }
}
