/*
 * Frames a target from behind and to one side, easing the camera closer while zooming in. The
 * constructor fixes the heading, side, distances and zoom endpoints once. poseAt re-reads only the
 * close-up focus each frame, so the camera follows the target but keeps its first heading.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** View from behind and beside the target, looking past its shoulder and moving closer during the shot. */
public final class OverShoulderShot extends Shot {

    private final Vec3 facing;
    private final Vec3 side;
    private final double sideOffset, back0, back1, height, zoom0, zoom1;

    public OverShoulderShot(CinemaTarget target, RandomSource rng, long durationMs,
                            boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        Vec3 look = target.lookDirection(1f);
        // Without a look direction, a random level bearing is used, so construction still works
        // even where fits would reject the target.
        this.facing = look != null ? look : CamMath.direction(rand(0, Math.PI * 2), 0);
        this.side = CamMath.leftOf(facing);
        // With the 0.6 floor, a size of 0.6 gives a side offset of 0.27 to 0.42 on a side chosen
        // at random.
        double size = Math.max(0.6, target.size());
        this.sideOffset = size * rand(0.45, 0.7) * (rng.m_188499_() ? 1 : -1);
        this.back0 = size * rand(1.4, 1.9) * distanceScale;
        // back1 is 70 to 85 percent of back0, so the camera always ends closer than it starts.
        this.back1 = back0 * rand(0.7, 0.85);
        this.height = size * rand(0.15, 0.35);
        this.zoom0 = rand(0.95, 1.05);
        this.zoom1 = rand(0.7, 0.85);
    }

    /** Only sensible for targets with a meaningful facing. */
    public static boolean fits(CinemaTarget target) {
        return target.lookDirection(1f) != null;
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 head = target.closeUpFocus(partialTick);
        Vec3 pos = head.m_82546_(facing.m_82490_(CamMath.lerp(back0, back1, s)))
                .m_82549_(side.m_82490_(sideOffset))
                .m_82520_(0, height, 0);
        // Aiming 8 units ahead of the head and half a block lower looks past the shoulder rather
        // than at it.
        Vec3 look = head.m_82549_(facing.m_82490_(8)).m_82520_(0, -0.5, 0);
        return CameraPose.lookingAt(pos, look, 0, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() {
        return "over shoulder";
    }
}
