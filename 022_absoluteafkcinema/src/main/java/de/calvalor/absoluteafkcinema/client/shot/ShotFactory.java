/*
 * Picks a shot kind by a weighted random draw, builds a shot of that kind, and retries until one
 * passes validation against the level. The Kind table holds each kind's base weights for creature
 * and block targets, whether zoom drives it, and a multiplier on the configured duration. create
 * calls build up to 16 times, and build uses pickKind and duration to set up each candidate.
 * Callers pass the string from kindOf back in as lastKind, which makes pickKind less likely to
 * repeat the previous kind.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.target.BlockTarget;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;
import de.calvalor.absoluteafkcinema.client.target.VistaTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Picks and instantiates the next shot.
 *
 * The kind is drawn by weight according to the target (vistas only get vista
 * kinds), and candidates are rebuilt until one validates against the level.
 */
public final class ShotFactory {

    /**
     * Each constant's weights are relative, not probabilities. The zoomDriven flag routes a weight
     * through the zoom bias or a 0.25 penalty, and durationFactor scales the random duration.
     */
    private enum Kind {
        ORBIT(3.0, 2.5, false, 1.0),
        PUSH_IN(2.0, 3.0, false, 1.0),
        LOW_ANGLE(2.0, 1.0, false, 1.0),
        FLY_BY(1.5, 0.8, false, 1.0),
        CRANE(1.5, 1.5, false, 1.1),
        TRACKING(0.3, 0.0, false, 1.0),
        TOP_DOWN(1.0, 1.2, false, 1.0),
        OVER_SHOULDER(1.5, 0.0, false, 1.0),
        GOLDEN_HOUR(2.5, 0.0, false, 1.2),
        STATIC_ZOOM(3.0, 3.0, true, 1.4),

        DOLLY_ZOOM(1.8, 1.5, true, 1.2),
        PULL_AWAY(2.2, 1.8, true, 1.6),
        CLOSE_UP(2.0, 2.0, true, 1.1),
        BREATHING(2.5, 2.0, true, 1.3),
        RISE_ZOOM(1.5, 1.2, true, 1.1),
        SLIDE_ZOOM(1.8, 1.5, true, 1.1),
        ARC_ZOOM(1.8, 1.5, true, 1.0),
        VISTA(0.0, 0.0, false, 1.3),
        HORIZON_PAN(0.0, 0.0, true, 1.4);

        final double creatureWeight;
        final double blockWeight;
        final boolean zoomDriven;
        final double durationFactor;

        Kind(double creatureWeight, double blockWeight, boolean zoomDriven, double durationFactor) {
            this.creatureWeight = creatureWeight;
            this.blockWeight = blockWeight;
            this.zoomDriven = zoomDriven;
            this.durationFactor = durationFactor;
        }
    }

    private final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

    /** Builds a validated shot, or {@code null} if none of the attempts validated. */
    public Shot create(CinemaTarget target, RandomSource rng, Level level, Entity viewer, String lastKind) {
        // Each attempt draws a new kind and new random parameters. A null from build counts as a
        // failed attempt, just like a shot that fails validation.
        for (int attempt = 0; attempt < 16; attempt++) {
            Shot shot = build(target, rng, lastKind);
            if (shot != null && shot.validate(level, viewer)) {
                return shot;
            }
        }
        return null;
    }

    /** An unvalidated orbit shot at a reduced distance. */
    public Shot fallback(CinemaTarget target, RandomSource rng) {
        // The distance scale is 0.7 of the configured value, with a floor of 0.5. For example, a
        // scale of 1.0 gives 0.7, and 0.5 gives 0.35, which is raised to 0.5. The result goes back
        // without validate.
        return new OrbitShot(target, rng, duration(rng, 1.0),
            cfg.allowRoll.get(), cfg.allowZoom.get(), Math.max(0.5, cfg.distanceScale.get() * 0.7));
    }

