/*
 * Builds the rope as 25 points on the straight line from start to end, lowered by a parabola that
 * peaks at mid-span. It also helps turn those points into a ribbon that faces the camera. The
 * colour constants and WIDTH are appearance values, and WIDTH sets the ribbon's side offset.
 */
package dev.welvotra.leashall.custom;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Rope geometry for custom leashes.
 */
public final class CustomLeashRope {

    public static final int SEGMENTS = 24;
    public static final int RED = 96;
    public static final int GREEN = 72;
    public static final int BLUE = 32;
    public static final int ALPHA = 255;
    public static final double WIDTH = 0.10D;

    private static final double MAX_SAG = 2.5D;
    private static final double SAG_PER_BLOCK = 0.2D;

    private CustomLeashRope() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static List<Vec3> getSagPoints(Vec3 start, Vec3 end) {
        // Sag grows by 0.2 per unit of span and caps at 2.5, so a 10-block rope sags 2.0 and any
        // span from 12.5 on sags 2.5.
        double sag = Math.min(MAX_SAG, start.m_82554_(end) * SAG_PER_BLOCK);
        var points = new ArrayList<Vec3>(SEGMENTS + 1);

        for (int index = 0; index <= SEGMENTS; index++) {
            double progress = (double) index / SEGMENTS;
            // 4p(1-p) is 0 at both ends and 1 at p = 0.5, so only y is lowered, the ends stay
            // fixed and the middle point drops by the full sag.
            double droop = sag * (4.0D * progress * (1.0D - progress));
            points.add(new Vec3(
                    start.f_82479_ + (end.f_82479_ - start.f_82479_) * progress,
                    start.f_82480_ + (end.f_82480_ - start.f_82480_) * progress - droop,
                    start.f_82481_ + (end.f_82481_ - start.f_82481_) * progress));
        }

        return points;
    }

    /**
     * Takes a sideways vector from the segment direction and the direction to the camera, scaled
     * to half of WIDTH (0.05). When those are parallel it tries world up, then the x axis, so the
     * offset is never zero.
     */
    public static Vec3 getRibbonOffset(Vec3 pointRelativeToCamera, Vec3 segmentDirection) {
        var toCamera = pointRelativeToCamera.m_82490_(-1.0D);
        var side = segmentDirection.m_82537_(toCamera);
        if (side.m_82556_() < 1.0E-6D) {
            side = segmentDirection.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
            if (side.m_82556_() < 1.0E-6D) {
                side = new Vec3(1.0D, 0.0D, 0.0D);
            }
        }

        return side.m_82541_().m_82490_(WIDTH * 0.5D);
    }

    /**
     * Uses the neighbouring points, clamped at the ends so the first and last points use one-sided
     * differences; a zero-length span returns straight up.
     */
    public static Vec3 getDirectionAt(List<Vec3> points, int index) {
        var from = points.get(Math.max(0, index - 1));
        var to = points.get(Math.min(points.size() - 1, index + 1));
        var direction = to.m_82546_(from);
        return direction.m_82556_() < 1.0E-6D ? new Vec3(0, 1, 0) : direction.m_82541_();
    }
}
