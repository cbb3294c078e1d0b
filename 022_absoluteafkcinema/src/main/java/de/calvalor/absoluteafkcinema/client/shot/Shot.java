package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One camera move. Poses are functions of progress; the path is checked before
 * the shot starts and the live pose is kept clear of blocks while it runs.
 */
public abstract class Shot {

    protected final CinemaTarget target;
    protected final RandomSource rng;
    protected final long durationMs;
    protected final boolean allowRoll;
    protected final boolean allowZoom;
    protected final double distanceScale;

    private long startMs;
    private int fadeInMs;
    private int fadeOutMs;
    private int spoiledFrames;
    private boolean spoiled;
    private double clipFraction = -1;
    private long lastPoseMs;
    protected boolean usable = true;

    protected Shot(CinemaTarget target, RandomSource rng, long durationMs,
                   boolean allowRoll, boolean allowZoom, double distanceScale) {
        this.target = target;
        this.rng = rng;
        this.durationMs = durationMs;
        this.allowRoll = allowRoll;
        this.allowZoom = allowZoom;
        this.distanceScale = distanceScale;
    }

    /** Camera pose at progress {@code t} (0..1) of this shot. */
    protected abstract CameraPose poseAt(double t, float partialTick);

    /** Short name of the move. */
    public abstract String name();

    public CinemaTarget target() {
        return target;
    }

    public void start(long nowMs, int fadeInMs, int fadeOutMs) {
        this.startMs = nowMs;
        this.fadeInMs = fadeInMs;
        this.fadeOutMs = fadeOutMs;
    }

    public double progress(long nowMs) {
        // Capped at 1 after the end; a time before start gives a negative value.
        return Math.min(1.0, (nowMs - startMs) / (double) durationMs);
    }

    public boolean isFinished(long nowMs) {
        return nowMs - startMs >= durationMs;
    }

    /** Cheap per-frame re-check; full path validation happened before start. */
    public boolean isValid() {
        return target.isValid();
    }

    /** 0..1 overlay alpha for the shot's fade in and fade out. */
    public float fadeAlpha(long nowMs) {
        long elapsed = nowMs - startMs;
        long remaining = durationMs - elapsed;
        float alpha = 0f;
        // Example: with fadeInMs 500 and 100 ms elapsed, alpha is 0.8.
        if (fadeInMs > 0 && elapsed < fadeInMs) {
            alpha = 1f - (float) elapsed / fadeInMs;
        }
        if (fadeOutMs > 0 && remaining < fadeOutMs) {
            // The maximum is taken so overlapping fades on a short shot never lighten each other.
            alpha = Math.max(alpha, 1f - (float) Math.max(0, remaining) / fadeOutMs);
        }
        return Math.max(0f, Math.min(1f, alpha));
    }

    /**
     * Live pose for this frame. The camera keeps the planned viewing direction
     * but is pulled in along the ray toward the focus when blocks are in the way,
     * snapping in quickly and easing back out when the view clears. Marks the
     * shot as spoiled when the camera stays buried for several frames.
     */
    public CameraPose pose(long nowMs, float partialTick, Level level, Entity viewer) {
        CameraPose pose = poseAt(progress(nowMs), partialTick);
        Vec3 focus = target.focus(partialTick);
        Vec3 pos = pose.pos();
        double planned = focus.m_82554_(pos);
        if (planned < 0.05) return pose; // degenerate: no direction to pull in along
        double free = freeDistance(level, viewer, focus, pos);
        // The fraction of the planned distance that leaves 0.35 clearance before the hit, clamped
        // to 0.05..1. Example: planned 10 and free 4 give 0.365.
        double wanted = Math.min(1.0, Math.max(0.05, (free - 0.35) / planned));
        // On the first frame dt is 0; it is capped at 0.1 s so a stalled frame cannot jump the
        // camera.
        double dt = lastPoseMs == 0 ? 0 : Math.min(0.1, (nowMs - lastPoseMs) / 1000.0);
        lastPoseMs = nowMs;
        // The first frame starts at the wanted fraction instead of easing in from nothing.
        if (clipFraction < 0) clipFraction = wanted;
        // pull in quickly, ease back out when the obstruction clears
        double rate = wanted < clipFraction ? 18.0 : 2.5;
        // At 18/s and a 50 ms frame, 90% of the gap closes in one step.
        clipFraction += (wanted - clipFraction) * Math.min(1.0, rate * dt);
        // Only counts when the camera is planned more than 2 away and must come in past halfway.
        // Nine consecutive such frames spoil the shot.
        if (planned > 2 && wanted < 0.5) {
            // focus trapped in a tunnel or wall: this move has nowhere to fly to
            if (++spoiledFrames > 8) spoiled = true;
        } else {
            spoiledFrames = 0;
        }
        // Practically unobstructed, so the planned pose is returned unchanged.
        if (clipFraction >= 0.999) return pose;
        Vec3 dir = pos.m_82546_(focus).m_82541_();
        // The camera never comes closer than 0.6 to the focus.
        return pose.withPos(focus.m_82549_(dir.m_82490_(Math.max(0.6, planned * clipFraction))));
    }

    /** True once the camera has been buried in geometry for a sustained run of frames. */
    public boolean isSpoiled() {
        return spoiled;
    }

