package dev.weltedor.skyfront.drone.entity;

import dev.weltedor.skyfront.client.ClientLatency;
import dev.weltedor.skyfront.compat.sbw.SbwCompat;
import dev.weltedor.skyfront.compat.sbw.SbwMonitor;
import dev.weltedor.skyfront.compat.sbw.SbwVehicles;
import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.DroneLinks;
import dev.weltedor.skyfront.drone.DroneLongRange;
import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.DroneTuning;
import dev.weltedor.skyfront.drone.GrenadeAttachments;
import dev.weltedor.skyfront.drone.TrackerAccess;
import dev.weltedor.skyfront.drone.network.DroneStatePayload;
import dev.weltedor.skyfront.drone.network.StopControlPayload;
import dev.weltedor.skyfront.drone.registry.DroneItems;
import dev.weltedor.skyfront.entity.DebrisEntity;
import dev.weltedor.skyfront.entity.LauncherEntity;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.port.PacketDistributor;
import dev.weltedor.skyfront.util.ChunkLoadHelper;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * The short public and protected methods from here to the Osd enum are per-model settings. The
 * flight, collision, battery and wreck code below calls them instead of reading constants, and
 * InterceptorDroneEntity is one subtype that is checked for explicitly.
 */
public class DroneEntity extends Entity {

    public double controlRange() {
        return SkyfrontConfig.MAVIC_CONTROL_RANGE.get();
    }

    /**
     * Squared so serverTick can compare it directly with the squared pilot distance from m_20280_;
     * a 100-block range gives 10000.
     */
    public double controlRangeSqr() {
        double r = controlRange();
        return r * r;
    }

    /**
     * drainCharge removes 1/fullFlightTicks per airborne step, so 12.5 seconds gives 250 ticks and
     * a drain of 0.004 per step. A result of zero makes that float division infinite, and the
     * charge then falls to 0 at once.
     */
    public int fullFlightTicks() {
        // Seconds are converted to ticks before the cast, so a fractional second still counts.
        return (int) (DroneTuning.get(DroneTuning.Value.MAVIC_FLIGHT_SECONDS) * 20);
    }

    protected float thrust() {
        return AIR_ACCEL;
    }

    /**
     * A cap of zero or less disables the top-speed clamp in applyControlInput.
     */
    protected double topSpeed() {
        return 0.0D;
    }

    public double crashSpeedKmh() {
        return DroneTuning.get(DroneTuning.Value.MAVIC_CRASH_SPEED);
    }

    /**
     * Converts km/h to blocks per tick: one block per tick is 20 blocks per second, or 72 km/h, so
     * a 36 km/h setting gives 0.5.
     */
    public double crashSpeed() {
        return crashSpeedKmh() / 72.0D;
    }

    /**
     * Minimum motion length per step before recordImpact sweeps for entities; acceptReportedRam
     * also requires 75 percent of it as recent approach speed.
     */
    protected double ramSpeed() {
        return crashSpeed();
    }

    public double lookGearing() {
        return SkyfrontConfig.MAVIC_LOOK_SENSITIVITY.get();
    }

    public double gimbalLag() {
        return 0.08D;
    }

    /**
     * Ranges above 128 blocks switch loadFlightChunks to the DroneLongRange chunk grid.
     */
    public boolean needsLongRangeLink() {
        return controlRange() > 128.0D;
    }

    protected boolean carriesStores() {
        return true;
    }

    protected boolean canCarry(ItemStack stack) {
        return GrenadeAttachments.isAttachable(stack);
    }

    public GrenadeAttachments.Mount mountFor(ItemStack stack) {
        return GrenadeAttachments.mountOf(stack);
    }

    public boolean storesFollowAttitude() {
        return false;
    }

    protected float ramDamage() {
        return SkyfrontConfig.DRONE_RAM_DAMAGE.get().floatValue();
    }

    public boolean hasThermalCamera() {
        return false;
    }

    /**
     * Only BETAFLIGHT, INAV and BETAFLIGHT_GPS count as flight-controller styles.
     */
    public enum Osd {
        CAMERA, BETAFLIGHT, INAV, BETAFLIGHT_GPS, NONE;

        public boolean isFlightController() {
            return this == BETAFLIGHT || this == INAV || this == BETAFLIGHT_GPS;
        }
    }

    public Osd osdStyle() {
        return Osd.CAMERA;
    }

    public boolean hasCameraZoom() {
        return true;
    }

    public boolean hasEngineSound() {
        return true;
    }

    public boolean requiresArming() {
        return false;
    }

    /**
     * Models that need no arming always count as armed.
     */
    public boolean isArmed() {
        return !requiresArming() || armedSwitch();
    }

    /**
     * On the pilot's copy a prediction of 0 or 1 overrides the synced DATA_ARMED value; -1 means
     * no prediction, so the synced value is read.
     */
    private boolean armedSwitch() {
        return locallyControlled && pilotArmed >= 0 ? pilotArmed == 1 : f_19804_.m_135370_(DATA_ARMED);
    }

    /**
     * The pilot's copy only records the prediction and never writes the synced field; every other
     * copy writes DATA_ARMED.
     */
    public void setArmed(boolean armed) {
        if (locallyControlled) {
            pilotArmed = armed ? 1 : 0;
        } else {
            f_19804_.m_135381_(DATA_ARMED, armed);
        }
    }

    /**
     * Prediction slots for the pilot's copy: pilotArmed is -1, 0 or 1, and a NaN pilotCharge means
     * no predicted charge. clearPilotPrediction resets both.
     */
    private int pilotArmed = -1;
    private float pilotCharge = Float.NaN;

    public static final float MIN_PITCH = -25.0F;
    public static final float MAX_PITCH = 90.0F;

    private static final float AIR_ACCEL = 0.026F;
    protected static final float AIR_FRICTION = 0.91F;
    private static final float VERTICAL_FRICTION = 0.98F;

    /**
     * A held key sets its axis to INPUT_PEAK. After release, decay pulls it back toward zero by
     * INPUT_DECAY per step. The BOOST and HOLD pairs scale friction per axis, depending on whether
     * the input pushes along the current motion.
     */
    private static final float INPUT_PEAK = 1.5F;
    private static final float INPUT_DECAY = 0.3F;
    protected static final float HORIZONTAL_BOOST = 1.05F;
    private static final float HORIZONTAL_HOLD = 0.95F;
    private static final float VERTICAL_BOOST = 0.99F;
    private static final float VERTICAL_HOLD = 0.87F;

    /**
     * While autolanding, the fall speed grows by 0.012 per tick up to 0.1 blocks per tick
     * downward.
     */
    private static final double AUTOLAND_SPEED = 0.1D;
    private static final double AUTOLAND_EASE = 0.012D;

    /**
     * Horizontal velocity kept per tick while autolanding.
     */
    private static final double AUTOLAND_DRAG = 0.93D;

    /**
     * Horizontal velocity kept per step while skidding on the ground in settleOnGround.
     */
    private static final double GROUND_FRICTION = 0.82D;

    /**
     * Skids whose next horizontal speed falls below this many blocks per tick are stopped dead.
     */
    private static final double SKID_STOP_SPEED = 0.02D;

    public void clearPilotPrediction() {
        pilotArmed = -1;
        pilotCharge = Float.NaN;
    }

    /**
     * Observer copies read the synced, quantized DATA_LOAD. The authoritative side and the pilot's
     * copy compute the value live from the input axes.
     */
    public final float inputLoad() {
        return m_9236_().f_46443_ && !locallyControlled
                ? f_19804_.m_135370_(DATA_LOAD)
                : computeInputLoad();
    }

    /**
     * Length of the three input axes scaled so one held key reads 1. Forward alone at 1.5 gives
     * 1.0; forward and sideways together give 2.12 / 1.5, which is capped at 1; after one released
     * step the forward axis is 1.0, giving 0.667.
     */
    protected float computeInputLoad() {
        double d = Math.sqrt(inputSideways * inputSideways + inputVertical * inputVertical + inputForward * inputForward)
                / INPUT_PEAK;
        return (float) Mth.m_14008_(d, 0.0D, 1.0D);
    }

    /**
     * The value is only written when it differs, so an unchanged load marks nothing for sync. A
     * live load of 0.667 is stored as 11/16, or 0.6875.
     */
    private void syncInputLoad() {
        // Quantized to sixteenths so small stick changes don't resync every tick
        float load = Math.round(computeInputLoad() * 16.0F) / 16.0F;
        if (f_19804_.m_135370_(DATA_LOAD) != load) {
            f_19804_.m_135381_(DATA_LOAD, load);
        }
    }

    public float minPitch() {
        return MIN_PITCH;
    }

    public float maxPitch() {
        return MAX_PITCH;
    }

    public float bodyPitch(float partialTick) {
        return 0.0F;
    }

    public float bodyRoll(float partialTick) {
        return 0.0F;
    }

    /**
     * Synced fields; m_8097_ gives them their defaults: no controller, full charge, empty
     * attachment, not wrecked, zero load and disarmed.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_CONTROLLER =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Float> DATA_CHARGE =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<ItemStack> DATA_ATTACHMENT =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Boolean> DATA_WRECKED =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_LOAD =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_ARMED =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Marks the copy flown by the local pilot. While it is set, acceptSnapshot, m_6453_ and
     * m_6001_ ignore remote updates, and arm and charge go through the prediction slots.
     */
    public boolean locallyControlled;

    /**
     * Accepted inputs that have not been flown yet, oldest first, holding at most
     * MAX_QUEUED_INPUTS.
     */
    private final ArrayDeque<PilotInput> inputQueue = new ArrayDeque<>();

    /**
     * Input most recently flown or dropped; it is repeated when the link stalls.
     */
    private PilotInput lastInput = PilotInput.NEUTRAL;

    /**
     * Sequence of lastInput, or -1 before any input has been flown or dropped; linkAckSeq builds
     * on it.
     */
    private int lastInputSeq = -1;

    /**
     * Highest sequence accepted. Anything equal or lower is ignored. It starts at
     * Integer.MIN_VALUE, the same value as NO_ORDER, which orderSeq relies on.
     */
    private int receivedSeq = Integer.MIN_VALUE;

    /**
     * Wall-clock time of the last accepted input, which flyQueuedInputs uses to measure silence in
     * tick units.
     */
    private long lastInputNanos = System.nanoTime();

    /**
     * Guessed steps flown during a stall. Each later arriving input discards one of them instead
     * of being flown, because that step has already been simulated.
     */
    private int owedInputs = 0;

    /**
     * Budget of steps that may be flown. It is refilled by one per 50 ms of wall time and capped
     * at MAX_INPUT_CREDIT, so a burst of inputs cannot run the drone faster than real time for
     * long.
     */
    private double inputCredit = 4.0D;

    /**
     * Zero means the credit clock has not started; the first refill only stamps the time.
     */
    private long creditClock = 0L;

    /**
     * Ticks spent controlled since the last accepted input. Past LINK_SILENCE_TICKS, serverTick
     * releases control.
     */
    private int inputSilence;

    /**
     * Count of simulated steps, stamped on each broadcast snapshot so observers can order and pace
     * them.
     */
    private int simTick;

    /**
     * Set by each simulated step; broadcastState sends nothing on a tick without one.
     */
    private boolean simulatedThisTick;

    /**
     * After 20 tick-lengths of wall-clock silence, a repeated input is sent in its released form.
     * Before any first input, the drone is also flown neutral after this long.
     */
    private static final int INPUT_SILENCE_LIMIT = 20;

    /**
     * 100 ticks is five seconds at the usual 20 ticks per second.
     */
    private static final int LINK_SILENCE_TICKS = 100;

    /**
     * Silence shorter than this is waited out without guessing a step.
     */
    private static final int STALL_TOLERANCE_TICKS = 4;

    private static final int MAX_QUEUED_INPUTS = 40;

    private static final int MAX_INPUTS_PER_TICK = 40;

    private static final double INPUT_CREDIT_START = 4.0D;

    private static final double MAX_INPUT_CREDIT = 40.0D;

    /**
     * 50 ms per tick, matching 20 ticks per second.
     */
    private static final double NANOS_PER_TICK = 50_000_000.0D;

    /**
     * Caps the owed count so a long stall cannot make the drone discard an unbounded run of later
     * inputs.
     */
    private static final int MAX_OWED_INPUTS = 100;

    /**
     * Largest yaw change setGimbal applies in one call.
     */
    private static final float MAX_GIMBAL_STEP = 170.0F;

    private float stickRoll;

