package dev.weltedor.skyfront.drone.radio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.util.Mth;

/**
 * The pilot's remote: a set of calibrated axis assignments plus a handful of
 * optional auxiliary keys.
 *
 * <p>Output ranges per consumer:</p>
 *
 * <ul>
 *   <li>sticks (roll/pitch/yaw): {@code [-1,1]} with centre deadband</li>
 *   <li>levels (throttle, axis aux): {@code [0,1]}</li>
 * </ul>
 */
public final class RadioProfile {
    /** Main sticks — raw controller axis index + reverse flag. */
    public static final class Channel {
        public int axis;
        public boolean reverse;

        public Channel(final int axis) {
            this.axis = axis;
        }

        public Channel() {
        }
    }

    public enum Source { NONE, AXIS, BUTTON }

    public enum AuxMode { SWITCH, BUTTON }

    /** One auxiliary action (drone side) and its assigned spot on the radio. */
    public static final class Aux {
        public Source source = Source.NONE;
        /**
         * Axis index when source is AXIS, button index when BUTTON; unused for NONE.
         */
        public int index;
        public boolean reverse;
        /** Whether the assigned input acts as a latching switch or a push button. */
        public AuxMode mode = AuxMode.SWITCH;

        public boolean assigned() {
            return source != Source.NONE;
        }
    }

    /** Calibration for one hardware axis. */
    public static final class Calibration {
        public float min = -1f;
        public float centre = 0f;
        public float max = 1f;

        public Calibration() {
        }

        public Calibration(final float min, final float centre, final float max) {
            this.min = min;
            this.centre = centre;
            this.max = max;
        }
    }

    public boolean enabled = false;
    /** Controller GUID this profile is bound to; empty until first pairing. */
    public String deviceGuid = "";
    public String deviceName = "";

    public Channel roll = new Channel(0);
    public Channel pitch = new Channel(1);
    /** Throttle has NO centre: 0% = raw min, full stick = raw max. */
    public Channel throttle = new Channel(2);
    public Channel yaw = new Channel(3);

    /** Arm key. */
    public Aux arm = new Aux();
    /** Dedicated thermal-vision hardware key. */
    public Aux thermal = new Aux();
    /** Camera hardware key. */
    public Aux camera = new Aux();
    /** Manual self-destruct hardware key. */
    public Aux selfDestruct = new Aux();

    /** Stick deadband, centre-relative, [0,0.15]. */
    public float deadband = 0.02f;

    /** Gamepad mode: the throttle is read as a centred stick instead of an absolute axis. */
    public boolean gamepad = false;

    /**
     * Indexed by raw controller axis. Short lists and null entries fall back to identity.
     */
    public List<Calibration> calibration = new ArrayList<>();

    /** Upper bound for the stick deadband. */
    public static final float MAX_DEADBAND = 0.15f;

    /**
     * This one instance is returned for every uncalibrated axis, so writing to what calibrationFor
     * returns changes the fallback for all of them.
     */
    private static final Calibration IDENTITY = new Calibration();

    /** Below this travel a calibration is treated as missing. */
    private static final float MIN_TRAVEL = 0.2f;

    public Calibration calibrationFor(final int axis) {
        return axis < 0 || axis >= calibration.size() || calibration.get(axis) == null
                ? IDENTITY : calibration.get(axis);
    }

    /** Raw axis on its calibrated travel → consumer [-1,1]. Centre maps to 0. */
    public static float centred(final float raw, final Calibration cal) {
        // Travel under 0.2 means no usable sweep, so the raw value is assumed to be in [-1,1]
        // already.
        if (cal.max - cal.min < MIN_TRAVEL) {
            return Mth.m_14036_(raw, -1f, 1f); // too little travel: clamped raw passthrough
        }

        // Keeping the centre at least 0.01 inside each end stops either half from dividing by
        // zero. Example: min -1, centre 0.1, max 1 gives raw 0.55 → 0.45/0.9 = 0.5 and raw -0.45 →
        // -0.55/1.1 = -0.5.
        final float centre = Mth.m_14036_(cal.centre, cal.min + 0.01f, cal.max - 0.01f);
        return raw >= centre
                ? Mth.m_14036_((raw - centre) / Math.max(0.01f, cal.max - centre), 0f, 1f)
                : Mth.m_14036_((raw - centre) / Math.max(0.01f, centre - cal.min), -1f, 0f);
    }

