/*
 * Simulates an explosive drone projectile whose flight is decided on the server and mirrored on
 * clients. A synced launch state selects the behaviour for each update. The launch sequence runs
 * takeoff→climb→turn→guided, or rail→climb→turn→guided. In guided flight the drone follows x/z
 * route waypoints at cruise altitude, then blends into a dive toward the final waypoint once its Y
 * has been snapped to the ground. Damage drains a health pool; at zero a flying drone goes into a
 * curving fall. A hit on a block or entity, reaching target height while diving, or a single
 * overkill hit calls explode, which deals distance-based damage, creates a level explosion and
 * spawns debris. The server broadcasts position packets at intervals, and clients advance by the
 * synced motion while easing toward the last reported position.
 */
package dev.weltedor.skyfront.entity;

import dev.weltedor.skyfront.client.ClientLatency;
import dev.weltedor.skyfront.client.sound.ClientSoundHelper;
import dev.weltedor.skyfront.compat.sbw.SbwCompat;
import dev.weltedor.skyfront.compat.sbw.SbwVehicles;
import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.item.ModItems;
import dev.weltedor.skyfront.item.ShahedItem;
import dev.weltedor.skyfront.network.NetworkHandler;
import dev.weltedor.skyfront.network.ShahedExplosionPacket;
import dev.weltedor.skyfront.network.ShahedRemovePacket;
import dev.weltedor.skyfront.network.ShahedSpawnPacket;
import dev.weltedor.skyfront.util.ChunkLoadHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Projectile that is also a GeckoLib animatable. The plain fields hold flight state that the
 * server simulates, and the synced accessors carry the values clients render and animate from.
 */
public class ShahedEntity extends Projectile implements GeoEntity {