    private float stickPitch;

    private float stickYaw;

    private float stickThrottle;

    /**
     * Marks dropAtSeq and destructAtSeq as having no pending order.
     */
    private static final int NO_ORDER = Integer.MIN_VALUE;

    /**
     * Duplicate or late inputs whose sequence is at or below receivedSeq are ignored. Each
     * accepted input resets the silence counters and is queued after sanitized() processes it.
     */
    public void acceptPilotInput(PilotInput input) {
        if (input.seq() <= receivedSeq) {
            return;
        }
        receivedSeq = input.seq();
        inputQueue.addLast(input.sanitized());
        // On overflow, the oldest input is counted as flown without being simulated and cancels
        // one owed step. With a 41st input queued, the oldest one becomes lastInput.
        while (inputQueue.size() > MAX_QUEUED_INPUTS) {
            PilotInput dropped = inputQueue.pollFirst();
            lastInput = dropped;
            lastInputSeq = dropped.seq();
            if (owedInputs > 0) owedInputs--;
        }
        inputSilence = 0;
        lastInputNanos = System.nanoTime();
    }

    /**
     * The sequence the simulation counts as reached: the last flown input plus the guessed steps.
     * With input 50 flown and 3 guessed steps, it is 53; carryOutOrders fires orders at or below
     * this value.
     */
    public int linkAckSeq() {
        return lastInputSeq < 0 ? -1 : lastInputSeq + owedInputs;
    }

    /**
     * Bit 64 says the input carries an arming request and bit 128 holds the wanted state; bits 1
     * to 32 feed applyControlInput as forward, backward, left, right, up and down. Arming is only
     * changed on models that need it and are not wrecked.
     */
    public void flyPilotStep(PilotInput input) {
        if (input.holds(64) && requiresArming() && !isWrecked()) {
            boolean want = input.holds(128);
            if (armedSwitch() != want) {
                setArmed(want);
            }
        }
        // Charge drains only for steps taken while airborne.
        if (!isGrounded()) drainCharge();
        setSticks(input.roll(), input.pitch(), input.yaw(), input.throttle());
        // Gimbal angles from the input are ignored on models flown on sticks.
        if (!flownOnSticks() && input.hasGimbal()) {
            setGimbal(input.gimbalYaw(), input.gimbalPitch());
        }
        applyControlInput(
                input.holds(1),
                input.holds(2),
                input.holds(4),
                input.holds(8),
                input.holds(16),
                input.holds(32)
        );
    }

    protected boolean isPiloted() {
        return locallyControlled || isControlled();
    }

    public boolean flownOnSticks() {
        return false;
    }

    /**
     * If the yaw difference exceeds 170 degrees in magnitude, yaw moves 170 degrees in the
     * difference's direction. From 0, a request for 175 lands at 170. Pitch is held within
     * minPitch and maxPitch.
     */
    public void setGimbal(float yaw, float pitch) {
        float delta = Mth.m_14177_(yaw - m_146908_());
        if (Math.abs(delta) <= MAX_GIMBAL_STEP) {
            m_146922_(yaw);
        } else {
            m_146922_(m_146908_() + Math.copySign(MAX_GIMBAL_STEP, delta));
        }
        m_146926_(Mth.m_14036_(pitch, minPitch(), maxPitch()));
    }

    /**
     * Roll, pitch and yaw are held in -1..1; throttle is held in 0..1.
     */
    public void setSticks(float roll, float pitch, float yaw, float throttle) {
        stickRoll = Mth.m_14036_(roll, -1.0F, 1.0F);
        stickPitch = Mth.m_14036_(pitch, -1.0F, 1.0F);
        stickYaw = Mth.m_14036_(yaw, -1.0F, 1.0F);
        stickThrottle = Mth.m_14036_(throttle, 0.0F, 1.0F);
    }

    protected float stickRoll() {
        return stickRoll;
    }

    protected float stickPitch() {
        return stickPitch;
    }

    protected float stickYaw() {
        return stickYaw;
    }

    protected float stickThrottle() {
        return stickThrottle;
    }

    public float throttleStick() {
        return stickThrottle;
    }

    /**
     * Called from setController, so a new pilot starts with centred sticks.
     */
    protected void releaseSticks() {
        stickRoll = 0.0F;
        stickPitch = 0.0F;
        stickYaw = 0.0F;
        stickThrottle = 0.0F;
    }

    /**
     * Puts all link bookkeeping back to a fresh-link state, including pending orders and the
     * starting credit of 4, so sequence numbers from the previous pilot cannot affect the next
     * one.
     */
    private void resetPilotQueue() {
        inputQueue.clear();
        lastInput = PilotInput.NEUTRAL;
        lastInputSeq = -1;
        receivedSeq = Integer.MIN_VALUE;
        lastInputNanos = System.nanoTime();
        owedInputs = 0;
        inputCredit = INPUT_CREDIT_START;
        creditClock = 0L;
        inputSilence = 0;
        dropAtSeq = NO_ORDER;
        destructAtSeq = NO_ORDER;
    }

    /**
     * Sequence at which the pending drop or self-destruct runs, or NO_ORDER.
     */
    private int dropAtSeq = NO_ORDER;

    private int destructAtSeq = NO_ORDER;

    /**
     * While set, movement emission is suppressed, entityInTheWay adds no latency lead, and
     * recordImpact skips the entity sweep.
     */
    private boolean replaying;

    /**
     * Measured in blocks per tick; it is multiplied by 72 to compare with crashSpeedKmh.
     */
    public float lastCollisionSpeed;

    @Nullable
    public Entity lastRammed;

    private static final double CLOSING_LEAD = 4.0D;

    /**
     * Stores the order's sequence and tries it at once, since the simulation may already have
     * reached it.
     */
    public void orderDrop(ServerPlayer pilot, int seq) {
        dropAtSeq = orderSeq(seq);
        carryOutOrders(pilot);
    }

    public void orderSelfDestruct(ServerPlayer pilot, int seq) {
        destructAtSeq = orderSeq(seq);
        carryOutOrders(pilot);
    }

    /**
     * Before any input has been received, the order gets sequence -1. That is not above the -1
     * that linkAckSeq returns with nothing flown, so it fires at once. Otherwise the order is
     * capped at receivedSeq, so an order for input 120 with only 110 received waits for 110.
     */
    private int orderSeq(int seq) {
        return receivedSeq == NO_ORDER ? -1 : Math.min(seq, receivedSeq);
    }

    // Orders wait until the simulation has reached the input they were given at
    private boolean carryOutOrders(@Nullable ServerPlayer pilot) {
        // Returns false only when a self-destruct has removed the entity; callers then stop
        // stepping. A due drop runs before a due self-destruct, and a drop with no pilot is
        // cleared without releasing anything.
        if (dropAtSeq == NO_ORDER && destructAtSeq == NO_ORDER) return true;
        int reached = linkAckSeq();
        if (dropAtSeq != NO_ORDER && dropAtSeq <= reached) {
            dropAtSeq = NO_ORDER;
            if (pilot != null) releaseStore(pilot);
        }
        if (destructAtSeq != NO_ORDER && destructAtSeq <= reached) {
            destructAtSeq = NO_ORDER;
            selfDestruct(pilot);
            return !m_213877_();
        }
        return true;
    }

    public void selfDestruct(@Nullable Entity by) {
    }

    /**
     * Only droppable stores on a ServerLevel are released. The attachment is cleared before the
     * release; if the release fails or throws, the stack is passed to m_19983_ so the item is
     * kept.
     */
    private void releaseStore(ServerPlayer pilot) {
        ItemStack store = getAttachment();
        if (!GrenadeAttachments.isDroppable(store) || !(m_9236_() instanceof ServerLevel level)) return;
        setAttachment(ItemStack.f_41583_);
        boolean released = false;
        try {
            released = GrenadeAttachments.release(level, pilot, store, grenadeDropPoint(), m_20184_());
        } catch (Throwable t) {
            DroneMod.LOGGER.error("Could not release {} from the drone",
                    BuiltInRegistries.f_257033_.m_7981_(store.m_41720_()), t);
        }
        if (!released) m_19983_(store);
    }

    /**
     * Copies the state a flight step changes into a caller-owned object, for use with
     * restoreFlightState; this base model reports no airframe.
     */
    public void captureFlightState(DroneFlightState out) {
        out.x = m_20185_();
        out.y = m_20186_();
        out.z = m_20189_();
        Vec3 v = m_20184_();
        out.vx = v.f_82479_;
        out.vy = v.f_82480_;
        out.vz = v.f_82481_;
        out.yRot = m_146908_();
        out.xRot = m_146909_();
        out.inputSideways = inputSideways;
        out.inputVertical = inputVertical;
        out.inputForward = inputForward;
        out.charge = getCharge();
        out.armed = armedSwitch();
        out.airframe = false;
    }

    /**
     * Charge and arming are only written when they differ, so restoring an unchanged state touches
     * neither the prediction slots nor the synced fields.
     */
    public void restoreFlightState(DroneFlightState state) {
        m_6034_(state.x, state.y, state.z);
        m_20334_(state.vx, state.vy, state.vz);
        m_146922_(state.yRot);
        m_146926_(state.xRot);
        inputSideways = state.inputSideways;
        inputVertical = state.inputVertical;
        inputForward = state.inputForward;
        if (getCharge() != state.charge) setCharge(state.charge);
        if (armedSwitch() != state.armed) setArmed(state.armed);
    }

    public void setReplaying(boolean replaying) {
        this.replaying = replaying;
    }

    /**
     * Replayed steps report MovementEmission.NONE.
     */
    @Override
    protected Entity.MovementEmission m_142319_() {
        return replaying ? Entity.MovementEmission.NONE : super.m_142319_();
    }

    /**
     * Copies the current position and rotation into f_19854_ to f_19860_, so the old and new
     * values match.
     */
    public void settleInterpolation() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /**
     * Uses the same km/h threshold as flyOneStep. The id of the rammed entity is stored, or -1 for
     * a wall or ground hit, for consumePredictedImpact and predictedRamId.
     */
    public void notePredictedImpact() {
        if (lastCollisionSpeed * 72.0D >= crashSpeedKmh()) {
            impactPredicted = true;
            predictedRamId = lastRammed != null ? lastRammed.m_19879_() : -1;
        }
    }

    /**
     * contact is the fraction, from 0 to 1, of the step's motion at which the drone first touches
     * the entity.
     */
    protected record Ram(Entity entity, double contact) {
    }

    @Nullable
    private Ram entityInTheWay(Vec3 from, Vec3 motion) {
        // The drone has already moved by the time recordImpact calls this, so its box is shifted
        // back to the step's start.
        AABB hull = m_20191_().m_82386_(from.f_82479_ - m_20185_(), from.f_82480_ - m_20186_(), from.f_82481_ - m_20189_());
        // Only the pilot's own non-replayed copy adds a lead for packet age, since what it sees of
        // other entities is that old.
        double oneWay = m_9236_().f_46443_ && locallyControlled && !replaying
                ? ClientLatency.packetAgeTicks() : 0.0D;
        // The search box covers the step plus 4.1 blocks, plus 8 blocks per tick of lead; two
        // ticks of packet age widen it by 20.1 blocks.
        AABB sweep = hull.m_82369_(motion).m_82400_(4.1D + oneWay * LEAD_REACH_PER_TICK);
        Ram nearest = null;
        for (Entity other : m_9236_().m_6249_(this, sweep, this::isSolidToDrone)) {
            Vec3 relative = motion.m_82546_(other.m_20184_());
            AABB box = other.m_20191_().m_82400_(0.1D);
            // Moves the target box forward by its velocity over the lead ticks, toward where the
            // entity is by then.
            if (oneWay > 0.0D) box = box.m_82383_(other.m_20184_().m_82490_(leadTicks(other, oneWay)));
            double entry = sweptContact(hull, relative, box);
            // Also test against where the other entity was at the start of its last step
            Vec3 travel = new Vec3(other.m_20185_() - other.f_19854_, other.m_20186_() - other.f_19855_,
                    other.m_20189_() - other.f_19856_);
            // A drone that flew several steps in its last tick has its travel split per step, so
            // the second test uses one step's movement.
            if (other instanceof DroneEntity watched && watched.stepsLastTick > 1) {
                travel = travel.m_82490_(1.0D / watched.stepsLastTick);
            }
            if (travel.m_82556_() > 1.0E-6D) {
                double swept = sweptContact(hull, motion.m_82546_(travel), box.m_82383_(travel.m_82490_(-1.0D)));
                if (swept >= 0.0D && (entry < 0.0D || swept < entry)) entry = swept;
            }
            // The entity with the earliest contact fraction wins.
            if (entry >= 0.0D && (nearest == null || entry < nearest.contact)) {
                nearest = new Ram(other, entry);
            }
        }
        return nearest;
    }