    /** Raw axis → consumer [0,1] across the full calibrated travel (throttle, triggers). */
    public static float span(final float raw, final Calibration cal) {
        if (cal.max - cal.min < MIN_TRAVEL) {
            // Without a usable calibration, raw [-1,1] maps linearly onto [0,1], so a resting 0
            // reads as 0.5.
            return Mth.m_14036_((raw + 1f) * 0.5f, 0f, 1f);
        }

        // Example: min -0.8, max 0.8 and raw 0 gives 0.8/1.6 = 0.5.
        return Mth.m_14036_((raw - cal.min) / (cal.max - cal.min), 0f, 1f);
    }

    /**
     * Centre-relative deadband that still reaches full deflection at the stop:
     * the travel remaining outside the band is rescaled to [0,1].
     */
    public static float deadband(final float value, final float deadband) {
        // Capping the band at 0.15 keeps the divisor at 0.85 or more. Example: band 0.1 and value
        // 0.55 gives 0.45/0.9 = 0.5.
        final float band = Mth.m_14036_(deadband, 0f, MAX_DEADBAND);
        final float magnitude = Math.abs(value);

        if (magnitude <= band) {
            return 0f;
        }

        final float scaled = Math.min(1f, (magnitude - band) / (1f - band));

        return value < 0f ? -scaled : scaled;
    }

    /** Consumer input for a centred axis channel ([-1,1] with deadband). */
    public float stick(final Channel channel, final float[] axes) {
        // An axis index the controller doesn't report yields a neutral stick instead of an
        // exception.
        if (channel.axis < 0 || channel.axis >= axes.length) {
            return 0f;
        }

        float value = centred(axes[channel.axis], calibrationFor(channel.axis));

        if (channel.reverse) {
            value = -value;
        }

        return deadband(value, deadband);
    }

    /**
     * Throttle 0..1. In gamepad mode only the upper half of the centred throttle stick counts.
     *
     * @param axes raw controller axes
     */
    public float throttleOf(final float[] axes) {
        // throttleOf and throttleStick call each other, so both must check gamepad first or they
        // recurse without end. In gamepad mode the lower half of the stick reads as zero throttle.
        if (gamepad) {
            return Math.max(0f, throttleStick(axes));
        }

        if (throttle.axis < 0 || throttle.axis >= axes.length) {
            return 0f;
        }

        final float value = span(axes[throttle.axis], calibrationFor(throttle.axis));

        // Reversal mirrors the value within [0,1] rather than negating it.
        return throttle.reverse ? 1f - value : value;
    }

    /**
     * Throttle STICK −1..+1: the centred stick in gamepad mode, otherwise the absolute
     * throttle rescaled around its midpoint.
     */
    public float throttleStick(final float[] axes) {
        if (gamepad) {
            return stick(throttle, axes);
        }

        return throttleOf(axes) * 2f - 1f;
    }

    /** Auxiliary action on/off for gating. */
    public boolean auxOn(final Aux aux, final float[] axes, final boolean[] buttons) {
        return switch (aux.source) {
            case AXIS -> {
                if (aux.index < 0 || aux.index >= axes.length) yield false;
                // span is rescaled to [-1,1], so "above 0.5" means past three quarters of the
                // travel, or below a quarter when reversed.
                float value = span(axes[aux.index], calibrationFor(aux.index)) * 2f - 1f;
                value = aux.reverse ? -value : value;
                yield value > 0.5f;
            }
            // reverse inverts the button, so a reversed button counts as on while released.
            case BUTTON -> aux.index >= 0 && aux.index < buttons.length ? buttons[aux.index] != aux.reverse : false;
            case NONE -> false;
        };
    }

    /** Auxiliary level 0..1; only axis sources report one. */
    public float auxLevel(final Aux aux, final float[] axes) {
        // Button and unassigned sources report no level.
        if (aux.source != Source.AXIS || aux.index < 0 || aux.index >= axes.length) {
            return 0f;
        }

        final float value = span(axes[aux.index], calibrationFor(aux.index));

        return aux.reverse ? 1f - value : value;
    }