    /**
     * Samples the shot path and rejects it if a point leaves the world's height
     * range or loaded chunks, the path between samples is blocked, the camera
     * gets too close to or loses sight of the focus, or the area around the
     * focus is mostly hidden.
     */
    public boolean validate(Level level, Entity viewer) {
        if (!usable) return false; // the move decided during construction it cannot work
        // 17 samples give t steps of 1/16, including both endpoints.
        int samples = 17;
        Vec3 focus = target.focus(1f);
        double spread = Math.max(0.6, target.size() * 0.6);
        Vec3 prev = null;
        for (int i = 0; i < samples; i++) {
            double t = i / (double) (samples - 1);
            Vec3 pos = poseAt(t, 1f).pos();
            // Keeps one block of margin inside the height range.
            if (pos.f_82480_ < level.m_141937_() + 1 || pos.f_82480_ > level.m_151558_() - 1) return false;
            if (!level.m_46749_(BlockPos.m_274446_(pos))) return false;
            // ray-based swept test catches fast moves that jump in one sample
            if (prev != null) {
                double step = prev.m_82554_(pos);
                // Steps of 0.05 or less are treated as stationary and skip the swept test.
                if (step > 0.05 && freeDistance(level, viewer, prev, pos) < step) return false;
            }
            prev = pos;
            double full = focus.m_82554_(pos);
            // Poses closer than 1.2 to the focus are rejected.
            if (full < 1.2) return false;
            // no line of sight to the focus
            if (freeDistance(level, viewer, focus, pos) < full - 0.2) return false;
            // probe points beside, above and below the focus; two or more hidden
            // probes count the spot as occluded
            Vec3 left = CamMath.leftOf(pos.m_82546_(focus)).m_82490_(spread);
            Vec3 up = new Vec3(0, spread, 0);
            int hidden = 0;
            for (Vec3 around : new Vec3[]{focus.m_82549_(left), focus.m_82546_(left),
                    focus.m_82549_(up), focus.m_82546_(up.m_82490_(0.5))}) {
                double d = around.m_82554_(pos);
                if (freeDistance(level, viewer, around, pos) < d - 0.3) hidden++;
            }
            if (hidden >= 2) return false;
        }
        return true;
    }

    /** Unobstructed distance from the focus along a bearing, capped at {@code maxDist}. */
    protected double freeAlong(Vec3 focus, Vec3 dir, double maxDist) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a world or player, the full distance is reported as free.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return maxDist;
        return freeDistance(mc.f_91073_, mc.f_91074_, focus, focus.m_82549_(dir.m_82541_().m_82490_(maxDist)));
    }

    /** {angle, free} of the roomiest bearing found, stopping early once fully open. */
    protected double[] roomiestAngle(Vec3 focus, double elev, double maxDist, int candidates) {
        double bestAngle = rand(0, Math.PI * 2);
        double bestFree = -1;
        for (int i = 0; i < candidates; i++) {
            // The first candidate reuses the initial random angle; later ones draw fresh angles.
            double angle = bestFree < 0 ? bestAngle : rand(0, Math.PI * 2);
            double free = freeAlong(focus, CamMath.direction(angle, elev), maxDist);
            if (free > bestFree) {
                bestFree = free;
                bestAngle = angle;
            }
            // Returns bestFree of -1 when candidates is 0 or less.
            if (bestFree >= maxDist) break;
        }
        return new double[]{bestAngle, bestFree};
    }

    /**
     * Distance over which a ray from {@code from} to {@code to} stays unobstructed.
     * Eight parallel rays offset by 0.1 blocks on each axis are cast, so the
     * camera's extent is taken into account and the shortest hit wins.
     */
    protected static double freeDistance(Level level, Entity viewer, Vec3 from, Vec3 to) {
        // Starts at the full length, so a ray that hits nothing returns the whole distance.
        double best = from.m_82554_(to);
        for (int i = 0; i < 8; i++) {
            // The bits of i pick ±0.1 per axis, covering the eight corners of a 0.2 cube.
            double ox = ((i & 1) * 2 - 1) * 0.1;
            double oy = (((i >> 1) & 1) * 2 - 1) * 0.1;
            double oz = (((i >> 2) & 1) * 2 - 1) * 0.1;
            Vec3 a = from.m_82520_(ox, oy, oz);
            Vec3 b = to.m_82520_(ox, oy, oz);
            HitResult hit = level.m_45547_(new ClipContext(a, b, ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, viewer));
            // Measured from the offset start, not from the original start point.
            if (hit.m_6662_() != HitResult.Type.MISS) best = Math.min(best, hit.m_82450_().m_82554_(a));
        }
        return best;
    }

    // --- shared helpers ---

    /** Distance at which the whole target is visible, scaled by {@code distanceScale}. */
    protected double frameDistance() {
        double size = Math.max(0.5, target.size());
        // Example: size 1 at scale 1 gives 3.8; the 0.5 size floor means at least 3.0 ×
        // distanceScale.
        return (2.2 + size * 1.6) * distanceScale;
    }

    protected double rand(double min, double max) {
        return min + rng.m_188500_() * (max - min);
    }

    /** Roll in degrees, or 0 when rolling is not allowed. */
    protected float roll(double degrees) {
        return allowRoll ? (float) degrees : 0f;
    }

    /** Zoom factor, or 1 when zooming is not allowed. */
    protected float zoom(double scale) {
        return allowZoom ? (float) scale : 1f;
    }
}
