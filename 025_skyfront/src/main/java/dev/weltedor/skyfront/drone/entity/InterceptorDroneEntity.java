package dev.weltedor.skyfront.drone.entity;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.DroneTuning;
import dev.weltedor.skyfront.drone.FpvPack;
import dev.weltedor.skyfront.drone.GrenadeAttachments;
import dev.weltedor.skyfront.drone.RateModeFlight;
import dev.weltedor.skyfront.drone.registry.DroneItems;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * The interceptor drone.
 *
 * <p>Pilots in one of two modes. In <b>rate mode</b> the airframe is a 3D body flown by
 * {@link RateModeFlight}: stick deflections command roll/pitch/yaw rates about the body axes. In
 * <b>arcade mode</b> the sticks lean a world-frame thrust vector, altitude rides a throttle trim,
 * and the airframe only shows a tilt derived from its travel. Subclasses may fly as a fixed-wing
 * aircraft instead. The warhead goes off through {@link GrenadeAttachments}.
 */
public class InterceptorDroneEntity extends DroneEntity {

    /** Lean rate added per tick of held lateral input, scaled by how long it has been held. */
    private static final float RATE_STEP = 0.3F;
    /** Ticks of held input before the lean stops accelerating. */
    private static final int RATE_HOLD_CAP = 5;
    /** Per-tick decay of the lean rates. */
    private static final float RATE_DECAY = 0.7F;
    /** Visual bank of the airframe, degrees, at top speed. */
    private static final float MAX_TILT = 30.0F;
    /** Visual nose tilt, degrees, at top speed. */
    private static final float MAX_NOSE_TILT = 78.0F;
    /** Horizontal drag. */
    private static final double AIR_DRAG = 0.965;
    /** Vertical drag. */
    private static final double VERTICAL_DRAG = 0.7;
    /** Ground skid. */
    private static final double GROUND_DRAG = 0.8;

    // --- arcade throttle: a collective trim that drifts toward hover when no vertical input is held ---
    private static final float MAX_POWER = 0.2F;
    private static final float MIN_POWER = 0.02F;
    private static final float POWER_UP_STEP = 0.01F;
    private static final float POWER_DOWN_STEP = 0.02F;
    private static final float POWER_TRIM_STEP = 0.005F;  // per-tick drift of the trim without vertical input
    private static final float LIFT_PER_POWER = 0.6F;
    private static final double CLIMB_STEP = 0.05;
    private static final int CLIMB_HOLD_CAP = 40;
    private static final double GRAVITY = 0.06;
    /** Steady lean rate under a fully held stick: step × hold cap × decay / (1 − decay). */
    private static final double STEADY_RATE = 3.499999701976788;
    /** How far the thrust leads what is needed to hold top speed against drag. */
    private static final double THRUST_MARGIN = 1.06;

    /** Physics substeps per server tick. Control and turning run at every substep. */
    private static final int RATE_MODE_SUBSTEPS = 8;
    /** Centre rate for roll and pitch, deg/s. */
    private static final double CENTRE_RATE = 150.0;
    /** Centre rate for yaw, deg/s. */
    private static final double YAW_CENTRE_RATE = 120.0;
    /** Setpoint lowpass applied to the commanded rates. */
    private static final double SETPOINT_FILTER = 138.23007675795088;
    /** Inner-loop response for roll and pitch. */
    private static final double RATE_RESPONSE = 5.5;
    /** Inner-loop response about yaw: a quad yaws on props, slower than it rolls. */
    private static final double YAW_RATE_RESPONSE = 3.0;
    /** Hard rate ceiling, deg/s. */
    private static final double HARD_RATE_LIMIT = 1200.0;
    /** Braking along body-up at idle throttle, scaled by (1 − throttle)². */
    private static final double DISC_BRAKE = 0.09;
    /** Lower bound of the per-tick airspeed retention. */
    private static final double RATE_MODE_MIN_DRAG = 0.8;
    /** Upper bound of the per-tick airspeed retention. */
    private static final double RATE_MODE_MAX_DRAG = 0.995;

    // --- Fixed-wing flight ---
    /** Plane thrust in multiples of gravity. */
    private static final double PLANE_THRUST_WEIGHT = 3.0;
    private static final double PLANE_IDLE_THROTTLE = 0.12;
    private static final double PLANE_SPOOL = 0.13;
    /** Cruise airspeed as a fraction of top speed. */
    private static final double PLANE_CRUISE_FRACTION = 0.55;
    /** Fraction of cruise at which a grounded plane may lift off. */
    private static final double PLANE_ROTATE_FRACTION = 0.92;
    /** Below this fraction of cruise, control authority falls off with the airflow. */
    private static final double PLANE_AUTHORITY_SPEED = 0.6;
    private static final double PLANE_MIN_AUTHORITY = 0.12;
    /** deg/s at full roll deflection and full authority. */
    private static final double PLANE_ROLL_RATE = 160.0;
    private static final double PLANE_PITCH_RATE = 70.0;
    private static final double PLANE_YAW_RATE = 22.0;
    /** Rate-loop response for pitch and roll. */
    private static final double PLANE_RATE_RESPONSE = 7.0;
    /** Yaw response: a ruddered plane answers slower than it rolls. */
    private static final double PLANE_YAW_RESPONSE = 4.0;
    /** Self-levelling strength while the roll stick is released under power. */
    private static final double PLANE_ROLL_LEVEL = 1.6;
    /** Lift scale while gliding unpowered. */
    private static final double PLANE_GLIDE_LIFT = 0.88;
    /** Glide distance, blocks, after which unpowered lift starts to fade. */
    private static final double PLANE_GLIDE_RANGE = 250.0;
    /** Glide distance at which unpowered lift is gone. */
    private static final double PLANE_GLIDE_RANGE_HARD = 280.0;
    private static final double PLANE_DRAG_BASE = 0.006;
    /** Forward speed retention while gliding unpowered. */
    private static final double PLANE_GLIDE_DRAG = 0.992;
    /** What fraction of the sideways/body-up speed survives each tick. */
    private static final double PLANE_KEEP_SIDE = 0.55;
    private static final double PLANE_KEEP_VERT = 0.8;
    /** Ground friction per tick. */
    private static final double PLANE_GROUND_FRICTION = 0.99;

    // --- Rate-mode client attitude: the synced attitude is shifted in once per tick and slerped
    //     across it for rendering. ---
    /** Client body rotation in world frame (rate mode): ground truth shifts here, rendering slerps. */
    private final Quaternionf clientAttitude = new Quaternionf();
    private final Quaternionf clientAttitudeOld = new Quaternionf();
    private final Quaternionf clientBlend = new Quaternionf();
    private boolean clientAttitudeShown;

    // --- rate-mode body rates and filtered demands, deg/s ---
    private double ratePitch;
    private double rateYaw;
    private double rateRoll;
    private double demandPitch;
    private double demandYaw;
    private double demandRoll;

    /** Pitch bounds of the pilot camera. */
    private static final float CAMERA_UP_LIMIT = -60.0F;
    private static final float CAMERA_DOWN_LIMIT = 90.0F;

    // --- arcade sticks and throttle trim ---
    /** How long the lateral inputs have been held. */
    private int holdX;
    /** How long a vertical input has been held — throttle ramps with it. */
    private int holdY;
    private int holdZ;
    /** Which vertical direction is held (+1 climb, -1 descend) — changing it resets the ramp. */
    private int lastVerticalDir;
    private float leanRateX;
    private float leanRateZ;
    /**
     * The throttle trim: pushed up while climbing, ramped down while descending, and drifting
     * on its own when no vertical input is held.
     */
    private float power = MIN_POWER;