    /**
     * Steps the authoritative side simulated in the last tick, at least 1; m_8119_ is the only
     * place that sets it.
     */
    private int stepsLastTick = 1;

    private static final double LEAD_REACH_PER_TICK = 8.0D;

    /**
     * A ShahedEntity is led by the one-way age alone. An observed drone that is playing snapshots
     * adds its playback delay to twice the age: 1.5 ticks of age and a 2-tick delay give 5. Other
     * entities get twice the age.
     */
    private static double leadTicks(Entity other, double oneWay) {
        if (other instanceof ShahedEntity) return oneWay;
        if (other instanceof DroneEntity watched && !Double.isNaN(watched.playbackTick)) {
            return 2.0D * oneWay + watched.playbackDelay;
        }
        return oneWay * 2.0D;
    }

    // Slab test: fraction of the motion at which the boxes first touch, or -1 if they never do
    private static double sweptContact(AABB self, Vec3 motion, AABB box) {
        // Each axis narrows the window from enter to leave, which starts as the whole step from 0
        // to 1. Self spanning x 0..1 moving +4 toward a box at x 3..4 gives t1 = 0.5 and t2 = 1,
        // so contact is at 0.5. Boxes already overlapping give 0.
        double enter = 0.0D;
        double leave = 1.0D;
        double[][] axes = {
                {motion.f_82479_, self.f_82288_, self.f_82291_, box.f_82288_, box.f_82291_},
                {motion.f_82480_, self.f_82289_, self.f_82292_, box.f_82289_, box.f_82292_},
                {motion.f_82481_, self.f_82290_, self.f_82293_, box.f_82290_, box.f_82293_}};
        for (double[] a : axes) {
            double speed = a[0];
            double myLow = a[1], myHigh = a[2], boxLow = a[3], boxHigh = a[4];
            // With no motion on an axis, the boxes must already overlap on it, or they never
            // touch.
            if (speed == 0.0D) {
                if (myHigh <= boxLow || myLow >= boxHigh) return -1.0D;
            } else {
                double t1 = (boxLow - myHigh) / speed;
                double t2 = (boxHigh - myLow) / speed;
                enter = Math.max(enter, Math.min(t1, t2));
                leave = Math.min(leave, Math.max(t1, t2));
            }
        }
        // An empty window, including one whose contact lies beyond this step, returns -1.
        return enter <= leave ? enter : -1.0D;
    }

    /**
     * Removed entities, spectating players, debris, launchers and drone stands are ignored. Other
     * drones count only as interceptors flying as aircraft and not wrecked. Anything else counts
     * if its m_5829_ or m_6087_ says so.
     */
    private boolean isSolidToDrone(Entity other) {
        if (other.m_213877_()) return false;
        // Plain drones never block one another, because this class answers m_6087_ with true and
        // would otherwise always count.
        if (other instanceof DroneEntity drone) {
            return drone instanceof InterceptorDroneEntity interceptor
                    && interceptor.fliesAsAircraft() && !interceptor.isWrecked();
        }
        if (other instanceof Player player && player.m_5833_()) return false;
        if (other instanceof DebrisEntity) return false;
        if (other instanceof LauncherEntity) return false;
        if (other instanceof DroneStandEntity) return false;
        return other.m_5829_() || other.m_6087_();
    }

    /**
     * -1 means not loaded yet; getHealth fills it from maxHitpoints on first use.
     */
    private float health = -1.0F;
    private boolean destroyed;

    /**
     * Grows only during a plane-style wreck fall, and drives roll, banking, sink and swerve.
     */
    private float spin;

    private float roll;
    private float rollOld;

    /**
     * Chosen as 1 or -1 when the fall starts; 0 before that.
     */
    private int swerve;

    /**
     * Input axes in -1.5..1.5, set by decay each step.
     */
    protected float inputSideways;
    protected float inputVertical;
    protected float inputForward;

    /**
     * lerpSteps acts as a flag: 1 while a tracker target from m_6453_ is waiting to be used, 0
     * once it is consumed.
     */
    private int lerpSteps;
    private double lerpX, lerpY, lerpZ, lerpYRot, lerpXRot;

    /**
     * Ticks left to spread the pending tracker rotation over.
     */
    private int rotSteps;

    /**
     * Remaining offset toward the tracker target; a quarter of it is applied each observer tick.
     */
    private Vec3 observerCorrection = Vec3.f_82478_;

    /**
     * Observer ticks since the last tracker update; after OBSERVER_SILENCE_TICKS, extrapolation
     * stops.
     */
    private int trackerSilence;

    private record Snapshot(int simTick, double x, double y, double z,
                            double vx, double vy, double vz,
                            float yRot, float xRot, Quaternionf attitude) {
    }

    private final ArrayDeque<Snapshot> snapshots = new ArrayDeque<>();

    /**
     * Position on the simulation clock being shown, which may be fractional; NaN when no playback
     * is running.
     */
    private double playbackTick = Double.NaN;

    /**
     * How many simulation ticks playback stays behind the newest snapshot.
     */
    private double playbackDelay = SNAPSHOT_DELAY_START;

    /**
     * Half of Integer.MAX_VALUE marks no snapshot yet. It fails every staleness check, and the
     * increments in tickObserver cannot overflow it.
     */
    private int ticksSinceSnapshot = Integer.MAX_VALUE / 2;

    private int steadyTicks;

    /**
     * Counts observer ticks, giving a local clock against which the stream rate is measured.
     */
    private int observerClock;

    /**
     * Smoothed simulation ticks received per observer tick, kept within STREAM_RATE_MIN and
     * STREAM_RATE_MAX.
     */
    private double streamRate = 1.0D;

    /**
     * Integer.MIN_VALUE means the rate window has not started; the next snapshot opens it.
     */
    private int rateFromSim = Integer.MIN_VALUE;

    private int rateFromClock;

    /**
     * Smoothed gap in simulation ticks between consecutive snapshots.
     */
    private double snapshotSpacing = 1.0D;

    /**
     * Leftover offset from a playback jump, added to the played position and shrunk to 70 percent
     * each tick until it is negligible.
     */
    private Vec3 playbackCorrection = Vec3.f_82478_;

    /**
     * Set by playSnapshots and cleared at the start of each observer tick, so it is non-null only
     * while snapshots are being played.
     */
    @Nullable
    protected Quaternionf playedAttitude;

    private static final int SNAPSHOT_BUFFER = 32;

    private static final int SNAPSHOT_STALE_TICKS = 10;

    private static final double SNAPSHOT_DELAY_START = 2.0D;

    private static final double SNAPSHOT_DELAY_MIN = 1.5D;

    private static final double SNAPSHOT_DELAY_MAX = 6.0D;

    private static final double SNAPSHOT_RESYNC_TICKS = 8.0D;

    private static final double SNAPSHOT_MAX_SKEW = 0.15D;

    private static final double SNAPSHOT_CATCH_UP = 0.1D;

    private static final int STREAM_RATE_WINDOW = 10;

    private static final double STREAM_RATE_MIN = 0.05D;

    private static final double STREAM_RATE_MAX = 1.5D;

    private static final double PLAYBACK_CORRECTION_KEEP = 0.7D;

    private static final double SNAPSHOT_MAX_GUESS = 3.0D;

    /**
     * Playback that stays at or behind the newest snapshot for this many ticks shortens its delay
     * by 0.25.
     */
    private static final int SNAPSHOT_STEADY_TICKS = 100;

    private boolean impactPredicted;

    /**
     * The pilot's copy ignores snapshots. Sequences are handled in order: late duplicates within
     * 32 ticks are dropped; one more than 32 ticks older than the newest is taken as a restarted
     * counter and clears the buffer.
     */
    public void acceptSnapshot(DroneStatePayload state) {
        if (locallyControlled) return;
        Snapshot last = snapshots.peekLast();
        // Snapshots are sorted by simTick, so only a new one past the last one can be appended.
        if (last != null && state.simTick() <= last.simTick()) {
            if (state.simTick() >= last.simTick() - SNAPSHOT_BUFFER) return;
            forgetSnapshots();
        }
        // After a long gap, the buffer starts over. A snapshot arriving at or behind the playback
        // point instead raises the delay by 0.5, up to maxPlaybackDelay; 2 becomes 2.5.
        if (ticksSinceSnapshot > staleTicks()) {
            forgetSnapshots();
        } else if (!Double.isNaN(playbackTick) && state.simTick() <= playbackTick) {
            playbackDelay = Math.min(maxPlaybackDelay(), playbackDelay + 0.5D);
            steadyTicks = 0;
        }
        // Timing is measured against the previous newest snapshot before the new one is appended.
        timeStream(snapshots.peekLast(), state.simTick());
        snapshots.addLast(new Snapshot(state.simTick(), state.x(), state.y(), state.z(),
                state.vx(), state.vy(), state.vz(), state.yRot(), state.xRot(),
                new Quaternionf(state.qx(), state.qy(), state.qz(), state.qw()).normalize()));
        while (snapshots.size() > SNAPSHOT_BUFFER) snapshots.pollFirst();
        // Resets the age, which tickObserver increments and compares with staleTicks.
        ticksSinceSnapshot = 0;
    }

    /**
     * Clears the buffer and playback. The delay restarts at 2 ticks or at minPlaybackDelay if that
     * is larger, and a new rate window begins.
     */
    private void forgetSnapshots() {
        snapshots.clear();
        playbackTick = Double.NaN;
        ticksSinceSnapshot = Integer.MAX_VALUE / 2;
        playbackDelay = Math.max(SNAPSHOT_DELAY_START, minPlaybackDelay());
        steadyTicks = 0;
        rateFromSim = Integer.MIN_VALUE;
    }

    private void timeStream(@Nullable Snapshot last, int simTick) {
        if (last != null && simTick > last.simTick()) {
            // Moves the spacing 20 percent toward the latest gap; a spacing of 1 and a gap of 3
            // give 1.4.
            snapshotSpacing += (simTick - last.simTick() - snapshotSpacing) * 0.2D;
        }
        // The first snapshot after a reset only opens the rate window.
        if (rateFromSim == Integer.MIN_VALUE) {
            rateFromSim = simTick;
            rateFromClock = observerClock;
            return;
        }
        int ticks = observerClock - rateFromClock;
        // The rate is measured over at least 10 observer ticks, limited to 0.05..1.5, and blended
        // half way into streamRate. 25 simulation ticks in 10 observer ticks gives 2.5, limited to
        // 1.5, which moves a rate of 1 to 1.25.
        if (ticks >= STREAM_RATE_WINDOW) {
            double rate = (simTick - rateFromSim) / (double) ticks;
            streamRate += (Mth.m_14008_(rate, STREAM_RATE_MIN, STREAM_RATE_MAX) - streamRate) * 0.5D;
            rateFromSim = simTick;
            rateFromClock = observerClock;
        }
    }

    /**
     * The delay stays at least 1.5 ticks and at least one snapshot gap.
     */
    private double minPlaybackDelay() {
        return Math.max(SNAPSHOT_DELAY_MIN, snapshotSpacing);
    }

    /**
     * The ceiling stays at least 6 ticks and at least two gaps plus one; a spacing of 4 gives a
     * range of 4 to 9.
     */
    private double maxPlaybackDelay() {
        return Math.max(SNAPSHOT_DELAY_MAX, 2.0D * snapshotSpacing + 1.0D);
    }

    /**
     * Three snapshot gaps, converted to observer ticks and limited to 10..60. A spacing of 5 at
     * rate 1 gives 15; a spacing of 1 gives 10.
     */
    private int staleTicks() {
        double spacing = snapshotSpacing / Math.max(streamRate, STREAM_RATE_MIN);
        return (int) Mth.m_14008_(Math.ceil(3.0D * spacing), SNAPSHOT_STALE_TICKS, 60);
    }

