/*
 * Moves the camera sideways across the subject at a fixed distance and height while the zoom
 * tightens. The constructor fixes every random parameter, so poseAt only evaluates their blend
 * along a smoothed progress at each frame.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Lateral slide whilst the lens tightens.
 *
 * The camera slides at a fixed distance along a horizontal axis perpendicular
 * to its direction from the subject, whilst zoom narrows the frame.
 */
public final class SlideZoomShot extends Shot {

    private final net.minecraft.world.phys.Vec3 dir;
    private final net.minecraft.world.phys.Vec3 side;
    private final double dist;
    private final double slide;
    private final double height;
    private final double zoom0;
    private final double zoom1;

    public SlideZoomShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll,
                         boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        // The horizontal direction from the subject is random, and the slide axis is built from
        // it.
        this.dir = CamMath.direction(rand(0, Math.PI * 2), 0);
        this.side = CamMath.leftOf(dir);
        this.dist = frameDistance() * rand(1.8, 2.8);
        // slide is half the travel and its sign picks the direction. For example, a frame distance
        // of 4 and a factor of 1.0 give a 4-block half-span, or 8 blocks in total.
        this.slide = frameDistance() * rand(0.6, 1.1) * (rng.m_188499_() ? 1 : -1);
        this.height = rand(0.2, 1.2);
        this.zoom0 = rand(0.95, 1.05);
        // zoom1 is always below zoom0, so the frame narrows over the shot.
        this.zoom1 = rand(0.55, 0.7);
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);

        // The side term runs from -slide to +slide, so the camera passes the line through the
        // subject at mid-shot.
        Vec3 pos = focus.m_82549_(dir.m_82490_(dist)).m_82549_(side.m_82490_(CamMath.lerp(-slide, slide, s)))
            .m_82520_(0, height, 0);
        return CameraPose.lookingAt(pos, focus, 0, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() {
        return "slide zoom";
    }
}
