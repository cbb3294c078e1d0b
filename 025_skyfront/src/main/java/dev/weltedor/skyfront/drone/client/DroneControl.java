package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.GrenadeAttachments;
import dev.weltedor.skyfront.drone.RateModeFlight;
import dev.weltedor.skyfront.drone.client.radio.RadioInput;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.DroneFlightState;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;
import dev.weltedor.skyfront.drone.entity.PilotInput;
import dev.weltedor.skyfront.drone.network.DroneDropPayload;
import dev.weltedor.skyfront.drone.network.DroneInputPayload;
import dev.weltedor.skyfront.drone.network.DroneLinkPayload;
import dev.weltedor.skyfront.drone.network.DroneRamPayload;
import dev.weltedor.skyfront.drone.network.DroneSelfDestructPayload;
import dev.weltedor.skyfront.drone.network.StartControlPayload;
import dev.weltedor.skyfront.drone.network.StopControlRequestPayload;
import dev.weltedor.skyfront.drone.radio.RadioProfile;
import dev.weltedor.skyfront.port.PacketDistributor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class DroneControl {

    /** Widest zoom factor. */
    public static final float MIN_ZOOM = 1.0F;
    /**
     * Read from the config on every call, so a changed limit applies to the next scroll.
     */
    public static float maxZoom() { return (float) ((double) SkyfrontConfig.MAVIC_MAX_ZOOM.get()); }

    @Nullable
    private static DroneEntity drone;
    private static float zoom = MIN_ZOOM;
    private static float zoomTarget = MIN_ZOOM;
    private static long zoomClock;
    /** Rate at which the zoom slides toward the target per second. */
    private static final double ZOOM_EASE = 12.0D;
    /** Fixed wide lens. */
    public static final float CAMERA_LENS = 1.1F;

    /** Entity id of the flight, kept even while the drone entity is missing. */
    private static int flyingId = -1;
    /** Ticks the flown drone entity has been gone locally. */
    private static int missingTicks;
    /** Ticks a missing drone is waited for before the flight ends. */
    private static final int MISSING_GRACE_TICKS = 200;

    /** Gimbal turns owed but not yet eased out. */
    private static double pendingYaw;
    private static double pendingPitch;
    /** Default share of the pending delta eased out of the gimbal each frame. */
    private static final double GIMBAL_EASING = 0.35D;

    /** Sequence number stamped onto each sent input so server replies can be matched. */
    private static int inputSeq;
    /** Client-side prediction of the drone, corrected by every link update. */
    private static final DronePrediction PREDICTION = new DronePrediction();

    /** Ticks flown while controlling a drone. */
    private static int flyingTicks;

    /** Mouse gain divisor for full stick deflection. */
    private static final double STICK_FULL_SCALE = 47.0;

    /** Expo curve shaping. */
    private static final double STICK_EXPO = 0.45;

    /** Frame length the stick filters are tuned for. */
    private static final double STICK_REFERENCE_FRAME = 1.0 / 60.0;
    /** Chase rate of the stick toward the shaped input. */
    private static final double STICK_SMOOTHING = 32.0;

    /** Filtered roll/pitch sticks and their per-tick integrators. */
    private static double stickRollNow;
    private static double stickPitchNow;
    private static double stickRollIntegral;
    private static double stickPitchIntegral;
    private static double stickSampleTime;
    /** Filtered yaw and throttle sticks. */
    private static double stickYaw;
    private static double stickThrottle;
    /** Yaw filter rates. */
    private static final double YAW_RISE = 4.0;
    private static final double YAW_FALL = 5.5;
    /** Throttle filter rates. */
    private static final double THROTTLE_RISE = 8.5;
    private static final double THROTTLE_FALL = 4.0;
    private static final double THROTTLE_CUT = 2.5;

    /** Number of corrections the prediction has had to make. */
    public static int predictionCorrections() {
        return PREDICTION.corrections();
    }

    /** Current camera tilt for rate-mode airframes. */
    private static float cameraTilt = 25.0F;
    /** Largest camera tilt, in degrees. */
    private static final float MAX_CAMERA_TILT = 90.0F;
    /** Last camera tilt chosen per airframe type. */
    private static final Map<EntityType<?>, Float> TILT_BY_TYPE = new HashMap<>();

    public static float cameraTilt() {
        return cameraTilt;
    }

    /** Spot the player is held at while flying. */
    @Nullable
    private static Vec3 pilotAnchor;

    /** Whether the HUD was hidden by this class, and the player's own setting before. */
    private static boolean hudHiddenByUs;
    private static boolean savedHideGui;

    /** Ticks of the held FPV picture, -1 when not held. */
    private static int fpvStaticTicks = -1;
    private static final int FPV_HOLD_DURATION_TICKS = 100;

    /** Whether the FPV feed shows the held picture. */
    public static boolean isFpvStatic() {
        return fpvStaticTicks >= 0;
    }

    /** Ticks since a predicted impact froze the FPV feed, -1 when none. */
    private static int impactPredictedTicks = -1;

    /** Ticks since a predicted impact froze the camera feed, -1 when none. */
    private static int cameraImpactTicks = -1;

    /** Ticks the prediction has had to confirm a real impact. */
    private static final int IMPACT_CONFIRM_TICKS = 20;

    /** Whether a held feed picture covers a dead or dying flight. */
    public static boolean isPictureHeld() {
        return fpvStaticTicks >= 0 || impactPredictedTicks >= 0;
    }

    /** Progress of the held picture, 0 at the start, 1 when the flight ends. */
    public static float fpvStaticProgress() {
        // 50 of 100 ticks reads 0.5.
        return fpvStaticTicks >= 0 ? Mth.m_14036_(fpvStaticTicks / (float) FPV_HOLD_DURATION_TICKS, 0.0F, 1.0F) : 0.0F;
    }

    /** Ends the held FPV picture and the flight. */
    public static void endHeldPicture() {
        // Does nothing unless the held picture is running, so the stop request is sent only once.
        if (fpvStaticTicks < 0) {
            return;
        }
        fpvStaticTicks = -1;
        sendStopRequest();
        stop();
    }

    public static boolean isActive() {
        return drone != null;
    }

    /** Whether a flight or a held picture owns the screen. */
    public static boolean holdsTheScreen() {
        return isActive() || isFpvStatic();
    }

    /** Whether removal of this entity must wait because it is the drone being flown. */
    public static boolean isProtectedEntity(int entityId) {
        // Removal is held back only while this client flies the entity and no tracker swap is
        // running. During a signal loss it is held back only while a predicted camera crash awaits
        // confirmation, so the feed can still resume on the same entity. It is never held back
        // while the held FPV picture runs.
        return !replacingEntity
                && drone != null
                && flyingId == entityId
                && (!DroneSignalLoss.isActive() || cameraImpactTicks >= 0)
                && !isFpvStatic();
    }

    /** Removal held back while the flown drone is protected. */
    private static int deferredRemovalId = -1;
    @Nullable
    private static Entity.RemovalReason deferredRemovalReason;

    /** Remembers a removal of {@code entityId} to apply once isProtectedEntity allows it. */
    public static void deferRemoval(int entityId, Entity.RemovalReason reason) {
        // There is one slot, so a later deferral overwrites an earlier one that has not been
        // applied yet.
        deferredRemovalId = entityId;
        deferredRemovalReason = reason;
    }

    /** Performs a deferred removal once the flight has let go of the airframe. */
    private static void applyDeferredRemoval() {
        if (deferredRemovalId < 0 || isProtectedEntity(deferredRemovalId)) {
            return;
        }
        final int id = deferredRemovalId;
        final Entity.RemovalReason reason = deferredRemovalReason != null
                ? deferredRemovalReason : Entity.RemovalReason.DISCARDED;
        // The slot is cleared before removing, and the removal happens only if an entity with that
        // id is still in the level. DISCARDED is the fallback when no reason was stored.
        deferredRemovalId = -1;
        deferredRemovalReason = null;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null && minecraft.f_91073_.m_6815_(id) != null) {
            minecraft.f_91073_.m_171642_(id, reason);
        }
    }

    /** Whether the tracker is replacing the flown drone with a new entity. */
    private static boolean replacingEntity;

    /**
     * First half of a tracker entity swap: carries the flight state onto the incoming entity.
     */
    public static void beginTrackerReplacement(Entity incoming) {
        // An incoming entity with the deferred id takes over that id, so the pending removal must
        // not fall on it.
        if (incoming.m_19879_() == deferredRemovalId) {
            deferredRemovalId = -1;
            deferredRemovalReason = null;
        }
        DroneEntity current = drone;
        if (current == null || incoming == current || incoming.m_19879_() != flyingId
                || !(incoming instanceof DroneEntity incomingDrone)) {
            return;
        }
        // While this is set, isProtectedEntity lets the tracker remove the old entity. tick clears
        // it again, so a swap that is never finished does not keep protection off for longer than
        // a tick.
        replacingEntity = true;
        DroneFlightState carry = new DroneFlightState();
        current.captureFlightState(carry);
        incomingDrone.restoreFlightState(carry);
        // Start the incoming body at the old transform so it does not pop.
        incomingDrone.m_6034_(current.m_20185_(), current.m_20186_(), current.m_20189_());
        // The previous-position fields get the same values as the position, so the first frame
        // interpolates across no distance.
        incomingDrone.f_19854_ = current.m_20185_();
        incomingDrone.f_19855_ = current.m_20186_();
        incomingDrone.f_19856_ = current.m_20189_();
        incomingDrone.m_146922_(current.m_146908_());
        incomingDrone.m_146926_(current.m_146909_());
        incomingDrone.f_19859_ = current.m_146908_();
        incomingDrone.f_19860_ = current.m_146909_();

        incomingDrone.m_20256_(current.m_20184_());

        // Carry the attitude over to the new interceptor.
        if (incomingDrone instanceof InterceptorDroneEntity incomingInterceptor
                && current instanceof InterceptorDroneEntity currentInterceptor) {
            incomingInterceptor.adoptAttitudeFrom(currentInterceptor);
        }
    }

    /** Second half of the swap: binds the flight to the incoming entity. */
    public static void finishTrackerReplacement(Entity incoming) {
        if (!replacingEntity) {
            return;
        }
        replacingEntity = false;
        // Rebinds only when the incoming entity still carries the flown id.
        if (incoming instanceof DroneEntity incomingDrone && incoming.m_19879_() == flyingId) {
            rebind(incomingDrone, drone);
        }
    }

    @Nullable
    public static DroneEntity drone() {
        return drone;
    }

    public static boolean isFlying(Entity entity) {
        return drone != null && drone == entity;
    }

    public static float zoom() {
        return zoom;
    }

    public static int flightSeconds() {
        // Whole seconds at 20 ticks per second, so 39 ticks reads 1.
        return flyingTicks / 20;
    }

    /**
     * Control range sent by the server at start; 0 when unknown.
     */
    private static double serverControlRange;

    public static double controlRange() {
        if (serverControlRange > 0.0D) {
            return serverControlRange;
        }
        DroneEntity current = drone;
        // The server value wins, then the airframe's own range. 1.0 is used when no drone is
        // bound.
        return current != null ? current.controlRange() : 1.0D;
    }

    /** Ticks the armed flash shows. */
    private static final int ARMED_FLASH_TICKS = 20;
    private static int armedFlashTicks;

    /** Arm state seen on the last tick, so the flash fires on change. */
    private static boolean wasArmed;

    /**
     * Arm state the pilot asked for.
     */
    private static boolean armWanted;

    /** Whether an arm or disarm request is being sent. */
    private static boolean armRequested;

    /** Ticks left on the arm-refused warning. */
    private static int armRefusedTicks;
    private static final int ARM_REFUSED_TICKS = 40;

    /** Camera pitch step in degrees per scroll click. */
    private static final double CAMERA_PITCH_STEP = 8.0;

    /** Ticks the grenade-drop button has been held. */
    private static int dropCharge;

    /** Ticks left on the drop flash. */
    private static int dropFlashTicks;

    /** Ticks the release button must be held to drop. */
    private static final int DROP_CHARGE_TICKS = 20;

    /** Drop flash total, fade-in and fade-out lengths. */
    private static final int DROP_FLASH_TICKS = 70;
    private static final int DROP_FLASH_IN_TICKS = 4;
    private static final int DROP_FLASH_OUT_TICKS = 12;

    /**
     * Whether the grenade-release button is held.
     */
    private static boolean releaseButtonDown;

    /** Takes control of the drone named in the payload, spawning a local copy if it is out of range. */
    public static void start(StartControlPayload start) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        // The target is resolved before stop() runs, so a start that cannot find or spawn a drone
        // leaves the current flight untouched.
        DroneEntity target = minecraft.f_91073_.m_6815_(start.entityId()) instanceof DroneEntity existing
                ? existing : placeFarDrone(minecraft, start);
        if (target == null) {
            return;  // unknown or unspawnable type
        }
        stop();
        drone = target;
        flyingId = start.entityId();
        if (target instanceof InterceptorDroneEntity airframe) {
            // The remembered tilt per type is reused only on tiltable cameras. Fixed cameras
            // always start at the airframe default.
            cameraTilt = airframe.tiltableCamera()
                    ? TILT_BY_TYPE.getOrDefault(target.m_6095_(), airframe.defaultCameraTilt())
                    : airframe.defaultCameraTilt();
        }
        missingTicks = 0;
        flyingTicks = 0;
        target.clearPilotPrediction();
        // Seed the flight flags from the start payload.
        target.setArmed(start.armed());
        target.setCharge(start.charge());
        target.locallyControlled = true;
        armWanted = start.armed();
        armRequested = false;
        serverControlRange = start.controlRange();
        zoom = MIN_ZOOM;
        zoomTarget = MIN_ZOOM;
        // Snap the body to the transform from the payload.
        target.m_6034_(start.x(), start.y(), start.z());
        // The previous-transform fields match the payload so the body does not interpolate in from
        // its old spot.
        target.f_19854_ = start.x();
        target.f_19855_ = start.y();
        target.f_19856_ = start.z();
        target.m_146922_(start.yRot());
        target.m_146926_(start.xRot());
        target.f_19859_ = start.yRot();
        target.f_19860_ = start.xRot();
        // reset clears the old history, and forceResync makes the next link update replace the
        // prediction outright.
        PREDICTION.reset();
        PREDICTION.forceResync();
        armedFlashTicks = 0;
        wasArmed = target.isArmed();
        if (target.osdStyle().isFlightController()) {
            BetaflightOsd.setHome(target);
            if (target.isArmed()) {
                FpvBattery.arm(target);
            } else {
                FpvBattery.disarm(target);
            }
        }

        minecraft.m_91118_(target);
        minecraft.f_91074_.m_20256_(Vec3.f_82478_);
        // The velocity is zeroed before the anchor is taken, so pinPilot holds the player where
        // they stood when the flight began.
        pilotAnchor = minecraft.f_91074_.m_20182_();
        clearSticks();
        RadioInput.beginFlight();
        armRefusedTicks = 0;
    }

    public static void stop() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (drone != null) {
            drone.locallyControlled = false;
            drone.clearPilotPrediction();
            drone = null;
        }
        PREDICTION.reset();
        replacingEntity = false;
        armRequested = false;
        pendingYaw = 0.0D;
        pendingPitch = 0.0D;
        clearSticks();
        serverControlRange = 0.0D;
        fpvStaticTicks = -1;
        impactPredictedTicks = -1;
        cameraImpactTicks = -1;
        flyingId = -1;
        missingTicks = 0;
        DroneSignalLoss.clear();
        DroneFeedFreeze.release();
        ThermalVision.clear();
        FpvBattery.reset();
        BetaflightOsd.clearHome();
        zoom = MIN_ZOOM;
        zoomTarget = MIN_ZOOM;
        dropCharge = 0;
        dropFlashTicks = 0;
        releaseButtonDown = false;
        armedFlashTicks = 0;
        wasArmed = false;
        pilotAnchor = null;
        if (minecraft.f_91074_ != null) {
            minecraft.m_91118_(minecraft.f_91074_);
        }
        restoreHud();
        // This must come after drone is cleared, because isProtectedEntity is false only once
        // drone is null.
        applyDeferredRemoval();  // the flight no longer holds the drone
    }

    /**
     * Spawns a local copy of a drone out of tracking range from the start payload.
     */
    @Nullable
    private static DroneEntity placeFarDrone(Minecraft minecraft, StartControlPayload start) {
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7942_(start.typeId());
        if (type == null || !(type.m_20615_(minecraft.f_91073_) instanceof DroneEntity fresh)) {
            return null;
        }
        // The id is forced to the server's id so later link payloads, removals and tracker swaps
        // match this copy.
        fresh.m_20234_(start.entityId());
        fresh.m_6034_(start.x(), start.y(), start.z());
        fresh.m_146922_(start.yRot());
        fresh.m_146926_(start.xRot());
        minecraft.f_91073_.m_104627_(fresh.m_19879_(), fresh);
        return fresh;
    }

    /** Ends the flight on the player's request and tells the server. */
    public static void requestStop() {
        // During signal loss, the request goes through endSignalLoss so the hold is torn down as
        // well.
        if (DroneSignalLoss.isActive()) {
            endSignalLoss();
            return;
        }
        sendStopRequest();
        stop();
    }

    private static void sendStopRequest() {
        if (flyingId < 0 || Minecraft.m_91087_().m_91403_() == null) {
            return;
        }
        PacketDistributor.sendToServer(new StopControlRequestPayload(flyingId));
    }

    /**
     * Applies a link update from the server, restoring the drone entity if it is missing.
     */
    public static void acceptLink(DroneLinkPayload payload) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Updates for any other id are ignored, including every update once the flight has stopped
        // and flyingId is -1.
        if (minecraft.f_91073_ == null || flyingId != payload.entityId()) {
            return;
        }
        DroneFlightState state = payload.state();
        if (minecraft.f_91073_.m_6815_(payload.entityId()) instanceof DroneEntity present) {
            if (present != drone) {
                rebind(present, drone);
                PREDICTION.forceResync();  // the prediction was for the old entity
            }
        } else {
            EntityType<?> type = BuiltInRegistries.f_256780_.m_7942_(payload.typeId());
            if (type == null || !(type.m_20615_(minecraft.f_91073_) instanceof DroneEntity restored)) {
                return;
            }
            restored.m_20234_(payload.entityId());
            DroneEntity previous = drone;
            if (previous != null) {
                // A local entity that is still bound hands over its own state, which keeps what
                // the client already predicted. The payload state is used only when no entity was
                // bound.
                DroneFlightState carry = new DroneFlightState();
                previous.captureFlightState(carry);
                restored.restoreFlightState(carry);
                if (restored instanceof InterceptorDroneEntity fresh
                        && previous instanceof InterceptorDroneEntity old) {
                    fresh.adoptAttitudeFrom(old);
                }
            } else {
                restored.restoreFlightState(state);
            }
            // The previous-position fields equal the restored position so it is not drawn sliding
            // in from elsewhere.
            restored.f_19854_ = restored.m_20185_();
            restored.f_19855_ = restored.m_20186_();
            restored.f_19856_ = restored.m_20189_();
            restored.f_19859_ = restored.m_146908_();
            restored.f_19860_ = restored.m_146909_();
            minecraft.f_91073_.m_104627_(restored.m_19879_(), restored);
            rebind(restored, previous);
            PREDICTION.forceResync();
        }
        // Every accepted update reaches the prediction, including those that rebound or restored
        // the entity first.
        PREDICTION.acceptServerState(payload.ackSeq(), state);
    }

    /** Binds the flight to {@code restored}, releasing {@code previous}. */
    private static void rebind(DroneEntity restored, @Nullable DroneEntity previous) {
        if (previous != null) {
            previous.locallyControlled = false;
        }
        drone = restored;
        restored.locallyControlled = true;
        missingTicks = 0;
        Minecraft.m_91087_().m_91118_(restored);
    }

    /**
     * Feeds mouse movement: into the sticks in rate mode, otherwise into the gimbal.
     */
    public static void steer(double yawDegrees, double pitchDegrees, double rawX, double rawY, double frameSeconds) {
        DroneEntity current = drone;
        if (onSticks()) {
            // Rate mode: raw mouse deltas drive the sticks.
            if (current != null && !DroneSignalLoss.isActive() && !current.isWrecked()) {
                feedSticks(rawX, rawY, frameSeconds);
            }
            return;
        }
        if (current != null && !DroneSignalLoss.isActive() && !current.isWrecked()) {
            // Dividing by zoom slows aim when zoomed in. At zoom 4, the same mouse move turns a
            // quarter as far.
            double gearing = current.lookGearing() / zoom;
            pendingYaw += yawDegrees * gearing;
            pendingPitch += pitchDegrees * gearing;
        }
        // This runs even when input was refused, so a lost or wrecked drone has its owed turn
        // zeroed.
        easeGimbal(current, frameSeconds);
    }

    /** Rate-mode stick integrator. */
    private static void feedSticks(double dx, double dy, double frameSeconds) {
        // dt is bounded to 1/480 to 0.2 s and frameScale to 0.1 to 8, which keeps stick deflection
        // per second about the same at any frame rate. At 120 fps, dt is 1/120 and frameScale is
        // 0.5, so each frame's mouse delta counts half as much as at 60 fps.
        double dt = Mth.m_14008_(frameSeconds, 1.0 / 480.0, 0.2);
        double frameScale = Mth.m_14008_(STICK_REFERENCE_FRAME / dt, 0.1, 8.0);
        double gain = SkyfrontConfig.INTERCEPTOR_MOUSE_GAIN.get() / STICK_FULL_SCALE;
        double x = dx * frameScale * gain;
        double y = dy * frameScale * gain;
        // The shaping curve is 0.55·m + 0.45·m³, so full deflection still maps to 1 while small
        // moves are softened. For example, m = 0.5 gives 0.33. Scaling x and y by the same ratio
        // keeps the stick direction. The 1e-6 guard avoids dividing by zero.
        double magnitude = Math.min(Math.sqrt(x * x + y * y), 1.0);
        if (magnitude > 1.0e-6) {
            double curved = magnitude * 0.55
                          + magnitude * magnitude * magnitude * STICK_EXPO;
            double scale = curved / magnitude;
            x *= scale;
            y *= scale;
        }
        stickRollNow = RateModeFlight.approach(stickRollNow, Mth.m_14008_(x, -1.0, 1.0), STICK_SMOOTHING, dt);
        stickPitchNow = RateModeFlight.approach(stickPitchNow, Mth.m_14008_(-y, -1.0, 1.0), STICK_SMOOTHING, dt);
        // The time-weighted sums let tick() send the mean stick over all frames since the last
        // tick, whatever the frame count.
        stickRollIntegral += stickRollNow * dt;
        stickPitchIntegral += stickPitchNow * dt;
        stickSampleTime += dt;
    }

    /** Keyboard yaw and throttle sticks. */
    private static void tickStickKeys(Minecraft minecraft) {
        // Called once per client tick, so a fixed 0.05 s step is used rather than frame time.
        double dt = 0.05; // one client tick
        boolean left = minecraft.f_91066_.f_92086_.m_90857_();
        boolean right = minecraft.f_91066_.f_92088_.m_90857_();
        boolean up = minecraft.f_91066_.f_92085_.m_90857_() || minecraft.f_91066_.f_92089_.m_90857_();
        boolean down = minecraft.f_91066_.f_92087_.m_90857_() || minecraft.f_91066_.f_92090_.m_90857_();
        double yawTarget = (right ? 1.0 : 0.0) - (left ? 1.0 : 0.0);
        // Yaw rises toward a held key at rate 4 and falls back at 5.5, so releasing centres a
        // little faster than pressing deflects.
        boolean yawRising = Math.abs(yawTarget) > Math.abs(stickYaw);
        stickYaw = RateModeFlight.approach(stickYaw, yawTarget, yawRising ? YAW_RISE : YAW_FALL, dt);
        // Throttle chases 1 while up is held, at rate 8.5. Otherwise it chases 0, at rate 10 while
        // down is held and 4 when neither is held. The result is kept within 0 to 1.
        double rate = up ? THROTTLE_RISE : (down ? 10.0 : 4.0);
        stickThrottle = Mth.m_14008_(RateModeFlight.approach(stickThrottle, up ? 1.0 : 0.0, rate, dt), 0.0, 1.0);
    }

    /** Centres all sticks. */
    private static void clearSticks() {
        stickRollNow = 0.0;
        stickPitchNow = 0.0;
        stickRollIntegral = 0.0;
        stickPitchIntegral = 0.0;
        stickSampleTime = 0.0;
        stickYaw = 0.0;
        stickThrottle = 0.0;
    }

    /** Whether the flown drone is an interceptor in rate mode. */
    public static boolean onSticks() {
        return drone instanceof InterceptorDroneEntity interceptor && interceptor.rateMode();
    }

    /**
     * Hides the HUD while a feed is shown, restoring the player's setting afterwards.
     */
    private static void updateHudHiding(Minecraft minecraft) {
        boolean wanted = drone != null || isFpvStatic() || DroneSignalLoss.isActive();
        // The player's own setting is saved only on the transition to hidden and restored only on
        // the transition back.
        if (wanted == hudHiddenByUs) {
            return;
        }
        if (wanted) {
            savedHideGui = minecraft.f_91066_.f_92062_;
            minecraft.f_91066_.f_92062_ = true;
        } else {
            minecraft.f_91066_.f_92062_ = savedHideGui;
        }
        hudHiddenByUs = wanted;
    }

    /** Restores the player's HUD setting. */
    private static void restoreHud() {
        if (hudHiddenByUs) {
            Minecraft.m_91087_().f_91066_.f_92062_ = savedHideGui;
            hudHiddenByUs = false;
        }
    }

    /** Eases the owed gimbal turn onto the drone. */
    private static void easeGimbal(@Nullable DroneEntity current, double frameSeconds) {
        if (current == null || DroneSignalLoss.isActive() || current.isWrecked()) {
            pendingYaw = 0.0D;
            pendingPitch = 0.0D;
            return;
        }
        // Tiny remainders are dropped so the gimbal does not creep forever.
        if (Math.abs(pendingYaw) < 1.0E-4D && Math.abs(pendingPitch) < 1.0E-4D) {
            pendingYaw = 0.0D;
            pendingPitch = 0.0D;
            return;
        }
        double lag = current.gimbalLag();
        // Frame-rate independent easing: with a lag of 0.1 s and 1/60 s frames, the share is 1 −
        // e^(−0.167) ≈ 0.15 per frame. A lag of zero or below falls back to a fixed 0.35 share per
        // frame.
        double share = lag > 0.0D
                ? 1.0D - Math.exp(-Math.max(frameSeconds, 0.0D) / lag)
                : GIMBAL_EASING;
        double yawStep = pendingYaw * share;
        double pitchStep = pendingPitch * share;
        pendingYaw -= yawStep;
        pendingPitch -= pitchStep;
        current.turnGimbal(yawStep, pitchStep);
    }

    /** Scales the zoom target by scroll. */
    public static void addZoom(double scrollDelta) {
        if (DroneSignalLoss.isActive()) {
            return;
        }
        // Each click multiplies the target by 1.12, so two clicks from 1.0 give 1.2544. The result
        // stays between MIN_ZOOM and maxZoom().
        zoomTarget = Mth.m_14036_(zoomTarget * (float) Math.pow(1.12, scrollDelta), MIN_ZOOM, maxZoom());
    }

    /** Tilts the camera by scroll: the fixed tilt in rate mode, the gimbal pitch otherwise. */
    public static void scrollCameraPitch(double scrollDelta) {
        DroneEntity current = drone;
        if (current == null || DroneSignalLoss.isActive() || current.isWrecked()) {
            return;
        }
        if (onSticks()) {
            if (!tiltableCamera(current)) {
                return;  // camera is fixed to the airframe
            }
            // The tilt stays between 0 and 90 degrees and is remembered per airframe type, so the
            // next start() on that type reuses it.
            cameraTilt = Mth.m_14036_(cameraTilt + (float) (scrollDelta * CAMERA_PITCH_STEP),
                    0.0F, MAX_CAMERA_TILT);
            TILT_BY_TYPE.put(current.m_6095_(), cameraTilt);
            return;
        }
        // Scrolling up lowers the pitch by 8 degrees per click. It is eased with a fixed 1/60 s
        // step, because scroll events carry no frame time.
        pendingPitch += -scrollDelta * CAMERA_PITCH_STEP;
        easeGimbal(current, 1.0D / 60.0D);
    }

    public static void easeZoom() {
        long now = System.nanoTime();
        // The first call uses a step of 0. Steps are capped at 0.1 s so a stall does not jump the
        // zoom.
        double dt = zoomClock == 0L ? 0.0D : Math.min(0.1D, (now - zoomClock) / 1.0E9D);
        zoomClock = now;
        // Easing the logarithm makes 1→2 and 2→4 take equal time. This needs zoom and zoomTarget
        // above 0, which MIN_ZOOM = 1 ensures. At 1/60 s, k ≈ 0.18.
        double k = 1.0D - Math.exp(-dt * ZOOM_EASE);
        double eased = Mth.m_14139_(k, Math.log(zoom), Math.log(zoomTarget));
        // Snap to the target once close enough.
        zoom = Math.abs(zoomTarget - (float) Math.exp(eased)) < 0.001F
                ? zoomTarget
                : (float) Math.exp(eased);
    }

    /** Whether the armed flash is showing. */
    public static boolean isArmedFlash() {
        return armedFlashTicks > 0;
    }

    /** Toggles the requested arm state. */
    public static void toggleArm() {
        DroneEntity current = drone;
        if (current != null) {
            setArmed(current, !current.isArmed());
        }
    }

    /** Requests an arm state change; arming on a radio is refused unless the throttle is low. */
    private static void setArmed(DroneEntity current, boolean wanted) {
        if (wanted == current.isArmed() || isFpvStatic() || DroneSignalLoss.isActive() || current.isWrecked()
                || !current.requiresArming()) {
            return;
        }
        // With a radio connected, arming is refused unless the throttle is low, and a 40-tick
        // warning is shown.
        if (wanted && RadioInput.active() && !RadioInput.throttleLow()) {
            armRefusedTicks = ARM_REFUSED_TICKS;
            return;
        }
        armWanted = wanted;
        armRequested = true;
    }

    public static boolean isArmRefused() {
        return armRefusedTicks > 0;
    }

    /**
     * Applies the radio's aux switches: arm, self-destruct, thermal and camera tilt.
     */
    private static void tickRadioSwitches(DroneEntity current) {
        RadioProfile profile = RadioInput.profile();
        int arm = RadioInput.armEdge();
        if (arm != 0) {
            // In SWITCH mode, the arm state follows the switch position. In any other mode, each
            // rising edge toggles it.
            if (profile.arm.mode == RadioProfile.AuxMode.SWITCH) {
                setArmed(current, arm > 0);
            } else if (arm > 0) {
                setArmed(current, !current.isArmed());
            }
        }
        if (RadioInput.selfDestructEdge() > 0) {
            selfDestruct();
        }
        int thermal = RadioInput.thermalEdge();
        if (thermal != 0) {
            if (profile.thermal.mode == RadioProfile.AuxMode.SWITCH) {
                // In SWITCH mode, thermal toggles only when the switch and the current state
                // differ.
                if ((thermal > 0) != ThermalVision.isOn()) {
                    toggleThermal();
                }
            } else if (thermal > 0) {
                toggleThermal();
            }
        }
        float level = RadioInput.cameraMove();
        // NaN means the radio gave no camera value. A level of 0.5 gives 45 degrees.
        if (!Float.isNaN(level) && onSticks() && tiltableCamera(drone)) {
            cameraTilt = level * MAX_CAMERA_TILT;
            if (drone != null) {
                TILT_BY_TYPE.put(drone.m_6095_(), cameraTilt);
            }
        }
    }

    /**
     * Asks the server to detonate the interceptor and holds the feed locally.
     */
    public static void selfDestruct() {
        DroneEntity current = drone;
        if (!(current instanceof InterceptorDroneEntity)
                || current.isWrecked() || DroneSignalLoss.isActive()) {
            return;
        }
        PacketDistributor.sendToServer(new DroneSelfDestructPayload(current.m_19879_(), inputSeq));
        // A hold is started only if none is running yet. The input sequence lets the server place
        // the request after the matching input.
        if (impactPredictedTicks < 0 && fpvStaticTicks < 0) {
            current.settleInterpolation();
            BetaflightOsd.captureSignalLoss(current);
            DroneFeedFreeze.armHold();
            impactPredictedTicks = 0;
        }
    }

    /** Toggles the thermal camera if the drone has one. */
    public static void toggleThermal() {
        DroneEntity current = drone;
        if (current == null || DroneSignalLoss.isActive()) {
            return;
        }
        if (!ThermalVision.isAvailable(current)) {
            DroneMod.LOGGER.info("Thermal asked for on {}, which has no thermal camera", current.m_6095_());
            return;
        }
        ThermalVision.toggle(current);
        DroneMod.LOGGER.info("Thermal camera {}", ThermalVision.isOn() ? "on" : "off");
    }

    /** Whether the camera tilt can be changed on this airframe. */
    private static boolean tiltableCamera(@Nullable DroneEntity current) {
        return !(current instanceof InterceptorDroneEntity airframe) || airframe.tiltableCamera();
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();

        updateHudHiding(minecraft);
        replacingEntity = false;
        // The held picture and the signal-loss hold take over the tick and skip normal flight.
        if (fpvStaticTicks >= 0) {
            tickHeldPicture(minecraft);
            return;
        }
        if (DroneSignalLoss.isActive()) {
            tickSignalLoss(minecraft);
            return;
        }
        DroneEntity current = drone;
        if (current == null) {
            return;
        }
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null
                || current.m_9236_() != minecraft.f_91073_) {
            stop();
            return;
        }
        if (current.m_213877_()) {
            // A link update can restore the entity. Without one, the flight ends after 200 ticks,
            // which is 10 s at 20 ticks per second.
            if (++missingTicks > MISSING_GRACE_TICKS) {
                DroneMod.LOGGER.warn("Long-range drone {} was gone for {} ticks with no link update \u2014 ending the flight",
                        current.m_19879_(), missingTicks);
                sendStopRequest();
                stop();
            }
            return;
        }
        missingTicks = 0;
        if (!minecraft.f_91074_.m_6084_()) {
            requestStop();
            return;
        }

        // Nothing below runs while this check holds, so flight time, input, battery and drop
        // charge all stand still.
        if (minecraft.m_91104_()) {
            return;
        }

        flyingTicks++;
        boolean armed = current.isArmed();
        if (armed != wasArmed) {
            if (armed) {
                armedFlashTicks = ARMED_FLASH_TICKS;
                FpvBattery.armedNow(current);
            } else {
                FpvBattery.disarm(current);
            }
            wasArmed = armed;
        }
        if (armedFlashTicks > 0) {
            armedFlashTicks--;
        }
        if (current.osdStyle().isFlightController()) {
            if (armed) {
                FpvBattery.tick(current);
            } else {
                FpvBattery.rest(current);
            }
        }

        boolean sticks = onSticks();
        if (!sticks) {
            // f_19859_ is shifted by the same offset as the yaw, so the difference between the two
            // stays the same after wrapping.
            float wrapped = Mth.m_14177_(current.m_146908_());
            current.f_19859_ += wrapped - current.m_146908_();
            current.m_146922_(wrapped);
        }
        byte keys = DroneInputPayload.pack(
                minecraft.f_91066_.f_92085_.m_90857_(),
                minecraft.f_91066_.f_92087_.m_90857_(),
                minecraft.f_91066_.f_92086_.m_90857_(),
                minecraft.f_91066_.f_92088_.m_90857_(),
                minecraft.f_91066_.f_92089_.m_90857_(),
                minecraft.f_91066_.f_92090_.m_90857_());
        float roll = 0.0F;
        float pitch = 0.0F;
        float yaw = 0.0F;
        float throttle = 0.0F;
        if (sticks && RadioInput.active()) {
            // A connected radio takes over from the keyboard and mouse sticks.
            RadioInput.latchTick();
            roll = RadioInput.roll();
            pitch = -RadioInput.pitch();
            yaw = RadioInput.yaw();
            throttle = RadioInput.throttle();
            // Keyboard and mouse sticks are cleared so switching back from the radio starts
            // centred.
            clearSticks();
        } else if (sticks) {
            tickStickKeys(minecraft);
            // With no frames sampled since the last tick, roll and pitch stay 0. The sums are
            // emptied every tick so each tick averages only its own frames.
            if (stickSampleTime > 1.0e-6) {
                roll = (float) Mth.m_14008_(stickRollIntegral / stickSampleTime, -1.0, 1.0);
                pitch = (float) Mth.m_14008_(stickPitchIntegral / stickSampleTime, -1.0, 1.0);
            }
            stickRollIntegral = 0.0;
            stickPitchIntegral = 0.0;
            stickSampleTime = 0.0;
            yaw = (float) stickYaw;
            throttle = (float) stickThrottle;
        }
        sendAndFly(current, keys, sticks, roll, pitch, yaw, throttle);
        tickPredictedImpact(current);
        if (RadioInput.active()) {
            tickRadioSwitches(current);
        }

        if (armRefusedTicks > 0) {
            armRefusedTicks--;
        }
        tickGrenadeDrop(minecraft, current);

        // Keep the player where they stood at takeoff.
        pinPilot(minecraft.f_91074_);
    }

    /** Sends this tick's input to the server and steps the prediction. */
    private static void sendAndFly(DroneEntity current, byte keys, boolean sticks, float roll, float pitch, float yaw, float throttle) {
        // Stamp a pending arm request onto the key bits.
        int stamped = keys;
        if (armRequested) {
            // Bit 0x40 marks an arm request and 0x80 carries the wanted state. They are added to
            // each tick's input while armRequested holds.
            stamped |= 0x40
                    | (armWanted ? 0x80 : 0);
        }
        // Rate mode sends NaN for the look fields.
        PilotInput input = new PilotInput(++inputSeq, (byte) stamped,
                sticks ? Float.NaN : current.m_146908_(),
                sticks ? Float.NaN : current.m_146909_(),
                roll, pitch, yaw, throttle);
        PacketDistributor.sendToServer(new DroneInputPayload(current.m_19879_(), input));
        // The prediction steps only while this client controls a working airframe.
        if (current.locallyControlled && !current.isWrecked()) {
            PREDICTION.step(current, input);
        }
    }

    /**
     * Handles an impact predicted on the client: freezes the feed and reports a ram.
     */
    private static void tickPredictedImpact(DroneEntity current) {
        // A camera-style drone goes straight into signal loss with a 20-tick confirm timer. Other
        // styles freeze the feed and wait for the server instead.
        if (current.osdStyle() == DroneEntity.Osd.CAMERA) {
            if (current.consumePredictedImpact()) {
                current.settleInterpolation();
                DroneSignalLoss.begin(DroneSignalLoss.Cause.CRASH);
                clearGrenadeDrop();
                Minecraft minecraft = Minecraft.m_91087_();
                DroneFeedFreeze.arm(minecraft.f_91074_ != null
                        ? DroneTelemetry.read(minecraft, current, minecraft.f_91074_) : null);
                cameraImpactTicks = 0;
                reportPredictedRam(current);
            }
            return;
        }
        if (impactPredictedTicks < 0) {
            if (current.consumePredictedImpact()) {
                current.settleInterpolation();
                BetaflightOsd.captureSignalLoss(current);
                DroneFeedFreeze.armHold();
                impactPredictedTicks = 0;
                reportPredictedRam(current);
            }
            return;
        }
        // Further predicted impacts are consumed during the window so they do not start a second
        // hold. After 20 ticks without confirmation, the freeze is lifted.
        current.consumePredictedImpact();
        if (++impactPredictedTicks > IMPACT_CONFIRM_TICKS) {
            impactPredictedTicks = -1;
            DroneFeedFreeze.release();  // the prediction was not confirmed
        }
    }

    /** Tells the server of the hit this client predicted. */
    private static void reportPredictedRam(DroneEntity current) {
        if (current.predictedRamId() >= 0) {
            PacketDistributor.sendToServer(new DroneRamPayload(current.m_19879_(), current.predictedRamId()));
        }
    }

    /** Counts the held FPV picture down to the end of the flight. */
    private static void tickHeldPicture(Minecraft minecraft) {
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null
                || !minecraft.f_91074_.m_6084_()) {
            endHeldPicture();
            return;
        }
        if (minecraft.m_91104_()) {
            return;
        }
        pinPilot(minecraft.f_91074_);
        // The camera returns to the player only after the frozen frame has been captured.
        if (DroneFeedFreeze.isFrameReady() && minecraft.m_91288_() != minecraft.f_91074_) {
            minecraft.m_91118_(minecraft.f_91074_);
        }
        letGoOfTheCopy();
        // The hold lasts 100 ticks, which is 5 s at 20 ticks per second, and then ends the flight.
        if (++fpvStaticTicks >= FPV_HOLD_DURATION_TICKS) {
            endHeldPicture();
        }
    }

    /**
     * Runs the lost-signal hold.
     */
    private static void tickSignalLoss(Minecraft minecraft) {
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null
                || !minecraft.f_91074_.m_6084_()) {
            endSignalLoss();
            return;
        }
        if (minecraft.m_91104_()) {
            return;
        }
        // Once the confirm window passes, the feed resumes on the same entity if it is still
        // present.
        if (cameraImpactTicks >= 0 && ++cameraImpactTicks > IMPACT_CONFIRM_TICKS) {
            cameraImpactTicks = -1;
            // The predicted crash was not confirmed: resume the feed.
            DroneSignalLoss.clear();
            DroneFeedFreeze.release();
            DroneEntity current = drone;
            if (current != null && !current.m_213877_()) {
                minecraft.m_91118_(current);
                PREDICTION.forceResync();
            }
            return;
        }
        DroneEntity current = drone;
        // While a predicted crash awaits confirmation, empty input keeps flowing to the server and
        // the prediction keeps stepping. Extra predicted impacts are consumed.
        if (cameraImpactTicks >= 0 && current != null && current.locallyControlled
                && !current.m_213877_()) {
            sendAndFly(current, (byte) 0, false, 0.0F, 0.0F, 0.0F, 0.0F);
            current.consumePredictedImpact();
        }
        DroneSignalLoss.tick();
        pinPilot(minecraft.f_91074_);
        if (DroneFeedFreeze.isFrameReady() && minecraft.m_91288_() != minecraft.f_91074_) {
            minecraft.m_91118_(minecraft.f_91074_);
        }
        letGoOfTheCopy();
    }

    /**
     * Stops controlling the local drone once the frozen frame is ready.
     */
    private static void letGoOfTheCopy() {
        DroneEntity current = drone;
        // While a predicted camera crash awaits confirmation, control is kept so the feed can
        // resume.
        if (current != null && current.locallyControlled
                && DroneFeedFreeze.isFrameReady() && cameraImpactTicks < 0) {
            current.locallyControlled = false;
        }
    }

    /**
     * Starts the lost-signal hold for {@code cause}.
     */
    public static void beginSignalLoss(DroneSignalLoss.Cause cause) {
        DroneEntity current = drone;
        if (current == null) {
            stop();
            return;
        }
        clearGrenadeDrop();
        if (fpvStaticTicks >= 0) {
            return;  // already holding the FPV picture
        }
        // Non-camera styles move to the 100-tick held picture. If a predicted impact had already
        // frozen the frame, it is kept. Otherwise the frame before now is used.
        if (current.osdStyle() != DroneEntity.Osd.CAMERA) {
            if (impactPredictedTicks >= 0) {
                // The local impact prediction is confirmed by the server.
                impactPredictedTicks = -1;
            } else {
                BetaflightOsd.captureSignalLoss(current);
                DroneFeedFreeze.armHold();
                DroneFeedFreeze.useFrameBefore();
            }
            fpvStaticTicks = 0;
            applyDeferredRemoval();
            return;
        }
        // A camera crash already on screen only loses its timer. Otherwise the hold starts, and if
        // begin refuses, nothing else changes.
        if (cameraImpactTicks >= 0 && DroneSignalLoss.isActive()) {
            // The predicted crash is already shown; stop its confirm timer.
            cameraImpactTicks = -1;
        } else {
            if (!DroneSignalLoss.begin(cause)) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            DroneFeedFreeze.arm(minecraft.f_91074_ != null
                    ? DroneTelemetry.read(minecraft, current, minecraft.f_91074_) : null);
            DroneFeedFreeze.useFrameBefore();
        }
        // Signal loss has now lifted the protection, so any removal held back can go through.
        applyDeferredRemoval();
    }

    /** Ends the hold and the flight. */
    private static void endSignalLoss() {
        // A stop is sent here only when a predicted camera crash was still awaiting confirmation.
        if (cameraImpactTicks >= 0) {
            sendStopRequest();
        }
        DroneSignalLoss.clear();
        DroneFeedFreeze.release();
        stop();
    }

    /** Sets the state of the grenade-release button. */
    public static void setReleaseButton(boolean down) {
        releaseButtonDown = down;
    }

    /**
     * Drops the grenade once the release button has been held long enough, and flashes the screen.
     */
    private static void tickGrenadeDrop(Minecraft minecraft, DroneEntity current) {
        if (dropFlashTicks > 0) {
            dropFlashTicks--;
        }
        // A held button counts only while minecraft.f_91080_ is null.
        boolean held = minecraft.f_91080_ == null
                && (releaseButtonDown || minecraft.f_91066_.f_92096_.m_90857_());
        if (held && GrenadeAttachments.isDroppable(current.getAttachment())) {
            // It must be held 20 ticks. Holding on drops again every 20 ticks, because the charge
            // restarts after each drop.
            if (++dropCharge >= DROP_CHARGE_TICKS) {
                PacketDistributor.sendToServer(new DroneDropPayload(current.m_19879_(), inputSeq));
                dropCharge = 0;
                dropFlashTicks = DROP_FLASH_TICKS;
            }
        } else {
            dropCharge = 0;  // every hold starts at zero
        }
    }

    private static void clearGrenadeDrop() {
        dropCharge = 0;
        dropFlashTicks = 0;
    }

    /** Charge of the current drop hold, 0 to 1. */
    public static float dropProgress() {
        // 10 of 20 ticks reads 0.5.
        return dropCharge > 0 ? Math.min(1.0F, dropCharge / (float) DROP_CHARGE_TICKS) : 0.0F;
    }

    /** Alpha of the drop flash. */
    public static float dropFlashAlpha() {
        if (dropFlashTicks <= 0) {
            return 0.0F;
        }
        // The flash fades in over its first 4 ticks and out over its last 12. With 68 ticks left
        // the alpha is 0.5, and with 6 left it is also 0.5.
        int elapsed = DROP_FLASH_TICKS - dropFlashTicks;
        if (elapsed < DROP_FLASH_IN_TICKS) {
            return elapsed / (float) DROP_FLASH_IN_TICKS;
        }
        return dropFlashTicks < DROP_FLASH_OUT_TICKS ? dropFlashTicks / (float) DROP_FLASH_OUT_TICKS : 1.0F;
    }

    /** Holds the player still at the anchor. */
    private static void pinPilot(LocalPlayer player) {
        player.m_6862_(false);
        player.f_108618_.f_108568_ = false;
        player.f_108618_.f_108569_ = false;
        player.f_108618_.f_108570_ = false;
        player.f_108618_.f_108571_ = false;
        player.f_108618_.f_108572_ = false;
        player.f_108618_.f_108573_ = false;
        player.f_108618_.f_108567_ = 0.0F;
        player.f_108618_.f_108566_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
        // Without an anchor, the player is still stilled but not moved.
        if (pilotAnchor != null) {
            player.m_6034_(pilotAnchor.f_82479_, pilotAnchor.f_82480_, pilotAnchor.f_82481_);
            player.f_19789_ = 0.0F;  // clear fall distance
        }
    }

    private DroneControl() {
    }
}