    // Plays the server snapshots back a little behind the newest one, at the measured stream rate
    private void playSnapshots() {
        // Requires a non-empty buffer; tickObserver only calls this when snapshots exist.
        Snapshot newest = snapshots.peekLast();
        Vec3 drawnFrom = m_20182_();

        double desired = newest.simTick() - playbackDelay;
        boolean jumped = false;
        // Playback starts at the newest snapshot. If it drifts more than max(8, 2 × spacing + 2)
        // ticks from the desired point, it jumps there.
        if (Double.isNaN(playbackTick)) {
            playbackTick = newest.simTick();
            jumped = true;
        } else if (Math.abs(desired - playbackTick) > Math.max(SNAPSHOT_RESYNC_TICKS, 2.0D * snapshotSpacing + 2.0D)) {
            playbackTick = desired;
            jumped = true;
        } else {
            // Otherwise it advances at the stream rate plus a catch-up of 10 percent of the error,
            // limited to 15 percent of the rate. At rate 1 and 3 ticks behind, it advances 1.15.
            double rate = streamRate;
            playbackTick += rate + Mth.m_14008_((desired - playbackTick) * SNAPSHOT_CATCH_UP,
                    -SNAPSHOT_MAX_SKEW * rate, SNAPSHOT_MAX_SKEW * rate);
        }
        // Running past the newest snapshot breaks the steady run. Only a long run within the
        // buffer lets the delay shrink.
        if (playbackTick > newest.simTick()) {
            steadyTicks = 0;
        } else if (++steadyTicks > SNAPSHOT_STEADY_TICKS) {
            playbackDelay = Math.max(minPlaybackDelay(), playbackDelay - 0.25D);
            steadyTicks = 0;
        }

        // Drops the oldest snapshot while the second is not after the playback point, leaving the
        // first at or before it and the next after it.
        while (snapshots.size() >= 2) {
            Iterator<Snapshot> it = snapshots.iterator();
            it.next();
            if (it.next().simTick() <= playbackTick) {
                snapshots.pollFirst();
            } else {
                break;
            }
        }

        Iterator<Snapshot> it = snapshots.iterator();
        Snapshot a = it.next();
        Snapshot b = it.hasNext() ? it.next() : null;

        double x;
        double y;
        double z;
        Vec3 velocity;
        float yaw;
        float pitch;
        Quaternionf attitude = new Quaternionf();

        // Before the first snapshot, or with only one left, the position is extrapolated from its
        // velocity for at most 3 ticks; a negative offset is held at the snapshot itself.
        if (b == null || playbackTick <= a.simTick()) {
            double dt = Mth.m_14008_(playbackTick - a.simTick(), 0.0D, SNAPSHOT_MAX_GUESS);
            x = a.x() + a.vx() * dt;
            y = a.y() + a.vy() * dt;
            z = a.z() + a.vz() * dt;
            velocity = new Vec3(a.vx(), a.vy(), a.vz());
            yaw = a.yRot();
            pitch = a.xRot();
            attitude.set(a.attitude());
        } else {
            double t = (playbackTick - a.simTick()) / (b.simTick() - a.simTick());
            x = Mth.m_14139_(t, a.x(), b.x());
            y = Mth.m_14139_(t, a.y(), b.y());
            z = Mth.m_14139_(t, a.z(), b.z());
            velocity = new Vec3(Mth.m_14139_(t, a.vx(), b.vx()),
                    Mth.m_14139_(t, a.vy(), b.vy()),
                    Mth.m_14139_(t, a.vz(), b.vz()));
            yaw = Mth.m_14189_((float) t, a.yRot(), b.yRot());
            pitch = Mth.m_14179_((float) t, a.xRot(), b.xRot());
            a.attitude().slerp(b.attitude(), (float) t, attitude);
        }

        // After a jump, the position the drone was drawn at is kept as an offset and eased out,
        // unless it is 24 blocks or more away.
        if (jumped) {
            Vec3 offset = drawnFrom.m_82492_(x, y, z);
            playbackCorrection = offset.m_82556_() < 24.0D * 24.0D ? offset : Vec3.f_82478_;
        }
        if (playbackCorrection != Vec3.f_82478_) {
            x += playbackCorrection.f_82479_;
            y += playbackCorrection.f_82480_;
            z += playbackCorrection.f_82481_;
            playbackCorrection = playbackCorrection.m_82490_(PLAYBACK_CORRECTION_KEEP);
            if (playbackCorrection.m_82556_() < 1.0E-6D) playbackCorrection = Vec3.f_82478_;
        }

        m_6034_(x, y, z);
        m_20256_(velocity);
        // Yaw moves by the difference from the current yaw rather than being set outright.
        m_146922_(m_146908_() + Mth.m_14177_(yaw - m_146908_()));
        m_146926_(pitch);
        playedAttitude = attitude.normalize();
    }

    /**
     * Id of the entity hit in the last predicted crash, or -1.
     */
    private int predictedRamId = -1;

    /**
     * RAM_REPORT values bound how far a reported ram may be from the drone: the target's speed,
     * capped at 3, times 10 ticks of lag, plus 3 steps of the drone's own speed, plus a 3-block
     * margin.
     */
    private static final int RAM_REPORT_LAG_TICKS = 10;

    private static final double RAM_REPORT_MARGIN = 3.0D;

    private static final double RAM_REPORT_TARGET_SPEED_CAP = 3.0D;

    private static final double RAM_REPORT_SPEED_SHARE = 0.75D;

    /**
     * recentApproach falls to 85 percent each step unless the step's motion is larger, so it holds
     * the recent peak speed.
     */
    private static final double RECENT_APPROACH_KEEP = 0.85D;

    private double recentApproach;

    private static final double OBSERVER_SNAP_DISTANCE = 24.0D;

    private static final double OBSERVER_CORRECTION_SHARE = 0.25D;

    private static final double OBSERVER_PACKET_AGE_TICKS = 2.0D;

    private static final int OBSERVER_SILENCE_TICKS = 6;

    /**
     * Last non-null controller, kept after release so kills with no attacker can be credited to
     * it. It is saved with the entity.
     */
    @Nullable
    private UUID lastPilotId;

    /**
     * Attacker whose damage downed the drone, resolved again when the wreck hits something.
     */
    @Nullable
    private UUID downedById;

    public int predictedRamId() {
        return predictedRamId;
    }

    /**
     * Returns the point on the other entity's box nearest the drone's centre, if it is within
     * reach. A target moving 0.5 and a drone moving 1 give 5 + 3 + 3 = 11 blocks. Removed, ignored
     * or other-level entities give null.
     */
    @Nullable
    public Vec3 reportedRamContact(Entity other) {
        if (other == this || !isSolidToDrone(other) || other.m_9236_() != m_9236_()) return null;
        double towardTarget = Math.min(other.m_20184_().m_82553_(), RAM_REPORT_TARGET_SPEED_CAP);
        double travelled = towardTarget * RAM_REPORT_LAG_TICKS
                + m_20184_().m_82553_() * 3.0D + RAM_REPORT_MARGIN;
        AABB hull = other.m_20191_();
        Vec3 centre = m_20191_().m_82399_();
        Vec3 nearest = new Vec3(
                Mth.m_14008_(centre.f_82479_, hull.f_82288_, hull.f_82291_),
                Mth.m_14008_(centre.f_82480_, hull.f_82289_, hull.f_82292_),
                Mth.m_14008_(centre.f_82481_, hull.f_82290_, hull.f_82293_));
        return nearest.m_82554_(centre) <= travelled ? nearest : null;
    }

    /**
     * Accepts a ram reported by the controlling pilot only if the drone is intact, the contact is
     * within reach, recent speed was high enough and no block lies in between.
     */
    public boolean acceptReportedRam(ServerPlayer pilot, Entity other) {
        if (!isControlledBy(pilot) || isWrecked() || destroyed) return false;
        Vec3 contact = reportedRamContact(other);
        if (contact == null) return false;
        if (recentApproach < ramSpeed() * RAM_REPORT_SPEED_SHARE
                || !nothingSolidBetween(contact)) return false;
        // The drone's position is taken at the bottom of its box, so it is lowered by half its
        // height to put the centre on the contact point.
        m_6034_(contact.f_82479_, contact.f_82480_ - m_20206_() * 0.5D, contact.f_82481_);
        m_20256_(Vec3.f_82478_);
        lastRammed = other;
        // Control is released before the damage and destruction, matching flyOneStep's crash
        // order.
        releaseControl(StopControlPayload.Reason.CRASHED);
        ram(other, pilot);
        destroyOnImpact(pilot);
        return true;
    }

    /**
     * Ray from the drone's centre to the contact point that ignores fluids.
     */
    private boolean nothingSolidBetween(Vec3 contact) {
        Vec3 from = m_20191_().m_82399_();
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(
                from, contact, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A block hit within 1 block of the contact point counts as clear, because it is only the
        // target's edge.
        return hit.m_6662_() == HitResult.Type.MISS
                || hit.m_82450_().m_82557_(contact) < 1.0D;
    }

    /**
     * Returns the flag and clears it, so each predicted impact is seen once.
     */
    public boolean consumePredictedImpact() {
        boolean had = impactPredicted;
        impactPredicted = false;
        return had;
    }

    public DroneEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
        f_19811_ = true;
    }

