package net.milelor.stagecoach.client.ui;

/**
 * The route on the travel screen's square map: origin and destination scaled into the map with a
 * margin on every side, joined by a gently bent curve (a quadratic Bezier whose control point sits
 * off the straight line by {@code bend}, -1 to 1). Map coordinates run from 0 to {@code mapSize},
 * z downwards. The curve is parameterised by {@code t} in [0, 1]; {@link #paramAt} turns a share of
 * the curve's length into {@code t}, so a traveller moving at a steady pace moves steadily on it.
 */
public final class RoutePlot {
    private static final int SAMPLES = 64;

    private final int mapSize;
    private final double scale;
    private final double centreX;
    private final double centreZ;
    private final double x0, z0, cx, cz, x1, z1;
    /** Cumulative curve length at each sample, from 0 to the full length. */
    private final double[] lengths = new double[SAMPLES + 1];

    public RoutePlot(int ox, int oz, int dx, int dz, int mapSize, double margin, double bend) {
        this.mapSize = mapSize;
        // The longer side of the bounding box fills the map less the margins; both ends at the same
        // point still get a finite scale.
        double span = Math.max(1, Math.max(Math.abs(dx - ox), Math.abs(dz - oz)));
        this.scale = mapSize * (1.0 - 2.0 * margin) / span;
        this.centreX = (ox + dx) / 2.0;
        this.centreZ = (oz + dz) / 2.0;
        this.x0 = px(ox);
        this.z0 = pz(oz);
        this.x1 = px(dx);
        this.z1 = pz(dz);
        // The control point is pushed off the chord's middle, at right angles to it, by up to 35% of
        // the chord's length.
        double mx = (x0 + x1) / 2, mz = (z0 + z1) / 2;
        double vx = x1 - x0, vz = z1 - z0;
        this.cx = mx - vz * 0.35 * bend;
        this.cz = mz + vx * 0.35 * bend;
        for (int i = 1; i <= SAMPLES; i++) {
            double a = (i - 1) / (double) SAMPLES, b = i / (double) SAMPLES;
            lengths[i] = lengths[i - 1] + Math.hypot(x(b) - x(a), z(b) - z(a));
        }
    }

    /** The curve's length in map pixels. */
    public double length() {
        return lengths[SAMPLES];
    }

    /** The curve parameter at which {@code fraction} (clamped to [0, 1]) of the length lies behind. */
    public double paramAt(float fraction) {
        double target = Math.max(0, Math.min(1, fraction)) * length();
        for (int i = 1; i <= SAMPLES; i++) {
            if (lengths[i] >= target) {
                double seg = lengths[i] - lengths[i - 1];
                double within = seg <= 0 ? 0 : (target - lengths[i - 1]) / seg;
                return (i - 1 + within) / SAMPLES;
            }
        }
        return 1.0;
    }

    /** Map x of the curve at {@code t}. */
    public double x(double t) {
        double u = 1 - t;
        return u * u * x0 + 2 * u * t * cx + t * t * x1;
    }

    /** Map z of the curve at {@code t}. */
    public double z(double t) {
        double u = 1 - t;
        return u * u * z0 + 2 * u * t * cz + t * t * z1;
    }

    /** The direction of travel at {@code t}, in degrees clockwise from map-up. */
    public double heading(double t) {
        double vx = 2 * (1 - t) * (cx - x0) + 2 * t * (x1 - cx);
        double vz = 2 * (1 - t) * (cz - z0) + 2 * t * (z1 - cz);
        return Math.toDegrees(Math.atan2(vx, -vz));
    }

    /** Map x of a world x. */
    public double px(int worldX) {
        return mapSize / 2.0 + (worldX - centreX) * scale;
    }

    /** Map z of a world z. */
    public double pz(int worldZ) {
        return mapSize / 2.0 + (worldZ - centreZ) * scale;
    }

    /** Whether a map point lies at least {@code pad} pixels inside the map's edges. */
    public boolean inside(double x, double z, double pad) {
        return x >= pad && z >= pad && x <= mapSize - pad && z <= mapSize - pad;
    }
}