    private Shot build(CinemaTarget target, RandomSource rng, String lastKind) {
        // Config values are read again on every attempt, so a change takes effect on the next
        // build.
        boolean roll = cfg.allowRoll.get();
        boolean zoom = cfg.allowZoom.get();
        double scale = cfg.distanceScale.get();

        Kind kind = pickKind(target, rng, lastKind, zoom);
        long duration = duration(rng, kind.durationFactor);

        // For vista targets only HORIZON_PAN gets its own class. Any other kind that is drawn,
        // including ORBIT from the default return, becomes a VistaShot.
        if (target instanceof VistaTarget vista) {
            return kind == Kind.HORIZON_PAN
                ? new HorizonPanShot(vista, rng, duration, roll, zoom, scale)
                : new VistaShot(vista, rng, duration, roll, zoom, scale);
        }

        return switch (kind) {
            case ORBIT -> new OrbitShot(target, rng, duration, roll, zoom, scale);
            case PUSH_IN -> new PushInShot(target, rng, duration, roll, zoom, scale);
            case LOW_ANGLE -> new LowAnglePanShot(target, rng, duration, roll, zoom, scale);
            case FLY_BY -> new FlyByShot(target, rng, duration, roll, zoom, scale);
            case CRANE -> new CraneShot(target, rng, duration, roll, zoom, scale);
            case TRACKING -> new TrackingShot(target, rng, duration, roll, zoom, scale);
            case TOP_DOWN -> new TopDownShot(target, rng, duration, roll, zoom, scale);
            case OVER_SHOULDER -> new OverShoulderShot(target, rng, duration, roll, zoom, scale);
            case GOLDEN_HOUR -> new GoldenHourShot(target, rng, duration, roll, zoom, scale);
            case STATIC_ZOOM -> new StaticZoomShot(target, rng, duration, roll, zoom, scale);
            case DOLLY_ZOOM -> new DollyZoomShot(target, rng, duration, roll, zoom, scale);
            case PULL_AWAY -> new PullAwayShot(target, rng, duration, roll, zoom, scale);
            case CLOSE_UP -> new CloseUpShot(target, rng, duration, roll, zoom, scale);
            case BREATHING -> new BreathingShot(target, rng, duration, roll, zoom, scale);
            case RISE_ZOOM -> new RiseZoomShot(target, rng, duration, roll, zoom, scale);
            case SLIDE_ZOOM -> new SlideZoomShot(target, rng, duration, roll, zoom, scale);
            case ARC_ZOOM -> new ArcZoomShot(target, rng, duration, roll, zoom, scale);

            // These kinds are handled by the vista branch above, so returning null here just makes
            // create try again.
            case VISTA, HORIZON_PAN -> null;
        };
    }

    private Kind pickKind(CinemaTarget target, RandomSource rng, String lastKind, boolean zoomAllowed) {
        // Weights are indexed by ordinal, so they line up with Kind.values() in the draw loop
        // below.
        double[] w = new double[Kind.values().length];

        if (target instanceof VistaTarget) {
            w[Kind.VISTA.ordinal()] = 2.0;
            // With zoom off, the odds of vista to horizon pan are 2:1; with zoom on they are 1:1.
            w[Kind.HORIZON_PAN.ordinal()] = zoomAllowed ? 2.0 : 1.0;
        } else {
            boolean block = target instanceof BlockTarget;
            double bias = cfg.zoomBias.get();
            for (Kind k : Kind.values()) {
                double base = block ? k.blockWeight : k.creatureWeight;
                if (k.zoomDriven) {
                    // For example, PULL_AWAY on a creature with zoom off gets 2.2 × 0.25 = 0.55.
                    base *= zoomAllowed ? bias : 0.25;
                }
                w[k.ordinal()] = base;
            }
            if (target.isMoving()) {
                // This assigns rather than scales. A moving block target therefore gets tracking
                // at 3.0, even though its block weight is 0.
                w[Kind.TRACKING.ordinal()] = 3.0;
            }
            if (!OverShoulderShot.fits(target)) {
                w[Kind.OVER_SHOULDER.ordinal()] = 0.0;
            }
            Level level = Minecraft.m_91087_().f_91073_;
            // Golden hour is excluded when there is no level or no low-light direction.
            if (level == null || GoldenHourShot.lowLightDirection(level) == null) {
                w[Kind.GOLDEN_HOUR.ordinal()] = 0.0;
            }
            if (!zoomAllowed) {
                w[Kind.STATIC_ZOOM.ordinal()] = 0.0;
                w[Kind.DOLLY_ZOOM.ordinal()] = 0.0;
            }
        }

        // Make repeating the previous kind less likely.
        for (Kind k : Kind.values()) {
            // A null lastKind matches no name. So does the empty string that kindOf returns for
            // unknown shots.
            if (k.name().equalsIgnoreCase(lastKind)) {
                w[k.ordinal()] *= 0.15;
            }
        }

        double total = 0;
        for (double v : w) {
            total += v;
        }
        // If every weight is zero, a default suited to the target is used, so the draw below never
        // scales by zero.
        if (total <= 0) {
            return target instanceof VistaTarget ? Kind.VISTA : Kind.ORBIT;
        }

        // The draw subtracts weights cumulatively. For example, with ORBIT 3 and PUSH_IN 2, an r
        // of 4 leaves 1 after ORBIT and -1 after PUSH_IN, so PUSH_IN is picked. The final ORBIT
        // return catches a remainder that stays slightly positive through rounding.
        double r = rng.m_188500_() * total;
        for (Kind k : Kind.values()) {
            r -= w[k.ordinal()];
            if (r <= 0) {
                return k;
            }
        }
        return Kind.ORBIT;
    }