    public InterceptorDroneEntity(EntityType<? extends InterceptorDroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_ATTITUDE, new Quaternionf());
        f_19804_.m_135372_(DATA_RAIL_SEATED, false);
        f_19804_.m_135372_(DATA_RAIL_PITCH, 0F);
    }

    /** The synced airframe attitude. */
    private static final EntityDataAccessor<Quaternionf> DATA_ATTITUDE =
            SynchedEntityData.m_135353_(InterceptorDroneEntity.class, EntityDataSerializers.f_268624_);
    /** Whether the drone sits on a launch rail, and the rail's pitch. */
    private static final EntityDataAccessor<Boolean> DATA_RAIL_SEATED =
            SynchedEntityData.m_135353_(InterceptorDroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_RAIL_PITCH =
            SynchedEntityData.m_135353_(InterceptorDroneEntity.class, EntityDataSerializers.f_135029_);
    /** Stick throttle that releases a seated plane from the rail. */
    private static final float RAIL_LAUNCH_THROTTLE = 0.5F;
    /** Launch speed off the rail, as a multiple of trim speed. */
    private static final double RAIL_LAUNCH_SPEED = 1.1;

    /** Seat the drone on a launch rail: it stays at rest, pointed along the rail, until launched. */
    public void seatOnRail(Vec3 pos, float yawDeg, float pitchDeg) {
        m_146884_(pos);
        m_146922_(yawDeg);
        // The previous yaw matches, so seating doesn't interpolate a turn.
        f_19859_ = yawDeg;
        f_19804_.m_135381_(DATA_RAIL_SEATED, true);
        f_19804_.m_135381_(DATA_RAIL_PITCH, pitchDeg);
        // Sets the attitude, zeroed rates and zero motion together. The same call repeats every
        // tick while seated.
        holdOnRail();
    }

    public boolean isRailSeated() {
        return f_19804_.m_135370_(DATA_RAIL_SEATED);
    }

    /** Every tick on the rail: attitude follows the rail, rates and motion stay zero. */
    private void holdOnRail() {
        // Built like attitudeFromYaw, plus the rail's pitch about body X.
        attitude.identity()
                .rotateY((180.0F - m_146908_()) * 0.017453292F)
                .rotateX(f_19804_.m_135370_(DATA_RAIL_PITCH) * 0.017453292F);
        attitudeReady = true;
        ratePitch = 0.0;
        rateYaw = 0.0;
        rateRoll = 0.0;
        demandPitch = 0.0;
        demandYaw = 0.0;
        demandRoll = 0.0;
        m_20256_(Vec3.f_82478_);
        publishAttitude();
    }

    /** A seated drone counts as grounded. */
    @Override
    public boolean isGrounded() {
        return isRailSeated() || super.isGrounded();
    }

    // --- Fixed-wing state ---
    private double planeThrottle = PLANE_IDLE_THROTTLE;
    /** Throttle the pilot left the drone at when control was released. */
    private float heldThrottle;
    /** Distance glided without power. */
    private double glideRun;

    // --- arcade tilt shown on the client, eased toward the tilt from travel ---
    private float clientNose;
    private float clientNoseOld;
    private float clientBank;
    private float clientBankOld;

    @Override
    public boolean flownOnSticks() {
        return rateMode();
    }

    public boolean fliesAsAircraft() {
        return false;
    }

    /** Default camera tilt, degrees down. */
    public float defaultCameraTilt() {
        return 25.0F;
    }

    public boolean tiltableCamera() {
        return true;
    }

    public boolean noseFused() {
        return false;
    }

    public boolean analogVideo() {
        return false;
    }

    @Override
    public float minPitch() {
        return CAMERA_UP_LIMIT;
    }

    @Override
    public float maxPitch() {
        return CAMERA_DOWN_LIMIT;
    }

    /** Effect level passed to the warhead detonation. */
    private static final int WARHEAD_EFFECT = 2;
    private static final double FUSE_SPEED = 0.15;
    /** Speed into the nose, blocks per tick, at which a nose-fused drone goes off on contact. */
    private static final double NOSE_FUSE_SPEED = 0.05;

    /** Where this tick of the flight began. */
    @Nullable
    private Vec3 impactFrom;

    /** Per-drone rate-mode ruling; null falls back to the config. */
    @Nullable
    private Boolean rateModeOverride;

    /** Whether the drone flies rates — config-driven unless overridden. */
    public boolean rateMode() {
        return rateModeOverride != null
                ? rateModeOverride
                : DroneTuning.flag(DroneTuning.Value.INTERCEPTOR_RATE_MODE);
    }

    @Override
    public void setController(@Nullable UUID id) {
        // Releasing control keeps the throttle the pilot left; taking it starts from zero.
        if (id == null && isControlled()) {
            // Read before super changes the controller, while isControlled still reflects the
            // pilot who is leaving.
            heldThrottle = stickThrottle();
        } else if (id != null) {
            heldThrottle = 0.0F;
        }
        super.setController(id);
    }

    /** Pin this drone to a mode regardless of config. */
    public void forceRateMode(boolean rateMode) {
        rateModeOverride = rateMode;
        // The attitude is rebuilt from yaw on the next flight tick, which drops the old mode's
        // rates and demands.
        attitudeReady = false;
    }

    public double glideRun() {
        return glideRun;
    }

    public void forceGlideRun(double blocks) {
        glideRun = blocks;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            // An uncontrolled rate-mode drone still needs a valid attitude to sync.
            if (rateMode() && !attitudeReady && !isControlled()) {
                // A seated drone takes its attitude from the rail instead of from its yaw.
                if (isRailSeated()) {
                    holdOnRail();
                } else {
                    attitudeFromYaw();
                    publishAttitude();
                }
            }
            return;
        }
        // The local pilot's own prediction drives the attitude.
        if (rateMode() && locallyControlled) {
            return;
        }
        // A wreck keeps the pose it had.
        if (isWrecked()) {
            return;
        }
        // Keeps last tick's tilt so rendering can blend across this tick.
        clientNoseOld = clientNose;
        clientBankOld = clientBank;
        if (rateMode()) {
            // A played-back attitude takes precedence over the synced one.
            if (playedAttitude != null) {
                attitude.set(playedAttitude);
                attitudeReady = true;
                shiftClientAttitude();
            } else {
                readAttitude();
            }
            return;
        }
        // Eases 35% of the gap per tick: from 0 toward 30° it shows 10.5°, then 17.3°.
        clientNose += (tiltFromTravel(true) - clientNose) * TILT_EASE;
        clientBank += (tiltFromTravel(false) - clientBank) * TILT_EASE;
    }

    /** Per-tick blend toward the new tilt target. */
    private static final float TILT_EASE = 0.35F;

    @Override
    public double controlRange() {
        return SkyfrontConfig.INTERCEPTOR_CONTROL_RANGE.get();
    }

    @Override
    public int fullFlightTicks() {
        // Seconds are converted to ticks before the cast, so a fractional second still counts.
        return (int) (DroneTuning.get(DroneTuning.Value.INTERCEPTOR_FLIGHT_SECONDS) * 20);
    }

    @Override
    public double crashSpeedKmh() {
        return DroneTuning.get(DroneTuning.Value.INTERCEPTOR_CRASH_SPEED);
    }

    @Override
    protected double topSpeed() {
        // 1 block/tick is 20 blocks/s, which is 72 km/h. So 144 km/h gives 2 blocks/tick.
        return topSpeedKmh() / 72.0; // km/h → blocks per tick
    }

    /** The top speed in blocks per tick, never zero. */
    public double topSpeedPerTick() {
        // Callers divide by this. The floor keeps the quotient finite when the configured top
        // speed is zero.
        return Math.max(0.001, topSpeed());
    }

    /** The fixed-wing cruise speed, blocks per tick. */
    public double trimSpeed() {
        return topSpeedPerTick() * PLANE_CRUISE_FRACTION;
    }

    public double topSpeedKmh() {
        return DroneTuning.get(DroneTuning.Value.INTERCEPTOR_TOP_SPEED);
    }

    protected double thrustToWeight() {
        return DroneTuning.get(DroneTuning.Value.INTERCEPTOR_THRUST_TO_WEIGHT);
    }

    /** Throttle fraction at which the props hold the drone's weight. */
    public double hoverThrottle() {
        // A thrust-to-weight of 4 gives 0.25.
        return 1.0 / thrustToWeight();
    }

    protected double agility() {
        return 1.0;
    }

    @Override
    protected float thrust() {
        // Speed gain per tick needed to hold top speed against the air drag, per unit of steady lean.
        double needed = topSpeed() * (1 - AIR_DRAG) / AIR_DRAG * THRUST_MARGIN;
        // Worked example: top speed 1 block/tick gives needed = 1 × 0.035 / 0.965 × 1.06 ≈ 0.0384,
        // and thrust ≈ 0.0110. STEADY_RATE is where a held stick settles: each tick adds 1.5 and
        // the decay keeps 70%, so L = (L + 1.5) × 0.7 gives 3.5. With the 6% margin a held stick
        // would settle above topSpeed, so the cap in applyControlInput is what holds it there.
        return (float) (needed / STEADY_RATE);
    }

    @Override
    protected double ramSpeed() {
        return 0.15;
    }

    @Override
    public double gimbalLag() {
        return 0.0;
    }

    @Override
    public double lookGearing() {
        return SkyfrontConfig.INTERCEPTOR_LOOK_SENSITIVITY.get();
    }

    @Override
    protected boolean carriesStores() {
        return false;
    }

    @Override
    public Osd osdStyle() {
        return Osd.BETAFLIGHT;
    }

    @Override
    protected double maxHitpoints() {
        return SkyfrontConfig.INTERCEPTOR_HITPOINTS.get();
    }

    @Override
    public boolean hasEngineSound() {
        return true;
    }

    @Override
    public boolean autolandsWhenFlat() {
        return false;
    }

    /** Motors are dead when disarmed or when the pack has faded out. */
    @Override
    public boolean motorsDead() {
        return super.motorsDead() || !isArmed() || packFade() <= 0.0F;
    }

    @Override
    public boolean requiresArming() {
        return true;
    }

    @Override
    public boolean hasCameraZoom() {
        return false;
    }

    /** Rate mode: the stick throttle. Arcade: a mix of the throttle trim and the lean rates. */
    @Override
    protected float computeInputLoad() {
        if (rateMode()) {
            return Mth.m_14036_(stickThrottle(), 0F, 1F);
        }
        // Trim mapped to 0..1 over MIN_POWER..MAX_POWER, so 0.11 gives 0.5. A grounded descent can
        // drive power to 0 and make this negative. The final clamp holds the load at 0.
        float collective = (power - MIN_POWER) / (MAX_POWER - MIN_POWER);
        // Both lean rates at their held steady value of 3.5 give 1.
        float deflection = (float) ((Math.abs(leanRateX) + Math.abs(leanRateZ)) / (2 * STEADY_RATE));
        return Mth.m_14036_(0.6F * collective + 0.4F * deflection, 0F, 1F);
    }

    @Override
    public ItemStack packedItem() {
        return new ItemStack(DroneItems.INTERCEPTOR_DRONE.get());
    }

    // --- Flight integration ---

    @Override
    public void applyControlInput(boolean forward, boolean backward, boolean left, boolean right,
                                  boolean up, boolean down) {
        // Keep yaw wrapped so interpolation deltas stay short near the ±180 seam.
        float wrapped = Mth.m_14177_(m_146908_());
        // The previous yaw shifts by the same amount, so interpolation between ticks sees no jump.
        f_19859_ += wrapped - m_146908_();
        m_146922_(wrapped);

        // Fixed-wing on the rail: held in place until the throttle releases it.
        if (fliesAsAircraft() && isRailSeated()) {
            holdOnRail();
            // holdOnRail runs first, so a launch starts from rest with the attitude along the
            // rail. Below half throttle, or with motors dead, the drone stays seated.
            if (motorsDead() || stickThrottle() < RAIL_LAUNCH_THROTTLE) {
                return;
            }
            f_19804_.m_135381_(DATA_RAIL_SEATED, false);
            Vector3f ahead = attitude.transform(0, 0, -1, new Vector3f());
            // Launch along the nose at 110% of cruise. With top speed 1.0 that is 0.605
            // blocks/tick. Control then falls through into normal flight in the same tick.
            m_20256_(new Vec3(ahead.x(), ahead.y(), ahead.z()).m_82490_(trimSpeed() * RAIL_LAUNCH_SPEED));
            // The spool starts at the stick throttle rather than at idle.
            planeThrottle = stickThrottle();
        }
        boolean grounded = isGrounded();
        // Captured before any drag bleeds the speed; non-zero only on the ground.
        float impact = grounded ? (float) m_20184_().m_82553_() : 0;
        if (motorsDead()) {
            // A dead-motor plane in the air glides on the plane model. This is the only path on
            // which glideRun keeps growing.
            if (fliesAsAircraft() && !grounded) {
                flyPlane(grounded, impact, false);
            } else {
                glideRun = 0;
                tickDisarmed(grounded, impact);
            }
            return;
        }
        // Powered flight restarts the glide range.
        glideRun = 0;
        if (fliesAsAircraft()) {
            flyPlane(grounded, impact, true);
            return;
        }
        if (rateMode()) {
            flyRateMode(grounded, impact);
            return;
        }
        if (!grounded) {
            // Held lateral input ramps the lean rate up to the hold cap.
            if (right) { holdX++; leanRateX -= RATE_STEP * Math.min(holdX, RATE_HOLD_CAP); }
            else if (left) { holdX++; leanRateX += RATE_STEP * Math.min(holdX, RATE_HOLD_CAP); }
            else holdX = 0;
            // Same ramp as the lateral axis: hold 1 adds 0.3, and hold 5 or more adds 1.5 per
            // tick.
            if (forward) { holdZ++; leanRateZ -= RATE_STEP * Math.min(holdZ, RATE_HOLD_CAP); }
            else if (backward) { holdZ++; leanRateZ += RATE_STEP * Math.min(holdZ, RATE_HOLD_CAP); }
            else holdZ = 0;
            // Drag is applied before this tick's lift and thrust are added.
            m_20256_(m_20184_().m_82542_(AIR_DRAG, VERTICAL_DRAG, AIR_DRAG));
        } else {
            m_20256_(m_20184_().m_82542_(GROUND_DRAG, 1, GROUND_DRAG));
            holdX = 0;
            holdZ = 0;
        }

        int vDir = up ? 1 : down ? -1 : 0;
        if (vDir != lastVerticalDir) {
            holdY = 0; // a flip between climb and descent restarts its ramp
        }
        lastVerticalDir = vDir;
        float fade = packFade();
        Vec3 motion = m_20184_();
        if (up) {
            holdY++;
            power = Math.min(power + POWER_UP_STEP * Math.min(holdY, RATE_HOLD_CAP), MAX_POWER);
            double climbAuthority = climbAuthority(fade);
            // Climb speed is set, not added: 0.05 × authority × hold, with hold capped at 40
            // ticks. A long hold therefore asks for 2 blocks/tick before the top-speed cap. Lift
            // minus gravity is still added below.
            m_20334_(motion.f_82479_, CLIMB_STEP * climbAuthority * Math.min(holdY, CLIMB_HOLD_CAP),
                    motion.f_82481_);
        } else if (down) {
            holdY++;
            // In the air the trim can't drop under 0.06. On the ground it can fall to 0.
            power = Math.max(power - POWER_DOWN_STEP * Math.min(holdY, RATE_HOLD_CAP),
                    grounded ? 0.0F : 0.06F);
            m_20334_(motion.f_82479_, -CLIMB_STEP * Math.min(holdY, CLIMB_HOLD_CAP), motion.f_82481_);
        } else {
            // No vertical input: the trim rises while sinking and eases off otherwise.
            power = m_20184_().f_82480_ < 0 ? Math.min(power + POWER_TRIM_STEP, MAX_POWER)
                    : Math.max(power - (grounded ? POWER_TRIM_STEP / 10 : POWER_TRIM_STEP), MIN_POWER);
        }

        // Decay runs after this tick's step, so a held stick settles where L = (L + 1.5) × 0.7, at
        // 3.5.
        leanRateX *= RATE_DECAY;
        leanRateZ *= RATE_DECAY;
        if (!grounded) {
            // Net vertical push: power 0.1 at full fade lifts 0.06 and cancels GRAVITY, and
            // MAX_POWER leaves +0.06.
            m_20256_(m_20184_().m_82520_(
                    0, power * LIFT_PER_POWER * fade - GRAVITY, 0));
        }

        // World-frame thrust along the current yaw.
        float acceleration = thrust() * fade;
        double yawRadians = m_146908_() * 0.017453292F;
        double sin = Mth.m_14031_((float) yawRadians);
        double cos = Mth.m_14089_((float) yawRadians);
        Vec3 forwardAxis = new Vec3(-sin, 0, cos);
        Vec3 side = new Vec3(cos, 0, sin);

        Vec3 heading = m_20184_()
                .m_82549_(side.m_82490_(leanRateX * acceleration))
                .m_82549_(forwardAxis.m_82490_(-leanRateZ * acceleration));

        double topSpeed = topSpeed();
        Vec3 afterTopSpeed = heading;
        if (topSpeed > 0) {
            // Cap horizontal speed and bound the vertical speed by the same value.
            double horizontal = afterTopSpeed.m_165924_();
            // Horizontal speed is scaled as a vector, so the heading survives the cap: top 1.0
            // turns (1.2, 1.6) into (0.6, 0.8).
            if (horizontal > topSpeed) {
                afterTopSpeed = new Vec3(afterTopSpeed.f_82479_ * topSpeed / horizontal, afterTopSpeed.f_82480_,
                        afterTopSpeed.f_82481_ * topSpeed / horizontal);
            }
            afterTopSpeed = new Vec3(afterTopSpeed.f_82479_,
                    Mth.m_14008_(afterTopSpeed.f_82480_, -topSpeed, topSpeed), afterTopSpeed.f_82481_);
        }
        // Motion below about 3.2e-4 blocks/tick snaps to rest.
        if (afterTopSpeed.m_82556_() < 1.0E-7) {
            afterTopSpeed = Vec3.f_82478_;
        }
        m_20256_(afterTopSpeed);

        Vec3 velocity = m_20184_();
        Vec3 preMove = m_20182_();
        recordImpact(preMove, velocity, impact);
    }

    /** Motors dead: no control; the drone falls with air drag and skids on the ground. */
    private void tickDisarmed(boolean grounded, float impact) {
        // Clears the arcade stick and trim state, so the next powered tick starts from MIN_POWER
        // with no ramp.
        power = MIN_POWER;
        leanRateX = 0;
        leanRateZ = 0;
        holdX = 0;
        holdY = 0;
        holdZ = 0;
        lastVerticalDir = 0;
        Vec3 motion = m_20184_();
        if (grounded) {
            // Grounded: the skid keeps 80% horizontally, and downward speed is dropped so the body
            // doesn't sink.
            m_20334_(motion.f_82479_ * 0.8, Math.max(motion.f_82480_, 0), motion.f_82481_ * 0.8);
            if (rateMode()) {
                attitudeFromYaw();
                publishAttitude();
            } else {
                // Arcade leaves the attitude to be rebuilt from yaw when rate mode next needs it.
                attitudeReady = false;
            }
        } else {
            m_20334_(motion.f_82479_ * AIR_DRAG, motion.f_82480_ - GRAVITY, motion.f_82481_ * AIR_DRAG);
        }
        Vec3 velocity = m_20184_();
        Vec3 preMove = m_20182_();
        recordImpact(preMove, velocity, impact);
    }

    /**
     * Rate mode, quad: the sticks command body rates, thrust acts along body-up, and the airspeed
     * retention is chosen so full throttle holds top speed.
     */
    private void flyRateMode(boolean grounded, float impact) {
        if (!attitudeReady) {
            attitudeFromYaw();
        }
        float fade = packFade();
        boolean sticks = isPiloted();
        // One substep is 1/8 tick, 1/160 s. Rates are in deg/s, so a 160 deg/s rate turns the body
        // 1° per substep.
        double dtTicks = 1.0 / RATE_MODE_SUBSTEPS;
        double dtSeconds = dtTicks / 20.0;
        double maxRate = DroneTuning.get(DroneTuning.Value.INTERCEPTOR_ROLL_PITCH_RATE);
        double maxYawRate = DroneTuning.get(DroneTuning.Value.INTERCEPTOR_YAW_RATE);
        double expo = DroneTuning.get(DroneTuning.Value.INTERCEPTOR_EXPO);
        double topSpeedKmh = topSpeedKmh();
        double maxThrust = thrustToWeight() * GRAVITY;
        double flatOut = maxThrust * RateModeFlight.thrustAtAirspeed(topSpeedKmh, topSpeedKmh);
        // Per-tick airspeed retention chosen so full throttle balances at top speed: v = v × drag
        // + flatOut settles at flatOut / (1 − drag) = topSpeed. Example: flatOut 0.024 and top
        // speed 1.0 give drag 0.976. The clamp keeps it within 0.8–0.995 whatever the tuning.
        double drag = Mth.m_14008_(1.0 - flatOut / Math.max(topSpeed(), 0.001),
                RATE_MODE_MIN_DRAG, RATE_MODE_MAX_DRAG);
        // Compounded over the eight substeps this gives exactly drag per tick: 0.976^(1/8) ≈
        // 0.99697.
        double dragPerStep = Math.pow(drag, dtTicks);
        // Ground effect is sampled once per tick at the pre-move position and reused by every
        // substep.
        double ground = RateModeFlight.groundEffect(heightAboveGround());
        Vector3f up = new Vector3f();
        for (int step = 0; step < RATE_MODE_SUBSTEPS; step++) {
            double pitchDemand, rollDemand, yawDemand;
            double throttle;
            if (sticks) {
                pitchDemand = RateModeFlight.actualRate(stickPitch(), CENTRE_RATE, maxRate, expo);
                rollDemand = -RateModeFlight.actualRate(stickRoll(), CENTRE_RATE, maxRate, expo);
                yawDemand = -RateModeFlight.actualRate(stickYaw(), YAW_CENTRE_RATE, maxYawRate, expo);
                throttle = stickThrottle();
            } else {
                // Unpiloted: with no rate demand the filters and rate loop coast the body to a
                // stop, and thrust holds at the throttle the pilot left.
                pitchDemand = rollDemand = yawDemand = 0;
                throttle = heldThrottle;
            }
            demandPitch = RateModeFlight.approach(demandPitch, pitchDemand, SETPOINT_FILTER, dtSeconds);
            demandYaw = RateModeFlight.approach(demandYaw, yawDemand, SETPOINT_FILTER, dtSeconds);
            demandRoll = RateModeFlight.approach(demandRoll, rollDemand, SETPOINT_FILTER, dtSeconds);
            // Pack fade scales the demand, so a sagging pack lowers the rate the body settles at.
            ratePitch = closeRate(ratePitch, demandPitch * fade, RATE_RESPONSE * agility(), dtSeconds);
            rateYaw = closeRate(rateYaw, demandYaw * fade, YAW_RATE_RESPONSE * agility(), dtSeconds);
            rateRoll = closeRate(rateRoll, demandRoll * fade, RATE_RESPONSE * agility(), dtSeconds);
            // The body turns before thrust is applied, so this substep's thrust acts along the
            // freshly turned body-up.
            turnAirframe(dtSeconds);

            attitude.transform(0, 1, 0, up);
            Vec3 lift = new Vec3(up.x(), up.y(), up.z());
            Vec3 velocity = m_20184_();
            // Speed along body-up in km/h (1 block/tick = 72 km/h). thrustAtAirspeed takes it
            // together with the top speed, both in km/h.
            double climbKmh = velocity.m_82526_(lift) * 72.0;
            double thrust = maxThrust * throttle * fade * ground
                    * RateModeFlight.thrustAtAirspeed(climbKmh, topSpeedKmh);
            velocity = velocity.m_82549_(lift.m_82490_(thrust * dtTicks)).m_82492_(0, GRAVITY * dtTicks, 0);
            velocity = velocity.m_82490_(dragPerStep);
            // Low throttle brakes the motion along body-up.
            double idle = 1.0 - throttle;
            // Idle braking per tick: throttle 0 gives 0.09, throttle 0.5 gives 0.0225, full
            // throttle gives 0.
            double brake = DISC_BRAKE * idle * idle;
            if (brake > 0) {
                double along = velocity.m_82526_(lift);
                // Removes along × (1 − (1 − brake)^(1/8)) each substep. Over eight substeps the
                // body-up speed keeps (1 − brake) per tick, 91% at idle. Other components are
                // untouched.
                velocity = velocity.m_82546_(lift.m_82490_(along * (1.0 - Math.pow(1.0 - brake, dtTicks))));
            }
            m_20256_(velocity);
        }
        // The ground is handled once per tick after all substeps: the horizontal skid keeps 80%,
        // downward speed is dropped and upward speed kept.
        if (grounded) {
            Vec3 velocity = m_20184_();
            m_20334_(velocity.f_82479_ * 0.8, Math.max(velocity.f_82480_, 0), velocity.f_82481_ * 0.8);
            settleUpright();
        }
        double topSpeed = topSpeed();
        Vec3 capped = m_20184_();
        if (topSpeed > 0) {
            double horizontal = capped.m_165924_();
            if (horizontal > topSpeed) {
                capped = new Vec3(capped.f_82479_ * topSpeed / horizontal, capped.f_82480_,
                        capped.f_82481_ * topSpeed / horizontal);
            }
            capped = new Vec3(capped.f_82479_, Mth.m_14008_(capped.f_82480_, -topSpeed, topSpeed),
                    capped.f_82481_);
        }
        if (capped.m_82556_() < 1.0E-7) {
            capped = Vec3.f_82478_;
        }
        m_20256_(capped);
        publishAttitude();
        Vec3 velocity = m_20184_();
        Vec3 preMove = m_20182_();
        recordImpact(preMove, velocity, impact);
    }

    /**
     * Fixed-wing flight: the same rate loop and attitude as a quad; thrust acts along the nose and
     * lift is speed² along body-up. Unpowered, the same model glides without the thrust.
     */
    private void flyPlane(boolean grounded, float impact, boolean powered) {
        if (!attitudeReady) {
            attitudeFromYaw();
        }
        float fade = packFade();
        boolean sticks = isPiloted();
        double dtTicks = 1.0 / RATE_MODE_SUBSTEPS;
        double dtSeconds = dtTicks / 20.0;
        double topSpeed = Math.max(0.001, topSpeed());
        double cruise = topSpeed * PLANE_CRUISE_FRACTION;
        // Lift coefficient chosen so that level flight at cruise carries exactly gravity: lift ×
        // cruise² = GRAVITY. Example: top speed 1.0 gives cruise 0.55 and lift ≈ 0.198, and at
        // 0.55 blocks/tick that lifts 0.06.
        double lift = GRAVITY / (cruise * cruise);
        // Full-throttle thrust per tick, 0.18, applied once per tick along the nose.
        double thrust = GRAVITY * PLANE_THRUST_WEIGHT;
        double ground = RateModeFlight.groundEffect(heightAboveGround());

        // Throttle spools toward the stick (or the held throttle) with an idle floor while powered.
        double target = powered ? Math.max(PLANE_IDLE_THROTTLE,
                sticks ? stickThrottle() : heldThrottle) : 0;
        // Spools once per tick, closing 13% of the gap: from idle 0.12 toward full throttle it
        // reaches 0.234 after one tick. Unpowered, the target is 0 and planeThrottle winds down
        // the same way.
        planeThrottle += (target - planeThrottle) * PLANE_SPOOL;

        for (int step = 0; step < RATE_MODE_SUBSTEPS; step++) {
            double airspeed = m_20184_().m_82553_();
            // Authority scales with airspeed up to 60% of cruise. Cruise 0.55 gives full authority
            // from 0.33 blocks/tick and 0.30 at 0.1. It never drops below 0.12.
            double authority = Mth.m_14008_(airspeed / (cruise * PLANE_AUTHORITY_SPEED),
                    PLANE_MIN_AUTHORITY, 1);
            // Read each substep, so levelling and coordination see the bank as the airframe turns.
            float[] orientation = attitudeAngles();
            double pitchDemand, rollDemand, yawDemand;
            if (sticks) {
                pitchDemand = PLANE_PITCH_RATE * stickPitch() * authority;
                rollDemand = -PLANE_ROLL_RATE * stickRoll() * authority;
                yawDemand = -PLANE_YAW_RATE * stickYaw() * authority;
                // With the roll stick released under power, the wing levels itself.
                if (powered && Math.abs(stickRoll()) < 0.05F) {
                    rollDemand += RateModeFlight.cameraRoll(orientation[2]) * PLANE_ROLL_LEVEL
                            * authority;
                }
            } else {
                pitchDemand = rollDemand = yawDemand = 0;
            }
            // Coordinated turn: a banked airframe yaws at the rate its bank bends the flight path.
            double bank = RateModeFlight.cameraRoll(orientation[2]) * 0.017453292F;
            double flightSpeed = Math.max(airspeed, cruise * 0.5);
            // Turn rate from bank: g·tan(bank)/v is in rad/tick, ×20 gives rad/s and ×57.3 gives
            // deg/s. The ±1.4 rad clamp keeps tan finite, and the floor of half cruise keeps slow
            // flight from demanding a huge yaw. Example: a 30° bank at 0.55 blocks/tick gives
            // about 72 deg/s.
            double coordinate = GRAVITY * Math.tan(Mth.m_14036_((float) bank, -1.4F, 1.4F))
                    / flightSpeed * 20.0 * 57.295776F;
            yawDemand -= coordinate;
            ratePitch = closeRate(ratePitch, pitchDemand * fade, PLANE_RATE_RESPONSE, dtSeconds);
            rateRoll = closeRate(rateRoll, rollDemand * fade, PLANE_RATE_RESPONSE, dtSeconds);
            // Yaw demand alone is not scaled by pack fade, so the coordination term acts at full
            // strength whatever the pack.
            rateYaw = closeRate(rateYaw, yawDemand, PLANE_YAW_RESPONSE, dtSeconds);
            turnAirframe(dtSeconds);
        }
        // Forces run once per tick on the attitude left after the substeps. Rate mode instead
        // integrates them per substep.
        Vector3f up = attitude.transform(0, 1, 0, new Vector3f());
        Vector3f nose = attitude.transform(0, 0, -1, new Vector3f());
        Vector3f right = attitude.transform(1, 0, 0, new Vector3f());
        Vec3 upAxis = new Vec3(up.x(), up.y(), up.z());
        Vec3 noseAxis = new Vec3(nose.x(), nose.y(), nose.z());
        Vec3 rightAxis = new Vec3(right.x(), right.y(), right.z());

        Vec3 velocity = m_20184_();
        double airspeed = velocity.m_82553_();
        // Unpowered, lift is reduced and fades out once the glide run passes its range.
        double liftFade = powered ? 1.0
                : PLANE_GLIDE_LIFT * (1 - Mth.m_14008_((glideRun - PLANE_GLIDE_RANGE) / 30.0, 0, 1));
        // Lift grows with airspeed² along body-up. Unpowered lift scale: a glideRun up to 250
        // gives 0.88, 265 gives 0.44, and 280 or more gives 0. The 30 spans PLANE_GLIDE_RANGE to
        // PLANE_GLIDE_RANGE_HARD.
        velocity = velocity.m_82549_(noseAxis.m_82490_(thrust * planeThrottle * fade))
                .m_82549_(upAxis.m_82490_(lift * airspeed * airspeed * ground * liftFade))
                .m_82492_(0, GRAVITY, 0);

        // The attitude stays normalized, so the body axes are orthonormal. Splitting velocity into
        // nose, right and up parts and rebuilding it loses only what the factors below remove.
        double vFwd = velocity.m_82526_(noseAxis);
        double vSide = velocity.m_82526_(rightAxis);
        double vUp = velocity.m_82526_(upAxis);
        // Powered forward retention falls with forward speed: with dragPerBlock 0.174 (top speed
        // 1.0), vFwd 0.3 keeps 0.942 per tick. The clamp holds it within 0.9–0.999.
        double drag = powered ? Mth.m_14008_(0.994 - dragPerBlock() * Math.abs(vFwd), 0.9, 0.999)
                : PLANE_GLIDE_DRAG;
        vFwd *= drag;
        // Motion swings toward the nose over a few ticks: a sideways 0.1 is down to 0.03 after two
        // ticks.
        vSide *= PLANE_KEEP_SIDE;
        vUp *= PLANE_KEEP_VERT;
        velocity = noseAxis.m_82490_(vFwd)
                .m_82549_(rightAxis.m_82490_(vSide))
                .m_82549_(upAxis.m_82490_(vUp));

        if (grounded) {
            double liftOff = cruise * PLANE_ROTATE_FRACTION;
            // A grounded plane cannot climb below 92% of cruise, so its vertical speed is zeroed.
            // Example: cruise 0.55 puts lift-off at about 0.506 blocks/tick horizontal.
            double climb = velocity.m_165924_() >= liftOff ? Math.max(velocity.f_82480_, 0) : 0;
            velocity = new Vec3(velocity.f_82479_ * PLANE_GROUND_FRICTION, climb,
                    velocity.f_82481_ * PLANE_GROUND_FRICTION);
            settleUpright();
        }
        double cap = topSpeed;
        double horizontal = velocity.m_165924_();
        if (horizontal > cap) {
            velocity = new Vec3(velocity.f_82479_ * cap / horizontal, velocity.f_82480_,
                    velocity.f_82481_ * cap / horizontal);
        }
        velocity = new Vec3(velocity.f_82479_, Mth.m_14008_(velocity.f_82480_, -cap, cap), velocity.f_82481_);
        if (velocity.m_82556_() < 1.0E-7) {
            velocity = Vec3.f_82478_;
        }
        m_20256_(velocity);
        if (!powered) {
            // Only horizontal distance counts toward the glide run. Any powered tick resets it in
            // applyControlInput.
            glideRun += velocity.m_165924_();
        }
        publishAttitude();
        recordImpact(m_20182_(), m_20184_(), 0);
    }

    @Override
    protected void recordImpact(Vec3 preMove, Vec3 velocity, float impact) {
        impactFrom = preMove;
        super.recordImpact(preMove, velocity, impact);
    }

    /**
     * A nose-fused drone driving nose-first into something counts as a crash. A plane touching
     * down counts its vertical speed only.
     */
    @Override
    protected float impactSpeed(Vec3 velocity, Ram ram) {
        if (noseFused() && ram == null && (f_19862_ || f_19863_) && impactFrom != null) {
            // The velocity minus the distance actually moved since impactFrom, which is the part
            // the collision took away.
            Vec3 applied = velocity.m_82546_(m_20182_().m_82546_(impactFrom));
            Vector3f nose = attitude.transform(0, 0, -1, new Vector3f());
            if (applied.f_82479_ * nose.x() + applied.f_82480_ * nose.y() + applied.f_82481_ * nose.z()
                    >= NOSE_FUSE_SPEED) {
                // Math.nextUp puts the result strictly above crashSpeed(), so a nose-first contact
                // never lands exactly on the threshold.
                return Math.nextUp((float) Math.max(velocity.m_82553_(), crashSpeed()));
            }
        }
        if (fliesAsAircraft() && ram == null && !f_19862_ && f_19863_) {
            return (float) Math.abs(velocity.f_82480_);
        }
        return super.impactSpeed(velocity, ram);
    }

    /** Per-block drag coefficient, chosen so full power balances drag at top speed. */
    private double dragPerBlock() {
        double top = Math.max(0.001, topSpeed());
        // Coefficient k with k·top² = full thrust − base × top. Example: top speed 1.0 gives 0.18
        // − 0.006 = 0.174. The 0.0001 floor keeps it positive when the base term outweighs the
        // thrust.
        double net = GRAVITY * PLANE_THRUST_WEIGHT - PLANE_DRAG_BASE * top;
        return Math.max(0.0001, net / (top * top));
    }

    @Override
    public Quaternionfc linkAttitude() {
        return attitude;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // These keys must match the ones written in m_7380_.
        f_19804_.m_135381_(DATA_RAIL_SEATED, tag.m_128471_("RailSeated"));
        f_19804_.m_135381_(DATA_RAIL_PITCH, tag.m_128457_("RailPitch"));
        heldThrottle = tag.m_128457_("HeldThrottle");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("RailSeated", isRailSeated());
        tag.m_128350_("RailPitch", f_19804_.m_135370_(DATA_RAIL_PITCH));
        tag.m_128350_("HeldThrottle", heldThrottle);
    }

    @Override
    public void captureFlightState(DroneFlightState out) {
        super.captureFlightState(out);
        // Marks the state as carrying airframe fields, which restoreFlightState checks.
        out.airframe = true;
        out.attitudeReady = attitudeReady;
        out.attitude.set(attitude);
        out.ratePitch = ratePitch;
        out.rateYaw = rateYaw;
        out.rateRoll = rateRoll;
        out.demandPitch = demandPitch;
        out.demandYaw = demandYaw;
        out.demandRoll = demandRoll;
        out.holdX = holdX;
        out.holdY = holdY;
        out.holdZ = holdZ;
        out.lastVerticalDir = lastVerticalDir;
        out.leanRateX = leanRateX;
        out.leanRateZ = leanRateZ;
        out.power = power;
        out.planeThrottle = planeThrottle;
        out.glideRun = glideRun;
        out.railSeated = isRailSeated();
        out.railPitch = f_19804_.m_135370_(DATA_RAIL_PITCH);
    }

    @Override
    public void restoreFlightState(DroneFlightState state) {
        super.restoreFlightState(state);
        // A state without the airframe mark leaves these fields as they are.
        if (!state.airframe) {
            return;
        }
        attitudeReady = state.attitudeReady;
        attitude.set(state.attitude);
        ratePitch = state.ratePitch;
        rateYaw = state.rateYaw;
        rateRoll = state.rateRoll;
        demandPitch = state.demandPitch;
        demandYaw = state.demandYaw;
        demandRoll = state.demandRoll;
        holdX = state.holdX;
        holdY = state.holdY;
        holdZ = state.holdZ;
        lastVerticalDir = state.lastVerticalDir;
        leanRateX = state.leanRateX;
        leanRateZ = state.leanRateZ;
        power = state.power;
        planeThrottle = state.planeThrottle;
        glideRun = state.glideRun;
        f_19804_.m_135381_(DATA_RAIL_SEATED, state.railSeated);
        f_19804_.m_135381_(DATA_RAIL_PITCH, state.railPitch);
    }

    /**
     * Rate mode, pilot side: show the attitude rotated by a world-frame correction (identity = no
     * lead), and derive the shown yaw and pitch from it.
     */
    public void presentPredictedAttitude(
            Quaternionfc correction, float shownYaw, float shownPitch) {
        clientNoseOld = clientNose;
        clientBankOld = clientBank;
        // The first frame has nothing to blend from: start from the prediction itself.
        boolean fresh = !clientAttitudeShown;
        clientAttitudeOld.set(clientAttitude);
        // The correction multiplies on the left, so it rotates in the world frame.
        clientAttitude.set(correction).mul(attitude).normalize();
        if (fresh) {
            // On the first frame old equals new, so the blend doesn't sweep from identity.
            clientAttitudeOld.set(clientAttitude);
            clientAttitudeShown = true;
        }
        float[] euler = anglesOf(clientAttitude);
        clientNose = euler[1];
        clientBank = euler[2];
        // Previous yaw and pitch come from the shown values, so interpolation runs from what the
        // pilot last saw.
        f_19859_ = shownYaw;
        f_19860_ = shownPitch;
        // Yaw moves from the shown value along the short arc.
        m_146922_(shownYaw + Mth.m_14177_(euler[0] - shownYaw));
        m_146926_(Mth.m_14036_(-euler[1], -90, 90));
    }

    @Override
    public void settleInterpolation() {
        super.settleInterpolation();
        // Old equals current, so no blend remains from earlier ticks.
        clientAttitudeOld.set(clientAttitude);
        clientNoseOld = clientNose;
        clientBankOld = clientBank;
    }

    /** This drone's airframe attitude. */
    public Quaternionfc flightAttitude() {
        return attitude;
    }

    /** Whether the attitude has been initialized. */
    private boolean attitudeReady;

    /** The airframe's orientation. */
    private final Quaternionf attitude = new Quaternionf();

    /** Level attitude facing the current yaw, with all rates and demands zeroed. */
    private void attitudeFromYaw() {
        attitude.identity().rotateY((180 - m_146908_()) * 0.017453292F);
        ratePitch = rateYaw = rateRoll = 0;
        demandPitch = demandYaw = demandRoll = 0;
        attitudeReady = true;
    }

    /** Moves a rate toward its demand, bounded by the hard rate limit. */
    private static double closeRate(double current, double demand, double response, double dtSeconds) {
        double next = RateModeFlight.approach(current, demand, response, dtSeconds);
        return Mth.m_14008_(next, -HARD_RATE_LIMIT, HARD_RATE_LIMIT);
    }

    /**
     * Advance the body each substep by the axis-angle rotation its rates trace this step.
     */
    private void turnAirframe(double dtSeconds) {
        double pitch = ratePitch * dtSeconds;
        double yaw = rateYaw * dtSeconds;
        double roll = rateRoll * dtSeconds;
        // Rates are body-axis components: pitch about X, yaw about Y, roll about Z. Their length
        // is this substep's turn in degrees.
        double angle = Math.sqrt(pitch * pitch + yaw * yaw + roll * roll);
        // Also guards the divide by angle below.
        if (angle < 1.0E-7) {
            return;
        }
        // rotateAxis multiplies on the right, so the turn is about the body axes, not the world
        // axes.
        attitude.rotateAxis((float) (angle * 0.017453292F), (float) (pitch / angle),
                (float) (yaw / angle), (float) (roll / angle));
        // Renormalizing each substep keeps float drift from skewing the body axes.
        attitude.normalize();
    }

    /**
     * On the ground: keep the heading, ease pitch and roll toward level, and stop pitch and roll
     * rates.
     */
    private void settleUpright() {
        float[] euler = attitudeAngles();
        // Pitch and roll keep 65% per call: 20° becomes 13°, then 8.45°. Yaw and its rate survive,
        // so a grounded drone can still turn.
        attitude.identity().rotateY((180 - euler[0]) * 0.017453292F)
                .rotateX(euler[1] * 0.65F * 0.017453292F)
                .rotateZ(euler[2] * 0.65F * 0.017453292F);
        ratePitch = rateRoll = 0;
    }

    /** Gap from the body's position to the surface below, capped at 1.2 blocks. */
    private double heightAboveGround() {
        Vec3 centre = m_20182_();
        // The probe reaches 1.2 blocks and sees block colliders only, ignoring fluids.
        Vec3 below = centre.m_82492_(0, 1.2, 0);
        BlockHitResult hit = m_9236_().m_45547_(
                new ClipContext(centre, below, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            // With nothing within reach, the full 1.2 is reported.
            return 1.2;
        }
        return Math.max(0, centre.f_82480_ - hit.m_82450_().f_82480_);
    }

    /** Yaw, pitch and roll of the attitude, degrees. */
    private float[] attitudeAngles() {
        return anglesOf(attitude);
    }

    @Override
    protected boolean fallsLikeAPlane() {
        return fliesAsAircraft();
    }

    /** The wreck starts from the airframe's current attitude. */
    @Override
    protected Quaternionf wreckStartAttitude() {
        // A copy, so the wreck's rotation doesn't follow later changes to the airframe.
        return attitudeReady ? new Quaternionf(attitude) : super.wreckStartAttitude();
    }

    /** Bank the wreck starts with. */
    @Override
    protected float wreckStartRoll() {
        return attitudeReady ? attitudeAngles()[2] : 0F;
    }

    /** Quaternion → (yaw, pitch, roll) in degrees, in the entity's yaw convention. */
    private static float[] anglesOf(Quaternionfc rotation) {
        // The YXZ order matches how the body is built: yaw about Y, then pitch about X, then roll
        // about Z. Example: yaw 90 builds a 90° rotation, which reads back as 180 − 90 = 90.
        Vector3f eulerRadians = rotation.getEulerAnglesYXZ(new Vector3f());
        // The body builds yaw as a rotation about +Y by (180 − yaw); invert that here.
        return new float[] {
                Mth.m_14177_(180 - eulerRadians.y() * 57.295776F),
                eulerRadians.x() * 57.295776F,
                eulerRadians.z() * 57.295776F,
        };
    }

    /** Derive yaw and pitch from the attitude and, on the server, sync the attitude. */
    private void publishAttitude() {
        float[] angles = attitudeAngles();
        // Pitch is the negated body pitch, clamped to the entity's ±90 range.
        m_146922_(angles[0]);
        m_146926_(Mth.m_14036_(-angles[1], -90, 90));
        if (m_9236_().f_46443_) {
            return;
        }
        f_19804_.m_276349_(DATA_ATTITUDE, new Quaternionf(attitude), f_19797_ % 20 == 0);
    }

    /** Carry the airframe's pose over from the entity this one replaces. */
    public void adoptAttitudeFrom(InterceptorDroneEntity previous) {
        attitude.set(previous.attitude);
        clientAttitude.set(previous.clientAttitude);
        clientAttitudeOld.set(previous.clientAttitudeOld);
        clientNose = previous.clientNose;
        clientNoseOld = previous.clientNoseOld;
        clientBank = previous.clientBank;
        clientBankOld = previous.clientBankOld;
        clientAttitudeShown = previous.clientAttitudeShown;
        attitudeReady = previous.attitudeReady;
    }

    /** Take the synced attitude and shift it into the client blend. */
    private void readAttitude() {
        attitude.set(f_19804_.m_135370_(DATA_ATTITUDE));
        shiftClientAttitude();
    }

    /** Shift the attitude into the client blend and move yaw along the short arc toward it. */
    private void shiftClientAttitude() {
        // On the first shift, old starts at the new attitude, so the blend doesn't sweep from
        // identity.
        clientAttitudeOld.set(clientAttitudeShown ? clientAttitude : attitude);
        clientAttitude.set(attitude);
        clientAttitudeShown = true;
        float[] angles = attitudeAngles();
        clientNose = angles[1];
        clientBank = angles[2];
        // Short arc: yaw 170 heading toward −170 wraps the −340 delta to +20 and lands on 190, not
        // −170.
        float yaw = m_146908_() + Mth.m_14177_(angles[0] - m_146908_());
        // Previous yaw and pitch are the pre-step values, so the tick interpolates from them.
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
        m_146922_(yaw);
        m_146926_(Mth.m_14036_(-angles[1], -90, 90));
    }

    /** Yaw, pitch and roll, blended across the tick on a rate-mode client. */
    public float[] attitudeAngles(float partialTick) {
        if (m_9236_().f_46443_ && rateMode()) {
            return anglesOf(blendedAttitude(partialTick));
        }
        return attitudeAngles();
    }

    @Nullable
    @Override
    public Quaternionf renderRotation(float partialTick) {
        if (rateMode() && !isWrecked()) {
            return new Quaternionf(m_9236_().f_46443_ ? blendedAttitude(partialTick) : attitude);
        }
        return null;
    }

    /** Camera yaw/pitch/roll for the given camera mount tilt. */
    public float[] cameraAngles(float partialTick, float mountTilt) {
        return RateModeFlight.cameraAnglesOf(m_9236_().f_46443_ ? blendedAttitude(partialTick) : attitude, mountTilt);
    }

    /** Slerp the client attitude across the tick. */
    private Quaternionf blendedAttitude(float partialTick) {
        // The result lives in the shared clientBlend and is overwritten by the next call.
        // renderRotation copies it before handing it out.
        clientAttitudeOld.slerp(clientAttitude, Mth.m_14036_(partialTick, 0, 1), clientBlend);
        return clientBlend.normalize();
    }

    /**
     * How pack fade gears the arcade climb: 1 when full power lifts with margin over gravity,
     * falling to 0 where the faded lift no longer beats gravity.
     */
    private static float climbAuthority(float fade) {
        double best = MAX_POWER * LIFT_PER_POWER;
        double full = best - GRAVITY;
        if (full <= 0) {
            return 0;
        }
        // best is 0.12 and full is 0.06. Fade 1 gives 1, fade 0.75 gives 0.5, and fade 0.5 or less
        // gives 0.
        return (float) Mth.m_14008_((best * fade - GRAVITY) / full, 0, 1);
    }

    /** Power fade from the pack's cell voltage. */
    public float packFade() {
        return FpvPack.powerFade(FpvPack.openCircuitCellVolts(getCharge()));
    }

    /** Maximum propeller spin rate. */
    private static final float PROP_MAX_RATE = 100.0F;

    /** Propeller spin demand from airspeed and input load. */
    @Override
    public float propTargetRate() {
        if (motorsDead()) {
            return 0;
        }
        // The 1 km/h floor keeps the speed fraction finite.
        double top = Math.max(1, topSpeedKmh());
        double speedKmh = m_20184_().m_82553_() * 72.0;
        float drive = (float) Mth.m_14008_(Math.max(speedKmh / top, inputLoad()), 0, 1);
        // Drive 0 still idles at 28, and drive 0.5 gives 64.
        return Mth.m_14179_(drive, 28.0F, PROP_MAX_RATE);
    }

    // --- Body pitch/roll for rendering: the attitude in rate mode, the tilt from travel in arcade. ---

    @Override
    public float bodyPitch(float partialTick) {
        if (!m_9236_().f_46443_) {
            // Arcade pitch is the negated nose tilt.
            return rateMode() ? attitudeAngles()[1] : -tiltFromTravel(true);
        }
        return rateMode() ? attitudeAngles(partialTick)[1] : -Mth.m_14179_(partialTick, clientNoseOld, clientNose);
    }

    @Override
    public float bodyRoll(float partialTick) {
        if (!m_9236_().f_46443_) {
            // Bank follows the sideways component of travel.
            return rateMode() ? attitudeAngles()[2] : tiltFromTravel(false);
        }
        return rateMode() ? attitudeAngles(partialTick)[2] : Mth.m_14179_(partialTick, clientBankOld, clientBank);
    }

    /**
     * Tilt toward travel along the nose or sideways, reaching its maximum at top speed.
     */
    private float tiltFromTravel(boolean forwardAxis) {
        Vec3 velocity = m_20184_();
        float yawRadians = m_146908_() * 0.017453292F;
        double componentSin = Mth.m_14031_(yawRadians);
        double componentCos = Mth.m_14089_(yawRadians);
        // Yaw basis: forward = (-sin, cos), right = (cos, sin).
        double projection = forwardAxis
                ? -velocity.f_82479_ * componentSin + velocity.f_82481_ * componentCos
                : velocity.f_82479_ * componentCos + velocity.f_82481_ * componentSin;
        float maxTilt = forwardAxis ? MAX_NOSE_TILT : MAX_TILT;
        double maxSpeed = Math.max(topSpeed(), 0.001);
        // Tilt scales with speed along the axis and reaches its maximum at top speed. With top
        // 1.0, a forward speed of 0.5 gives 39° of nose tilt, and the clamp stops it at 78°.
        return (float) Mth.m_14008_(projection / maxSpeed * maxTilt, -maxTilt, maxTilt);
    }

    // --- Self-destruct and warhead ---

    @Override
    public void selfDestruct(@Nullable Entity by) {
        destroyNow(by);
    }

    @Override
    protected void goOff(ServerLevel level, @Nullable Entity attacker) {
        GrenadeAttachments.detonateWarhead(level, m_20182_(), this, attacker,
                (float) SkyfrontConfig.INTERCEPTOR_BLAST.get().doubleValue(),
                (float) SkyfrontConfig.INTERCEPTOR_VEHICLE_DAMAGE.get().doubleValue(),
                (float) SkyfrontConfig.INTERCEPTOR_VEHICLE_RADIUS.get().doubleValue(),
                WARHEAD_EFFECT);
    }
}