    /**
     * Defines each synced field's starting value; DATA_CHARGE starts full at 1.
     */
    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_CONTROLLER, Optional.empty());
        f_19804_.m_135372_(DATA_CHARGE, 1.0F);
        f_19804_.m_135372_(DATA_ATTACHMENT, ItemStack.f_41583_);
        f_19804_.m_135372_(DATA_WRECKED, false);
        f_19804_.m_135372_(DATA_LOAD, 0.0F);
        f_19804_.m_135372_(DATA_ARMED, false);
    }

    public boolean isWrecked() {
        return f_19804_.m_135370_(DATA_WRECKED);
    }

    public float getSpin() {
        return spin;
    }

    /**
     * Blends between last tick's roll and this tick's roll.
     */
    public float getRoll(float partialTick) {
        return Mth.m_14179_(partialTick, rollOld, roll);
    }

    public ItemStack getAttachment() {
        return f_19804_.m_135370_(DATA_ATTACHMENT);
    }

    public boolean hasAttachment() {
        return !getAttachment().m_41619_();
    }

    public void setAttachment(ItemStack stack) {
        f_19804_.m_135381_(DATA_ATTACHMENT, stack);
    }

    /**
     * Below the drone by its height plus 0.2 blocks.
     */
    public Vec3 grenadeDropPoint() {
        return m_20182_().m_82520_(0.0D, -(m_20206_() + 0.2D), 0.0D);
    }

    /**
     * The pilot's copy uses its predicted charge when it has one.
     */
    public float getCharge() {
        return locallyControlled && !Float.isNaN(pilotCharge) ? pilotCharge : f_19804_.m_135370_(DATA_CHARGE);
    }

    /**
     * Charge is held in 0..1 and, like arming, goes to the prediction slot on the pilot's copy.
     */
    public void setCharge(float charge) {
        float clamped = Mth.m_14036_(charge, 0.0F, 1.0F);
        if (locallyControlled) {
            pilotCharge = clamped;
        } else {
            f_19804_.m_135381_(DATA_CHARGE, clamped);
        }
    }

    /**
     * With 600 flight ticks, each call removes 1/600.
     */
    protected void drainCharge() {
        setCharge(getCharge() - 1.0F / fullFlightTicks());
    }

    /**
     * Only the call that brings the charge to zero or below triggers packRanOut.
     */
    public void tickBattery(boolean draining) {
        if (!draining) return;
        drainCharge();
        if (getCharge() <= 0.0F) packRanOut();
    }

    /**
     * Tells the pilot that the battery is empty or dead, depending on whether the model autolands,
     * then releases with NORMAL or BATTERY. Releasing clears the controller, so serverTick's
     * repeat check does not fire again.
     */
    private void packRanOut() {
        String warn = autolandsWhenFlat() ? "message.sfw.drone.battery_empty" : "message.sfw.drone.battery_dead";
        getControllerId().map(id -> m_9236_().m_46003_(id))
                .ifPresent(pilot -> pilot.m_5661_(Component.m_237115_(warn), true));
        releaseControl(autolandsWhenFlat()
                ? StopControlPayload.Reason.NORMAL
                : StopControlPayload.Reason.BATTERY);
    }

    public Optional<UUID> getControllerId() {
        return f_19804_.m_135370_(DATA_CONTROLLER);
    }

    public boolean isControlledBy(Player player) {
        return getControllerId().filter(id -> id.equals(player.m_20148_())).isPresent();
    }

    public boolean isControlled() {
        return getControllerId().isPresent();
    }

    /**
     * Any change, even to the same pilot, clears the input queue, pending orders and sticks. The
     * first input after taking control is accepted whatever its sequence.
     */
    public void setController(@Nullable UUID playerId) {
        if (playerId != null) {
            lastPilotId = playerId;
        }
        UUID old = getControllerId().orElse(null);
        f_19804_.m_135381_(DATA_CONTROLLER, Optional.ofNullable(playerId));
        // DroneLinks is told the old and new controller before the queue is reset.
        DroneLinks.controllerChanged(this, old, playerId);
        resetPilotQueue();
        releaseSticks();
    }

    /**
     * A null attacker falls back to the last pilot, if that player is still in this level.
     */
    @Nullable
    protected Entity creditFor(@Nullable Entity attacker) {
        if (attacker == null && lastPilotId != null) {
            return m_9236_().m_46003_(lastPilotId);
        }
        return attacker;
    }

    /**
     * The stored UUID is looked up only on a ServerLevel; otherwise the last pilot gets the
     * credit.
     */
    @Nullable
    private Entity downedBy() {
        Entity attacker = downedById == null || !(m_9236_() instanceof ServerLevel server)
                ? null : server.m_8791_(downedById);
        return creditFor(attacker);
    }

    /**
     * Vehicles are hit with the damage type held in flyIntoWall. Other targets get the mod's
     * drone_ram type if the registry has it, and fall back to flyIntoWall.
     */
    private DamageSource ramDamage(@Nullable Entity credit, boolean vehicle) {
        HolderLookup.RegistryLookup<DamageType> types =
                m_9236_().m_9598_().m_255025_(Registries.f_268580_);
        Holder.Reference<DamageType> flyIntoWall =
                types.m_255043_(DamageTypes.f_268576_);
        if (vehicle) {
            return new DamageSource(flyIntoWall, this, credit);
        }
        return new DamageSource(types.m_254902_(DRONE_RAM)
                .map(h -> (Holder<DamageType>) h).orElse(flyIntoWall), this, credit);
    }

    private static final ResourceKey<DamageType> DRONE_RAM =
            ResourceKey.m_135785_(Registries.f_268580_, DroneMod.id("drone_ram"));

    /**
     * Spin-up reaches the flying rate from rest in 6 ticks at about 4.67 per tick; spin-down drops
     * 1.4 per tick and needs 20 ticks.
     */
    static final float PROP_FLYING_RATE = 28.0F;

    private static final float PROP_AUTOLAND_RATE = 11.0F;

    private static final float PROP_SPIN_UP_STEP = PROP_FLYING_RATE / 6.0F;

    private static final float PROP_SPIN_DOWN_STEP = PROP_FLYING_RATE / 20.0F;

    private float propRate;
    private float propPhase;
    private float propPhaseOld;

    /**
     * true maps to OUT_OF_RANGE and false to NORMAL.
     */
    public void releaseControl(boolean outOfRange) {
        releaseControl(outOfRange
                ? StopControlPayload.Reason.OUT_OF_RANGE
                : StopControlPayload.Reason.NORMAL);
    }

    /**
     * Does nothing when f_46443_ is set. The stop message carries the drone's position and goes
     * only to a player with the mod's channel. A crash or destruction also unlinks that player's
     * monitor.
     */
    public void releaseControl(StopControlPayload.Reason reason) {
        if (m_9236_().f_46443_) {
            return;
        }
        getControllerId().ifPresent(controllerId -> {
            Player entity = m_9236_().m_46003_(controllerId);
            ServerPlayer player = entity instanceof ServerPlayer found ? found : null;
            if (player != null) {
                if (PacketDistributor.hasChannel(player)) {
                    PacketDistributor.sendToPlayer(player,
                            new StopControlPayload(reason, m_20185_(), m_20186_(), m_20189_()));
                }
                if (reason == StopControlPayload.Reason.DESTROYED
                        || reason == StopControlPayload.Reason.CRASHED) {
                    SbwMonitor.unlinkMatching(player, this);
                }
            }
            // DroneLongRange.release runs even when the controller is not a ServerPlayer in this
            // level, with a null player.
            DroneLongRange.release(this, player);
        });
        // The link is remembered and the controller cleared even if nobody was controlling.
        DroneLinks.remember(this);
        setController(null);
    }

    @Override
    public void m_8119_() {
        // The previous position is stored before super runs, so position blending spans only this
        // tick's movement.
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        super.m_8119_();

        if (m_9236_().f_46443_) {
            tickPropAnimation();
        }

        // The pilot's copy clears all playback and tracker state, so nothing stale is used once
        // the flag is cleared.
        if (m_9236_().f_46443_ && locallyControlled) {
            playedAttitude = null;
            forgetSnapshots();
            lerpSteps = 0;
            rotSteps = 0;
            wreckSteps = 0;
            observerCorrection = Vec3.f_82478_;
            return;
        }
        if (m_9236_().f_46443_) {
            clearPilotPrediction();
        }

        // Wreck handling comes before the observer path, so wrecked drones follow tracker updates
        // instead of snapshots.
        if (isWrecked()) {
            tickFalling();
            return;
        }

        if (m_9236_().f_46443_) {
            tickObserver();
            return;
        }

        // Records how many steps this tick simulated, at least 1, for other drones' ram checks.
        int before = simTick;
        serverTick();
        stepsLastTick = Math.max(1, simTick - before);
    }

    /**
     * Moves the rotor rate toward its target by the spin steps, then advances the phase by a
     * twentieth of the rate.
     */
    private void tickPropAnimation() {
        propPhaseOld = propPhase;
        float target = propTargetRate();
        if (target > propRate) {
            propRate = Math.min(propRate + PROP_SPIN_UP_STEP, target);
        } else {
            propRate = Math.max(propRate - PROP_SPIN_DOWN_STEP, target);
        }
        propPhase += propRate / 20.0F;
    }

    /**
     * Rotors stop when removed or grounded, spin at full rate with charge left, and run slower
     * while autolanding on an empty battery.
     */
    public float propTargetRate() {
        boolean airborne = !m_213877_() && !isGrounded();
        if (!airborne) return 0.0F;
        if (getCharge() > 0.0F) return PROP_FLYING_RATE;
        return PROP_AUTOLAND_RATE;
    }

    public float getPropPhase(float partialTick) {
        return Mth.m_14179_(partialTick, propPhaseOld, propPhase);
    }

    /**
     * Snapshots are preferred, and any pending tracker target is discarded while they play. A
     * stale buffer is cleared and the tracker fallback runs in the same tick.
     */
    private void tickObserver() {
        playedAttitude = null;
        observerClock++;
        if (!snapshots.isEmpty()) {
            if (ticksSinceSnapshot++ < staleTicks()) {
                playSnapshots();
                lerpSteps = 0;
                observerCorrection = Vec3.f_82478_;
                rotSteps = 0;
                return;
            }
            forgetSnapshots();
        }

        // Without snapshots, extrapolate from the tracker updates and ease toward them
        Vec3 velocity = ++trackerSilence > OBSERVER_SILENCE_TICKS ? Vec3.f_82478_ : m_20184_();
        // The tracker target is projected 2 ticks ahead by the velocity, and the gap to it becomes
        // the correction. Gaps over 24 blocks snap to the target instead.
        if (lerpSteps > 0) {
            lerpSteps = 0;
            Vec3 ahead = new Vec3(lerpX, lerpY, lerpZ)
                    .m_82549_(velocity.m_82490_(OBSERVER_PACKET_AGE_TICKS));
            observerCorrection = ahead.m_82546_(m_20182_());
            if (observerCorrection.m_82556_() > OBSERVER_SNAP_DISTANCE * OBSERVER_SNAP_DISTANCE) {
                m_6034_(ahead.f_82479_, ahead.f_82480_, ahead.f_82481_);
                observerCorrection = Vec3.f_82478_;
            }
        }

        // Each tick moves by the velocity plus a quarter of the remaining correction. A correction
        // of 4 blocks moves 1 block, leaving 3.
        if (velocity.m_82556_() > 1.0E-8D || observerCorrection.m_82556_() > 1.0E-6D) {
            Vec3 step = velocity.m_82549_(observerCorrection.m_82490_(OBSERVER_CORRECTION_SHARE));
            observerCorrection = observerCorrection.m_82490_(1.0D - OBSERVER_CORRECTION_SHARE);
            m_6034_(m_20185_() + step.f_82479_, m_20186_() + step.f_82480_, m_20189_() + step.f_82481_);
        }

        // Rotation moves a fraction of the remaining difference, 1/rotSteps, so it arrives on the
        // last step.
        if (rotSteps > 0) {
            float yaw = m_146908_() + (float) Mth.m_14175_(lerpYRot - m_146908_()) / rotSteps;
            float pitch = m_146909_() + (float) (lerpXRot - m_146909_()) / rotSteps;
            rotSteps--;
            m_19915_(yaw, pitch);
        }
    }

    /**
     * Chunks are refreshed every fourth tick.
     */
    private void maintainFlightChunks() {
        if (f_19797_ % 4 != 0) return;
        loadFlightChunks();
    }

    /**
     * Keeps the drone's own chunk ticking. Long-range drones hold a square of chunks around a
     * point ahead of them; others keep chunks along the flight path ticking and preload further
     * ahead.
     */
    public void loadFlightChunks() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        ChunkPos here = m_146902_();
        ChunkLoadHelper.keepTicking(level, here);
        Vec3 motion = m_20184_();
        double speed = motion.m_165924_();

        // The square is (2r + 1) chunks on a side, centred 60 percent of the stream radius ahead
        // along the motion; chunks past r + 1 are preloaded out to max((r + 1) × 32 blocks, 4
        // seconds of travel).
        if (needsLongRangeLink()) {
            double offset = DroneLongRange.streamRadius() * 16.0D * 0.6D;
            double ox = speed > 0.001D ? motion.f_82479_ / speed * offset : 0.0D;
            double oz = speed > 0.001D ? motion.f_82481_ / speed * offset : 0.0D;
            ChunkPos centre = ChunkLoadHelper.chunkAt(m_20185_() + ox, m_20189_() + oz);
            int r = DroneLongRange.loadedRadius();
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    ChunkLoadHelper.keepLoaded(level,
                            new ChunkPos(centre.f_45578_ + dx, centre.f_45579_ + dz));
                }
            }
            if (speed > 0.001D) {
                double dirX = motion.f_82479_ / speed;
                double dirZ = motion.f_82481_ / speed;
                double preloadReach = Math.max((r + 1) * 16.0D * 2.0D, speed * 20.0D * 4.0D);
                for (double d = (r + 1) * 16.0D; d <= preloadReach; d += 16.0D) {
                    ChunkPos ahead = ChunkLoadHelper.chunkAt(
                            m_20185_() + dirX * d, m_20189_() + dirZ * d);
                    ChunkLoadHelper.preloadAhead(level, ahead);
                }
            }
            return;
        }

        // A drone that is not moving only keeps its own chunk.
        if (speed < 0.001D) return;
        double dirX = motion.f_82479_ / speed;
        double dirZ = motion.f_82481_ / speed;

        // Chunks along the path are kept ticking for max(48 blocks, 2 seconds of travel), sampled
        // every 16 blocks, and a chunk that repeats is not requested twice.
        double tickReach = Math.max(48.0D, speed * 20.0D * 2.0D);
        ChunkPos last = here;
        for (double d = 16.0D; d <= tickReach; d += 16.0D) {
            ChunkPos ahead = ChunkLoadHelper.chunkAt(
                    m_20185_() + dirX * d, m_20189_() + dirZ * d);
            if (!ahead.equals(last)) {
                ChunkLoadHelper.keepTicking(level, ahead);
                last = ahead;
            }
        }

        // Preloading samples every 64 blocks beyond that, up to max(160, 6 seconds of travel). At
        // 1 block per tick, the path reaches 48 and only the point 112 blocks ahead is preloaded.
        double preloadReach = Math.max(160.0D, speed * 20.0D * 6.0D);
        for (double d = tickReach + 64.0D; d <= preloadReach; d += 64.0D) {
            ChunkPos ahead = ChunkLoadHelper.chunkAt(
                    m_20185_() + dirX * d, m_20189_() + dirZ * d);
            ChunkLoadHelper.preloadAhead(level, ahead);
        }
    }

    /**
     * Order: check the link, remember it, handle an empty battery, autoland or fly, sync the load,
     * keep chunks, broadcast.
     */
    private void serverTick() {
        simulatedThisTick = false;
        Optional<UUID> cid = getControllerId();
        ServerPlayer pilot = cid.map(id -> m_9236_().m_46003_(id))
                .filter(ServerPlayer.class::isInstance)
                .map(ServerPlayer.class::cast)
                .orElse(null);
        // A missing, removed, dead, other-level or out-of-range pilot releases with OUT_OF_RANGE;
        // more than 100 silent ticks releases with NORMAL.
        if (cid.isPresent()) {
            if (pilot == null || pilot.m_213877_() || !pilot.m_6084_()
                    || pilot.m_9236_() != m_9236_()
                    || m_20280_(pilot) > controlRangeSqr()) {
                releaseControl(true);
                pilot = null;
            } else if (inputSilence > LINK_SILENCE_TICKS) {
                releaseControl(false);
                pilot = null;
            }
        }
        if (f_19797_ % 10 == 0) {
            DroneLinks.remember(this);
        }
        // An empty battery with a pilot still attached releases it here, even without tickBattery.
        if (getCharge() <= 0.0F && isControlled()) {
            packRanOut();
        }
        // Read after any release, so a pilot dropped this tick is flown as uncontrolled.
        boolean controlled = isControlled() && pilot != null;
        // Autolanding overrides everything else. It costs one simulation step, drifts down with
        // horizontal drag, and ignores any pilot input.
        if (autolandsWhenFlat() && getCharge() <= 0.0F && !isGrounded()) {
            Vec3 velocity = m_20184_();
            double fall = Math.max(velocity.f_82480_ - AUTOLAND_EASE, -AUTOLAND_SPEED);
            m_20334_(velocity.f_82479_ * AUTOLAND_DRAG, fall, velocity.f_82481_ * AUTOLAND_DRAG);
            m_6478_(MoverType.SELF, m_20184_());
            simTick++;
            simulatedThisTick = true;
            broadcastState();
            return;
        }
        // inputSilence counts up here and is reset by each accepted input.
        if (controlled) {
            inputSilence++;
            if (!flyQueuedInputs(pilot)) return;
        } else {
            // A drone at rest on the ground is not simulated and sends no snapshot; its velocity
            // is set to exactly zero.
            if (isGrounded() && m_20184_().m_82556_() < 1.0E-6D) {
                if (m_20184_() != Vec3.f_82478_) m_20256_(Vec3.f_82478_);
                syncInputLoad();
                return;
            }
            if (!flyOneStep(PilotInput.NEUTRAL, null)) return;
        }
        syncInputLoad();
        // Chunk and long-range upkeep only run if the pilot still holds control after stepping; a
        // crash releases control first.
        if (controlled && isControlled()) {
            maintainFlightChunks();
            DroneLongRange.tick(this, pilot);
        }
        broadcastState();
    }

    // Flies the queued pilot inputs, limited by a wall-clock credit; when the link stalls, the last
    // input is repeated and the guessed steps are owed against the next inputs that arrive
    private boolean flyQueuedInputs(@Nullable ServerPlayer pilot) {
        // heard is taken before owed steps are paid off, so a tick whose inputs all went to paying
        // off owed steps still counts as heard and guesses nothing.
        boolean heard = !inputQueue.isEmpty();
        // Each queued input that covers an already guessed step is counted as flown without
        // simulating it. With input 50 flown and 3 guessed steps, arriving inputs 51 to 53 are
        // discarded and 54 is flown.
        while (owedInputs > 0 && !inputQueue.isEmpty()) {
            PilotInput owed = inputQueue.pollFirst();
            lastInput = owed;
            lastInputSeq = owed.seq();
            owedInputs--;
        }
        // Orders may have become due while owed steps were paid off.
        if (!carryOutOrders(pilot)) return false;
        refillInputCredit();

        int flown = 0;
        // At most 40 steps per tick, each costing one credit. Stepping stops early if the drone
        // crashes, self-destructs, or keepStepping reports the new position as not ticking.
        while (!inputQueue.isEmpty() && flown < MAX_INPUTS_PER_TICK && inputCredit >= 1.0D) {
            PilotInput input = inputQueue.pollFirst();
            inputCredit -= 1.0D;
            lastInput = input;
            lastInputSeq = input.seq();
            flown++;
            if (!flyOneStep(input, pilot)) return false;
            if (!carryOutOrders(pilot)) return false;
            if (!keepStepping()) break;
        }

        // After real input this tick, no guessing happens, even if credit or the per-tick limit
        // left inputs queued.
        if (heard) return true;

        double silentTicks = (System.nanoTime() - lastInputNanos) / NANOS_PER_TICK;
        // Before any input arrives, the drone waits 20 tick-lengths, then flies neutral at no
        // credit cost and without owing.
        if (lastInputSeq < 0) {
            if (silentTicks <= INPUT_SILENCE_LIMIT) return true;
            if (!flyOneStep(PilotInput.NEUTRAL, pilot)) return false;
            keepStepping();
            return true;
        }
        // Short stalls are waited out, and guessing needs credit.
        if (silentTicks <= STALL_TOLERANCE_TICKS) return true;
        if (inputCredit < 1.0D) return true;
        // Long silences repeat the input in its released form. The guess takes the next unseen
        // sequence number, so linkAckSeq moves forward with it.
        PilotInput repeat = silentTicks > INPUT_SILENCE_LIMIT ? lastInput.released() : lastInput;
        PilotInput guessed = repeat.withSeq(lastInputSeq + owedInputs + 1);
        inputCredit -= 1.0D;
        // The owed count stops at 100, but the step is still flown.
        if (owedInputs < MAX_OWED_INPUTS) owedInputs++;
        if (!flyOneStep(guessed, pilot)) return false;
        if (!carryOutOrders(pilot)) return false;
        keepStepping();
        return true;
    }

    private long steppedChunk = Long.MIN_VALUE;

    /**
     * Keeps each newly entered chunk ticking, once per chunk, and returns the level's m_143340_
     * answer for the current block; false ends this tick's stepping. Removed or non-ServerLevel
     * drones always continue.
     */
    private boolean keepStepping() {
        if (!(m_9236_() instanceof ServerLevel level) || m_213877_()) return true;
        ChunkPos chunk = m_146902_();
        if (chunk.m_45588_() != steppedChunk) {
            steppedChunk = chunk.m_45588_();
            ChunkLoadHelper.keepTicking(level, chunk);
        }
        // The answer ends the flyQueuedInputs loop early; the guess paths ignore it.
        return level.m_143340_(m_20183_());
    }

    /**
     * Adds one credit per 50 ms since the last call, capped at 40; 120 ms adds 2.4. The first call
     * only starts the clock, so credit stays at 4.
     */
    private void refillInputCredit() {
        long now = System.nanoTime();
        if (creditClock != 0L) {
            inputCredit = Math.min(MAX_INPUT_CREDIT,
                    inputCredit + (now - creditClock) / NANOS_PER_TICK);
        }
        creditClock = now;
    }

    /**
     * Returns false after a crash so callers stop stepping this tick.
     */
    private boolean flyOneStep(PilotInput input, @Nullable ServerPlayer pilot) {
        flyPilotStep(input);
        simTick++;
        simulatedThisTick = true;
        // lastCollisionSpeed was just set by recordImpact during this step.
        if (lastCollisionSpeed * 72.0D >= crashSpeedKmh()) {
            Entity credit = creditFor(pilot);
            Entity rammed = lastRammed;
            // Credit is resolved and the rammed entity saved before control is released, since
            // releasing clears the controller.
            releaseControl(StopControlPayload.Reason.CRASHED);
            if (rammed != null && !rammed.m_213877_()) {
                ram(rammed, credit);
            }
            destroyOnImpact(credit);
            return false;
        }
        return true;
    }

    /**
     * Sends only on ticks that simulated a step, from a ServerLevel, to tracked watchers with the
     * channel. The controller is skipped.
     */
    private void broadcastState() {
        if (!simulatedThisTick) return;
        if (!(m_9236_() instanceof ServerLevel level)) return;
        Vec3 velocity = m_20184_();
        Quaternionfc q = linkAttitude();
        DroneStatePayload state = new DroneStatePayload(
                m_19879_(), simTick, m_20185_(), m_20186_(), m_20189_(),
                velocity.f_82479_, velocity.f_82480_, velocity.f_82481_,
                m_146908_(), m_146909_(),
                q.x(), q.y(), q.z(), q.w());
        // TrackerAccess returns null for an entity that nothing tracks, and then nothing is sent.
        TrackerAccess.Entry tracking = TrackerAccess.tracked(level, m_19879_());
        if (tracking == null) return;
        for (ServerPlayerConnection connection : tracking.sfw$seenBy()) {
            ServerPlayer watcher = connection.m_142253_();
            if (!isControlledBy(watcher) && PacketDistributor.hasChannel(watcher)) {
                PacketDistributor.sendToPlayer(watcher, state);
            }
        }
    }

    public boolean autolandsWhenFlat() {
        return true;
    }

    /**
     * Removed or wrecked drones report dead motors.
     */
    public boolean motorsDead() {
        return m_213877_() || isWrecked();
    }

    /**
     * Tests a thin slab from 0.06 below the feet to 0.01 above, inset 0.1 from each side. The
     * drone is grounded when the level's m_45756_ check on that slab fails.
     */
    public boolean isGrounded() {
        AABB box = m_20191_();
        AABB underfoot = new AABB(
                box.f_82288_ + 0.1D, box.f_82289_ - 0.06D, box.f_82290_ + 0.1D,
                box.f_82291_ - 0.1D, box.f_82289_ + 0.01D, box.f_82293_ - 0.1D);
        return !m_9236_().m_45756_(this, underfoot);
    }

    /**
     * Also copies the new angles into f_19859_ and f_19860_, as settleInterpolation does for the
     * rest.
     */
    public void turnGimbal(double yawDelta, double pitchDelta) {
        float yRot = m_146908_() + (float) yawDelta;
        float xRot = Mth.m_14036_(m_146909_() + (float) pitchDelta, minPitch(), maxPitch());
        m_146922_(yRot);
        m_146926_(xRot);
        // Pitch is held between minPitch and maxPitch; yaw is not wrapped.
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /**
     * One flight step. The steps run in this order: decay the axes, settle on the ground, hover
     * boost, thrust, move and detect impacts, then apply friction in the drone's frame, limit
     * descent and speed, and rotate back. The move uses the velocity before friction, so friction
     * shapes the next step.
     */
    public void applyControlInput(boolean forward, boolean backward, boolean left, boolean right,
                                  boolean up, boolean down) {
        // The previous yaw shifts by the same amount as the wrapped yaw, so the drawn rotation
        // does not spin round.
        float wrappedY = Mth.m_14177_(m_146908_());
        f_19859_ += wrappedY - m_146908_();
        m_146922_(wrappedY);

        inputSideways = decay(inputSideways, left, right);
        inputVertical = decay(inputVertical, up, down);
        inputForward = decay(inputForward, forward, backward);

        // Grounded drones lose their horizontal inputs and skid first; their speed before that
        // counts as a touchdown impact.
        boolean wasGrounded = isGrounded();
        float touchdownSpeed = wasGrounded ? settleOnGround() : 0.0F;

        // Up always counts as hovering; other keys count only in the air. Slow hovering drones get
        // 4 percent more horizontal speed.
        boolean hovering = up || !wasGrounded && (forward || backward || left || right || down);
        if (hovering && m_20184_().m_165925_() < 1.0D) {
            m_20256_(m_20184_().m_82542_(1.04D, 1.0D, 1.04D));
        }

        float airFriction = AIR_FRICTION;
        // Each axis feeds twice its value as thrust, scaled by thrust(); a full forward key gives
        // 3 times the acceleration.
        m_19920_(thrust(), new Vec3(2.0D * inputSideways, 2.0D * inputVertical, 2.0D * inputForward));
        Vec3 motion = m_20184_();
        Vec3 start = m_20182_();

        // recordImpact moves the drone, so collision checks see this step's movement.
        recordImpact(start, motion, touchdownSpeed);

        // Friction is applied per axis in the drone's own frame
        double yaw = m_146908_() * 0.017453292F;
        double sinYaw = Mth.m_14031_((float) yaw);
        double cosYaw = Mth.m_14089_((float) yaw);
        Vec3 velocity = m_20184_();
        double localX = velocity.f_82479_ * cosYaw + velocity.f_82481_ * sinYaw;
        double localZ = -velocity.f_82479_ * sinYaw + velocity.f_82481_ * cosYaw;
        localX = axisFriction(localX, inputSideways, airFriction, HORIZONTAL_BOOST, HORIZONTAL_HOLD);
        localZ = axisFriction(localZ, inputForward, airFriction, HORIZONTAL_BOOST, HORIZONTAL_HOLD);
        double localY = axisFriction(velocity.f_82480_, inputVertical, VERTICAL_FRICTION, VERTICAL_BOOST, VERTICAL_HOLD);
        // The descent limit is km/h over 72; 18 km/h allows 0.25 blocks per tick downward.
        double maxDescend = DroneTuning.get(DroneTuning.Value.MAVIC_MAX_DESCENT_SPEED) / 72.0D;
        if (localY < -maxDescend) localY = -maxDescend;

        // Horizontal speed is scaled back as a whole, which keeps its direction; climbing is
        // limited to the same cap, and descent is not.
        double cap = topSpeed();
        if (cap > 0.0D) {
            double horizontal = Math.sqrt(localX * localX + localZ * localZ);
            if (horizontal > cap) {
                double k = cap / horizontal;
                localX *= k;
                localZ *= k;
            }
            if (localY > cap) localY = cap;
        }

        // The inverse of the rotation above, returning the local velocity to world axes.
        Vec3 next = new Vec3(localX * cosYaw - localZ * sinYaw, localY, localZ * cosYaw + localX * sinYaw);
        if (next.m_82556_() < 1.0E-7D) next = Vec3.f_82478_;
        m_20256_(next);
    }

    /**
     * Returns the speed before settling. Horizontal inputs are zeroed, downward input is cleared,
     * the horizontal skid keeps 82 percent, and vertical speed cannot be negative. A skid of 0.1
     * becomes 0.082; one of 0.02 becomes 0.0164, which is below the stop speed, so it is zeroed.
     */
    protected float settleOnGround() {
        float touchdownSpeed = (float) m_20184_().m_82553_();
        inputSideways = 0.0F;
        inputForward = 0.0F;
        if (inputVertical < 0.0F) inputVertical = 0.0F;
        Vec3 ground = m_20184_();
        double skidX = ground.f_82479_ * GROUND_FRICTION;
        double skidZ = ground.f_82481_ * GROUND_FRICTION;
        if (skidX * skidX + skidZ * skidZ < SKID_STOP_SPEED * SKID_STOP_SPEED) {
            skidX = 0.0D;
            skidZ = 0.0D;
        }
        m_20334_(skidX, Math.max(ground.f_82480_, 0.0D), skidZ);
        return touchdownSpeed;
    }

    /**
     * Moves the drone, updates recentApproach where f_46443_ is unset, then sweeps for entities if
     * the step is fast enough and not a replay.
     */
    protected void recordImpact(Vec3 start, Vec3 motion, float touchdownSpeed) {
        m_6478_(MoverType.SELF, motion);
        if (!m_9236_().f_46443_) {
            recentApproach = Math.max(recentApproach * RECENT_APPROACH_KEEP, motion.m_82553_());
        }
        // The sweep runs from the step's start, because the move above has already changed the
        // position.
        Ram ram = !replaying && motion.m_82553_() >= ramSpeed() ? entityInTheWay(start, motion) : null;
        float wallSpeed = impactSpeed(motion, ram);
        lastCollisionSpeed = Math.max(wallSpeed, touchdownSpeed);
        lastRammed = ram != null ? ram.entity() : null;
        // A ram puts the drone at the contact point along its motion and stops it.
        if (ram != null) {
            Vec3 at = start.m_82549_(motion.m_82490_(ram.contact()));
            m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * A ram always returns a speed at or above crashSpeed, nudged one float step up so the value,
     * multiplied by 72 again, does not fall just under the crash threshold.
     */
    protected float impactSpeed(Vec3 motion, @Nullable Ram ram) {
        if (ram != null) {
            return Math.nextUp((float) Math.max(motion.m_82553_(), crashSpeed()));
        }
        // Block hits count only when f_19862_ or f_19863_ is set; otherwise the step reports no
        // impact.
        if (!f_19862_ && !f_19863_) return 0.0F;
        return (float) motion.m_82553_();
    }

    /**
     * A held key gives 1.5. Once released, the axis is first held within 0..1 and then pulled
     * toward zero by 0.3 per step: 1.5 becomes 1.0, 0.7, 0.4, 0.1, then 0. Forward wins when both
     * keys are held.
     */
    protected static float decay(float axis, boolean forward, boolean back) {
        if (forward) return INPUT_PEAK;
        if (back) return -INPUT_PEAK;
        return axis >= 0.0F
                ? Mth.m_14036_(axis - INPUT_DECAY, 0.0F, 1.0F)
                : Mth.m_14036_(axis + INPUT_DECAY, -1.0F, 0.0F);
    }

    /**
     * Boosts when input pushes along the motion, or the motion is nearly zero; otherwise,
     * including with no input, it brakes. At 0.5 forward with forward held, this gives 0.5 × 0.91
     * × 1.05 = 0.478; with backward held, 0.432.
     */
    protected static double axisFriction(double localVelocity, float input, float airFriction,
                                         float boost, float hold) {
        boolean boosting = input != 0.0F
                && (Math.signum(input) != -Math.signum(localVelocity) || !(Math.abs(localVelocity) > 0.001D));
        return localVelocity * airFriction * (boosting ? boost : hold);
    }

    /**
     * Tracker position updates are stored as a target for tickObserver instead of being applied at
     * once; the pilot's copy ignores them.
     */
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        if (locallyControlled) return;
        if (!teleport) {
            // An update repeating the current position keeps any pending target, so a
            // rotation-only update cannot cancel it.
            if (x == m_20185_() && y == m_20186_() && z == m_20189_()) {
                x = lerpTargetX();
                y = lerpTargetY();
                z = lerpTargetZ();
            }
            // Likewise, an unchanged rotation keeps the pending rotation target.
            if (yRot == m_146908_() && xRot == m_146909_()) {
                yRot = lerpTargetYRot();
                xRot = lerpTargetXRot();
            }
        }
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yRot;
        this.lerpXRot = xRot;
        // Marks a target as pending and resets the tracker silence; rotation is spread over at
        // least one tick.
        this.lerpSteps = 1;
        this.trackerSilence = 0;
        this.rotSteps = Math.max(steps, 1);
    }

    /**
     * The pilot's copy ignores these velocity updates. Each accepted one resets tracker silence,
     * so extrapolation runs for six more ticks.
     */
    @Override
    public void m_6001_(double x, double y, double z) {
        if (locallyControlled) return;
        super.m_6001_(x, y, z);
        trackerSilence = 0;
    }

    /**
     * This base model sends an identity attitude. The shared instance is returned as a read-only
     * view.
     */
    public Quaternionfc linkAttitude() {
        return LEVEL;
    }

    private static final Quaternionf LEVEL = new Quaternionf();

    /**
     * A wreck moves to each tracker target over 3 ticks: a third of the gap, then half, then the
     * rest.
     */
    private static final int WRECK_LERP_STEPS = 3;
    private int wreckSteps;

    @Nullable
    public Quaternionf renderRotation(float partialTick) {
        return null;
    }

    /**
     * Each lerpTarget method returns the pending tracker target if there is one, otherwise the
     * current value; rotation targets are never reported on the pilot's copy.
     */
    public double lerpTargetX() {
        return lerpSteps > 0 ? lerpX : m_20185_();
    }

    public double lerpTargetY() {
        return lerpSteps > 0 ? lerpY : m_20186_();
    }

    public double lerpTargetZ() {
        return lerpSteps > 0 ? lerpZ : m_20189_();
    }

    public float lerpTargetXRot() {
        return lerpSteps > 0 && !locallyControlled ? (float) lerpXRot : m_146909_();
    }

    public float lerpTargetYRot() {
        return lerpSteps > 0 && !locallyControlled ? (float) lerpYRot : m_146908_();
    }

    /**
     * Checked in order: sneaking with a monitor linked to this drone unlinks it, sneaking
     * otherwise packs the drone up, holding a monitor links or reports busy, and a carrier with an
     * empty slot takes one acceptable item. Both sides return the same result, and only the side
     * without f_46443_ makes changes.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // This comes before the plain sneak case, so sneaking with the linked monitor unlinks it
        // instead of packing up.
        if (player.m_6144_() && SbwMonitor.isLinkedTo(held, this)) {
            if (!m_9236_().f_46443_) {
                SbwMonitor.unlink(held, player);
                releaseControl(false);
                player.m_5661_(Component.m_237115_("message.sfw.drone.unlinked"), true);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        // The item is given back unless the player's f_35937_ ability flag is set.
        if (player.m_6144_()) {
            if (!m_9236_().f_46443_) {
                packUpFor(player, !player.m_150110_().f_35937_);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        // A monitor linked elsewhere is not relinked; the player is told it is busy.
        if (SbwMonitor.isMonitor(held)) {
            if (!m_9236_().f_46443_) {
                if (SbwMonitor.isLinked(held)) {
                    player.m_5661_(SbwMonitor.isLinkedTo(held, this)
                            ? Component.m_237115_("message.sfw.drone.linked")
                            : Component.m_237115_("message.sfw.drone.monitor_busy"), true);
                } else {
                    SbwMonitor.link(held, this);
                    player.m_5661_(Component.m_237115_("message.sfw.drone.linked"), true);
                }
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        // One item is copied into the slot, and the held stack shrinks only without the f_35937_
        // ability flag.
        if (carriesStores() && !hasAttachment() && canCarry(held)) {
            if (!m_9236_().f_46443_) {
                setAttachment(held.m_255036_(1));
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                }
                player.m_5661_(Component.m_237115_("message.sfw.drone.grenade_attached"), true);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    /**
     * Control and monitor links are dropped, and the attachment is cleared before the items are
     * handed over, so the stack cannot be given twice.
     */
    public void packUpFor(Player player, boolean give) {
        releaseControl(false);
        SbwMonitor.unlinkMatching(player, this);
        ItemStack dropped = getAttachment();
        setAttachment(ItemStack.f_41583_);
        if (give) {
            giveOrDrop(player, packedItem());
            if (!dropped.m_41619_()) {
                giveOrDrop(player, dropped);
            }
        }
        m_146870_();
    }

    /**
     * Drops the packed drone and any attachment at the drone, then removes it.
     */
    public void dropAsItem() {
        ItemStack dropped = getAttachment();
        setAttachment(ItemStack.f_41583_);
        m_19983_(packedItem());
        if (!dropped.m_41619_()) {
            m_19983_(dropped);
        }
        m_146870_();
    }

    /**
     * Anything the inventory cannot take is dropped at the drone.
     */
    private void giveOrDrop(Player player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) {
            m_19983_(stack);
        }
    }

    protected double maxHitpoints() {
        return SkyfrontConfig.MAVIC_HITPOINTS.get();
    }

    /**
     * Loads health from maxHitpoints on first use; saved health overrides it.
     */
    public float getHealth() {
        if (health < 0.0F) {
            health = (float) maxHitpoints();
        }
        return health;
    }

    /**
     * Ignored where f_46443_ is set, for removed, wrecked or destroyed drones, non-positive
     * amounts, and damage the drone caused itself. Damage that leaves health above zero is
     * absorbed.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || isWrecked() || destroyed || amount <= 0.0F) {
            return false;
        }
        // Keeps the drone's own explosion or ram from hurting it.
        if (source.m_7639_() == this || source.m_7640_() == this) {
            return false;
        }
        // Health below zero stays negative here and is not raised again by getHealth.
        health = getHealth() - amount;
        if (health > 0.0F) {
            return true;
        }
        releaseControl(StopControlPayload.Reason.DESTROYED);
        Entity attacker = creditFor(source.m_7639_());
        // A lethal hit on the ground destroys the drone at once. In the air, an explosive store
        // detonates with DRONE_AIRBURST_CHANCE percent: a setting of 25 matches draws 0 to 24 out
        // of 100. Otherwise the drone starts falling.
        if (isGrounded()) {
            destroyNow(attacker);
        } else if (GrenadeAttachments.isExplosive(getAttachment())
                && f_19796_.m_188503_(100) < SkyfrontConfig.DRONE_AIRBURST_CHANCE.get()) {
            destroyNow(attacker);
        } else {
            // Stored as a UUID so the attacker can be credited when the wreck lands.
            downedById = attacker != null ? attacker.m_20148_() : null;
            startFalling();
        }
        return true;
    }

    /**
     * The synced wreck flag switches every copy to tickFalling; the swerve direction is random,
     * and the fall starts with a small downward push.
     */
    private void startFalling() {
        f_19804_.m_135381_(DATA_WRECKED, true);
        swerve = f_19796_.m_188499_() ? 1 : -1;
        m_20242_(true);
        m_20256_(m_20184_().m_82520_(0.0D, -0.05D, 0.0D));
    }

    /**
     * Runs on wreck copies where f_46443_ is set. A new tracker target starts a 3-step approach;
     * between targets, the wreck coasts by its velocity.
     */
    private void followWreck() {
        if (lerpSteps > 0) {
            lerpSteps = 0;
            wreckSteps = WRECK_LERP_STEPS;
        }
        if (wreckSteps > 0) {
            double k = 1.0D / wreckSteps;
            m_6034_(m_20185_() + (lerpX - m_20185_()) * k,
                    m_20186_() + (lerpY - m_20186_()) * k,
                    m_20189_() + (lerpZ - m_20189_()) * k);
            m_19915_(m_146908_() + (float) (Mth.m_14175_(lerpYRot - m_146908_()) * k),
                    m_146909_() + (float) ((lerpXRot - m_146909_()) * k));
            wreckSteps--;
        } else {
            Vec3 m = m_20184_();
            m_6034_(m_20185_() + m.f_82479_, m_20186_() + m.f_82480_, m_20189_() + m.f_82481_);
        }
    }

    protected boolean fallsLikeAPlane() {
        return false;
    }

    /**
     * Start of the tumble: turned about the vertical axis to match the drone's yaw.
     */
    protected Quaternionf wreckStartAttitude() {
        return new Quaternionf().rotationY((180.0F - m_146908_()) * 0.017453292F);
    }

    protected float wreckStartRoll() {
        return 0.0F;
    }

    /**
     * Tumble state lives only on copies where f_46443_ is set, where tumbleStep runs; tumbleOld
     * and tumble hold the last two ticks for blending.
     */
    private final Quaternionf tumble = new Quaternionf();
    private final Quaternionf tumbleOld = new Quaternionf();
    private final Vector3f tumbleAxis = new Vector3f();
    private float tumbleRate;
    private boolean tumbleReady;
    private int wreckTicks;

    /**
     * The tumble speed grows with the square of the fraction of 12 ticks elapsed; at tick 6 it is
     * a quarter of the full rate.
     */
    private static final float TUMBLE_WIND_UP = 12.0F;

    /**
     * Quad wrecks gain 0.06 downward speed per tick before drag; starting level, the first tick
     * falls 0.0577.
     */
    private static final double QUAD_GRAVITY = 0.06D;

    private static final double QUAD_DRAG = 0.975D;
    private static final double QUAD_DRAG_VERTICAL = 0.962D;

    /**
     * Only quad-style wrecks with a tumble started return a rotation, blended between the last two
     * ticks.
     */
    @Nullable
    public Quaternionf wreckRotation(float partialTick) {
        if (fallsLikeAPlane() || !tumbleReady) return null;
        return tumbleOld.slerp(tumble, Mth.m_14036_(partialTick, 0.0F, 1.0F), new Quaternionf());
    }

    /**
     * Plane-style wrecks roll faster as spin grows, up to 9 degrees per tick. Wreck copies where
     * f_46443_ is set only animate and follow; the authoritative copy moves the wreck and destroys
     * it.
     */
    private void tickFalling() {
        wreckTicks++;
        boolean plane = fallsLikeAPlane();
        if (plane) {
            spin += 0.12F;
            if (wreckTicks == 1) {
                roll = wreckStartRoll();
            }
            rollOld = roll;
            roll -= Math.min(spin * 1.5F, 9.0F);
        }
        if (m_9236_().f_46443_) {
            if (!plane) tumbleStep();
            followWreck();
            return;
        }

        // Plane wrecks also point yaw and pitch along their motion.
        Vec3 motion = plane ? planeFall() : quadFall();
        m_20256_(motion);
        if (plane) {
            m_146922_((float) (Mth.m_14136_(-motion.f_82479_, motion.f_82481_) * 57.2957763671875D));
            m_146926_((float) (Mth.m_14136_(-motion.f_82480_, motion.m_165924_()) * 57.2957763671875D));
        }
        m_6478_(MoverType.SELF, motion);

        // Any collision, grounding, the m_5830_ check, or falling 16 blocks below m_141937_ ends
        // the fall in destroyNow, credited to whoever downed the drone.
        if (f_19862_ || f_19863_ || isGrounded() || m_5830_()) {
            destroyNow(downedBy());
        } else if (m_20186_() < m_9236_().m_141937_() - 16) {
            destroyNow(downedBy());
        }
    }

    /**
     * Steers the direction of travel toward straight down by a share that grows with spin up to 6
     * percent. Speed grows with how steep the path is, capped at 1.8; an extra sink is added, and
     * swerve turns the path up to 0.045 radians per tick. At spin 10, the share is 0.012 and the
     * sink 0.02.
     */
    private Vec3 planeFall() {
        Vec3 motion = m_20184_();
        double speed = motion.m_82553_();
        // A stalled wreck gets a 0.1 downward motion, so there is a direction to steer.
        if (speed < 1.0E-4D) {
            motion = new Vec3(0.0D, -0.1D, 0.0D);
            speed = 0.1D;
        }
        double bank = Math.min(0.0012D * spin, 0.06D);
        Vec3 nose = motion.m_82490_(1.0D / speed);
        Vec3 down = new Vec3(0.0D, -1.0D, 0.0D);
        Vec3 steer = nose.m_82549_(down.m_82546_(nose).m_82490_(bank));
        steer = steer.m_82556_() > 1.0E-6D ? steer.m_82541_() : down;
        double accel = 0.02D * Math.max(0.0D, -steer.f_82480_);
        double drag = Math.min(speed + accel, 1.8D);
        Vec3 result = steer.m_82490_(drag).m_82520_(0.0D, -Math.min(0.002D * spin, 0.06D), 0.0D);
        if (swerve != 0) {
            double yaw = swerve * Math.min(spin * 0.004D, 0.045D);
            double cos = Math.cos(yaw);
            double sin = Math.sin(yaw);
            result = new Vec3(result.f_82479_ * cos - result.f_82481_ * sin,
                    result.f_82480_,
                    result.f_82479_ * sin + result.f_82481_ * cos);
        }
        return result;
    }

    /**
     * Gravity first, then drag: level flight becomes -0.06 × 0.962 = -0.0577 vertical, and
     * horizontal speed keeps 97.5 percent.
     */
    private Vec3 quadFall() {
        Vec3 m = m_20184_().m_82520_(0.0D, -QUAD_GRAVITY, 0.0D);
        return new Vec3(m.f_82479_ * QUAD_DRAG, m.f_82480_ * QUAD_DRAG_VERTICAL, m.f_82481_ * QUAD_DRAG);
    }

    /**
     * On the first call, the tumble starts at wreckStartAttitude. A seeded axis weighted toward
     * the third component and a rate of 14 to 28 degrees per tick are also chosen.
     */
    private void tumbleStep() {
        if (!tumbleReady) {
            tumble.set(wreckStartAttitude());
            tumbleOld.set(tumble);

            // Seeded by entity id so every client tumbles the wreck the same way
            RandomSource random = RandomSource.m_216335_(m_19879_() * 341873128712L + 132897987541L);
            tumbleAxis.set(
                    (float) random.m_188583_() * 0.6F,
                    (float) random.m_188583_() * 0.3F,
                    (float) random.m_188583_());
            // A near-zero random axis falls back to the x axis, so normalizing never divides by
            // almost nothing.
            if (tumbleAxis.lengthSquared() < 1.0E-4F) {
                tumbleAxis.set(1.0F, 0.0F, 0.0F);
            }
            tumbleAxis.normalize();
            tumbleRate = (14.0F + random.m_188501_() * 14.0F) * 0.017453292F;
            tumbleReady = true;
        }

        // The previous attitude is kept before each step, so wreckRotation can blend between them.
        tumbleOld.set(tumble);
        float wind = Math.min(1.0F, wreckTicks / TUMBLE_WIND_UP);
        float step = tumbleRate * wind * wind;
        if (step > 1.0E-5F) {
            new Quaternionf().fromAxisAngleRad(tumbleAxis, step).mul(tumble, tumble);
        }
    }

    public void destroyOnImpact(@Nullable Entity attacker) {
        destroyNow(attacker);
    }

    /**
     * Does nothing where f_46443_ is set, or when the configured damage is zero or less. Vehicles
     * get the compat direct hit as well as a normal damage call.
     */
    public void ram(Entity entity, @Nullable Entity attacker) {
        if (m_9236_().f_46443_) return;
        float damage = ramDamage();
        if (damage <= 0.0F) return;
        Entity credit = creditFor(attacker);
        boolean vehicle = SbwCompat.isLoaded() && SbwVehicles.isVehicle(entity);
        if (vehicle) {
            SbwVehicles.damageVehicleDirectHit(entity, this, credit, damage);
        }
        entity.m_6469_(ramDamage(credit, vehicle), damage);
    }

    /**
     * The flag makes later calls do nothing, so the store goes off only once. Control is released
     * before the explosion, and the entity is then removed.
     */
    protected void destroyNow(@Nullable Entity attacker) {
        if (destroyed) return;
        destroyed = true;
        releaseControl(StopControlPayload.Reason.DESTROYED);
        if (m_9236_() instanceof ServerLevel server) {
            goOff(server, attacker);
        }
        m_146870_();
    }

    protected void goOff(ServerLevel level, @Nullable Entity attacker) {
        goOffWithStore(level, attacker);
    }

    /**
     * The attachment is cleared first, so later reads see none. Explosive stores detonate; other
     * stores are released with the drone's velocity before the break-up; an empty drone only
     * breaks up.
     */
    protected final void goOffWithStore(ServerLevel level, @Nullable Entity attacker) {
        ItemStack stored = getAttachment();
        setAttachment(ItemStack.f_41583_);
        if (GrenadeAttachments.isExplosive(stored)) {
            GrenadeAttachments.detonate(level, stored, m_20182_(), this, attacker);
        } else if (!stored.m_41619_()) {
            ServerPlayer player = attacker instanceof ServerPlayer sp ? sp : null;
            GrenadeAttachments.release(level, player, stored, m_20182_(), m_20184_());
            GrenadeAttachments.breakUp(level, m_20182_(), this, attacker);
        } else {
            GrenadeAttachments.breakUp(level, m_20182_(), this, attacker);
        }
    }

    /**
     * Only the side without f_46443_ releases control. KILLED and DISCARDED removals also unlink
     * every monitor and forget the remembered link; other removals keep what releaseControl
     * remembered.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!m_9236_().f_46443_) {
            releaseControl(false);
            if (reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED) {
                SbwMonitor.unlinkEverywhere(this);
                DroneLinks.forget(this);
            }
        }
        super.m_142687_(reason);
    }

    public ItemStack packedItem() {
        return new ItemStack((ItemLike) DroneItems.DRONE.get());
    }

    @Override
    public ItemStack m_142340_() {
        return packedItem();
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    /**
     * Accepts squared distances below the square of the larger of the control range and 256; a
     * 500-block range gives 250000.
     */
    @Override
    public boolean m_6783_(double distanceSqr) {
        double range = Math.max(controlRange(), 256.0D);
        return distanceSqr < range * range;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    /**
     * Each key is optional. Arming is written to the synced field directly, and the attachment is
     * read only from a compound tag, NBT type 10.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Charge")) {
            setCharge(tag.m_128457_("Charge"));
        }
        if (tag.m_128441_("Health")) {
            health = tag.m_128457_("Health");
        }
        if (tag.m_128441_("Armed")) {
            f_19804_.m_135381_(DATA_ARMED, tag.m_128471_("Armed"));
        }
        if (tag.m_128403_("LastPilot")) {
            lastPilotId = tag.m_128342_("LastPilot");
        }
        if (tag.m_128425_("Attachment", 10)) {
            setAttachment(ItemStack.m_41712_(tag.m_128469_("Attachment")));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Charge", getCharge());
        tag.m_128350_("Health", getHealth());
        // Saves the synced arming state, not a pilot prediction; charge and health go through
        // their getters, so an unset health is stored as its maximum.
        tag.m_128379_("Armed", f_19804_.m_135370_(DATA_ARMED));
        if (lastPilotId != null) {
            tag.m_128362_("LastPilot", lastPilotId);
        }
        if (hasAttachment()) {
            tag.m_128365_("Attachment", getAttachment().m_41739_(new CompoundTag()));
        }
    }
}
