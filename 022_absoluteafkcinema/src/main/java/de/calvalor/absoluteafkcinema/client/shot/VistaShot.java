package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.VistaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Reveal shot around the player.
 *
 * The camera starts behind the player, offset to one side, and rises while
 * moving out along the facing direction. The look point shifts from the player
 * toward a horizon point in the direction they face.
 */
public final class VistaShot extends Shot {

    private final VistaTarget vista;
    private final Vec3 dir;
    private final Vec3 side;
    private final double sideOffset;
    private final double lookDistance;

    public VistaShot(VistaTarget target, RandomSource rng, long durationMs, boolean allowRoll,
                     boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        this.vista = target;
        this.dir = target.direction();
        this.side = CamMath.leftOf(dir);
        this.sideOffset = rand(0.8, 1.6) * (rng.m_188499_() ? 1 : -1);
        // Looks at 60% of the vista distance, capped at 48. For example, a distance of 50 gives
        // 30, and 100 gives 48.
        this.lookDistance = Math.min(target.distance() * 0.6, 48.0);
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 player = vista.focus(partialTick);

        // Move from behind the player to ahead of them while rising and
        // narrowing the side offset.
        Vec3 pos = player
            .m_82549_(dir.m_82490_(CamMath.lerp(-3.2, 5.0, s)))
            .m_82549_(side.m_82490_(sideOffset * (1 - s * 0.5)))
            .m_82520_(0, CamMath.lerp(1.0, 7.5, s), 0);

        Vec3 horizon = player.m_82549_(dir.m_82490_(lookDistance)).m_82520_(0, 2, 0);
        // easeIn keeps the look on the player early and swings it toward the horizon late.
        Vec3 look = CamMath.lerp(player, horizon, CamMath.easeIn(s));

        // The zoom value rises slightly from 1.0 to 1.12 over the shot.
        return CameraPose.lookingAt(pos, look, 0, zoom(CamMath.lerp(1.0, 1.12, s)));
    }

    @Override
    public String name() {
        return "vista reveal";
    }
}
