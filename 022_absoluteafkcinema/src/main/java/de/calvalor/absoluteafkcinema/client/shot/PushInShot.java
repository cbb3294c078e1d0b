/*
 * Dollies the camera toward the target, or away from it in about three of ten shots, along one
 * fixed bearing with a slight sideways drift. The far end comes from the roomiest of 6 bearings at
 * a random elevation. Pushing in narrows the zoom from 1, and pulling out widens it to 1.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Moves along a shallow dolly track in or out while the camera faces the target. */
public final class PushInShot extends Shot {

    private final Vec3 dir;
    private final double dist0, dist1, zoom0, zoom1, drift;

    public PushInShot(CinemaTarget target, RandomSource rng, long durationMs,
                      boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        double base = frameDistance();
        double elev = Math.toRadians(rand(5, 28));
        boolean pullOut = rng.m_188500_() < 0.3; // most shots push in
        // far end sized from the room along the chosen bearing
        double near = base * rand(0.85, 1.15);
        double far = base * rand(2.0, 3.0);
        double[] room = roomiestAngle(target.focus(1f), elev, far, 6);
        this.dir = CamMath.direction(room[0], elev);
        far = Math.min(far, room[1] * 0.85);
        // Far is kept at 85 percent of the free room. For example, base 4 with near 4, far 10 and
        // room 9 gives far 7.65, above the 6 needed. Room 7 gives 5.95, and the shot becomes
        // unusable.
        if (far <= near * 1.5) this.usable = false;
        this.dist0 = pullOut ? near : far;
        this.dist1 = pullOut ? far : near;
        this.zoom0 = pullOut ? rand(0.8, 0.9) : 1;
        this.zoom1 = pullOut ? 1 : rand(0.78, 0.9);
        this.drift = Math.toRadians(rand(-12, 12));
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);
        double angle = CamMath.angleOf(dir) + drift * s;
        // Elevation is recovered from the vertical part of dir, since only the bearing drifts
        // during the shot.
        double elev = Math.asin(dir.f_82480_);
        Vec3 pos = focus.m_82549_(CamMath.direction(angle, elev).m_82490_(CamMath.lerp(dist0, dist1, s)));
        return CameraPose.lookingAt(pos, focus, 0, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() {
        return dist1 < dist0 ? "push-in" : "pull-out";
    }
}