    private long duration(RandomSource rng, double factor) {
        int min = cfg.minShotSeconds.get();
        // If the configured max is below min, max is raised to min and the duration becomes fixed.
        int max = Math.max(min, cfg.maxShotSeconds.get());
        // The result is in milliseconds. For example, with min 8, max 20, factor 1.4 and a draw of
        // 0.5, the duration is (8 + 6) × 1000 × 1.4 = 19600.
        return (long) ((min + rng.m_188500_() * (max - min)) * 1000.0 * factor);
    }

    /** Stable identifier for repeat avoidance. */
    public static String kindOf(Shot shot) {
        // The returned names are the Kind constant names, so pickKind's equalsIgnoreCase match
        // finds them. An unrecognised shot gets "" and is never penalised.
        if (shot instanceof OrbitShot) {
            return Kind.ORBIT.name();
        }
        if (shot instanceof PushInShot) {
            return Kind.PUSH_IN.name();
        }
        if (shot instanceof LowAnglePanShot) {
            return Kind.LOW_ANGLE.name();
        }
        if (shot instanceof FlyByShot) {
            return Kind.FLY_BY.name();
        }
        if (shot instanceof CraneShot) {
            return Kind.CRANE.name();
        }
        if (shot instanceof TrackingShot) {
            return Kind.TRACKING.name();
        }
        if (shot instanceof TopDownShot) {
            return Kind.TOP_DOWN.name();
        }
        if (shot instanceof OverShoulderShot) {
            return Kind.OVER_SHOULDER.name();
        }
        if (shot instanceof GoldenHourShot) {
            return Kind.GOLDEN_HOUR.name();
        }
        if (shot instanceof StaticZoomShot) {
            return Kind.STATIC_ZOOM.name();
        }
        if (shot instanceof DollyZoomShot) {
            return Kind.DOLLY_ZOOM.name();
        }
        if (shot instanceof PullAwayShot) {
            return Kind.PULL_AWAY.name();
        }
        if (shot instanceof CloseUpShot) {
            return Kind.CLOSE_UP.name();
        }
        if (shot instanceof BreathingShot) {
            return Kind.BREATHING.name();
        }
        if (shot instanceof RiseZoomShot) {
            return Kind.RISE_ZOOM.name();
        }
        if (shot instanceof SlideZoomShot) {
            return Kind.SLIDE_ZOOM.name();
        }
        if (shot instanceof ArcZoomShot) {
            return Kind.ARC_ZOOM.name();
        }
        if (shot instanceof VistaShot) {
            return Kind.VISTA.name();
        }
        if (shot instanceof HorizonPanShot) {
            return Kind.HORIZON_PAN.name();
        }
        return "";
    }
}