    /** Wizard capture: track min/max per axis while the pilot sweeps the sticks. */
    public static final class Capture {
        private float[] min = new float[0];
        private float[] max = new float[0];

        public void accumulate(final float[] axes) {
            // New axes are seeded with their first reading, because the zero padding from copyOf
            // would otherwise pull min or max towards 0.
            if (axes.length > min.length) {
                final int old = min.length;
                min = Arrays.copyOf(min, axes.length);
                max = Arrays.copyOf(max, axes.length);

                for (int i = old; i < axes.length; i++) {
                    min[i] = axes[i];
                    max[i] = axes[i];
                }
            }

            // A shorter reading only updates the axes it covers; earlier extremes of the others
            // remain.
            for (int i = 0; i < axes.length; i++) {
                min[i] = Math.min(min[i], axes[i]);
                max[i] = Math.max(max[i], axes[i]);
            }
        }

        public float travel(final int axis) {
            return axis < min.length ? max[axis] - min[axis] : 0f;
        }

        /**
         * @param resting the stick positions at rest, used as the centre (clamped into the
         *                swept range); axes beyond it take the midpoint of their sweep
         */
        public List<Calibration> finish(final float[] resting) {
            final List<Calibration> result = new ArrayList<>();

            for (int i = 0; i < min.length; i++) {
                if (max[i] - min[i] < MIN_TRAVEL) {
                    result.add(new Calibration()); // untouched axis: identity
                } else {
                    // Example: a sweep of -0.9..0.7 with no resting value gives centre -0.1. A
                    // resting value outside the sweep is moved onto its nearest end.
                    final float centre = i < resting.length ? resting[i] : (min[i] + max[i]) * 0.5f;
                    result.add(new Calibration(min[i], Mth.m_14036_(centre, min[i], max[i]), max[i]));
                }
            }

            return result;
        }
    }

    /**
     * Wizard detection: the axis that moved furthest from its baseline, or else the first
     * changed button, decides the assignment.
     */
    public static final class Detection {
        private final float[] baseAxes;
        private final boolean[] baseButtons;
        private final boolean buttons;

        /**
         * @param acceptButtons whether button changes may be detected
         */
        public Detection(final float[] axes, final boolean[] buttons, final boolean acceptButtons) {
            // Copies are kept, so a caller that reuses its input arrays doesn't shift the
            // baseline.
            this.baseAxes = axes.clone();
            this.baseButtons = buttons.clone();
            this.buttons = acceptButtons;
        }

        private static final float THRESHOLD = 0.5f; // minimum raw axis change from baseline

        /** @return the axis/button that crossed the threshold from baseline, or null. */
        public Found poll(final float[] axes, final boolean[] currentButtons) {
            int best = -1;
            float bestDelta = 0f;

            // Only indices present in both the baseline and the current reading are compared.
            for (int i = 0; i < Math.min(axes.length, baseAxes.length); i++) {
                final float delta = axes[i] - baseAxes[i];

                // The strict comparison keeps the lower index when two axes moved equally far.
                if (Math.abs(delta) > Math.abs(bestDelta)) {
                    best = i;
                    bestDelta = delta;
                }
            }

            // An axis past the threshold wins over any button change in the same poll.
            if (best >= 0 && Math.abs(bestDelta) >= THRESHOLD) {
                // Reverse marks a negative move, so negating the channel makes that direction read
                // positive.
                return new Found(Source.AXIS, best, bestDelta < 0f);
            }

            if (buttons) {
                for (int i = 0; i < Math.min(currentButtons.length, baseButtons.length); i++) {
                    if (currentButtons[i] != baseButtons[i]) {
                        // Reverse is set when a button pressed at baseline is released. This
                        // matches auxOn, where such an Aux reads on while released.
                        return new Found(Source.BUTTON, i, !currentButtons[i]);
                    }
                }
            }

            return null;
        }
    }

    /** What {@link Detection#poll} latched onto; at most one per poll. */
    public record Found(Source source, int index, boolean reverse) {
    }
}
