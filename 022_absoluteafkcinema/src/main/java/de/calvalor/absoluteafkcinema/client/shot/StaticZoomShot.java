package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A near-still camera holds its ground while the lens zooms in (or out).
 *
 * Distance and elevation stay fixed for the whole shot and only a faint
 * angular drift moves the camera; the zoom drives the motion.
 */
public final class StaticZoomShot extends Shot {

    private final double angle;
    private final double elev;
    private final double dist;
    private final double drift;
    private final double zoom0;
    private final double zoom1;
    private final boolean in;

    public StaticZoomShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll,
                          boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        // Zoom in more often than out.
        this.in = rng.m_188500_() < 0.65;
        this.elev = Math.toRadians(rand(4, 22));

        // Take the direction with the most free room toward the subject.
        double wanted = frameDistance() * rand(1.8, 3.2);
        double[] room = roomiestAngle(target.focus(1), elev, wanted, 6);
        this.angle = room[0];
        // Keeps a 15% margin short of the obstruction. For example, wanted 10 with 8 free gives
        // 6.8.
        this.dist = Math.min(wanted, room[1] * 0.85);
        // The shot is rejected when cramped room leaves the camera no more than 1.2 frame
        // distances out.
        this.usable = dist > frameDistance() * 1.2;

        // A faint angular drift over the shot.
        this.drift = Math.toRadians(rand(-4, 4));

        double tight = rand(0.38, 0.55);
        double wide = rand(0.95, 1.1);
        // The tight and wide ranges do not overlap, so the direction of the zoom always matches
        // in.
        this.zoom0 = in ? wide : tight;
        this.zoom1 = in ? tight : wide;
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);

        // Fixed distance and elevation; only the slight drift moves the camera.
        Vec3 pos = focus.m_82549_(CamMath.direction(angle + drift * s, elev).m_82490_(dist));
        return CameraPose.lookingAt(pos, focus, 0, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() {
        return in ? "static zoom in" : "static zoom out";
    }
}