    /**
     * Current waypoint or final target. For an intermediate waypoint the Y is the cruise altitude;
     * for the final one it is FALLBACK_TARGET_Y until resolveTargetGround replaces it with the
     * ground height.
     */
    private static final EntityDataAccessor<BlockPos> TARGET_POS = SynchedEntityData.m_135353_(ShahedEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<Boolean> IS_DIVING   = SynchedEntityData.m_135353_(ShahedEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_FALLING  = SynchedEntityData.m_135353_(ShahedEntity.class, EntityDataSerializers.f_135035_);
    /**
     * The string "high" selects dive distances of 350/500 blocks; any other value selects 150/280.
     */
    private static final EntityDataAccessor<String> DIVE_MODE    = SynchedEntityData.m_135353_(ShahedEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Health as a 0..1 fraction. It stays at 1 while droneHealth is still -1, and the
     * damaged-engine effects start at 0.25 or below.
     */
    private static final EntityDataAccessor<Float> HEALTH_FRACT  = SynchedEntityData.m_135353_(ShahedEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Zero until startFalling picks +1 or -1 at random; the sign sets which way the falling
     * drone's horizontal motion curves.
     */
    private static final EntityDataAccessor<Integer> SWERVE_DIR  = SynchedEntityData.m_135353_(ShahedEntity.class, EntityDataSerializers.f_135028_);

    /**
     * GUIDED is the default from m_8097_ and PARKED is set by initParked. TAKEOFF or RAIL is set
     * by launchFromGround, and CLIMB and TURN are reached inside tickLaunchSequence.
     */
    public static final int STATE_GUIDED  = 0;
    public static final int STATE_PARKED  = 1;
    public static final int STATE_TAKEOFF = 2;
    public static final int STATE_CLIMB   = 3;
    public static final int STATE_TURN    = 4;
    public static final int STATE_RAIL    = 5;

    private static final EntityDataAccessor<Integer> LAUNCH_STATE = SynchedEntityData.m_135353_(ShahedEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Absolute Y used for intermediate waypoints and as the climb goal. The default is 150.
     */
    private static final EntityDataAccessor<Integer> CRUISE_ALT = SynchedEntityData.m_135353_(ShahedEntity.class, EntityDataSerializers.f_135028_);
    /**
     * True when the current target is the last route point; only then do ground resolution and the
     * dive ramp apply. It defaults to true, so a drone built by the four-argument constructor,
     * which has no route, dives straight at its target.
     */
    private static final EntityDataAccessor<Boolean> FINAL_LEG  = SynchedEntityData.m_135353_(ShahedEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Client-visible copy of diveProgress. It is only rewritten when the two differ by more than
     * 0.02, which limits updates to a few per ramp.
     */
    private static final EntityDataAccessor<Float> DIVE_PROGRESS = SynchedEntityData.m_135353_(ShahedEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Both speeds are in blocks per tick, and guided speed interpolates between them by
     * diveProgress; for example, a progress of 0.5 gives 1.5 + 2.1 × 0.5 = 2.55.
     */
    public static final double CRUISE_SPEED = 1.5;
    public static final double DIVE_SPEED          = 3.6;

    /**
     * EXPLOSION_POWER is passed to the level explosion and also scales mob damage.
     * EXPLOSION_RADIUS sets both the entity search box and the distance falloff.
     */
    private static final float EXPLOSION_POWER = 12.0f;
    private static final float EXPLOSION_RADIUS = 25.0f;
    /**
     * These values are passed to SbwVehicles, and only when SbwCompat reports the integration is
     * loaded.
     */
    private static final float SBW_VEHICLE_DIRECT_HIT_DAMAGE = 1_200.0f;
    private static final float SBW_VEHICLE_EXPLOSION_DAMAGE = 900.0f;
    private static final float SBW_VEHICLE_EXPLOSION_RADIUS = 16.0f;

    /**
     * Becomes true once the horizontal distance on the final leg drops below diveDistance. Nothing
     * in this class sets it back to false except loading saved data.
     */
    private boolean isDiving        = false;
    private float   diveProgress    = 0.0f;
    /**
     * The defaults are overwritten from DIVE_MODE in the constructor, on every guided server
     * update and when loading.
     */
    private double  diveDistance           = 150.0;
    private double  diveTransitionDistance = 180.0;
    /**
     * Unit heading from the previous update. turnToward rotates away from it and the
     * waypoint-overshoot test compares against it. It starts as straight down until a target
     * direction is known.
     */
    private Vec3    lastDirection   = new Vec3(0, -1, 0);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Shared by both sync paths: guided and launch flight send a packet every 40 updates, falling
     * sends one every 4.
     */
    private int syncTickCounter = 0;
    private static final int SYNC_INTERVAL = 40;
    /**
     * Makes the first sendFlightSync broadcast a packet at once instead of waiting for the first
     * 40-update interval.
     */
    private boolean initialPacketSent = false;

    /**
     * Only used on the client: the last server position, extrapolated for latency and advanced by
     * motion every update. The entity closes part of the gap to it each update.
     */
    private Vec3 serverTargetPos = null;
    private static final double CORRECTION_SNAP_DISTANCE = 30.0;
    /**
     * Fraction of the remaining error removed per update. Ignoring target motion, a 10-block error
     * becomes 8.8, then about 7.74, and so on.
     */
    private static final double CORRECTION_SHARE = 0.12;

    private boolean soundStarted = false;

    /**
     * A value of -1 means not yet initialised. The first damage then loads SHAHED_HEALTH from
     * config, and setDroneHealthDirect or loading can also set it.
     */
    private float droneHealth = -1f;
    private boolean isFalling = false;
    /**
     * Damage taken after the fall has started. Once the total reaches maxDroneHealth the drone
     * explodes.
     */
    private float postFallDamage = 0f;
    /**
     * Marks removals that this entity asked for itself, so the removal override lets them through
     * on the server.
     */
    private boolean pendingSelfDiscard = false;
    /**
     * Start of the ground roll; the takeoff run length is measured horizontally from here.
     */
    private Vec3 takeoffOrigin = null;

    /**
     * checkFlightRange measures horizontal distance from this point, and a null value turns the
     * range limit off.
     */
    private Vec3 launchOrigin = null;

    /**
     * Flattened x,z pairs laid out as [x0,z0,x1,z1,…]. routeIndex counts pairs, so pair i starts
     * at array index 2i.
     */
    private int[] route = new int[0];
    private int routeIndex = 0;
    /**
     * Cleared by setWaypointTarget. Once true, resolveTargetGround returns straight away.
     */
    private boolean targetGroundResolved = false;
    private static final int FALLBACK_TARGET_Y = 64;

    /**
     * Stored, saved and copied into the item by toItem; flight logic does not read it.
     */
    private BlockPos boundTerminal = null;

    /**
     * Grows by 0.12 each falling update and scales the fall's downward blend, extra sink, swerve
     * and roll.
     */
    private float destroyRot = 0f;
    /**
     * Roll in degrees for rendering. prevRollDeg keeps last update's value so getRenderRoll can
     * interpolate between the two.
     */
    private float rollDeg = 0f;
    private float prevRollDeg = 0f;
    /**
     * On the rail, speed grows by 0.16 per update up to 0.9. From rest it goes 0.16, 0.32, 0.48,
     * 0.64, 0.8, then caps at 0.9 on the sixth update.
     */
    private static final double RAIL_ACCELERATION = 0.16;
    private static final double RAIL_EXIT_SPEED = 0.9;

    /**
     * railPitch is in degrees and railRun is the rail length in blocks; railStart is set when the
     * launch begins.
     */
    private boolean onRail;
    private float railPitch;
    private double railRun;
    @Nullable
    private Vec3 railStart;

    /**
     * Base constructor used by the entity type and by the other constructor. It sets the two flags
     * that initParked, seatOnRail, launchFromGround and loading later change according to state.
     */
    public ShahedEntity(EntityType<? extends ShahedEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    /**
     * Creates a drone that starts in guided flight with no route. Because FINAL_LEG defaults to
     * true and targetGroundResolved is false, the first server update that finds the target chunk
     * loaded replaces the given Y with the ground height.
     */
    public ShahedEntity(Level level, Vec3 startPos, BlockPos targetPos, String diveMode) {
        this(ModEntities.SHAHED.get(), level);
        this.m_146884_(startPos);
        this.launchOrigin = startPos;
        this.f_19804_.m_135381_(TARGET_POS, targetPos);

        this.f_19804_.m_135381_(DIVE_MODE, diveMode);
        // Must match the mode mapping in the update method and in load, which both repeat these
        // distances.
        if (diveMode.equals("high")) {
            diveDistance = 350.0;
            diveTransitionDistance = 500.0;
        } else {
            diveDistance = 150.0;
            diveTransitionDistance = 280.0;
        }

        // Sets the initial heading toward the target. If start and target coincide, the length
        // check leaves the default straight-down heading in place.
        Vec3 targetVec = Vec3.m_82512_(targetPos);
        Vec3 dir = targetVec.m_82546_(startPos);
        if (dir.m_82556_() > 0.0001) {
            lastDirection = dir.m_82541_();
        }
    }

    /**
     * Parks the drone first (state PARKED), then marks it as seated on a rail so launchFromGround
     * will pick STATE_RAIL. initParked clears both flags, and they are set back here, the same way
     * load handles a parked rail drone. The pitch is stored as given and applied with its sign
     * flipped.
     */
    public void seatOnRail(Vec3 pos, float yawDeg, float pitchDeg, double run) {
        initParked(pos, yawDeg);
        this.onRail = true;
        this.railPitch = pitchDeg;
        this.railRun = run;
        this.m_146926_(-pitchDeg);
        this.f_19860_ = -pitchDeg;
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public boolean isOnRail() {
        return this.onRail;
    }

    /**
     * Places a stationary drone on the ground with the given yaw written to both yaw fields. It
     * gets its motion zeroed and the PARKED state, which makes tickParked apply gravity and lets a
     * sneaking player pick it up.
     */
    public void initParked(Vec3 pos, float yawDeg) {
        this.m_146884_(pos);
        this.m_146922_(yawDeg);
        this.f_19859_ = yawDeg;
        this.m_146926_(0);
        this.f_19804_.m_135381_(LAUNCH_STATE, STATE_PARKED);
        this.f_19794_ = false;
        this.m_20242_(false);
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * Starts a routed launch. routePoints needs at least one x,z pair, since route[0] and route[1]
     * are read unguarded. A route of exactly one pair is final from the start. For example
     * {100,200,300,400} targets (100, altitude, 200) with FINAL_LEG false. A rail-seated drone
     * switches to STATE_RAIL at the end, with railStart taken from its current position.
     */
    public void launchFromGround(int[] routePoints, int altitude, String diveMode) {
        this.route = routePoints.clone();
        this.routeIndex = 0;
        this.f_19804_.m_135381_(CRUISE_ALT, altitude);

        // Has to run after CRUISE_ALT is written, because setWaypointTarget reads it for the
        // waypoint Y.
        setWaypointTarget(route[0], route[1], route.length <= 2);
        this.f_19804_.m_135381_(FINAL_LEG, route.length <= 2);
        this.f_19804_.m_135381_(DIVE_MODE, diveMode);
        this.f_19804_.m_135381_(LAUNCH_STATE, STATE_TAKEOFF);
        this.takeoffOrigin = this.m_20182_();
        this.launchOrigin = this.m_20182_();
        this.f_19794_ = false;
        this.m_20242_(true);
        if (this.onRail) {
            this.f_19804_.m_135381_(LAUNCH_STATE, STATE_RAIL);
            this.railStart = this.m_20182_();
            this.f_19794_ = true;
        }
    }

    public int getLaunchState() { return this.f_19804_.m_135370_(LAUNCH_STATE); }

    public boolean isParked() { return this.f_19804_.m_135370_(LAUNCH_STATE) == STATE_PARKED; }

    public boolean isFinalLeg() { return this.f_19804_.m_135370_(FINAL_LEG); }

    public float getSyncedDiveProgress() { return this.f_19804_.m_135370_(DIVE_PROGRESS); }

    @Nullable
    public Vec3 getLaunchOrigin() {
        return launchOrigin;
    }

    /**
     * A negative value keeps the fraction at 1, meaning not yet initialised. Otherwise it is
     * health over maxDroneHealth, so 15 against a configured 30 gives 0.5, floored at 0.
     */
    public void setDroneHealthDirect(float health) {
        this.droneHealth = health;
        this.f_19804_.m_135381_(HEALTH_FRACT, health < 0f ? 1f
                : Math.max(0f, health / maxDroneHealth()));
    }

    public float getDroneHealth() { return droneHealth; }

    public void setBoundTerminal(@Nullable BlockPos pos) { this.boundTerminal = pos; }

    @Nullable
    public BlockPos getBoundTerminal() { return boundTerminal; }

    /**
     * Returns true only while parked.
     */
    @Override
    public boolean m_5829_() { return isParked(); }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (isParked() && player.m_6144_()) {
            if (!m_9236_().f_46443_) {
                ItemStack stack = toItem();
                if (!player.m_36356_(stack)) player.m_36176_(stack, false);
                discardAsItem();
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6096_(player, hand);
    }

    /**
     * Writes this entity's UUID, current health (possibly -1), bound terminal and the dimension
     * key string into a fresh item stack.
     */
    public ItemStack toItem() {
        ItemStack stack = new ItemStack(ModItems.SHAHED_136.get());
        ShahedItem.writeData(stack, this.m_20148_(), droneHealth, boundTerminal,
                m_9236_().m_46472_().m_135782_().toString());
        return stack;
    }

    public void discardAsItem() {
        // The flag has to be set before removal; otherwise the server-side removal override would
        // ignore a DISCARDED removal.
        pendingSelfDiscard = true;
        this.m_146870_();
    }

    /**
     * 490000 is 700 squared, so this returns true only within 700 blocks.
     */
    @Override
    public boolean m_6783_(double distanceSq) {
        return distanceSq < 490000.0;
    }

    /**
     * Client only. It extrapolates the reported position forward by the current motion times the
     * packet age in ticks; at 1.5 blocks per update and an age of 3 that is 4.5 blocks ahead. If
     * the result is more than 30 blocks from the current position (900 squared), it snaps there
     * and drops any pending correction. Otherwise it stores the result for tickClientCorrection to
     * ease toward.
     */
    public void setServerPosition(Vec3 pos) {
        if (!m_9236_().f_46443_) return;
        Vec3 target = pos.m_82549_(this.m_20184_().m_82490_(ClientLatency.packetAgeTicks()));
        if (target.m_82557_(this.m_20182_()) > 900.0) {
            this.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            this.serverTargetPos = null;
        } else {
            this.serverTargetPos = target;
        }
    }

    /**
     * Runs before the client applies its own motion each update. The target moves by the same
     * motion, so the error measures only drift from the server and not normal travel. Errors below
     * 0.001 blocks are ignored.
     */
    private void tickClientCorrection() {
        if (serverTargetPos == null) return;
        serverTargetPos = serverTargetPos.m_82549_(this.m_20184_());
        Vec3 error = serverTargetPos.m_82546_(this.m_20182_());
        if (error.m_82556_() < 1e-6) return;
        this.m_6034_(
                this.m_20185_() + error.f_82479_ * CORRECTION_SHARE,
                this.m_20186_() + error.f_82480_ * CORRECTION_SHARE,
                this.m_20189_() + error.f_82481_ * CORRECTION_SHARE);
    }

    /**
     * On the client, server position updates go through setServerPosition instead of the base
     * interpolation, and the rotation is applied directly. On the server the base behaviour is
     * kept.
     */
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        if (!m_9236_().f_46443_) {
            super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
            return;
        }
        setServerPosition(new Vec3(x, y, z));
        this.m_19915_(yRot, xRot);
    }

    /**
     * Passes the received x, y, z straight to m_20334_, the same call startFalling uses to write
     * motion.
     */
    @Override
    public void m_6001_(double x, double y, double z) {
        this.m_20334_(x, y, z);
    }

    /**
     * Defaults for every synced value. A freshly created drone is guided, on its final leg, at
     * full health and not diving.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TARGET_POS,  BlockPos.f_121853_);
        this.f_19804_.m_135372_(IS_DIVING,   false);
        this.f_19804_.m_135372_(IS_FALLING,  false);
        this.f_19804_.m_135372_(DIVE_MODE, "low");
        this.f_19804_.m_135372_(HEALTH_FRACT, 1f);
        this.f_19804_.m_135372_(SWERVE_DIR, 0);
        this.f_19804_.m_135372_(LAUNCH_STATE, STATE_GUIDED);
        this.f_19804_.m_135372_(CRUISE_ALT, 150);
        this.f_19804_.m_135372_(FINAL_LEG, true);
        this.f_19804_.m_135372_(DIVE_PROGRESS, 0f);
    }

    /**
     * Returns true until the entity has been removed.
     */
    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    /**
     * Filter used by every hit check in this class: any projectile, other drones included, is
     * skipped, and all other entities go through the base rules.
     */
    @Override
    protected boolean m_5603_(Entity entity) {
        if (entity instanceof ShahedEntity || entity instanceof Projectile) {
            return false;
        }
        return super.m_5603_(entity);
    }

    /**
     * Per-update dispatch in priority order: falling overrides everything, then parked, then the
     * launch states, and finally guided flight. Each branch returns, so only one runs per update.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.f_19804_.m_135370_(IS_FALLING)) {
            tickFalling();
            return;
        }

        int launchState = this.f_19804_.m_135370_(LAUNCH_STATE);
        if (launchState == STATE_PARKED) {
            tickParked();
            return;
        }
        if (launchState != STATE_GUIDED) {
            tickLaunchSequence(launchState);
            return;
        }

        // The client only mirrors the flight: it starts the looping sound once, corrects drift and
        // moves by the synced motion. Steering, hits and sync stay on the server.
        if (m_9236_().f_46443_) {
            if (!soundStarted) {
                ClientSoundHelper.startShahedSound(this);
                soundStarted = true;
            }
            tickClientCorrection();
            Vec3 synced = this.m_20184_();
            this.m_6034_(this.m_20185_() + synced.f_82479_, this.m_20186_() + synced.f_82480_, this.m_20189_() + synced.f_82481_);
            return;
        }

        BlockPos target = this.f_19804_.m_135370_(TARGET_POS);
        Vec3 targetVec = Vec3.m_82512_(target);

        // Recomputed from the synced mode every update, so a mode change takes effect without any
        // other call.
        String mode = this.f_19804_.m_135370_(DIVE_MODE);
        if (mode.equals("high")) {
            diveDistance = 350.0;
            diveTransitionDistance = 500.0;
        } else {
            diveDistance = 150.0;
            diveTransitionDistance = 280.0;
        }

        Vec3 currentPos = this.m_20182_();
        double horizontalDist = Math.sqrt(Math.pow(targetVec.f_82479_ - currentPos.f_82479_, 2) + Math.pow(targetVec.f_82481_ - currentPos.f_82481_, 2));

        boolean finalLeg = this.f_19804_.m_135370_(FINAL_LEG);
        // Overshoot test: the target is within 40 blocks and lies behind the flat heading, so the
        // dot product is negative. With the heading along +x and the target 5 blocks back in x,
        // the dot is -5, which counts as passed.
        boolean passed = horizontalDist < 40.0
                && new Vec3(targetVec.f_82479_ - currentPos.f_82479_, 0, targetVec.f_82481_ - currentPos.f_82481_)
                .m_82526_(new Vec3(lastDirection.f_82479_, 0, lastDirection.f_82481_)) < 0;
        // Advances to the next route pair once within 24 blocks or past the waypoint. For a 3-pair
        // route, index 1 gives base 2 (final because 4 >= 6 is false, so not final); index 2 gives
        // base 4, and 6 >= 6 makes it final. If the index runs past the array, only FINAL_LEG is
        // set and the old target stays.
        if (!finalLeg && !m_9236_().f_46443_ && (horizontalDist < 24.0 || passed)) {
            routeIndex++;
            int base = routeIndex * 2;
            if (base + 1 < route.length) {
                boolean nowFinal = base + 2 >= route.length;
                setWaypointTarget(route[base], route[base + 1], nowFinal);
                this.f_19804_.m_135381_(FINAL_LEG, nowFinal);
                finalLeg = nowFinal;
            } else {
                this.f_19804_.m_135381_(FINAL_LEG, true);
                finalLeg = true;
            }
            // The distance has to be remeasured against the new target, or the dive checks below
            // would use the old waypoint.
            target = this.f_19804_.m_135370_(TARGET_POS);
            targetVec = Vec3.m_82512_(target);
            horizontalDist = Math.sqrt(Math.pow(targetVec.f_82479_ - currentPos.f_82479_, 2) + Math.pow(targetVec.f_82481_ - currentPos.f_82481_, 2));
        }
        // Replaces the final target's Y with the ground height once the chunk is loaded, and reads
        // it back so this update already aims at the ground.
        if (finalLeg && !m_9236_().f_46443_) {
            resolveTargetGround(target);
            target = this.f_19804_.m_135370_(TARGET_POS);
            targetVec = Vec3.m_82512_(target);
        }

        // Counts as aligned when the flat heading is within about 20° of the flat direction to the
        // target (cosine above 0.94). It also counts as aligned when either vector is near zero,
        // so degenerate cases do not block the dive.
        Vec3 toTargetFlat = new Vec3(targetVec.f_82479_ - currentPos.f_82479_, 0, targetVec.f_82481_ - currentPos.f_82481_);
        Vec3 headingFlat = new Vec3(lastDirection.f_82479_, 0, lastDirection.f_82481_);
        boolean alignedWithTarget = toTargetFlat.m_82556_() < 1.0E-4
                || headingFlat.m_82556_() < 1.0E-4
                || toTargetFlat.m_82541_().m_82526_(headingFlat.m_82541_()) > 0.94;

        float targetProgress = 0f;
        boolean wasNotDiving = !isDiving;
        // Inside the transition band the goal rises linearly toward 1. In low mode at 215 blocks
        // it is 1 - (65/130) = 0.5. Below diveDistance it is 1 and the dive latch is set;
        // otherwise the goal is 0.
        if (finalLeg && alignedWithTarget && horizontalDist < diveTransitionDistance) {
            if (horizontalDist < diveDistance) {
                isDiving = true;
                targetProgress = 1.0f;
            } else {
                targetProgress = 1.0f - (float)((horizontalDist - diveDistance) / (diveTransitionDistance - diveDistance));
            }
        }
        // Eases toward the goal by 3.5% of the gap each update. Starting from 0 with a goal of 1
        // it is about 0.51 after 20 updates, so the pitch-over is gradual.
        diveProgress += (targetProgress - diveProgress) * 0.035f;
        diveProgress = Math.max(0.0f, Math.min(1.0f, diveProgress));

        if (Math.abs(diveProgress - this.f_19804_.m_135370_(DIVE_PROGRESS)) > 0.02f) {
            this.f_19804_.m_135381_(DIVE_PROGRESS, diveProgress);
        }

        Vec3 toTarget = targetVec.m_82546_(currentPos);

        Vec3 moveDirection;
        // Within 2 blocks (squared distance under 4) the current heading is kept, so normalising a
        // tiny vector cannot swing the heading.
        if (toTarget.m_82556_() < 4.0) {
            moveDirection = lastDirection;
        } else if (diveProgress < 0.01f) {
            Vec3 horizontalTarget = new Vec3(targetVec.f_82479_, currentPos.f_82480_, targetVec.f_82481_);
            Vec3 diff = horizontalTarget.m_82546_(currentPos);
            if (diff.m_82556_() > 1.0E-4) {
                moveDirection = diff.m_82541_();
            } else {
                moveDirection = toTarget.m_82541_();
            }
        } else {
            // While diving, the direction is a mix of level and direct headings weighted by
            // diveProgress, then renormalised. It keeps the old heading when the mix cancels out.
            Vec3 horizontalTarget = new Vec3(targetVec.f_82479_, currentPos.f_82480_, targetVec.f_82481_);
            Vec3 horizontalDiff = horizontalTarget.m_82546_(currentPos);
            Vec3 directDiff = toTarget;

            Vec3 horizontalDir = horizontalDiff.m_82556_() > 1.0E-4 ? horizontalDiff.m_82541_() : lastDirection;
            Vec3 directDir = directDiff.m_82556_() > 1.0E-4 ? directDiff.m_82541_() : lastDirection;

            moveDirection = new Vec3(
                    horizontalDir.f_82479_ + (directDir.f_82479_ - horizontalDir.f_82479_) * diveProgress,
                    horizontalDir.f_82480_ + (directDir.f_82480_ - horizontalDir.f_82480_) * diveProgress,
                    horizontalDir.f_82481_ + (directDir.f_82481_ - horizontalDir.f_82481_) * diveProgress
            );
            if (moveDirection.m_82556_() > 1.0E-4) {
                moveDirection = moveDirection.m_82541_();
            } else {
                moveDirection = lastDirection;
            }
        }

        // Limits turning to 2.5° per update at cruise, rising to 5° at full dive.
        if (moveDirection.m_82556_() > 1.0E-4 && lastDirection.m_82556_() > 1.0E-4) {
            double maxTurn = Math.toRadians(2.5 + 2.5 * diveProgress);
            moveDirection = turnToward(lastDirection, moveDirection, maxTurn);
        }
        if (moveDirection.m_82556_() > 1.0E-4) {
            lastDirection = moveDirection;
        }

        double speed = CRUISE_SPEED + (DIVE_SPEED - CRUISE_SPEED) * diveProgress;
        Vec3 motion = moveDirection.m_82490_(speed);
        this.m_20256_(motion);
        if (motion.m_82556_() > 1.0E-4) {
            // Yaw and pitch come from the motion: yaw is atan2(x, z) in degrees and pitch is
            // positive when climbing.
            this.m_146922_((float)(Math.atan2(motion.f_82479_, motion.f_82481_) * (180 / Math.PI)));
            this.m_146926_((float)(Math.atan2(motion.f_82480_, Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_)) * (180 / Math.PI)));
        }

        // Set only on the update where the latch first flips, which avoids rewriting the synced
        // flag every update.
        if (wasNotDiving && isDiving) this.f_19804_.m_135381_(IS_DIVING, true);

        // Hits are checked before moving. A diving drone also explodes once its Y is at or below
        // the target's, which covers reaching the ground even when no hit is reported.
        HitResult hitResult = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hitResult.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hitResult);
            return;
        } else if (isDiving && this.m_20186_() <= targetVec.f_82480_) {
            explode();
            return;
        }

        // Leaving the range starts a fall and skips this update's move and sync.
        if (checkFlightRange()) return;

        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);

        // Uses the synced fraction, so the effects start at 25% health or below.
        if (this.f_19804_.m_135370_(HEALTH_FRACT) <= 0.25f) tickDamagedEngineEffects();

        sendFlightSync();
    }

    /**
     * Server only, and only when the update counter f_19797_ is a multiple of 4. It keeps the
     * current chunk and the chunks 16, 32 and 48 blocks ahead along the flat heading ticking,
     * skipping a repeat of the previous one, and preloads chunks 96 and 160 blocks ahead. Heading
     * +x from x=0, the tick points fall in chunks 1, 2 and 3.
     */
    private void maintainFlightChunks() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        if (f_19797_ % 4 != 0) return;
        ChunkPos current = m_146902_();
        ChunkLoadHelper.keepTicking(serverLevel, current);

        Vec3 motion = this.m_20184_();
        double speed = motion.m_165924_();
        // Without meaningful speed there is no heading, so only the current chunk is kept.
        if (speed < 0.001) return;
        double dirX = motion.f_82479_ / speed;
        double dirZ = motion.f_82481_ / speed;
        ChunkPos last = current;
        // Keep the next few chunks along the heading ticking
        for (double ahead = 16.0; ahead <= 48.0; ahead += 16) {
            ChunkPos next = ChunkLoadHelper.chunkAt(this.m_20185_() + dirX * ahead, this.m_20189_() + dirZ * ahead);
            if (!next.equals(last)) {
                ChunkLoadHelper.keepTicking(serverLevel, next);
                last = next;
            }
        }
        // Preload chunks further ahead
        for (double ahead = 96.0; ahead <= 160.0; ahead += 64) {
            ChunkPos far = ChunkLoadHelper.chunkAt(this.m_20185_() + dirX * ahead, this.m_20189_() + dirZ * ahead);
            ChunkLoadHelper.preloadAhead(serverLevel, far);
        }
    }

    /**
     * Returns false on the client, without a launch origin, or when already falling. It compares
     * squared horizontal distance with the squared limit, and the cast to double matters: a limit
     * of 50000 squared is 2.5e9, past the int range. Exceeding the limit starts a fall and returns
     * true so the caller stops this update.
     */
    private boolean checkFlightRange() {
        if (m_9236_().f_46443_ || launchOrigin == null || isFalling) return false;
        int max = SkyfrontConfig.MAX_FLIGHT_RANGE.get();
        double dx = this.m_20185_() - launchOrigin.f_82479_;
        double dz = this.m_20189_() - launchOrigin.f_82481_;
        if (dx * dx + dz * dz > (double) max * max) {
            startFalling();
            return true;
        }
        return false;
    }

    /**
     * Intermediate waypoints sit at cruise altitude and the final one at the fallback height. The
     * ground flag is cleared so a new final target gets resolved again.
     */
    private void setWaypointTarget(int x, int z, boolean isFinal) {
        int y = isFinal ? FALLBACK_TARGET_Y : this.f_19804_.m_135370_(CRUISE_ALT);
        this.f_19804_.m_135381_(TARGET_POS, new BlockPos(x, y, z));
        this.targetGroundResolved = false;
    }

    /**
     * Runs at most once per target and only on the server. If the target's position passes the
     * level check, the Y becomes the MOTION_BLOCKING heightmap top at that x/z. Otherwise it asks
     * ChunkLoadHelper, every 20 updates, to preload the target chunk.
     */
    private void resolveTargetGround(BlockPos target) {
        if (targetGroundResolved || !(m_9236_() instanceof ServerLevel serverLevel)) return;
        if (serverLevel.m_46805_(target)) {
            int groundY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                    target.m_123341_(), target.m_123343_());
            this.f_19804_.m_135381_(TARGET_POS, new BlockPos(target.m_123341_(), groundY, target.m_123343_()));
            targetGroundResolved = true;
        } else if (f_19797_ % 20 == 0) {
            ChunkLoadHelper.preloadAhead(serverLevel, new ChunkPos(target));
        }
    }

    /**
     * Returns the target direction if it is within the allowed angle. Otherwise it interpolates
     * linearly from a toward b by maxAngleRad/angle and renormalises. For a 90° turn with a 2.5°
     * limit, t is about 0.0278, giving a turn of roughly 1.64°, so wide turns run slower than the
     * limit.
     */
    private static Vec3 turnToward(Vec3 from, Vec3 to, double maxAngleRad) {
        Vec3 a = from.m_82541_();
        Vec3 b = to.m_82541_();
        // Clamped because rounding can push the dot product slightly outside [-1, 1], where acos
        // returns NaN.
        double dot = Math.max(-1.0, Math.min(1.0, a.m_82526_(b)));
        double angle = Math.acos(dot);
        if (angle <= maxAngleRad || angle < 1.0E-4) return b;
        // Nearly opposite directions: nudge the target so the interpolation has a defined plane
        if (angle > 3.1405926535897932) {
            b = b.m_82520_(0.01, 0.0, 0.01).m_82541_();
        }
        Vec3 result = a.m_82549_(b.m_82546_(a).m_82490_(maxAngleRad / angle));
        return result.m_82556_() > 1.0E-8 ? result.m_82541_() : b;
    }

    /**
     * Server sync for guided and launch flight. It also keeps chunks ticking, sends a full state
     * packet on the first call, and then sends one every SYNC_INTERVAL calls.
     */
    private void sendFlightSync() {
        maintainFlightChunks();

        BlockPos target = this.f_19804_.m_135370_(TARGET_POS);
        String mode = this.f_19804_.m_135370_(DIVE_MODE);
        if (!initialPacketSent) {
            initialPacketSent = true;
            NetworkHandler.sendToAllPlayers(new ShahedSpawnPacket(
                    this.m_19879_(), this.m_20182_(), target, mode,
                    this.f_19804_.m_135370_(HEALTH_FRACT),
                    this.f_19804_.m_135370_(IS_FALLING),
                    this.f_19804_.m_135370_(DIVE_PROGRESS),
                    this.f_19804_.m_135370_(FINAL_LEG)));
        }
        syncTickCounter++;
        if (syncTickCounter >= SYNC_INTERVAL) {
            syncTickCounter = 0;
            NetworkHandler.sendToAllPlayers(new ShahedSpawnPacket(
                    this.m_19879_(), this.m_20182_(), target, mode,
                    this.f_19804_.m_135370_(HEALTH_FRACT),
                    this.f_19804_.m_135370_(IS_FALLING),
                    this.f_19804_.m_135370_(DIVE_PROGRESS),
                    this.f_19804_.m_135370_(FINAL_LEG)));
        }
    }

    /**
     * Server only. A rail-seated drone is held still. Otherwise, while the ground flag is false,
     * it gains 0.06 downward speed per update with 0.98 drag and moves through m_6478_; once on
     * the ground its motion is zeroed.
     */
    private void tickParked() {
        if (m_9236_().f_46443_) return;
        if (onRail) {
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        if (!this.m_20096_()) {
            this.m_20256_(this.m_20184_().m_82520_(0, -0.06, 0).m_82542_(0.98, 0.98, 0.98));
            this.m_6478_(MoverType.SELF, this.m_20184_());
        } else {
            this.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * On the client each launch state just moves by the synced motion. During takeoff Y is held
     * fixed, because the server's takeoff motion has a constant -0.08 downward term while the
     * drone rolls on the ground.
     */
    private void tickLaunchSequence(int state) {
        if (m_9236_().f_46443_) {
            if (!soundStarted) {
                ClientSoundHelper.startShahedSound(this);
                soundStarted = true;
            }
            tickClientCorrection();
            Vec3 m = this.m_20184_();
            if (state == STATE_TAKEOFF) {
                this.m_6034_(this.m_20185_() + m.f_82479_, this.m_20186_(), this.m_20189_() + m.f_82481_);
            } else {
                this.m_6034_(this.m_20185_() + m.f_82479_, this.m_20186_() + m.f_82480_, this.m_20189_() + m.f_82481_);
            }
            return;
        }

        // Flat forward vector from yaw: yaw 0 points to +z and yaw 90 points to +x.
        double yawRad = Math.toRadians(this.m_146908_());
        Vec3 forward = new Vec3(Math.sin(yawRad), 0, Math.cos(yawRad));

        BlockPos target = this.f_19804_.m_135370_(TARGET_POS);
        int cruiseAlt = this.f_19804_.m_135370_(CRUISE_ALT);

        switch (state) {
            case STATE_TAKEOFF -> {
                // Ground roll: speed is 0.12 + 0.032 × run, capped at 0.9, so at a run of 10
                // blocks it is 0.44. If the move sets f_19862_ the drone explodes. At 24 blocks
                // (speed 0.888) it switches to climbing.
                if (takeoffOrigin == null) takeoffOrigin = this.m_20182_();
                double run = this.m_20182_().m_82542_(1, 0, 1)
                        .m_82554_(takeoffOrigin.m_82542_(1, 0, 1));
                double speed = Math.min(0.12 + run * 0.032, 0.9);
                Vec3 motion = forward.m_82490_(speed).m_82520_(0, -0.08, 0);
                this.m_20256_(motion);
                this.m_6478_(MoverType.SELF, motion);
                this.m_146926_(0);
                if (this.f_19862_) {
                    explode();
                    return;
                }
                if (run >= 24.0) {
                    this.f_19804_.m_135381_(LAUNCH_STATE, STATE_CLIMB);
                    this.f_19794_ = true;
                }
            }
            // Forward speed keeps the previous horizontal speed and adds 0.008 per update, up to
            // 1.5. The vertical goal is 4% of the remaining height, clamped to [0.03, 0.3]: 100
            // blocks below gives 0.3 and 5 blocks gives 0.2. Vertical speed eases 4.5% toward that
            // goal, and the drone starts turning within 0.5 blocks of cruise altitude.
            case STATE_CLIMB -> {
                Vec3 current = this.m_20184_();
                double fwdSpeed = Math.min(current.m_165924_() + 0.008, 1.5);
                double remaining = cruiseAlt - this.m_20186_();
                double targetVy = Math.max(0.03, Math.min(remaining * 0.04, 0.3));
                double vy = current.f_82480_ + (targetVy - current.f_82480_) * 0.045;
                Vec3 motion = forward.m_82490_(fwdSpeed).m_82520_(0, vy, 0);
                this.m_20256_(motion);
                if (checkFlightCollision()) return;
                this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
                this.m_146926_((float)(Math.atan2(motion.f_82480_, motion.m_165924_())
                        * (180 / Math.PI)));
                if (this.m_20186_() >= cruiseAlt - 0.5) this.f_19804_.m_135381_(LAUNCH_STATE, STATE_TURN);
            }
            // Turns toward the target bearing by at most 2.2° per update, using the wrapped
            // difference, while holding altitude with a vertical speed of 0.1 per block of error,
            // capped at ±0.1. A 180° turn takes about 80 updates. Within 4° it seeds lastDirection
            // with the flat heading so guided steering continues smoothly.
            case STATE_TURN -> {
                Vec3 targetVec = Vec3.m_82512_(target);
                float bearing = (float)(Math.atan2(targetVec.f_82479_ - this.m_20185_(),
                        targetVec.f_82481_ - this.m_20189_()) * (180 / Math.PI));
                float delta = Mth.m_14177_(bearing - this.m_146908_());
                float step = Mth.m_14036_(delta, -2.2f, 2.2f);
                this.m_146922_(this.m_146908_() + step);

                double newYawRad = Math.toRadians(this.m_146908_());
                Vec3 dir = new Vec3(Math.sin(newYawRad), 0, Math.cos(newYawRad));
                double vy = Mth.m_14008_((cruiseAlt - this.m_20186_()) * 0.1, -0.1, 0.1);
                Vec3 motion = dir.m_82490_(CRUISE_SPEED).m_82520_(0, vy, 0);
                this.m_20256_(motion);
                if (checkFlightCollision()) return;
                this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
                this.m_146926_(0);
                if (Math.abs(delta) < 4.0f) {
                    lastDirection = dir;
                    this.f_19804_.m_135381_(LAUNCH_STATE, STATE_GUIDED);
                }
            }
            // Moves along the rail's pitch, adding RAIL_ACCELERATION each update up to
            // RAIL_EXIT_SPEED, without a hit check. Once the straight-line distance from railStart
            // reaches railRun, it leaves the rail and climbs.
            case STATE_RAIL -> {
                double pitch = Math.toRadians(railPitch);
                Vec3 along = new Vec3(forward.f_82479_ * Math.cos(pitch), Math.sin(pitch),
                        forward.f_82481_ * Math.cos(pitch));
                double speed = Math.min(this.m_20184_().m_82553_() + RAIL_ACCELERATION,
                        RAIL_EXIT_SPEED);
                Vec3 motion = along.m_82490_(speed);
                this.m_20256_(motion);
                this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
                if (railStart == null) railStart = this.m_20182_();
                if (this.m_20182_().m_82554_(railStart) >= railRun) {
                    this.onRail = false;
                    this.f_19804_.m_135381_(LAUNCH_STATE, STATE_CLIMB);
                }
            }
            default -> {}
        }
        sendFlightSync();
    }

    /**
     * Handles any hit found and returns true, so the launch states skip their own move that
     * update.
     */
    private boolean checkFlightCollision() {
        HitResult hitResult = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hitResult.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hitResult);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || this.m_213877_() || amount <= 0) return false;
        if (m_6673_(source)) return false;
        if (source.m_7639_() == this || source.m_7640_() == this) return false;

        Vec3 origin = null;
        Entity direct = source.m_7640_();
        if (direct != null && direct != source.m_7639_()) {
            origin = direct.m_20182_();
        } else if (source.m_7639_() instanceof LivingEntity attacker) {
            origin = attacker.m_146892_();
        } else if (source.m_7270_() != null) {
            origin = source.m_7270_();
        }

        Vec3 hitPos;
        if (origin != null) {
            AABB box = this.m_20191_();
            hitPos = new Vec3(
                    Mth.m_14008_(origin.f_82479_, box.f_82288_, box.f_82291_),
                    Mth.m_14008_(origin.f_82480_, box.f_82289_, box.f_82292_),
                    Mth.m_14008_(origin.f_82481_, box.f_82290_, box.f_82293_));
        } else {
            hitPos = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            spawnBulletImpact(serverLevel, hitPos);
        }
        m_9236_().m_6263_(null, hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                SoundEvents.f_12201_, SoundSource.HOSTILE, 1.4f,
                0.7f + f_19796_.m_188501_() * 0.4f);

        // A single hit of at least twice the maximum health, for example 60 against 30, explodes
        // the drone at once.
        if (amount >= maxDroneHealth() * 2.0f) {
            explode();
            return true;
        }

        // A drone that is already falling keeps no health. Further damage is summed and explodes
        // it once the total reaches the maximum.
        if (isFalling) {
            postFallDamage += amount;
            if (postFallDamage >= maxDroneHealth()) explode();
            return true;
        }
        // Health is filled in from config on the first damage, so a drone whose health was never
        // set starts full.
        if (droneHealth < 0) droneHealth = (float) SkyfrontConfig.SHAHED_HEALTH.get().doubleValue();
        droneHealth -= amount;
        this.f_19804_.m_135381_(HEALTH_FRACT, Math.max(0f, droneHealth / maxDroneHealth()));
        // At zero health a parked drone explodes where it stands and a flying one starts to fall.
        if (droneHealth <= 0f) {
            if (isParked()) explode();
            else startFalling();
        }
        return true;
    }

    /**
     * Floored at 1 so the fraction division can never divide by zero.
     */
    private static float maxDroneHealth() {
        return (float) Math.max(1, SkyfrontConfig.SHAHED_HEALTH.get().doubleValue());
    }

    /**
     * Switches to the falling branch of the update method and syncs it, shows zero health, and
     * picks a swerve side only once. It also adds 0.05 downward speed so the fall begins at once.
     */
    private void startFalling() {
        isFalling = true;
        this.f_19804_.m_135381_(IS_FALLING, true);
        this.f_19804_.m_135381_(HEALTH_FRACT, 0f);
        this.f_19794_ = true;
        if (this.f_19804_.m_135370_(SWERVE_DIR) == 0) {
            this.f_19804_.m_135381_(SWERVE_DIR, f_19796_.m_188499_() ? 1 : -1);
        }
        this.m_20242_(true);
        Vec3 m = this.m_20184_();
        this.m_20334_(m.f_82479_, m.f_82480_ - 0.05, m.f_82481_);
    }

    /**
     * Server only. Every call emits two particles, one call in 4 adds one more, and one call in 35
     * adds a sound with a larger burst.
     */
    private void tickDamagedEngineEffects() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        sendParticlesForced(serverLevel, ParticleTypes.f_123762_,
                this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 2, 0.15, 0.1, 0.15, 0.01);
        if (f_19796_.m_188503_(4) == 0) {
            sendParticlesForced(serverLevel, ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 1, 0.1, 0.1, 0.1, 0.01);
        }
        if (f_19796_.m_188503_(35) == 0) {
            m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11928_, SoundSource.HOSTILE, 4.0f, 0.5f + f_19796_.m_188501_() * 0.2f);
            sendParticlesForced(serverLevel, ParticleTypes.f_123744_,
                    this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 8, 0.3, 0.2, 0.3, 0.06);
            sendParticlesForced(serverLevel, ParticleTypes.f_175830_,
                    this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 5, 0.2, 0.2, 0.2, 0.15);
            sendParticlesForced(serverLevel, ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 4, 0.2, 0.2, 0.2, 0.02);
        }
    }

    private void spawnBulletImpact(ServerLevel level, Vec3 pos) {
        sendParticlesForced(level, ParticleTypes.f_123797_,
                pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, 0.1, 0.1, 0.1, 0.15);
        sendParticlesForced(level, ParticleTypes.f_175830_,
                pos.f_82479_, pos.f_82480_, pos.f_82481_, 8, 0.1, 0.1, 0.1, 0.2);
        sendParticlesForced(level, ParticleTypes.f_123762_,
                pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.05, 0.05, 0.05, 0.02);
    }

    /**
     * Runs on both sides with the same motion math. The direction blends toward straight down by
     * 0.0012 × destroyRot, capped at 0.06, which is reached after about 417 updates. Speed grows
     * by 0.02 times the downward component up to 4.6, plus an extra sink of up to 0.06.
     */
    private void tickFalling() {
        destroyRot += 0.12f;
        Vec3 motion = this.m_20184_();
        double speed = motion.m_82553_();
        // A drone that has stopped restarts the fall straight down at 0.1 blocks per update, which
        // also keeps the division below finite.
        if (speed < 1.0E-4) {
            motion = new Vec3(0, -0.1, 0);
            speed = 0.1;
        }

        double blend = Math.min(0.0012 * destroyRot, 0.06);
        Vec3 dir = motion.m_82490_(1.0 / speed);
        Vec3 down = new Vec3(0, -1, 0);
        Vec3 newDir = dir.m_82549_(down.m_82546_(dir).m_82490_(blend));
        if (newDir.m_82556_() > 1.0E-6) {
            newDir = newDir.m_82541_();
        } else {
            newDir = down;
        }

        double newSpeed = Math.min(speed + 0.02 * Math.max(0.0, -newDir.f_82480_), 4.6);
        Vec3 newMotion = newDir.m_82490_(newSpeed).m_82520_(0, -Math.min(0.002 * destroyRot, 0.06), 0);
        int fallCurve = this.f_19804_.m_135370_(SWERVE_DIR);
        // Rotates the horizontal motion by an angle that grows with destroyRot, up to 0.045 rad
        // per update, with the side set by SWERVE_DIR.
        if (fallCurve != 0) {
            double curve = fallCurve * Math.min(destroyRot * 0.004, 0.045);
            double cos = Math.cos(curve);
            double sin = Math.sin(curve);
            newMotion = new Vec3(
                    newMotion.f_82479_ * cos - newMotion.f_82481_ * sin, newMotion.f_82480_,
                    newMotion.f_82479_ * sin + newMotion.f_82481_ * cos);
        }
        this.m_20256_(newMotion);

        this.prevRollDeg = this.rollDeg;
        // Roll decreases by min(1.5 × destroyRot, 9) degrees per update; the 9° cap is reached
        // when destroyRot hits 6, after 50 updates.
        this.rollDeg -= Math.min(destroyRot * 1.5f, 9.0f);

        if (newMotion.m_82556_() > 1.0E-4) {
            this.m_146922_((float)(Math.atan2(newMotion.f_82479_, newMotion.f_82481_) * (180 / Math.PI)));
            this.m_146926_((float)(Math.atan2(newMotion.f_82480_,
                    Math.sqrt(newMotion.f_82479_ * newMotion.f_82479_ + newMotion.f_82481_ * newMotion.f_82481_)) * (180 / Math.PI)));
        }

        // Kept so the smoke trail can be spread over the segment travelled this update.
        Vec3 before = this.m_20182_();

        if (m_9236_().f_46443_) {
            if (!soundStarted) {
                ClientSoundHelper.startShahedSound(this);
                soundStarted = true;
            }
            tickClientCorrection();
            this.m_6034_(this.m_20185_() + newMotion.f_82479_, this.m_20186_() + newMotion.f_82480_, this.m_20189_() + newMotion.f_82481_);
            return;
        }

        // Server only: any hit ends the fall through the hit handlers.
        HitResult hitResult = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hitResult.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hitResult);
            return;
        }

        this.m_6034_(this.m_20185_() + newMotion.f_82479_, this.m_20186_() + newMotion.f_82480_, this.m_20189_() + newMotion.f_82481_);

        // Places particles at 1/3, 2/3 and the end of this update's segment, raised 0.3, so fast
        // falls still leave a continuous trail.
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 after = this.m_20182_();
            int steps = 3;
            for (int i = 0; i < steps; i++) {
                double t = (i + 1) / (double) steps;
                double px = before.f_82479_ + (after.f_82479_ - before.f_82479_) * t;
                double py = before.f_82480_ + (after.f_82480_ - before.f_82480_) * t + 0.3;
                double pz = before.f_82481_ + (after.f_82481_ - before.f_82481_) * t;
                sendParticlesForced(serverLevel, ParticleTypes.f_123755_,
                        px, py, pz, 2, 0.2, 0.2, 0.2, 0.01);
                if (i == 0) {
                    sendParticlesForced(serverLevel, ParticleTypes.f_123777_,
                            px, py, pz, 1, 0.1, 0.1, 0.1, 0.005);
                }
                if (f_19796_.m_188503_(3) == 0) {
                    sendParticlesForced(serverLevel, ParticleTypes.f_123744_,
                            px, py - 0.1, pz, 1, 0.1, 0.05, 0.1, 0.02);
                }
                if (f_19796_.m_188503_(6) == 0) {
                    sendParticlesForced(serverLevel, ParticleTypes.f_123756_,
                            px, py, pz, 1, 0.05, 0.05, 0.05, 0.05);
                }
            }
            if (f_19796_.m_188503_(22) == 0) {
                m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11928_, SoundSource.HOSTILE,
                        3.5f, 0.4f + f_19796_.m_188501_() * 0.15f);
            }
        }

        // Explodes once the drone is more than 8 blocks below the level's m_141937_ height.
        if (this.m_20186_() < m_9236_().m_141937_() - 8) {
            explode();
            return;
        }

        maintainFlightChunks();

        // While falling, state is broadcast every 4 updates instead of every SYNC_INTERVAL.
        syncTickCounter++;
        if (syncTickCounter >= 4) {
            syncTickCounter = 0;
            NetworkHandler.sendToAllPlayers(new ShahedSpawnPacket(
                    this.m_19879_(), this.m_20182_(),
                    this.f_19804_.m_135370_(TARGET_POS),
                    this.f_19804_.m_135370_(DIVE_MODE),
                    this.f_19804_.m_135370_(HEALTH_FRACT),
                    this.f_19804_.m_135370_(IS_FALLING),
                    this.f_19804_.m_135370_(DIVE_PROGRESS),
                    this.f_19804_.m_135370_(FINAL_LEG)));
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (!m_9236_().f_46443_) {
            explode();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (!m_9236_().f_46443_) {
            if (SbwCompat.isLoaded()) {
                SbwVehicles.damageVehicleDirectHit(result.m_82443_(), this, this.m_19749_(),
                        SBW_VEHICLE_DIRECT_HIT_DAMAGE);
            }
            explode();
        }
    }

    /**
     * The server broadcasts the visual packet (the particle percentage divided by 100, or 0 when
     * particles are off), damages players and mobs, damages vehicles and creates the level
     * explosion. It then spawns debris. Both sides then mark the removal as self-requested and
     * remove the entity.
     */
    private void explode() {
        if (!m_9236_().f_46443_) {
            Vec3 pos = this.m_20182_();

            // Отправляем пакет на взрыв
            float particleMult = SkyfrontConfig.areExplosionParticlesEnabled() ? SkyfrontConfig.getParticleMultiplier() / 100.0f : 0.0f;
            NetworkHandler.sendToAllPlayers(new ShahedExplosionPacket(pos, particleMult, SkyfrontConfig.areCustomExplosionSoundsEnabled()));

            // Определяем энтити, который сбросил
            Entity owner = this.m_19749_();

            // Находим все сущности в радиусе взрыва
            AABB explosionBox = new AABB(
                    pos.f_82479_ - EXPLOSION_RADIUS, pos.f_82480_ - EXPLOSION_RADIUS, pos.f_82481_ - EXPLOSION_RADIUS,
                    pos.f_82479_ + EXPLOSION_RADIUS, pos.f_82480_ + EXPLOSION_RADIUS, pos.f_82481_ + EXPLOSION_RADIUS
            );
            // The search box is a cube, so its corners reach about 43 blocks (25√3). The distance
            // tiers below filter out entities beyond 25 blocks.
            List<Entity> entities = m_9236_().m_45933_(this, explosionBox);

            // Наносим урон игрокам (зависит от расстояния)
            for (Entity entity : entities) {
                if (entity instanceof Player targetPlayer) {
                    // Players get stepped damage by distance; for example 18 blocks falls in the
                    // 30-damage tier and anything past 25 blocks gets nothing.
                    double distance = targetPlayer.m_20182_().m_82554_(pos);

                    // Урон зависит от расстояния (20 сердец вблизи, 3 сердца на краю)
                    float damage = 0;
                    if (distance <= 17.0) {
                        damage = 40.0f; // 20 сердец
                    } else if (distance <= 20.0) {
                        damage = 30.0f; // 15 сердец
                    } else if (distance <= 22.0) {
                        damage = 20.0f; // 10 сердец
                    } else if (distance <= 24.0) {
                        damage = 12.0f; // 6 сердец
                    } else if (distance <= 25.0) {
                        damage = 6.0f;  // 3 сердца
                    }

                    if (damage > 0) {
                        DamageSource damageSource;
                        if (owner instanceof LivingEntity livingOwner) {
                            // Если есть пилот - источник урона пилот
                            damageSource = targetPlayer.m_269291_().m_269036_(this, livingOwner);
                        } else {
                            // Если пилота нет - источник урона сам заряд
                            damageSource = targetPlayer.m_269291_().m_269036_(this, null);
                        }
                        targetPlayer.m_6469_(damageSource, damage);

                        // Подкидываем игрока (направление зависит от позиции относительно центра взрыва)
                        Vec3 knockback = targetPlayer.m_20182_().m_82546_(pos).m_82541_();
                        // Knockback falls off linearly with distance. At 17 blocks it is (1 -
                        // 17/25) × 2.5 = 0.8, with the vertical part scaled by 0.6.
                        double knockbackStrength = Math.max(0, 1.0 - (distance / EXPLOSION_RADIUS)) * 2.5;
                        targetPlayer.m_5997_(knockback.f_82479_ * knockbackStrength, knockback.f_82480_ * knockbackStrength * 0.6, knockback.f_82481_ * knockbackStrength);
                        targetPlayer.f_19864_ = true;
                    }
                }
                // Урон другим мобам в радиусе
                else if (entity instanceof LivingEntity livingEntity) {
                    // Mobs take 36 × (1 - d/25) damage, since power 12 is tripled; at 10 blocks
                    // that is 21.6, with knockback at twice the same falloff.
                    double distance = livingEntity.m_20182_().m_82554_(pos);
                    if (distance <= EXPLOSION_RADIUS) {
                        double damageMultiplier = 1.0 - (distance / EXPLOSION_RADIUS);
                        float damage = (float)(EXPLOSION_POWER * damageMultiplier * 3.0);
                        DamageSource damageSource;
                        if (owner instanceof LivingEntity livingOwner) {
                            damageSource = livingEntity.m_269291_().m_269036_(this, livingOwner);
                        } else {
                            damageSource = livingEntity.m_269291_().m_269036_(this, null);
                        }
                        livingEntity.m_6469_(damageSource, damage);

                        // Подкидываем моба
                        Vec3 knockback = livingEntity.m_20182_().m_82546_(pos).m_82541_();
                        double knockbackStrength = damageMultiplier * 2.0;
                        livingEntity.m_5997_(knockback.f_82479_ * knockbackStrength, knockback.f_82480_ * knockbackStrength * 0.6, knockback.f_82481_ * knockbackStrength);
                        livingEntity.f_19864_ = true;
                    }
                }
            }

            if (m_9236_() instanceof ServerLevel serverLevel && SbwCompat.isLoaded()) {
                SbwVehicles.damageVehiclesAround(serverLevel, this, owner, pos,
                        SBW_VEHICLE_EXPLOSION_DAMAGE, SBW_VEHICLE_EXPLOSION_RADIUS);
            }

            // Создаем саму симуляцию взрыва (разрушает блоки, если это включено в конфиге)
            LivingEntity explosionOwner = (owner instanceof LivingEntity) ? (LivingEntity) owner : null;
            // The config decides whether the explosion uses TNT interaction, which breaks blocks,
            // or NONE. The attribution goes to the owner only when it is a living entity.
            if (SkyfrontConfig.doExplosionsBreakBlocks()) {
                m_9236_().m_254877_(this, m_269291_().m_269036_(this, explosionOwner), null, pos.f_82479_, pos.f_82480_, pos.f_82481_, EXPLOSION_POWER, false, Level.ExplosionInteraction.TNT);
            } else {
                m_9236_().m_254877_(this, m_269291_().m_269036_(this, explosionOwner), null, pos.f_82479_, pos.f_82480_, pos.f_82481_, EXPLOSION_POWER, false, Level.ExplosionInteraction.NONE);
            }

            // Debris is oriented from the flight motion unless the drone is parked or almost
            // still, in which case its stored yaw and pitch are used. This pitch uses negative Y,
            // the opposite sign to the flight pitch.
            if (m_9236_() instanceof ServerLevel serverLevel) {
                Vec3 motion = this.m_20184_();
                float yaw;
                float pitch;
                if (!isParked() && motion.m_82556_() > 1.0E-4) {
                    yaw = (float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_));
                    pitch = (float) Math.toDegrees(Math.atan2(-motion.f_82480_, motion.m_165924_()));
                } else {
                    yaw = this.m_146908_();
                    pitch = this.m_146909_();
                }
                DebrisEntity.burst(serverLevel, DebrisEntity.Airframe.SHAHED, pos,
                        DebrisEntity.shahedAttitude(yaw, pitch), motion);
            }
        }

        pendingSelfDiscard = true;
        this.m_146870_();
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Server-side discards not initiated by this entity are ignored
        if (reason == RemovalReason.DISCARDED && !pendingSelfDiscard && !m_9236_().f_46443_) {
            return;
        }
        if (!m_9236_().f_46443_) {
            NetworkHandler.sendToAllPlayers(new ShahedRemovePacket(this.m_19879_()));
        }
        super.m_142687_(reason);
    }

    public boolean getIsDiving()  { return this.f_19804_.m_135370_(IS_DIVING); }

    public boolean getIsFalling() { return this.f_19804_.m_135370_(IS_FALLING); }

    public float getHealthFraction() { return this.f_19804_.m_135370_(HEALTH_FRACT); }

    /**
     * Interpolates between the last two roll values; partialTick 0.5 between -9 and -18 gives
     * -13.5.
     */
    public float getRenderRoll(float partialTick) {
        return prevRollDeg + (rollDeg - prevRollDeg) * partialTick;
    }

    public String getDiveMode() { return this.f_19804_.m_135370_(DIVE_MODE); }

    /**
     * These are only refreshed by the constructor, load and server guided updates. On a
     * client-side instance they can keep the field defaults.
     */
    public double getDiveDistance() { return diveDistance; }

    public double getDiveTransitionDistance() { return diveTransitionDistance; }

    /**
     * Saves every plain and synced value needed to resume mid-flight. Optional vectors are written
     * only when set, and the route is stored as its flattened int array.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        BlockPos target = this.f_19804_.m_135370_(TARGET_POS);
        tag.m_128405_("TargetX", target.m_123341_());
        tag.m_128405_("TargetY", target.m_123342_());
        tag.m_128405_("TargetZ", target.m_123343_());
        tag.m_128379_("IsDiving", isDiving);
        tag.m_128350_("DiveProgress", diveProgress);
        tag.m_128359_("DiveMode", this.f_19804_.m_135370_(DIVE_MODE));
        tag.m_128347_("LastDirX", lastDirection.f_82479_);
        tag.m_128347_("LastDirY", lastDirection.f_82480_);
        tag.m_128347_("LastDirZ", lastDirection.f_82481_);
        tag.m_128350_("DroneHealth", droneHealth);
        tag.m_128379_("IsFalling", isFalling);
        tag.m_128350_("DestroyRot", destroyRot);
        tag.m_128350_("PostFallDamage", postFallDamage);
        tag.m_128405_("SwerveDir", this.f_19804_.m_135370_(SWERVE_DIR));
        tag.m_128405_("LaunchState", this.f_19804_.m_135370_(LAUNCH_STATE));
        tag.m_128405_("CruiseAlt", this.f_19804_.m_135370_(CRUISE_ALT));
        if (takeoffOrigin != null) {
            tag.m_128347_("TakeoffX", takeoffOrigin.f_82479_);
            tag.m_128347_("TakeoffY", takeoffOrigin.f_82480_);
            tag.m_128347_("TakeoffZ", takeoffOrigin.f_82481_);
        }
        if (boundTerminal != null) {
            tag.m_128385_("BoundTerminal", new int[] {
                    boundTerminal.m_123341_(), boundTerminal.m_123342_(), boundTerminal.m_123343_()});
        }
        if (launchOrigin != null) {
            tag.m_128347_("LaunchOriginX", launchOrigin.f_82479_);
            tag.m_128347_("LaunchOriginY", launchOrigin.f_82480_);
            tag.m_128347_("LaunchOriginZ", launchOrigin.f_82481_);
        }
        tag.m_128385_("Route", route);
        tag.m_128405_("RouteIndex", routeIndex);
        tag.m_128379_("TargetGroundResolved", targetGroundResolved);
        tag.m_128379_("FinalLeg", this.f_19804_.m_135370_(FINAL_LEG));
        tag.m_128379_("OnRail", onRail);
        tag.m_128350_("RailPitch", railPitch);
        tag.m_128347_("RailRun", railRun);
        if (railStart != null) {
            tag.m_128347_("RailStartX", railStart.f_82479_);
            tag.m_128347_("RailStartY", railStart.f_82480_);
            tag.m_128347_("RailStartZ", railStart.f_82481_);
        }
    }

    /**
     * Restores the saved state. Keys that are missing leave the current values, except health,
     * which falls back to -1. The dive distances are derived from the mode again here, so they
     * always match it.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        BlockPos target = new BlockPos(tag.m_128451_("TargetX"), tag.m_128451_("TargetY"), tag.m_128451_("TargetZ"));
        this.f_19804_.m_135381_(TARGET_POS, target);
        isDiving = tag.m_128471_("IsDiving");
        diveProgress = tag.m_128457_("DiveProgress");
        String mode = tag.m_128461_("DiveMode");
        this.f_19804_.m_135381_(DIVE_MODE, mode);
        if (mode.equals("high")) {
            diveDistance = 350.0;
            diveTransitionDistance = 500.0;
        } else {
            diveDistance = 150.0;
            diveTransitionDistance = 280.0;
        }
        this.f_19804_.m_135381_(IS_DIVING, isDiving);
        if (tag.m_128441_("LastDirX")) {
            lastDirection = new Vec3(tag.m_128459_("LastDirX"), tag.m_128459_("LastDirY"), tag.m_128459_("LastDirZ"));
        }
        droneHealth = tag.m_128441_("DroneHealth") ? tag.m_128457_("DroneHealth") : -1f;
        isFalling = tag.m_128471_("IsFalling");
        destroyRot = tag.m_128457_("DestroyRot");
        postFallDamage = tag.m_128457_("PostFallDamage");
        this.f_19804_.m_135381_(IS_FALLING, isFalling);
        this.f_19804_.m_135381_(HEALTH_FRACT, droneHealth < 0f ? 1f
                : Math.max(0f, droneHealth / maxDroneHealth()));
        this.f_19804_.m_135381_(SWERVE_DIR, tag.m_128451_("SwerveDir"));
        int launchState = tag.m_128451_("LaunchState");
        this.f_19804_.m_135381_(LAUNCH_STATE, launchState);
        if (tag.m_128441_("CruiseAlt")) this.f_19804_.m_135381_(CRUISE_ALT, tag.m_128451_("CruiseAlt"));
        if (tag.m_128441_("TakeoffX")) {
            takeoffOrigin = new Vec3(tag.m_128459_("TakeoffX"),
                    tag.m_128459_("TakeoffY"), tag.m_128459_("TakeoffZ"));
        }
        if (tag.m_128441_("LaunchOriginX")) {
            launchOrigin = new Vec3(tag.m_128459_("LaunchOriginX"),
                    tag.m_128459_("LaunchOriginY"), tag.m_128459_("LaunchOriginZ"));
        }
        route = tag.m_128465_("Route");
        routeIndex = tag.m_128451_("RouteIndex");
        targetGroundResolved = tag.m_128471_("TargetGroundResolved");
        if (tag.m_128441_("FinalLeg")) this.f_19804_.m_135381_(FINAL_LEG, tag.m_128471_("FinalLeg"));
        if (tag.m_128441_("BoundTerminal")) {
            int[] p = tag.m_128465_("BoundTerminal");
            if (p.length == 3) boundTerminal = new BlockPos(p[0], p[1], p[2]);
        }
        // Rebuilds both flags from the launch state: PARKED clears both, TAKEOFF sets only the
        // second, and every other state sets both.
        this.f_19794_ = (launchState != STATE_PARKED && launchState != STATE_TAKEOFF);
        this.m_20242_(launchState != STATE_PARKED);
        onRail = tag.m_128471_("OnRail");
        railPitch = tag.m_128457_("RailPitch");
        railRun = tag.m_128459_("RailRun");
        if (tag.m_128441_("RailStartX")) {
            railStart = new Vec3(tag.m_128459_("RailStartX"),
                    tag.m_128459_("RailStartY"), tag.m_128459_("RailStartZ"));
        }
        // A parked drone on a rail gets both flags set, as seatOnRail does, and overrides the
        // PARKED case above.
        if (onRail && launchState == STATE_PARKED) {
            this.f_19794_ = true;
            this.m_20242_(true);
        }
    }

    public float getDiveProgress() { return diveProgress; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers a single controller with zero transition ticks that takes its animation from
        // predicate.
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Parked drones do not animate. Falling or diving drones loop the dive animation and all
     * others loop the fly animation.
     */
    private PlayState predicate(AnimationState<ShahedEntity> animationState) {
        if (isParked()) return PlayState.STOP;
        if (this.f_19804_.m_135370_(IS_FALLING) || this.f_19804_.m_135370_(IS_DIVING)) {
            animationState.getController().setAnimation(RawAnimation.begin().thenLoop("animation.shahed.dive"));
        } else {
            animationState.getController().setAnimation(RawAnimation.begin().thenLoop("animation.shahed.fly"));
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /**
     * Sends the particles to each player in the level separately, with the boolean argument true,
     * instead of a single broadcast.
     */
    private <T extends ParticleOptions> void sendParticlesForced(ServerLevel level, T particle, double x, double y, double z, int count, double xOffset, double yOffset, double zOffset, double speed) {
        for (ServerPlayer player : level.m_6907_()) {
            level.m_8624_(player, particle, true, x, y, z, count, xOffset, yOffset, zOffset, speed);
        }
    }
}
