/*
 * Checks the drone flight models, batteries, impact detection, stores, pairing data, radio
 * mapping, debris and launch gear. Every @GameTest here is given the same "empty9" template. Most
 * tests step a drone by hand inside the test method, through applyControlInput, setSticks or
 * turnGimbal, and then compare positions, velocities or attitudes against fixed margins. The rest
 * hand their final checks to deferred helper callbacks so the world can run in between. Small
 * private builders (hovering, hoveringThermal, interceptor, rateMode, molniyaInFlight,
 * bricksUnder) put each drone into a fixed starting state that the checks rely on. Speeds are
 * turned into km/h by multiplying blocks per tick by 72.
 */
package dev.weltedor.skyfront.drone;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.client.DroneSignalLoss;
import dev.weltedor.skyfront.drone.client.ThermalVision;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.DroneStandEntity;
import dev.weltedor.skyfront.drone.entity.FpvDroneEntity;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;
import dev.weltedor.skyfront.drone.entity.MolniyaDroneEntity;
import dev.weltedor.skyfront.drone.entity.ThermalDroneEntity;
import dev.weltedor.skyfront.drone.network.StartControlPayload;
import dev.weltedor.skyfront.drone.radio.RadioProfile;
import dev.weltedor.skyfront.drone.registry.DroneEntities;
import dev.weltedor.skyfront.drone.registry.DroneItems;
import dev.weltedor.skyfront.entity.DebrisEntity;
import dev.weltedor.skyfront.entity.LauncherEntity;
import dev.weltedor.skyfront.entity.ModEntities;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.item.ModItems;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

@GameTestHolder("sfw")
@PrefixGameTestTemplate(false)
public class DroneGameTests {
    private static final double PLANE_GLIDE_RANGE_HARD = 280.0;

    /**
     * π/180 as a float, so 90 degrees times it gives about 1.5708 radians. upwards() and the
     * quaternion builders in the camera test use it to turn degrees into radians.
     */
    private static final float DEG_TO_RAD = 0.017453292F;

    /**
     * Builds the recon drone that most tests start from, at the fixed point 24, 3, 24, with the
     * given yaw, pitch 0 and m_20334_(0, 0, 0). Each test that uses it therefore begins from the
     * same heading and height, and the 0.2-block margins the tests check are measured from that
     * state.
     */
    private static DroneEntity hovering(GameTestHelper helper, float yaw) {
        DroneEntity drone = helper.m_177168_(DroneEntities.DRONE.get(), 24, 3, 24);
        drone.m_146922_(yaw);
        drone.m_146926_(0);
        drone.m_20334_(0, 0, 0);
        return drone;
    }

    /**
     * Runs the given number of control steps back to back with the same six keys held on every
     * step. The count is of applyControlInput calls, not of deferred helper callbacks, so all of
     * the movement happens within the calling test's own line of code.
     */
    private static void hold(DroneEntity drone, boolean forward, boolean backward, boolean left, boolean right, boolean up,
                              boolean down, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            drone.applyControlInput(forward, backward, left, right, up, down);
        }
    }

    /**
     * The short hold used by the basic direction tests: 15 steps, over which each of those tests
     * expects more than 0.2 blocks of travel.
     */
    private static void hold(DroneEntity drone, boolean forward, boolean backward, boolean left, boolean right, boolean up,
                              boolean down) {
        hold(drone, forward, backward, left, right, up, down, 15);
    }

    /**
     * At yaw 0, forward is +Z. The W hold must raise Z by more than 0.2. The S hold is then judged
     * against the point W reached, not the start, so S has to carry the drone back at least 0.2
     * behind that point rather than merely stop it.
     */
    @GameTest(m_177046_ = "empty9")
    public static void wFliesForwardAndSFliesBack(GameTestHelper helper) {
        // Facing south (yaw 0), +z is forward
        DroneEntity drone = hovering(helper, 0);
        double start = drone.m_20189_();

        hold(drone, true, false, false, false, false, false);
        double forward = drone.m_20189_();
        helper.m_246336_(forward > start + 0.2,
            "W should fly forward (+Z facing south), Z went " + start + " -> " + forward);

        // The same reset the builder does at spawn, repeated so the S hold is not judged on motion
        // left over from the W hold.
        drone.m_20334_(0, 0, 0);
        hold(drone, false, true, false, false, false, false);
        helper.m_246336_(drone.m_20189_() < forward - 0.2, "S should fly backward");
        helper.m_177412_();
    }

    /**
     * The X-axis counterpart of the W/S test. At yaw 0 the drone's left is +X, so A must raise X
     * by over 0.2, and D must then take it at least 0.2 below the point A reached.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aStrafesLeftAndDStrafesRight(GameTestHelper helper) {
        // Facing south, strafing left is +X (the player's own left)
        DroneEntity drone = hovering(helper, 0);
        double start = drone.m_20185_();

        hold(drone, false, false, true, false, false, false);
        double left = drone.m_20185_();
        helper.m_246336_(left > start + 0.2,
            "A should strafe left (+X facing south), X went " + start + " -> " + left);

        drone.m_20334_(0, 0, 0);
        hold(drone, false, false, false, true, false, false);
        helper.m_246336_(drone.m_20185_() < left - 0.2, "D should strafe right");
        helper.m_177412_();
    }

    /**
     * The vertical counterpart. Space must lift Y by over 0.2 in 15 steps, and shift must then
     * bring it at least 0.2 below the climbed height, not just below the start.
     */
    @GameTest(m_177046_ = "empty9")
    public static void spaceClimbsAndShiftDrops(GameTestHelper helper) {
        DroneEntity drone = hovering(helper, 0);
        double start = drone.m_20186_();

        hold(drone, false, false, false, false, true, false);
        double climbed = drone.m_20186_();
        helper.m_246336_(climbed > start + 0.2,
            "space should climb, Y went " + start + " -> " + climbed);

        drone.m_20334_(0, 0, 0);
        hold(drone, false, false, false, false, false, true);
        helper.m_246336_(drone.m_20186_() < climbed - 0.2, "shift should descend");
        helper.m_177412_();
    }

    /**
     * Yaw steers the flight path: at 90 degrees W must lower X by over 0.2. The test then feeds
     * turnGimbal directly and reads yaw and pitch back with a 0.01 tolerance, which shows both the
     * added turn and the two pitch limits.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aimFollowsMouseAndSteersFlight(GameTestHelper helper) {
        // Yaw 90 also turns the flight path: facing west, W carries the drone toward -X
        DroneEntity drone = hovering(helper, 90);
        double startX = drone.m_20185_();

        hold(drone, true, false, false, false, false, false);
        helper.m_246336_(drone.m_20185_() < startX - 0.2,
            "after yawing 90 degrees, W should fly toward -X, X went " + startX + " -> " + drone.m_20185_());

        // turnGimbal is what mouse movement feeds in each frame
        drone.turnGimbal(45, 0);
        // One turnGimbal(45, 0) from yaw 90 must leave exactly 135, so a gimbal turn is added to
        // the current yaw rather than replacing it.
        helper.m_246336_(Math.abs(drone.m_146908_() - (90 + 45)) < 0.01F,
            "mouse should yaw the drone, expected " + (90 + 45) + " but got " + drone.m_146908_());

        // Pitch is clamped at both ends
        for (int i = 0; i < 20; i++) {
            drone.turnGimbal(0, 20);
        }
        helper.m_246336_(Math.abs(drone.m_146909_() - 90.0F) < 0.01F,
            "pitch should clamp at 90.0 but was " + drone.m_146909_());

        // Twenty steps of -20 take 400 degrees off the 90 just reached, well past -25. The lower
        // limit is therefore much closer to level than the upper one.
        for (int i = 0; i < 20; i++) {
            drone.turnGimbal(0, -20);
        }
        helper.m_246336_(Math.abs(drone.m_146909_() - -25.0F) < 0.01F,
            "pitch should clamp at -25.0 but was " + drone.m_146909_());
        helper.m_177412_();
    }

    /**
     * The camera is pitched 90 and W is held for 15 steps. Y must stay within 0.05 of the start,
     * so forward thrust has to come from yaw alone and gain no vertical part from pitch.
     */
    @GameTest(m_177046_ = "empty9")
    public static void pitchDoesNotTiltTheFlightPath(GameTestHelper helper) {
        // Camera tilted fully down, driving forward must not pull the drone down with it
        DroneEntity drone = hovering(helper, 0);
        drone.m_146926_(90);
        double startY = drone.m_20186_();

        hold(drone, true, false, false, false, false, false);
        helper.m_246336_(Math.abs(drone.m_20186_() - startY) < 0.05,
            "flying forward with the camera aimed down should hold altitude, Y went " + startY + " -> " + drone.m_20186_());
        helper.m_177412_();
    }

    /**
     * Drives tickBattery by hand: a piloted step must lower 0.5, a step from 0.000001 must land on
     * exactly 0, and an idle step must not raise 0. The last check is deferred so the empty drone
     * has world time to come down onto the block placed at 24, 2, 24, directly under its spawn
     * point.
     */
    @GameTest(m_177046_ = "empty9")
    public static void batteryDrainsAndAutolands(GameTestHelper helper) {
        // A pad on the floor for the empty drone to land on
        helper.m_177107_(24, 2, 24, Blocks.f_50069_);

        DroneEntity drone = hovering(helper, 0);

        drone.setCharge(0.5F);
        drone.tickBattery(true);
        helper.m_246336_(drone.getCharge() < 0.5F, "piloted flight should drain the battery");

        // A charge this small is below what a piloted step removes, as the first check just showed
        // for 0.5. So the == 0 check requires a clamp at zero rather than a small negative
        // remainder.
        drone.setCharge(0.000001F);
        drone.tickBattery(true);
        helper.m_246336_(drone.getCharge() == 0, "battery should clamp at zero");

        drone.tickBattery(false);
        helper.m_246336_(drone.getCharge() == 0, "an idle drone must not gain charge");

        // Deferred so the drone can settle onto the pad. Once it reads as grounded, a further idle
        // tickBattery must still leave the charge at exactly 0, so landing does not recharge it.
        helper.m_177361_(() -> {
            helper.m_246336_(drone.isGrounded(), "empty drone should autoland");
            drone.tickBattery(false);
            helper.m_246336_(drone.getCharge() == 0, "a grounded drone must not recharge");
        });
    }

    /**
     * Spawned at height 6 with a full charge and no pilot. The two preconditions require it to be
     * uncontrolled and airborne. The check deferred by 40 then needs the charge below 1, so
     * staying airborne drains the battery even when nobody is flying.
     */
    @GameTest(m_177046_ = "empty9", m_177042_ = 100)
    public static void hoveringUnpilotedStillDrainsTheBattery(GameTestHelper helper) {
        // An airborne drone keeps spending charge to stay up even with no pilot on the controller
        DroneEntity drone = helper.m_177168_(DroneEntities.DRONE.get(), 24, 6, 24);
        drone.m_20334_(0, 0, 0);
        drone.setCharge(1F);

        helper.m_277053_(drone.isControlled(), "precondition: nobody is flying it");
        helper.m_277053_(drone.isGrounded(), "precondition: it is airborne");

        helper.m_177306_(40, () -> {
            helper.m_246336_(drone.getCharge() < 1F,
                "an airborne drone should drain even with no pilot, still at " + drone.getCharge());
            helper.m_177412_();
        });
    }

    /**
     * Holds descend for 40 steps from height 8. The tracked worst value is the most negative
     * vertical velocity seen, because Math.min starts from 0 and only keeps downward readings.
     */
    @GameTest(m_177046_ = "empty9")
    public static void descentIsCappedBelowCrashSpeed(GameTestHelper helper) {
        // Holding descend must never build up to a speed that would shatter the drone on touchdown
        DroneEntity drone = helper.m_177168_(DroneEntities.DRONE.get(), 24, 8, 24);
        drone.m_20334_(0, 0, 0);

        double worst = 0;
        for (int tick = 0; tick < 40; tick++) {
            drone.applyControlInput(false, false, false, false, false, true);
            worst = Math.min(worst, drone.m_20184_().f_82480_);
        }
        // Blocks per tick to km/h
        double worstKmh = -worst * 72.0;

        // 43.5 km/h, about 0.604 blocks a tick, gives half a km/h of room over the stated 43. The
        // second check needs more than 20 km/h, about 0.28 blocks a tick, so a drone that barely
        // descends cannot pass just by staying under the cap.
        helper.m_246336_(worstKmh <= 43.5,
            "a straight-down descent should stay at or under the 43 km/h cap, peaked at " + worstKmh);
        helper.m_246336_(worstKmh > 20,
            "precondition: it should actually be descending at a fair clip, only reached " + worstKmh);
        helper.m_177412_();
    }

    /**
     * The block is placed before the drone spawns at 24.5, 3.0, 24.5, the top face of that block.
     * isGrounded must read true before any control step has run.
     */
    @GameTest(m_177046_ = "empty9")
    public static void groundedIsDetectedWithoutMoving(GameTestHelper helper) {
        // A block under foot, placed before the drone spawns, so ground detection must come from
        // resting on the block rather than from any movement
        helper.m_177107_(24, 2, 24, Blocks.f_50069_);

        DroneEntity drone = helper.m_177173_(DroneEntities.DRONE.get(), new Vec3(24.5, 3.0, 24.5));
        drone.m_20334_(0, 0, 0);

        helper.m_246336_(drone.isGrounded(),
            "a drone resting on a block, never having moved, should read as grounded");

        // Five blocks above the resting height and clear of the single block at row 2, so nothing
        // is under the drone within reach.
        Vec3 openAir = helper.m_177227_(new Vec3(24.5, 8.0, 24.5));
        drone.m_6021_(openAir.f_82479_, openAir.f_82480_, openAir.f_82481_);
        helper.m_246336_(!drone.isGrounded(), "a drone hanging in open air should not read as grounded");
        helper.m_177412_();
    }

    /**
     * Resting on the block with yaw and pitch 0, 20 steps of forward plus right must move X and Z
     * by under 0.05 each. Twenty steps of climb must then raise Y by more than 0.3, so the ground
     * lock stops sideways travel but not a takeoff.
     */
    @GameTest(m_177046_ = "empty9")
    public static void groundedDroneCannotTaxiButCanTakeOff(GameTestHelper helper) {
        helper.m_177107_(24, 2, 24, Blocks.f_50069_);

        DroneEntity drone = helper.m_177173_(DroneEntities.DRONE.get(), new Vec3(24.5, 3.0, 24.5));
        drone.m_146922_(0);
        drone.m_146926_(0);
        drone.m_20334_(0, 0, 0);
        helper.m_246336_(drone.isGrounded(), "precondition: the drone should be resting on the pad");

        double startX = drone.m_20185_();
        double startZ = drone.m_20189_();
        for (int i = 0; i < 20; i++) {
            drone.applyControlInput(true, false, false, true, false, false);
        }
        helper.m_246336_(Math.abs(drone.m_20185_() - startX) < 0.05
                && Math.abs(drone.m_20189_() - startZ) < 0.05,
            "a grounded drone must not move horizontally, but it slid to "
                + drone.m_20185_() + ", " + drone.m_20189_());

        double startY = drone.m_20186_();
        for (int i = 0; i < 20; i++) {
            drone.applyControlInput(false, false, false, false, true, false);
        }
        helper.m_246336_(drone.m_20186_() > startY + 0.3,
            "space should lift the grounded drone off, but Y went " + startY + " -> " + drone.m_20186_());
        helper.m_177412_();
    }

    /**
     * After 15 steps with forward, right and climb all held, 100 steps with nothing held must
     * bring the squared speed under 0.0001. That means a speed below 0.01 blocks a tick, about
     * 0.72 km/h.
     */
    @GameTest(m_177046_ = "empty9")
    public static void hoversWhenControlsReleased(GameTestHelper helper) {
        DroneEntity drone = hovering(helper, 0);

        hold(drone, true, false, false, true, true, false);
        hold(drone, false, false, false, false, false, false, 100);

        helper.m_246336_(drone.m_20184_().m_82556_() < 0.0001,
            "drone should settle into a hover, still moving at " + drone.m_20184_());
        helper.m_177412_();
    }

    /**
     * Starting at 170 and turning 5 per frame for 12 frames takes yaw to 230, past the 180 wrap
     * point. After every frame, the two values the message calls yRot and yRotO must still agree
     * within 0.01.
     */
    @GameTest(m_177046_ = "empty9")
    public static void yawStaysContinuousAcrossTheWrapPoint(GameTestHelper helper) {
        // Turning past 180 must keep yRot and its interpolation partner yRotO together, or the
        // rendered body would swing the long way round
        DroneEntity drone = hovering(helper, 170);

        for (int frame = 0; frame < 12; frame++) {
            drone.turnGimbal(5, 0);
            helper.m_246336_(Math.abs(drone.m_146908_() - drone.f_19859_) < 0.01F,
                "yaw and its interpolation partner drifted apart: yRot=" + drone.m_146908_() + " yRotO=" + drone.f_19859_);
        }

        // A control tick wraps yaw back into range
        drone.applyControlInput(false, false, false, false, false, false);
        // 230 is equal, modulo 360, to only one value in the ±180 range: -130. The check only
        // requires the magnitude to be at most 180. The next check requires yRotO to have been
        // moved by the same wrap.
        helper.m_246336_(Math.abs(drone.m_146908_()) <= 180F,
            "yaw should be wrapped back into range, got " + drone.m_146908_());
        helper.m_246336_(Math.abs(drone.m_146908_() - drone.f_19859_) < 0.01F,
            "wrapping must not tear yaw away from yRotO: yRot=" + drone.m_146908_() + " yRotO=" + drone.f_19859_);
        helper.m_177412_();
    }

    /**
     * Forty forward steps must build over 0.3 blocks a tick along +Z. Then 40 reverse steps record
     * the highest Z velocity seen. Because worstOvershoot starts at 0, readings after the drone
     * has turned round and gone negative never count, and only a rise above the starting speed
     * plus 0.05 is caught.
     */
    @GameTest(m_177046_ = "empty9")
    public static void reversingDoesNotOvershootMomentum(GameTestHelper helper) {
        // Reversing must only ever take forward speed away, never add to it before turning around
        DroneEntity drone = hovering(helper, 0);

        hold(drone, true, false, false, false, false, false, 40);
        double forwardSpeed = drone.m_20184_().f_82481_;
        helper.m_246336_(forwardSpeed > 0.3, "expected meaningful forward speed, got " + forwardSpeed);

        double worstOvershoot = 0;
        for (int tick = 0; tick < 40; tick++) {
            drone.applyControlInput(false, true, false, false, false, false);
            worstOvershoot = Math.max(worstOvershoot, drone.m_20184_().f_82481_);
        }
        helper.m_246336_(worstOvershoot < forwardSpeed + 0.05,
            "reversing should not amplify the existing forward momentum: had "
                + forwardSpeed + " forward, saw it climb to " + worstOvershoot + " before turning around");
        helper.m_177412_();
    }

    /**
     * Flies forward into a wall 5 blocks wide (x 22 to 26) and 5 high (y 2 to 6) at z 34, ten
     * blocks south of the drone's start at z 24. The first nonzero lastCollisionSpeed must be at
     * least 45 km/h, which is 0.625 blocks a tick.
     */
    @GameTest(m_177046_ = "empty9")
    public static void hardImpactRecordsItsSpeed(GameTestHelper helper) {
        DroneEntity drone = hovering(helper, 0);

        // Facing south, a wall ten blocks ahead
        for (int y = 2; y <= 6; y++) {
            for (int x = 22; x <= 26; x++) {
                helper.m_177107_(x, y, 34, Blocks.f_50069_);
            }
        }

        float impact = 0;
        int tick = 0;
        // Ends on the first step that records a hit, so impact holds the speed of that first hit.
        // If 60 steps pass without one, impact stays 0 and the first check catches it.
        for (; tick < 60 && impact == 0; tick++) {
            drone.applyControlInput(true, false, false, false, false, false);
            impact = drone.lastCollisionSpeed;
        }

        helper.m_246336_(impact > 0, "flying into a wall should have recorded an impact speed");
        helper.m_246336_(impact * 72.0F >= 45.0F,
            "a full-throttle run into a wall should clear the 45 km/h signal-loss threshold, got "
                + impact * 72.0F + " km/h");
        helper.m_177412_();
    }

    /**
     * The drone starts at z 22 over a pad 9 blocks wide and 25 long (x 20 to 28, z 20 to 44).
     * Thirty forward steps must reach at least 45 km/h by the speed that m_165924_ reads. The
     * drone is then set down just above the pad with that same velocity given back, and one more
     * forward step must record a hard landing of at least 45 km/h.
     */
    @GameTest(m_177046_ = "empty9")
    public static void fastLandingCountsAsAnImpact(GameTestHelper helper) {
        // A pad nine blocks wide and twenty-five long keeps the drone over it while it builds speed
        for (int x = 20; x <= 28; x++) {
            for (int z = 20; z <= 44; z++) {
                helper.m_177107_(x, 2, z, Blocks.f_50069_);
            }
        }
        DroneEntity drone = helper.m_177168_(DroneEntities.DRONE.get(), 24, 6, 22);
        drone.m_146922_(0);
        drone.m_146926_(0);
        drone.m_20334_(0, 0, 0);

        hold(drone, true, false, false, false, false, false, 30);
        Vec3 approach = drone.m_20184_();
        helper.m_246336_(approach.m_165924_() * 72.0 >= 45.0,
            "precondition: should be travelling fast, was "
                + approach.m_165924_() * 72.0 + " km/h");

        // Set it down just above the pad, still carrying its speed
        drone.m_6034_(drone.m_20185_(), helper.m_177449_(new BlockPos(24, 3, 24)).m_123342_() + 0.03, drone.m_20189_());
        drone.m_20256_(approach);
        helper.m_246336_(drone.isGrounded(), "precondition: the drone should read as touching down");

        drone.applyControlInput(true, false, false, false, false, false);
        helper.m_246336_(drone.lastCollisionSpeed * 72.0F >= 45.0F,
            "touching down at speed should register as a hard landing, got "
                + drone.lastCollisionSpeed * 72.0F + " km/h");
        helper.m_177412_();
    }

    /**
     * The drone is put at row 32 plus 0.5, about 1.5 blocks short of the wall at z 34, and given
     * 0.97 blocks a tick along Z, which is 69.84 km/h. With nothing held for up to 10 steps, the
     * speed recorded at the wall must still be at least 45 km/h, so an unpiloted drone must not
     * bleed below 0.625 blocks a tick before it arrives.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aDroneLetGoOfStillCrashes(GameTestHelper helper) {
        // Nobody is driving the drone: it only coasts into the wall on the speed it was given
        for (int y = 2; y <= 6; y++) {
            for (int x = 22; x <= 26; x++) {
                helper.m_177107_(x, y, 34, Blocks.f_50069_);
            }
        }

        DroneEntity drone = hovering(helper, 0);
        // Placed a short way in front of the wall, moving toward it
        drone.m_6034_(drone.m_20185_(), drone.m_20186_(), helper.m_177449_(new BlockPos(24, 3, 32)).m_123343_() + 0.5);
        drone.m_20334_(0, 0, 0.97);

        float impact = 0;
        int tick = 0;
        for (; tick < 10 && impact == 0; tick++) {
            drone.applyControlInput(false, false, false, false, false, false);
            impact = drone.lastCollisionSpeed;
        }

        helper.m_246336_(impact * 72.0F >= 45.0F,
            "a drone coasting into a wall after the pilot let go should still register a crash, got "
                + impact * 72.0F + " km/h");
        helper.m_177412_();
    }

    /**
     * Spawned at row 9 over a 9-by-9 pad (x and z 20 to 28), moving 0.6 along +X with no charge.
     * The check given to m_177423_ keeps vertical speed at or above -0.11 throughout, about 7.9
     * km/h down. The deferred check needs the drone grounded and more than 0.5 further along X
     * than it started.
     */
    @GameTest(m_177046_ = "empty9", m_177042_ = 400)
    public static void emptyBatteryAutolands(GameTestHelper helper) {
        // Out of charge it settles gently, carrying its momentum out rather than dropping on the spot
        for (int x = 20; x <= 28; x++) {
            for (int z = 20; z <= 28; z++) {
                helper.m_177107_(x, 2, z, Blocks.f_50069_);
            }
        }
        DroneEntity drone = helper.m_177168_(DroneEntities.DRONE.get(), 24, 9, 22);
        drone.m_20334_(0.6, 0, 0);
        drone.setCharge(0F);

        double startY = drone.m_20186_();
        double startX = drone.m_20185_();
        helper.m_177423_(() -> helper.m_246336_(drone.m_20184_().f_82480_ >= -0.11D,
            "the autolanding should stay gentle, was descending at " + drone.m_20184_().f_82480_));
        helper.m_177361_(() -> {
            helper.m_246336_(drone.isGrounded(), "an empty drone should autoland, still at " + drone.m_20186_() + " from " + startY);
            helper.m_246336_(drone.m_20185_() > startX + 0.5, "and should have carried its momentum out rather than dropping on the spot");
        });
    }

    /**
     * Twenty-five forward steps in open air. lastCollisionSpeed must be 0 after every step. The
     * message prints the speed, position and step number so a false hit can be traced to where it
     * happened.
     */
    @GameTest(m_177046_ = "empty9")
    public static void clearFlightRecordsNoImpact(GameTestHelper helper) {
        DroneEntity drone = hovering(helper, 0);
        for (int tick = 0; tick < 25; tick++) {
            drone.applyControlInput(true, false, false, false, false, false);
            helper.m_246336_(drone.lastCollisionSpeed == 0,
                "clear air reported an impact at "
                    + drone.lastCollisionSpeed + " blocks/tick @" + drone.m_20182_()
                    + " on tick " + tick);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void signalLossDrainsThenAdmitsItself(GameTestHelper helper) {
        // The disconnect is a sequence: the frame drains to grey after 0.6s, and the NO SIGNAL badge
        // comes up 0.4s after that. DroneSignalLoss is static state, so the test leaves it clear.
        DroneSignalLoss.clear();
        try {
            // begin reports true only for a drop that starts the sequence. The second call, with
            // OUT_OF_RANGE, must report false and must not replace the CRASH cause, as the cause()
            // check further down confirms.
            helper.m_246336_(DroneSignalLoss.begin(DroneSignalLoss.Cause.CRASH), "a fresh drop should start the sequence");
            helper.m_277053_(DroneSignalLoss.begin(DroneSignalLoss.Cause.OUT_OF_RANGE),
                "a second drop must not restart a sequence already under way");
            helper.m_246336_(DroneSignalLoss.isActive(), "the sequence should be running once begun");

            helper.m_277053_(DroneSignalLoss.isBlanked(), "the frame keeps its colour at the moment of impact");
            helper.m_277053_(DroneSignalLoss.showNoSignal(), "no badge while the picture is still colour");
            // At 20 ticks a second, 11 steps leave the colour in place and the 12th step is 0.6 s,
            // when the frame must turn grey.
            step(11);
            helper.m_277053_(DroneSignalLoss.isBlanked(), "colour should hold for the full 0.6s");
            step(1);
            helper.m_246336_(DroneSignalLoss.isBlanked(), "the frame should drain to grey at 0.6s");
            helper.m_277053_(DroneSignalLoss.showNoSignal(), "the badge waits a further 0.4s");
            // Seven steps and then one more make 8 steps after the grey, which is 0.4 s. The badge
            // must stay off after seven and be up after the eighth.
            step(7);
            helper.m_277053_(DroneSignalLoss.showNoSignal(), "the badge waits a further 0.4s");
            step(1);
            helper.m_246336_(DroneSignalLoss.showNoSignal(), "the badge should be up 0.4s after the grey");
            helper.m_246336_(DroneSignalLoss.cause() == DroneSignalLoss.Cause.CRASH,
                "the cause decides how the link is torn down, so it must survive the sequence");

            // 1200 steps is 60 s. The sequence must still be active and still showing the badge,
            // so it does not clear itself on any timer up to that length.
            step(20 * 60);
            helper.m_246336_(DroneSignalLoss.isActive(), "the frozen feed should still be up a minute later, waiting on the pilot");
            helper.m_246336_(DroneSignalLoss.showNoSignal(), "and still showing the badge");
        } finally {
            DroneSignalLoss.clear();
        }
        helper.m_177412_();
    }

    /**
     * Advances only the DroneSignalLoss timer, by calling its tick the given number of times.
     */
    private static void step(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            DroneSignalLoss.tick();
        }
    }

    /**
     * The precondition hp >= 2 ensures one point of damage cannot reach zero. The second hit is
     * the full starting health, which is at least what is left after the first. It must therefore
     * wreck the drone and leave isControlled false.
     */
    @GameTest(m_177046_ = "empty9")
    public static void droneBreaksOnlyWhenHitPointsRunOut(GameTestHelper helper) {
        // Moderate hits cost health; only running the hit points out wrecks the drone
        DroneEntity drone = hovering(helper, 0);
        float hp = drone.getHealth();
        helper.m_246336_(hp >= 2, "precondition: the drone should have a few hit points, had " + hp);

        DamageSource source = drone.m_269291_().m_269264_();

        drone.m_6469_(source, 1F);
        helper.m_277053_(drone.isWrecked(), "a single point of damage should not wreck a " + hp + "-HP drone");

        drone.m_6469_(source, hp);
        helper.m_246336_(drone.isWrecked(), "running the hit points out should wreck the drone");
        helper.m_277053_(drone.isControlled(), "and the link must be gone with it");
        helper.m_177412_();
    }

    /**
     * Health-sized damage at row 9 over a 9-by-9 pad wrecks the drone in the air. m_213877_ must
     * still be false straight after. The deferred check needs the drone at least one block below
     * its start and m_213877_ then true.
     */
    @GameTest(m_177046_ = "empty9", m_177042_ = 300)
    public static void droneShotDownFallsAndBreaksOnImpact(GameTestHelper helper) {
        // A wrecked drone falls and is only destroyed on reaching the ground
        for (int x = 20; x <= 28; x++) {
            for (int z = 20; z <= 28; z++) {
                helper.m_177107_(x, 2, z, Blocks.f_50069_);
            }
        }

        DroneEntity drone = helper.m_177168_(DroneEntities.DRONE.get(), 24, 9, 24);
        drone.m_20334_(0, 0, 0);
        drone.m_6469_(drone.m_269291_().m_269264_(), drone.getHealth()); // hit points gone: it is wrecked

        helper.m_246336_(drone.isWrecked(), "precondition: the drone should have been wrecked");
        helper.m_277053_(drone.m_213877_(), "a wreck must stay in the world long enough to fall");

        double startY = drone.m_20186_();
        helper.m_177361_(() -> {
            helper.m_246336_(drone.m_20186_() < startY - 1, "the wreck should be dropping, still at " + drone.m_20186_() + " from " + startY);
            helper.m_246336_(drone.m_213877_(), "and should be destroyed once it reaches the ground");
        });
    }

    /**
     * Saves the drone through m_20240_ into a fresh CompoundTag and reads it through m_20258_ into
     * a second drone made by m_20615_ from the same type. Only the attachment is compared. The
     * item check uses ==, which works because vanilla items are single registry instances.
     */
    @GameTest(m_177046_ = "empty9")
    public static void attachmentSurvivesSaveAndLoad(GameTestHelper helper) {
        DroneEntity drone = hovering(helper, 0);

        helper.m_277053_(drone.hasAttachment(), "a fresh drone carries nothing");

        // A plain vanilla stack exercises the slot and its persistence without any optional mod
        drone.setAttachment(new ItemStack(Items.f_41905_));
        helper.m_246336_(drone.hasAttachment(), "attaching should register");

        CompoundTag tag = new CompoundTag();
        drone.m_20240_(tag);

        DroneEntity reloaded = DroneEntities.DRONE.get().m_20615_(helper.m_177100_());
        helper.m_246336_(reloaded != null, "should have created a drone to reload into");
        reloaded.m_20258_(tag);

        helper.m_246336_(reloaded.hasAttachment(), "the attachment should survive save and load");
        helper.m_246336_(reloaded.getAttachment().m_41720_() == Items.f_41905_, "and it should be the same item that was slung");
        reloaded.m_146870_();
        helper.m_177412_();
    }

    /**
     * The test box spans 0.15 either side of the drop point and reaches from the drop point up to
     * 0.3 above it. The drop point must therefore sit far enough below or beside the drone's box
     * that this whole volume misses it.
     */
    @GameTest(m_177046_ = "empty9")
    public static void grenadeIsReleasedClearOfTheAirframe(GameTestHelper helper) {
        // A store released inside the drone's own hitbox would be struck by it straight away
        DroneEntity drone = hovering(helper, 0);
        Vec3 drop = drone.grenadeDropPoint();
        // A grenade-sized box hanging from the drop point
        double grenadeSize = 0.3;
        AABB grenadeBox = new AABB(drop.f_82479_ - grenadeSize / 2, drop.f_82480_,
            drop.f_82481_ - grenadeSize / 2, drop.f_82479_ + grenadeSize / 2,
            drop.f_82480_ + grenadeSize, drop.f_82481_ + grenadeSize / 2);
        helper.m_277053_(grenadeBox.m_82381_(drone.m_20191_()),
            "a grenade released at " + drop + " overlaps the drone's own hitbox "
                + drone.m_20191_() + " — the drone would strike it immediately");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void landingSkidsOutItsMomentum(GameTestHelper helper) {
        // Touching down at speed keeps part of the run as a short skid that comes to a stop
        for (int x = 20; x <= 30; x++) {
            for (int z = 20; z <= 30; z++) {
                helper.m_177107_(x, 2, z, Blocks.f_50069_);
            }
        }
        DroneEntity drone = helper.m_177168_(DroneEntities.DRONE.get(), 24, 3, 24);
        drone.m_146922_(0);
        drone.m_146926_(0);
        helper.m_246336_(drone.isGrounded(), "precondition: the drone should be sitting on the pad");

        double startZ = drone.m_20189_();
        drone.m_20334_(0, 0, 0.35);

        // Even on the very tick it touches down it must not stop dead
        drone.applyControlInput(false, false, false, false, false, false);
        helper.m_246336_(drone.m_20184_().m_165924_() > 0,
            "a landing drone should keep some of its run, not stop dead on contact");

        for (int tick = 0; tick < 60; tick++) {
            drone.applyControlInput(false, false, false, false, false, false);
        }
        helper.m_246336_(drone.m_20184_().m_165924_() == 0,
            "the skid should come to a stop, still moving at " + drone.m_20184_());

        double slid = drone.m_20189_() - startZ;
        helper.m_246336_(slid > 0.05 && slid < 3,
            "the drone should slide a short way and stop, slid " + slid + " blocks");
        helper.m_177412_();
    }

    /**
     * A FakePlayer with a random UUID acts as the pilot. GrenadeAttachments.release is called with
     * the drop point and the velocity Vec3.f_82478_. Exactly one snowball must be found near the
     * drop point. Its owner must be the pilot by identity, and its vertical velocity must be below
     * 0. The snowball is removed before the test succeeds.
     */
    @GameTest(m_177046_ = "empty9")
    public static void releasingAStoreSpawnsItOwnedByThePilot(GameTestHelper helper) {
        // The released store has to be owned by whoever is flying, so kills are credited to them
        DroneEntity drone = hovering(helper, 0);
        FakePlayer pilot = new FakePlayer(helper.m_177100_(),
            new GameProfile(UUID.randomUUID(), "test-mock-player"));

        // A snowball stands in for the store
        Vec3 drop = drone.grenadeDropPoint();
        boolean released = GrenadeAttachments.release(
            helper.m_177100_(), pilot, new ItemStack(Items.f_42452_), drop, Vec3.f_82478_);
        helper.m_246336_(released, "the store should have been released");

        // The search box is built from a zero-size box at the drop point, grown by 1.5, so any
        // snowball spawned right at the drop point falls inside it.
        List<Snowball> spawned = helper.m_177100_().m_45976_(Snowball.class,
            new AABB(drop, drop).m_82400_(1.5));
        helper.m_246336_(spawned.size() == 1,
            "exactly one store should have been spawned at the drop point, found " + spawned.size());
        Snowball store = spawned.get(0);
        helper.m_246336_(store.m_19749_() == pilot,
            "the released store must be owned by the pilot, so kills are credited to them");
        helper.m_246336_(store.m_20184_().f_82480_ < 0,
            "it should be leaving downward, away from the drone");
        store.m_146870_();
        helper.m_177412_();
    }

    /**
     * Health-sized damage wrecks a drone that carries an attachment. hasAttachment must stay true
     * right after the hit. The deferred check needs both the drone removed and hasAttachment
     * false, so the store goes with the wreck rather than being left behind.
     */
    @GameTest(m_177046_ = "empty9", m_177042_ = 300)
    public static void aWreckDoesNotLeaveItsOrdnanceBehind(GameTestHelper helper) {
        // The slung store rides the wreck down and goes with it, rather than being left on the ground
        for (int x = 20; x <= 28; x++) {
            for (int z = 20; z <= 28; z++) {
                helper.m_177107_(x, 2, z, Blocks.f_50069_);
            }
        }
        DroneEntity drone = helper.m_177168_(DroneEntities.DRONE.get(), 24, 9, 24);
        drone.m_20334_(0, 0, 0);
        drone.setAttachment(new ItemStack(Items.f_41905_));

        drone.m_6469_(drone.m_269291_().m_269264_(), drone.getHealth());
        helper.m_246336_(drone.isWrecked(), "precondition: the drone should have been wrecked");
        helper.m_246336_(drone.hasAttachment(), "the store rides the wreck down rather than vanishing with the hit");

        helper.m_177361_(() -> {
            helper.m_246336_(drone.m_213877_(), "the wreck should be destroyed on reaching the ground");
            helper.m_277053_(drone.hasAttachment(), "and its store should have gone with it");
        });
    }

    @GameTest(m_177046_ = "empty9")
    public static void onlyFusedStoresCanBeLetGoOf(GameTestHelper helper) {
        // Pairs each registry id with the droppable and explosive answers expected from
        // GrenadeAttachments. All four ids are expected to be attachable.
        record Store(String id, boolean droppable, boolean explodes) {}

        Store[] stores = {
            new Store("superbwarfare:rgo_grenade", true, true),
            new Store("superbwarfare:m18_smoke_grenade", true, false),
            new Store("superbwarfare:rpg_rocket_tbg", false, true),
            new Store("superbwarfare:c4_bomb", false, true),
        };
        for (Store store : stores) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(store.id));
            // Ids absent from the registry come back as Items.f_41852_ and are skipped. With none
            // of them present, the test succeeds having checked nothing.
            if (item == Items.f_41852_) {
                continue; // not installed, so there is nothing to check
            }

            ItemStack stack = new ItemStack(item);
            helper.m_246336_(GrenadeAttachments.isAttachable(stack), store.id + " should hang under the drone");
            helper.m_246336_(GrenadeAttachments.isDroppable(stack) == store.droppable,
                store.id + " droppability should be " + store.droppable);
            helper.m_246336_(GrenadeAttachments.isExplosive(stack) == store.explodes,
                store.id + " explosiveness should be " + store.explodes);
        }
        helper.m_177412_();
    }

    /**
     * After 30 forward steps a cow is placed 2 blocks ahead of the drone along Z. Up to 20 more
     * forward steps must record a nonzero impact, and lastRammed must be that same cow by
     * identity.
     */
    @GameTest(m_177046_ = "empty9")
    public static void rammingAnEntityCountsAsAnImpact(GameTestHelper helper) {
        // A body in the way stops the drone the same way a block does, and is named as what was rammed
        DroneEntity drone = hovering(helper, 0);
        hold(drone, true, false, false, false, false, false, 30);
        // The cow's Z is the drone's Z, measured from the Z of m_177449_(BlockPos.f_121853_), plus
        // 2. This is the same frame as the Vec3 passed to m_177326_, so the cow lands 2 blocks
        // ahead of the drone's current position.
        Cow target = helper.m_177326_(EntityType.f_20557_, new Vec3(24.5, 3.0,
            drone.m_20189_() - helper.m_177449_(BlockPos.f_121853_).m_123343_() + 2));

        float impact = 0;
        int tick = 0;
        for (; tick < 20 && impact == 0; tick++) {
            drone.applyControlInput(true, false, false, false, false, false);
            impact = drone.lastCollisionSpeed;
        }

        helper.m_246336_(impact > 0, "flying into an entity at speed should register an impact");
        helper.m_246336_(drone.lastRammed == target, "and should name what was struck, so the ram can be made to hurt it");
        helper.m_177412_();
    }

    /**
     * The thermal counterpart of hovering, spawned at height 5 instead of 3, the height that
     * topSpeedKmh holds drones at.
     */
    private static ThermalDroneEntity hoveringThermal(GameTestHelper helper, float yaw) {
        ThermalDroneEntity drone = helper.m_177168_(DroneEntities.THERMAL_DRONE.get(), 24, 5, 24);
        drone.m_146922_(yaw);
        drone.m_146926_(0);
        drone.m_20334_(0, 0, 0);
        return drone;
    }

    /**
     * Drives a drone with the throttle held forward and returns the fastest horizontal speed it
     * reaches, in km/h. The drone is put back on the same spot after every tick, so only its
     * velocity changes.
     */
    private static double topSpeedKmh(GameTestHelper helper, DroneEntity drone, int ticks) {
        // The holding point is at height 5 in the middle of the structure, the same spot where
        // hoveringThermal and interceptor spawn their drones.
        Vec3 centre = helper.m_177227_(new Vec3(24.5, 5, 24.5));
        double peak = 0;
        for (int tick = 0; tick < ticks; tick++) {
            drone.applyControlInput(true, false, false, false, false, false);
            peak = Math.max(peak, drone.m_20184_().m_165924_());
            drone.m_6021_(centre.f_82479_, centre.f_82480_, centre.f_82481_);
        }
        // The peak is the highest speed from any single step, not the last one. After 160 steps, a
        // peak of 1.5 blocks a tick would read as 108 km/h.
        return peak * 72.0;
    }

    /**
     * Compares each drone's controlRange and fullFlightTicks with its own config entries. Flight
     * time is checked in ticks as seconds times 20, so a configured 30 s must come out as 600
     * ticks.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theThermalDroneFliesOnItsOwnFigures(GameTestHelper helper) {
        // Each drone takes its range and battery from its own config keys
        DroneEntity recon = hovering(helper, 0);
        ThermalDroneEntity thermal = hoveringThermal(helper, 0);

        helper.m_246336_(thermal.controlRange() == SkyfrontConfig.MAVIC_3T_CONTROL_RANGE.get(),
            "the thermal drone's range should come from thermalControlRange, was "
                + thermal.controlRange());
        helper.m_246336_(thermal.fullFlightTicks() == SkyfrontConfig.MAVIC_3T_FLIGHT_SECONDS.get() * 20,
            "its battery should come from thermalFlightSeconds, was "
                + thermal.fullFlightTicks() + " ticks");

        helper.m_246336_(recon.controlRange() == SkyfrontConfig.MAVIC_CONTROL_RANGE.get(),
            "and the recon drone must be left on its own droneControlRange, was " + recon.controlRange());
        helper.m_246336_(recon.fullFlightTicks() == SkyfrontConfig.MAVIC_FLIGHT_SECONDS.get() * 20,
            "likewise its battery, was " + recon.fullFlightTicks() + " ticks");
        helper.m_177412_();
    }

    /**
     * The thermal drone is flown flat out for 160 steps, and its peak must fall between the cap
     * minus 1.0 and the cap plus 0.5 km/h. The recon drone is then flown the same way and must
     * peak more than 5 km/h below the thermal drone.
     */
    @GameTest(m_177046_ = "empty9", m_177042_ = 200)
    public static void theThermalDroneIsHeldToItsConfiguredTopSpeed(GameTestHelper helper) {
        // Flat out it must reach its configured top speed and not pass it
        double cap = SkyfrontConfig.MAVIC_3T_TOP_SPEED.get();
        ThermalDroneEntity thermal = hoveringThermal(helper, 0);
        double thermalPeak = topSpeedKmh(helper, thermal, 160);
        // Removed before the recon drone is flown, because topSpeedKmh holds both drones at the
        // same point.
        thermal.m_146870_();
        helper.m_246336_(thermalPeak <= cap + 0.5,
            "the thermal drone must not exceed " + cap + " km/h, reached " + thermalPeak);
        helper.m_246336_(thermalPeak >= cap - 1.0,
            "and it should actually get there, only reached " + thermalPeak + " km/h");

        // The recon drone keeps its own, slower speed
        DroneEntity recon = hovering(helper, 0);
        double reconPeak = topSpeedKmh(helper, recon, 160);
        helper.m_246336_(reconPeak < thermalPeak - 5,
            "the recon drone's own speed must be left as it was, well under the thermal drone's — "
                + reconPeak + " km/h against " + thermalPeak);
        helper.m_177412_();
    }

    /**
     * At height 5 with the camera pitched to 90, W must raise Z by over 0.2 and keep Y within
     * 0.05. These are the same margins the recon drone's pitch test uses.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theThermalDroneFliesLikeTheReconOne(GameTestHelper helper) {
        // With the camera looking straight down, W must still fly it forward and level
        ThermalDroneEntity drone = hoveringThermal(helper, 0);

        double startZ = drone.m_20189_();
        double startY = drone.m_20186_();
        drone.m_146926_(90);
        hold(drone, true, false, false, false, false, false);
        helper.m_246336_(drone.m_20189_() > startZ + 0.2,
            "W should fly it forward (+Z facing south), Z went " + startZ + " -> " + drone.m_20189_());
        helper.m_246336_(Math.abs(drone.m_20186_() - startY) < 0.05,
            "and flight should stay level with the camera aimed down, Y went "
                + startY + " -> " + drone.m_20186_());
        helper.m_177412_();
    }

    /**
     * A player from m_246554_, set with m_20260_(true), interacts with the thermal drone. The
     * drone must be removed. The inventory must hold a thermal drone item and must not hold a
     * recon drone item, so each type packs into its own item.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theThermalDronePacksIntoItsOwnItem(GameTestHelper helper) {
        // Crouch-clicking packs the drone back up into its own item
        ThermalDroneEntity drone = hoveringThermal(helper, 0);
        Player player = helper.m_246554_();
        player.m_20260_(true);
        drone.m_6096_(player, InteractionHand.MAIN_HAND);

        helper.m_246336_(drone.m_213877_(), "the drone should be gone from the world once packed up");
        helper.m_246336_(player.m_150109_().m_36063_(new ItemStack(DroneItems.THERMAL_DRONE.get())),
            "crouch-clicking a thermal drone must give a thermal drone back");
        helper.m_277053_(player.m_150109_().m_36063_(new ItemStack(DroneItems.DRONE.get())),
            "and certainly not a recon one");
        helper.m_177412_();
    }

    /**
     * ThermalVision is cleared first, so no earlier state is carried in. Toggling it on the recon
     * drone must leave it off. Three toggles on the thermal drone go on, off, on. The final clear
     * must then turn it off, which is the case the last check covers, because the third toggle
     * left it on.
     */
    @GameTest(m_177046_ = "empty9")
    public static void onlyTheThermalDroneHasAThermalCamera(GameTestHelper helper) {
        DroneEntity recon = hovering(helper, 0);
        ThermalDroneEntity thermal = hoveringThermal(helper, 0);
        ThermalVision.clear();
        ThermalVision.toggle(recon);
        helper.m_277053_(ThermalVision.isOn(), "a recon drone has no thermal mode to switch on");

        ThermalVision.toggle(thermal);
        helper.m_246336_(ThermalVision.isOn(), "the thermal drone's camera should switch to heat");
        ThermalVision.toggle(thermal);
        helper.m_277053_(ThermalVision.isOn(), "and switch back off again");
        ThermalVision.toggle(thermal);
        ThermalVision.clear();
        helper.m_277053_(ThermalVision.isOn(), "putting the controller down should leave the mode off");
        helper.m_177412_();
    }

    /**
     * An attachment is set, then the drone is packed with a crouching player. The inventory must
     * hold both the drone item and the attached item, and the drone must report no attachment
     * afterwards.
     */
    @GameTest(m_177046_ = "empty9")
    public static void packingUpALoadedDroneReturnsItsStoreToo(GameTestHelper helper) {
        // Packing up returns the slung store to the inventory along with the drone
        DroneEntity drone = hovering(helper, 0);

        drone.setAttachment(new ItemStack(Items.f_41905_)); // stands in for a grenade
        Player player = helper.m_246554_();
        player.m_20260_(true);

        drone.m_6096_(player, InteractionHand.MAIN_HAND);

        helper.m_246336_(drone.m_213877_(),
            "the drone should be gone from the world once packed up");
        helper.m_246336_(player.m_150109_().m_36063_(new ItemStack(DroneItems.DRONE.get())),
            "the drone itself should be in the inventory");
        helper.m_246336_(player.m_150109_().m_36063_(new ItemStack(Items.f_41905_)),
            "and so should the store that was slung under it, rather than being destroyed with the drone");
        helper.m_277053_(drone.hasAttachment(),
            "the pylon should have been emptied on the way");
        helper.m_177412_();
    }

    /**
     * Spawns at height 5 with the given yaw and pitch. It is armed here because a fresh
     * interceptor starts disarmed, as theInterceptorFliesOnlyOnceArmed checks, and it would then
     * fall and ignore the controls.
     */
    private static InterceptorDroneEntity interceptor(GameTestHelper helper, float yaw, float pitch) {
        InterceptorDroneEntity drone = helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, 5, 24);
        drone.m_146922_(yaw);
        drone.m_146926_(pitch);
        // These tests are written against the lean-to-fly model, so it is pinned here rather than
        // taken from the config
        drone.forceRateMode(false);
        drone.m_20334_(0, 0, 0);
        drone.setArmed(true);
        return drone;
    }

    /**
     * The distance flown in 10 forward steps at pitch 0 sets the baseline. A second interceptor at
     * pitch 60 must cover the same Z within 0.1 and lose less than a block of height, so camera
     * pitch never feeds into the flight path.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorFliesOnLeanNotOnAim(GameTestHelper helper) {
        // Forward leans the drone and flies it forward; where the camera points never changes that
        InterceptorDroneEntity level = interceptor(helper, 0, 0);
        double startZ = level.m_20189_();
        hold(level, true, false, false, false, false, false, 10);
        double flown = level.m_20189_() - startZ;
        helper.m_246336_(flown > 0.2, "holding forward should lean the drone and fly it forward, Z moved " + flown);
        // Removed because the second interceptor is spawned at the same point.
        level.m_146870_();

        InterceptorDroneEntity aimed = interceptor(helper, 0, 60);
        double aimedStartY = aimed.m_20186_();
        double aimedStartZ = aimed.m_20189_();
        hold(aimed, true, false, false, false, false, false, 10);
        helper.m_246336_(Math.abs((aimed.m_20189_() - aimedStartZ) - flown) < 0.1,
            "where the camera points must not change the flight path, flew "
                + (aimed.m_20189_() - aimedStartZ) + " against " + flown);
        helper.m_246336_(aimed.m_20186_() > aimedStartY - 1.0,
            "and it certainly should not dive because the camera is aimed down, Y went "
                + aimedStartY + " -> " + aimed.m_20186_());
        helper.m_177412_();
    }

    /**
     * Twelve steps of A must carry X more than 0.2 in the +X direction and leave bodyRoll nonzero,
     * so strafing both banks the airframe and moves it sideways.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorRollsToStrafe(GameTestHelper helper) {
        // Strafing banks the airframe and carries it sideways
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);
        double startX = drone.m_20185_();

        hold(drone, false, false, true, false, false, false, 12);
        double left = drone.m_20185_();
        helper.m_246336_(left > startX + 0.2,
            "A should roll it left and carry it there (+X facing south), X went " + startX + " -> " + left);
        helper.m_246336_(drone.bodyRoll(1F) != 0, "and the airframe should be visibly banked");
        helper.m_177412_();
    }

    /**
     * A fresh interceptor at row 8 is given no arming. Ten steps of forward plus climb must still
     * lose height and move Z by under 0.1. After setArmed(true) and a fresh m_20334_(0, 0, 0), six
     * steps of climb must gain height.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorFliesOnlyOnceArmed(GameTestHelper helper) {
        // A fresh interceptor is disarmed: it falls, and the controls do nothing until it is armed
        InterceptorDroneEntity drone = helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, 8, 24);
        drone.m_146922_(0);
        drone.forceRateMode(false);
        drone.m_20334_(0, 0, 0);

        helper.m_277053_(drone.isArmed(), "a fresh interceptor must start disarmed");
        double startY = drone.m_20186_();
        double startZ = drone.m_20189_();
        hold(drone, true, false, false, false, true, false, 10);
        helper.m_246336_(drone.m_20186_() < startY,
            "disarmed, it should be falling, Y went " + startY + " -> " + drone.m_20186_());
        helper.m_246336_(Math.abs(drone.m_20189_() - startZ) < 0.1,
            "and the sticks should move it nowhere, Z drifted " + (drone.m_20189_() - startZ));

        drone.setArmed(true);
        drone.m_20334_(0, 0, 0);
        double armedStartY = drone.m_20186_();
        hold(drone, false, false, false, false, true, false, 6);
        helper.m_246336_(drone.m_20186_() > armedStartY,
            "armed, space should lift it, Y went " + armedStartY + " -> " + drone.m_20186_());
        helper.m_177412_();
    }

    /**
     * With the link already released, destroyOnImpact(null) must remove the drone with reason
     * DISCARDED. As the message explains, that reason frees paired remotes, while an unload keeps
     * the pairing.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aDroneDestroyedWithNoPilotFreesItsRemotes(GameTestHelper helper) {
        // A drone destroyed with nobody on the link must be discarded for good, which is what
        // frees the remotes paired to it
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);
        drone.releaseControl(false);
        helper.m_277053_(drone.isControlled(), "precondition: nothing is holding the link");

        drone.destroyOnImpact(null);
        helper.m_246336_(drone.m_213877_(), "the drone should be gone");
        helper.m_246336_(drone.m_146911_() == Entity.RemovalReason.DISCARDED,
            "and gone for good, not merely unloaded — that is what frees the remotes, "
                + "and an unloaded drone must keep its pairing instead");
        helper.m_177412_();
    }

    /**
     * A full cell must read exactly 4.2. Walking the charge from 0 to 1 in steps of 0.01, each
     * reading must be at least the previous one minus 1e-6, so the voltage never falls as the
     * charge rises. The small allowance absorbs float rounding.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorPackDischargesAcrossTheWholeFlight(GameTestHelper helper) {
        // The open-circuit cell voltage must fall steadily across the whole charge
        helper.m_246336_(FpvPack.openCircuitCellVolts(1F) == 4.2, "a full cell should read 4.2");

        double previous = FpvPack.openCircuitCellVolts(0F);
        for (int step = 1; step <= 100; step++) {
            double volts = FpvPack.openCircuitCellVolts(step / 100F);
            helper.m_246336_(volts >= previous - 1.0e-6,
                "the curve must not rise as the pack drains, " + previous + " -> " + volts);
            previous = volts;
        }

        // The low battery warning comes around half a flight in
        float lowAt = chargeAtVolts(3.5);
        helper.m_246336_(lowAt > 0.35F && lowAt < 0.60F,
            "LOW BATTERY should arrive around half a flight in, but at " + lowAt + " charge");

        // ...and the land warning later, with a short reserve behind it
        float landAt = chargeAtVolts(3.0);
        helper.m_246336_(landAt > 0.05F && landAt < 0.20F,
            "LAND NOW should leave a short reserve, but arrives at " + landAt + " charge");
        helper.m_246336_(landAt < lowAt, "and must come after LOW BATTERY");
        helper.m_177412_();
    }

    /** The highest charge, in steps of 0.01, at which the cell reads at or below the given voltage. */
    private static float chargeAtVolts(double volts) {
        // Scans from full charge downward, so the first match is the highest charge that meets the
        // voltage. For example, if 3.5 is first met at step 48, this returns 0.48. If even an
        // empty cell reads above the voltage, the loop finishes and 0 is returned.
        for (int step = 100; step >= 0; step--) {
            if (FpvPack.openCircuitCellVolts(step / 100F) <= volts) {
                return step / 100F;
            }
        }
        return 0;
    }

    /**
     * A full pack must give packFade exactly 1. A second interceptor, spawned at 24, 8, 22 away
     * from the first, is set to the charge at which the cell reads 2.75 or less. There packFade
     * must be below 1, and 40 steps of climb must still lose height.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aFlatPackCannotHoldTheInterceptorUp(GameTestHelper helper) {
        // Past the pack's cutoff the motors fade, and holding climb no longer holds altitude
        InterceptorDroneEntity healthy = interceptor(helper, 0, 0);
        healthy.setCharge(1F);
        helper.m_246336_(healthy.packFade() == 1F, "a full pack must give the motors everything");

        InterceptorDroneEntity flat = helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, 8, 22);
        flat.m_20334_(0, 0, 0);
        flat.forceRateMode(false);
        flat.setArmed(true);
        flat.setCharge(chargeAtVolts(2.75));
        helper.m_246336_(flat.packFade() < 1F, "precondition: the pack is past its cutoff");

        double startY = flat.m_20186_();
        hold(flat, false, false, false, false, true, false, 40);
        helper.m_246336_(flat.m_20186_() < startY,
            "at the cutoff, holding climb should still lose height, Y went " + startY + " -> " + flat.m_20186_());
        helper.m_177412_();
    }

    /**
     * The recon drone must autoland when flat and the interceptor must not. With no charge, the
     * interceptor's motors must be dead, and after 6 steps of climb it must be sinking faster than
     * 0.25 blocks a tick, 18 km/h. That is well past the -0.11 that a landing recon drone is held
     * to in emptyBatteryAutolands.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aFlatInterceptorFallsRatherThanLanding(GameTestHelper helper) {
        // A recon drone autolands when flat; the interceptor has no landing sequence and falls
        DroneEntity recon = helper.m_177168_(DroneEntities.DRONE.get(), 24, 8, 22);
        helper.m_246336_(recon.autolandsWhenFlat(), "a Mavic should still bring itself down");

        InterceptorDroneEntity drone = interceptor(helper, 0, 0);
        helper.m_277053_(drone.autolandsWhenFlat(), "the interceptor must have no landing sequence at all");

        drone.setCharge(0F);
        drone.m_20334_(0, 0, 0);
        helper.m_246336_(drone.motorsDead(), "a flat pack must leave the motors dead");

        double startY = drone.m_20186_();
        hold(drone, false, false, false, false, true, false, 6);
        double sink = -drone.m_20184_().f_82480_;
        helper.m_246336_(drone.m_20186_() < startY,
            "a flat interceptor should be coming down, Y went " + startY + " -> " + drone.m_20186_());
        helper.m_246336_(sink > 0.25, "and should be falling, not letting itself down: sinking at " + sink + " b/t");
        helper.m_177412_();
    }

    /**
     * Disarmed, propTargetRate must be exactly 0. Armed and at rest, it must equal, by float ==,
     * the rate of an airborne recon drone spawned two blocks away. With a velocity of four times
     * crashSpeed along Z, the rate must exceed 2.5 times that idle value.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorRotorsFollowArmingAndThrottle(GameTestHelper helper) {
        // Disarmed rotors stand still, armed ones idle like the recon drone's, and speed spins them up
        InterceptorDroneEntity drone = helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, 5, 24);
        drone.m_20334_(0, 0, 0);
        drone.forceRateMode(false);

        helper.m_246336_(drone.propTargetRate() == 0F, "disarmed, the rotors must be dead, was " + drone.propTargetRate());

        drone.setArmed(true);
        float idle = drone.propTargetRate();
        DroneEntity recon = helper.m_177168_(DroneEntities.DRONE.get(), 24, 5, 22);
        recon.m_20334_(0, 0, 0);
        helper.m_277053_(recon.isGrounded(), "precondition: the recon drone is airborne and spinning");
        helper.m_246336_(idle == recon.propTargetRate(),
            "armed and idle should turn at the recon drone's rate (" + recon.propTargetRate() + "), was " + idle);

        drone.m_20334_(0, 0, drone.crashSpeed() * 4);
        float driven = drone.propTargetRate();
        helper.m_246336_(driven > idle * 2.5F,
            "at speed the rotors should be a blur, only reached " + driven + " against idle " + idle);
        helper.m_177412_();
    }

    /**
     * releaseControl(false) must leave the drone armed. Forty steps with nothing held must then
     * keep Y within 1.5 of where it was released.
     */
    @GameTest(m_177046_ = "empty9")
    public static void lettingGoOfTheLinkLeavesItArmedAndHovering(GameTestHelper helper) {
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);
        helper.m_246336_(drone.isArmed(), "precondition: armed");

        drone.releaseControl(false);

        helper.m_246336_(drone.isArmed(), "releasing the link must not disarm the motors");
        double startY = drone.m_20186_();
        hold(drone, false, false, false, false, false, false, 40);
        helper.m_246336_(Math.abs(drone.m_20186_() - startY) < 1.5,
            "an abandoned armed drone should hover, Y went " + startY + " -> " + drone.m_20186_());
        helper.m_177412_();
    }

    /**
     * Held at the same point for 160 flat-out steps. steepest keeps the most negative bodyPitch
     * seen, starting from 0, so nose-down reads as negative. It must pass -45 but not go beyond
     * -85.
     */
    @GameTest(m_177046_ = "empty9", m_177042_ = 200)
    public static void theInterceptorNosesOverHardAtSpeed(GameTestHelper helper) {
        // Flat out the airframe tips well nose-down, but not past its own limit. Held on the spot so
        // only its attitude and velocity change.
        Vec3 centre = helper.m_177227_(new Vec3(24.5, 5, 24.5));
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);
        float steepest = 0;
        for (int tick = 0; tick < 160; tick++) {
            drone.applyControlInput(true, false, false, false, false, false);
            steepest = Math.min(steepest, drone.bodyPitch(1F));
            drone.m_6021_(centre.f_82479_, centre.f_82480_, centre.f_82481_);
        }
        helper.m_246336_(steepest < -45F,
            "flying flat out should pitch the nose well past a bank, only reached " + steepest + " degrees");
        helper.m_246336_(steepest >= -85F,
            "but it must not tip past its own limit, reached " + steepest + " degrees");
        helper.m_177412_();
    }

    /**
     * Uses the same peak window as the thermal test: within 1.0 below to 0.5 above the configured
     * cap. The peak must also beat 108 km/h, which is 1.5 blocks a tick.
     */
    @GameTest(m_177046_ = "empty9", m_177042_ = 200)
    public static void theInterceptorOutrunsACruisingShahed(GameTestHelper helper) {
        double cap = SkyfrontConfig.INTERCEPTOR_TOP_SPEED.get();
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);
        double peak = topSpeedKmh(helper, drone, 160);
        helper.m_246336_(peak <= cap + 0.5, "the interceptor must not exceed " + cap + " km/h, reached " + peak);
        helper.m_246336_(peak >= cap - 1.0, "and should actually reach it, only got " + peak + " km/h");
        double shahedCruiseKmh = 108.0;
        helper.m_246336_(peak > shahedCruiseKmh,
            "it has to be faster than a cruising Shahed (" + shahedCruiseKmh + " km/h) to intercept one, was " + peak);
        helper.m_177412_();
    }

    /**
     * The cow stands 1.5 ahead, and the drone closes at 0.25 blocks a tick, 18 km/h, with nothing
     * held. The reported impact must still be at least crashSpeedKmh, so a touch on a target is
     * reported at crash speed rather than at the drone's true speed.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorDetonatesOnTouchingItsTarget(GameTestHelper helper) {
        // Even a slow touch on a target reads as an impact at crash speed
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);
        Cow target = helper.m_177326_(EntityType.f_20557_, new Vec3(24.5, 5,
            drone.m_20189_() - helper.m_177449_(BlockPos.f_121853_).m_123343_() + 1.5));

        drone.m_20334_(0, 0, 0.25);
        float impact = 0;
        int tick = 0;
        for (; tick < 20 && impact == 0; tick++) {
            drone.applyControlInput(false, false, false, false, false, false);
            impact = drone.lastCollisionSpeed;
        }
        helper.m_246336_(drone.lastRammed == target, "it should have found the target in its path");
        helper.m_246336_(impact * 72.0 >= drone.crashSpeedKmh(),
            "touching a target should register as writing the airframe off, reported "
                + impact * 72.0F + " km/h against a crash speed of " + drone.crashSpeedKmh());
        helper.m_177412_();
    }

    /**
     * Centres are 3 apart and the precondition makes the drone's own stride, crashSpeed, shorter
     * than 3. Only by counting the cow's 1.5 toward the drone as well does the gap close within
     * the single control step, which must name the cow in lastRammed.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorHitsATargetClosingHeadOn(GameTestHelper helper) {
        // A target moving toward the drone closes the gap from its side too, so the strike has to be
        // found even though the drone alone would fall short in one tick
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);
        // The drone's Z measured from the Z of m_177449_(BlockPos.f_121853_), in the same frame as
        // the Vec3 given to m_177326_.
        double droneZ = drone.m_20189_() - helper.m_177449_(BlockPos.f_121853_).m_123343_();
        double gap = 3;
        Cow target = helper.m_177326_(EntityType.f_20557_, new Vec3(24.5, 5, droneZ + gap));

        double closing = 1.5;
        target.m_20334_(0, 0, -closing);

        double stride = drone.crashSpeed();
        drone.m_20334_(0, 0, stride);
        helper.m_246336_(stride < gap, "precondition: the drone alone cannot cover the gap");

        drone.applyControlInput(false, false, false, false, false, false);
        helper.m_246336_(drone.lastRammed == target,
            "a target closing head-on must be struck, not passed through (rammed " + drone.lastRammed + ")");
        helper.m_177412_();
    }

    /**
     * The cow starts 4 ahead. The drone's velocity is set back to 2 after every step, so it keeps
     * closing at 2 blocks a tick until lastRammed is set or 10 steps pass.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorStopsOnTheHullNotShortOfIt(GameTestHelper helper) {
        // After striking a body the drone must end up against its hull, not short of it
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);
        Cow target = helper.m_177326_(EntityType.f_20557_, new Vec3(24.5, 5,
            drone.m_20189_() - helper.m_177449_(BlockPos.f_121853_).m_123343_() + 4));

        double closing = 2;
        drone.m_20334_(0, 0, closing);
        for (int tick = 0; tick < 10 && drone.lastRammed == null; tick++) {
            drone.applyControlInput(false, false, false, false, false, false);
            drone.m_20334_(0, 0, closing);
        }
        helper.m_246336_(drone.lastRammed == target, "it should have found the target in its path");

        // Taken between the two boxes along Z once the strike is found. It must be under 0.5, so
        // the drone ends against the cow rather than where its last 2-block stride would have
        // stopped short.
        double gap = target.m_20191_().f_82290_ - drone.m_20191_().f_82293_;
        helper.m_246336_(gap < 0.5, "it should stop on the hull, but stopped " + gap + " blocks clear of it");
        helper.m_177412_();
    }

    /**
     * The centres are spaced by half the drone's width, 1.4 and half a cow's width, leaving 1.4
     * between the hulls. The cow moves away at 1.5 and the drone chases at 1.6. In one step 1.6
     * covers the 1.4 gap but not 1.4 plus another 1.5, so the cow must be struck where it already
     * stands, not after being moved on again.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorCatchesATargetThatHasAlreadyMoved(GameTestHelper helper) {
        // The target has already moved this tick, away from the drone, and is run down from astern
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);

        double droneZ = drone.m_20189_() - helper.m_177449_(BlockPos.f_121853_).m_123343_();
        double half = drone.m_20205_() * 0.5;
        double speed = 1.5;
        double gap = half + 1.4;
        Cow target = helper.m_177326_(EntityType.f_20557_, new Vec3(24.5, 5, droneZ + gap + target(0)));
        target.m_20334_(0, 0, speed);
        // Its previous position is one step behind, as if it had just moved
        target.f_19854_ = target.m_20185_();
        target.f_19855_ = target.m_20186_();
        target.f_19856_ = target.m_20189_() - speed;

        drone.m_20334_(0, 0, speed + 0.1);
        drone.applyControlInput(false, false, false, false, false, false);

        helper.m_246336_(drone.lastRammed == target,
            "a target run down from astern must be struck even when it has moved first (rammed "
                + drone.lastRammed + ")");
        helper.m_177412_();
    }

    /** Half a cow's width plus the given extra distance. */
    private static double target(double extra) {
        return EntityType.f_20557_.m_20678_() * 0.5 + extra;
    }

    /**
     * A cow moved 40 blocks along X must get a null contact back. A cow 6 ahead along Z and moving
     * away at 1.5 must get a contact that lies inside its box grown by 0.01, so the strike is
     * placed on the target's hull.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aReportedRamIsHeldToIfTheTargetIsNearby(GameTestHelper helper) {
        // A reported ram on a body far away is refused; one a few blocks ahead is accepted, with the
        // contact point put on the target's hull
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);

        Cow far = helper.m_177326_(EntityType.f_20557_, new Vec3(4.5, 5, 4.5));
        far.m_6034_(drone.m_20185_() + 40, drone.m_20186_(), drone.m_20189_());
        helper.m_246336_(drone.reportedRamContact(far) == null,
            "a ram on something forty blocks off must be refused");

        Cow close = helper.m_177326_(EntityType.f_20557_, new Vec3(4.5, 5, 4.5));
        close.m_6034_(drone.m_20185_(), drone.m_20186_(), drone.m_20189_() + 6);
        close.m_20334_(0, 0, 1.5);
        Vec3 contact = drone.reportedRamContact(close);
        helper.m_246336_(contact != null, "a ram on a fast target a few blocks ahead must be held to");
        helper.m_246336_(close.m_20191_().m_82400_(0.01).m_82390_(contact),
            "the strike must be put on the target's hull, not where the drone had fallen behind to");
        helper.m_177412_();
    }

    /**
     * The type is stored as the registry's integer id for the interceptor. The other constructor
     * values only need to survive the trip. Encoding into an unpooled buffer and decoding must
     * give back a payload equal to the one sent, including the 0.37f, and the decoded id must map
     * back to the same entity type by identity.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theLinkUpCarriesTheDronesType(GameTestHelper helper) {
        // The link-up packet names the drone's entity type and must survive encoding and decoding
        int type = BuiltInRegistries.f_256780_.m_7447_(DroneEntities.INTERCEPTOR_DRONE.get());
        StartControlPayload sent = new StartControlPayload(42, 700, 1, 2, 3, 10, -5, type, true, 0.37f);

        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        StartControlPayload.STREAM_CODEC.encode(buffer, sent);
        StartControlPayload received = StartControlPayload.STREAM_CODEC.decode(buffer);

        helper.m_246336_(received.equals(sent), "the link-up must arrive as it was sent, got " + received);
        helper.m_246336_(BuiltInRegistries.f_256780_.m_7942_(received.typeId()) == DroneEntities.INTERCEPTOR_DRONE.get(),
            "the type it names must be the drone's own");
        helper.m_177412_();
    }

    /**
     * Forty steps that alternate climb on even steps and descend on odd ones must keep the largest
     * vertical speed under 40 km/h, which is 0.556 blocks a tick. A second interceptor, at 24, 3,
     * 22, holds climb for 6 steps and must pass 0.15 blocks a tick, 10.8 km/h.
     */
    @GameTest(m_177046_ = "empty9")
    public static void tappingClimbAndDescendStaysCalm(GameTestHelper helper) {
        // Alternating climb and descend every tick must stay gentle, while a held climb still builds
        // real vertical speed
        InterceptorDroneEntity drone = helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, 6, 24);
        drone.m_20334_(0, 0, 0);
        drone.forceRateMode(false);
        drone.setArmed(true);
        helper.m_277053_(drone.isGrounded(), "precondition: airborne");
        double worst = 0;
        for (int tick = 0; tick < 40; tick++) {
            boolean up = (tick % 2) == 0;
            drone.applyControlInput(false, false, false, false, up, !up);
            worst = Math.max(worst, Math.abs(drone.m_20184_().f_82480_));
        }
        double worstKmh = worst * 72.0;
        helper.m_246336_(worstKmh < 40,
            "alternating climb/descend should stay gentle, peaked at " + worstKmh + " km/h");

        InterceptorDroneEntity held = helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, 3, 22);
        held.m_20334_(0, 0, 0);
        held.forceRateMode(false);
        held.setArmed(true);
        double climbPeak = 0;
        for (int tick = 0; tick < 6; tick++) {
            held.applyControlInput(false, false, false, false, true, false);
            climbPeak = Math.max(climbPeak, held.m_20184_().f_82480_);
        }
        helper.m_246336_(climbPeak > 0.15, "a held climb should still build real vertical speed, only reached " + climbPeak);
        helper.m_177412_();
    }

    /**
     * Each store that is present in the registry is put in a player's hand and offered to an armed
     * interceptor. The interceptor must still report no attachment afterwards. Missing ids are
     * skipped, as in onlyFusedStoresCanBeLetGoOf.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorCarriesNoStores(GameTestHelper helper) {
        InterceptorDroneEntity drone = interceptor(helper, 0, 0);
        Player player = helper.m_177368_();
        for (String id : new String[]{"superbwarfare:rgo_grenade", "superbwarfare:c4_bomb"}) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
            if (item == Items.f_41852_) continue; // not installed, so there is nothing to check
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
            drone.m_6096_(player, InteractionHand.MAIN_HAND);
            helper.m_277053_(drone.hasAttachment(), id + " must not hang under an interceptor");
        }
        helper.m_177412_();
    }

    /**
     * The interceptor counterpart of droneShotDownFallsAndBreaksOnImpact, with the same row-9
     * start, the same 9-by-9 pad and the same one-block drop before removal.
     */
    @GameTest(m_177046_ = "empty9", m_177042_ = 300)
    public static void theInterceptorFallsWhenShotDownAndGoesOffOnTheGround(GameTestHelper helper) {
        // A shot-down interceptor falls, and only goes off on reaching the ground
        for (int x = 20; x <= 28; x++) {
            for (int z = 20; z <= 28; z++) {
                helper.m_177107_(x, 2, z, Blocks.f_50069_);
            }
        }
        InterceptorDroneEntity drone = helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, 9, 24);
        drone.m_20334_(0, 0, 0);
        drone.m_6469_(drone.m_269291_().m_269264_(), drone.getHealth());

        helper.m_246336_(drone.isWrecked(), "running its hit points out should wreck it");
        helper.m_277053_(drone.m_213877_(), "and it must stay in the world long enough to fall");

        double startY = drone.m_20186_();
        helper.m_177361_(() -> {
            helper.m_246336_(drone.m_20186_() < startY - 1,
                "the wreck should be dropping, still at " + drone.m_20186_() + " from " + startY);
            helper.m_246336_(drone.m_213877_(), "and should be destroyed once it reaches the ground");
        });
    }

    /**
     * The recon drone must need the long-range link exactly when its controlRange is over 128. The
     * interceptor must need it whatever its range. DroneLongRange.release is called for the
     * interceptor before the test ends.
     */
    @GameTest(m_177046_ = "empty9")
    public static void onlyFarFlyingDronesCarryTheLongRangeLink(GameTestHelper helper) {
        // A drone needs the long-range link exactly when its control range is past the tracker's reach
        DroneEntity recon = hovering(helper, 0);
        helper.m_246336_(recon.needsLongRangeLink()
                == (recon.controlRange() > 128.0),
            "the recon drone, flown to " + recon.controlRange() + " blocks, should carry the link "
                + "exactly when that is past the tracker's reach");

        InterceptorDroneEntity interceptor = interceptor(helper, 0, 0);
        helper.m_246336_(interceptor.needsLongRangeLink(),
            "the interceptor is flown to " + interceptor.controlRange()
                + " blocks, far past anything the server sends by itself");

        DroneLongRange.release(interceptor, null);
        helper.m_177412_();
    }

    /**
     * Writes a changed range into the common config file, reloads it and reads the value back.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theConfigReloadsFromItsFile(GameTestHelper helper) {
        // Writes a value into the config file, reloads, and checks the value was taken from the file
        Path path = FMLPaths.CONFIGDIR.get().resolve("skyfront-common.toml");
        helper.m_246336_(Files.exists(path), "the config file should be there at " + path);

        int before = SkyfrontConfig.MAVIC_CONTROL_RANGE.get();
        // 77, or 78 if the current value is already 77, so the written value always differs from
        // the loaded one and a reload that took nothing from the file cannot pass.
        int edited = before == 77 ? 78 : 77;
        // The try-with-resources block closes the file once it is saved, before reloadFromFile
        // reads it.
        try (CommentedFileConfig file = CommentedFileConfig.builder(path).sync().build()) {
            file.load();
            file.set(SkyfrontConfig.MAVIC_CONTROL_RANGE.getPath(), edited);
            file.save();
        }

        SkyfrontConfig.ReloadResult result = SkyfrontConfig.reloadFromFile();
        int after = SkyfrontConfig.MAVIC_CONTROL_RANGE.get();
        // Set back right after reading and before any check, so a failing check does not leave the
        // edited range in force.
        SkyfrontConfig.MAVIC_CONTROL_RANGE.set(before); // put the original value back

        helper.m_246336_(result.fileFound(), "the reload should find the file");
        helper.m_246336_(after == edited,
            "the range should be the file's " + edited + ", is " + after);
        helper.m_177412_();
    }

    /**
     * The default must be 30. A fresh MolniyaDroneEntity's health must equal the configured value.
     * That value is read through doubleValue and cast to float so it can be compared with the
     * float health.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaTakesItsOwnHitpoints(GameTestHelper helper) {
        helper.m_246336_(SkyfrontConfig.MOLNIYA_HITPOINTS.getDefault() == 30,
            "the Molniya should ship with 30 hit points, ships with " + SkyfrontConfig.MOLNIYA_HITPOINTS.getDefault());

        MolniyaDroneEntity molniya = helper.m_177168_(DroneEntities.MOLNIYA_DRONE.get(), 24, 4, 24);
        helper.m_246336_(molniya.getHealth() == (float) SkyfrontConfig.MOLNIYA_HITPOINTS.get().doubleValue(),
            "a fresh Molniya should have its configured " + SkyfrontConfig.MOLNIYA_HITPOINTS.get()
                + " hit points, has " + molniya.getHealth());
        helper.m_177412_();
    }

    /**
     * Checks only the shipped defaults, 500 and 1000, and not the values currently loaded, which
     * the reload test may have changed.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theMavicsShipWithTheirLongRanges(GameTestHelper helper) {
        helper.m_246336_(SkyfrontConfig.MAVIC_CONTROL_RANGE.getDefault() == 500,
            "the Mavic 3 Pro should ship flying to 500 blocks, ships to " + SkyfrontConfig.MAVIC_CONTROL_RANGE.getDefault());
        helper.m_246336_(SkyfrontConfig.MAVIC_3T_CONTROL_RANGE.getDefault() == 1000,
            "the Mavic 3T should ship flying to 1000 blocks, ships to " + SkyfrontConfig.MAVIC_3T_CONTROL_RANGE.getDefault());
        helper.m_177412_();
    }

    /**
     * Two interceptors stand one block apart on a 5-by-5 pad. a takes its health plus 1, so the
     * hit is more than it has. It must then be removed, and a further hit of 100 on it must return
     * false.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aWarheadDoesNotDetonateItselfForever(GameTestHelper helper) {
        // Two interceptors side by side: once the first is destroyed and going off, it must refuse
        // further damage rather than detonate again
        for (int x = 22; x <= 26; x++) {
            for (int z = 22; z <= 26; z++) {
                helper.m_177107_(x, 2, z, Blocks.f_50069_);
            }
        }
        InterceptorDroneEntity a = helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, 3, 24);
        InterceptorDroneEntity b = helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, 3, 25);
        a.m_20334_(0, 0, 0);
        b.m_20334_(0, 0, 0);

        a.m_6469_(a.m_269291_().m_269264_(), a.getHealth() + 1f);

        helper.m_246336_(a.m_213877_(), "the destroyed interceptor should be gone");
        helper.m_277053_(a.m_6469_(a.m_269291_().m_269264_(), 100f),
            "a drone already going off must refuse further damage");
        helper.m_177412_();
    }

    /**
     * The recon counterpart of theThermalDronePacksIntoItsOwnItem: a crouching player's
     * interaction removes the drone and puts the recon drone item in the inventory.
     */
    @GameTest(m_177046_ = "empty9")
    public static void shiftClickPacksTheDroneIntoTheInventory(GameTestHelper helper) {
        DroneEntity drone = hovering(helper, 0);
        Player player = helper.m_246554_();
        player.m_20260_(true);

        drone.m_6096_(player, InteractionHand.MAIN_HAND);

        helper.m_246336_(drone.m_213877_(), "the drone should be gone from the world once packed up");
        helper.m_246336_(player.m_150109_().m_36063_(new ItemStack(DroneItems.DRONE.get())),
            "the drone item should have gone straight into the player's inventory");
        helper.m_177412_();
    }

    // ---- Rate mode ---------------------------------------------------------------------

    /**
     * A rate-mode interceptor, armed and under control, held at rest in clear air.
     */
    private static InterceptorDroneEntity rateModeInterceptor(GameTestHelper helper, float yaw) {
        // Height 8 by default. Tests that need the ground close by, or more room, pass their own
        // height.
        return rateModeInterceptor(helper, yaw, 8);
    }

    private static InterceptorDroneEntity rateModeInterceptor(GameTestHelper helper, float yaw, int height) {
        return rateMode(helper,
            helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, height, 24), yaw);
    }

    /**
     * Generic so the FPV and fixed-wing subclasses come back as their own type. Forces rate mode,
     * arms the drone and gives it a random controller UUID;
     * anAbandonedRateModeDroneFliesOnAsItWasLeft clears that UUID to leave a drone with no one on
     * the link.
     */
    private static <T extends InterceptorDroneEntity> T rateMode(GameTestHelper helper, T drone, float yaw) {
        drone.m_146922_(yaw);
        drone.m_146926_(0);
        drone.forceRateMode(true);
        drone.m_20334_(0, 0, 0);
        drone.setArmed(true);
        drone.setController(UUID.randomUUID());
        return drone;
    }

    /**
     * Which way the body's up axis is pointing, where 1 is straight up and -1 is upside down.
     */
    private static double upwards(InterceptorDroneEntity drone) {
        // For example, roll 60 with pitch 0 gives cos 60 = 0.5, and roll 180 gives -1.
        // flatOutInRateMode and rateModeWillFlyItUpsideDown stop on thresholds of this value.
        return Math.cos(drone.bodyRoll(1F) * DEG_TO_RAD) * Math.cos(drone.bodyPitch(1F) * DEG_TO_RAD);
    }

    /** Holds the sticks and throttle for {@code ticks}, applying a control tick after each. */
    private static void sticks(InterceptorDroneEntity drone, double roll, double pitch, double yaw, double throttle, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            // Set again before every step, as the abandoned-drone test also does for its twin, so
            // the given values apply on each step.
            drone.setSticks((float) roll, (float) pitch, (float) yaw, (float) throttle);
            drone.applyControlInput(false, false, false, false, false, false);
        }
    }

    /**
     * With 650 as the rate at full stick, a centred stick must give exactly 0, full stick must
     * give 650 within 1e-3, half stick must fall between 75 and 325, and -1 must give exactly the
     * negative of full. The thrust and ground-effect checks pin the shape of those curves at a few
     * sample points.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theRateCurveIsSoftInTheMiddleAndFullAtTheStop(GameTestHelper helper) {
        // The rate curve: nothing at centre, exactly the configured rate at the stop, softer in between
        helper.m_246336_(RateModeFlight.actualRate(0, 150, 650, 0.2) == 0, "a centred stick asks for nothing");

        double full = RateModeFlight.actualRate(1, 150, 650, 0.2);
        helper.m_246336_(Math.abs(full - 650) < 1e-3, "the stop should be exactly the configured rate, was " + full);

        double half = RateModeFlight.actualRate(0.5, 150, 650, 0.2);
        helper.m_246336_(half < 0.5 * 650,
            "half stick must be gentler than half the rate (that is what the curve is for), was " + half);
        helper.m_246336_(half > 75.0, "but not so gentle that the middle of the stick is dead, was " + half);

        helper.m_246336_(RateModeFlight.actualRate(-1, 150, 650, 0.2) == -full, "and it must be symmetrical");

        // Rotor thrust falls away as airspeed rises
        helper.m_246336_(RateModeFlight.thrustAtRest() > 0.70 && RateModeFlight.thrustAtRest() < 0.90,
            "standing still, the rotors make about four fifths of their best");
        // Thrust at 160 must be below thrust at 60 for an airframe limited to 200. At 400 it must
        // be 0 or less. An airframe limited to 400 must still make more thrust at 160 than one
        // limited to 200.
        helper.m_246336_(RateModeFlight.thrustAtAirspeed(160, 200) < RateModeFlight.thrustAtAirspeed(60, 200),
            "and less and less of it the faster air is coming through them");
        helper.m_246336_(RateModeFlight.thrustAtAirspeed(400, 200) <= 0,
            "down to nothing once the airframe is well past its own limit");
        helper.m_246336_(RateModeFlight.thrustAtAirspeed(160, 400) > RateModeFlight.thrustAtAirspeed(160, 200),
            "a faster airframe must still be pulling at a speed that has finished a slower one");

        // Ground effect: strong just off the floor, gone a block up
        helper.m_246336_(RateModeFlight.groundEffect(0.1) > 1.5,
            "a hand's breadth off the floor the downwash should be carrying it");
        helper.m_246336_(Math.abs(RateModeFlight.groundEffect(1.2) - 1.0) < 0.05,
            "and by a block up there should be none of it left");
        helper.m_177412_();
    }

    /**
     * Unlike interceptor(), which forces the lean model, this drone keeps whatever the config
     * gives it, and both the config value and the drone's rateMode() must be true.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorShipsFlyingLikeARealQuad(GameTestHelper helper) {
        // The interceptor ships in rate mode, and a freshly spawned one takes that from the config
        helper.m_246336_(SkyfrontConfig.INTERCEPTOR_RATE_MODE.get(),
                "rateMode is meant to be what the interceptor ships with");

        InterceptorDroneEntity drone = helper.m_177168_(DroneEntities.INTERCEPTOR_DRONE.get(), 24, 5, 24);
        helper.m_246336_(drone.rateMode(),
                "and a drone straight out of the config should agree");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void rateModeSticksAskForARateNotAnAngle(GameTestHelper helper) {
        // A held stick keeps the airframe turning; a centred stick stops the turn without levelling it
        InterceptorDroneEntity drone = rateModeInterceptor(helper, 0);

        // After 6 steps at 0.35 roll, the bank must pass 8 degrees. Six more must add at least 8
        // more. Ten centred steps must keep the bank within 1 degree of that, move it by less than
        // 60, and leave it past 20.
        helper.m_246336_(Math.abs(drone.bodyRoll(1F)) < 0.5F, "precondition: it starts level");

        sticks(drone, 0.35, 0, 0, 0.6, 6);
        float banked = drone.bodyRoll(1F);
        helper.m_246336_(Math.abs(banked) > 8F, "holding roll should bank it, only reached " + banked + " degrees");

        // Still turning: that is what tells a rate apart from a slow angle
        sticks(drone, 0.35, 0, 0, 0.6, 6);
        float further = drone.bodyRoll(1F);
        helper.m_246336_(Math.abs(further) > Math.abs(banked) + 8F,
            "and holding it longer should keep rolling — a rate, not an angle. Went " + banked + " -> " + further);

        // Centred: the turn stops and the bank is kept
        sticks(drone, 0, 0, 0, 0.6, 10);
        float left = drone.bodyRoll(1F);
        helper.m_246336_(Math.abs(left) >= Math.abs(further) - 1F,
            "letting go must not level it: " + further + " -> " + left);
        helper.m_246336_(Math.abs(left - further) < 60F,
            "and it must stop turning soon after, not carry on: " + further + " -> " + left);
        helper.m_246336_(Math.abs(left) > 20F,
            "twenty ticks later it should still be banked right over, was " + left);
        helper.m_177412_();
    }

    /**
     * Spawned at height 3 so the climb starts near the ground. Ten steps at full throttle with
     * level sticks must climb faster than 0.1 blocks a tick while X and Z each move under 0.1. A
     * second drone at height 8 with the throttle shut must be falling faster than 0.1.
     */
    @GameTest(m_177046_ = "empty9")
    public static void rateModeOnlyMovesOnThrottle(GameTestHelper helper) {
        // Thrust acts only along the airframe's up axis: level on full throttle climbs straight up,
        // and a shut throttle drops
        InterceptorDroneEntity drone = rateModeInterceptor(helper, 0, 3);
        double startX = drone.m_20185_();
        double startZ = drone.m_20189_();

        sticks(drone, 0, 0, 0, 1, 10);
        helper.m_246336_(drone.m_20184_().f_82480_ > 0.1,
            "level and on full throttle it should be climbing, was " + drone.m_20184_().f_82480_);
        helper.m_246336_(Math.abs(drone.m_20185_() - startX) < 0.1
                && Math.abs(drone.m_20189_() - startZ) < 0.1,
            "and going nowhere sideways: thrust follows the airframe's up axis and nothing else");

        InterceptorDroneEntity idle = rateModeInterceptor(helper, 0, 8);
        sticks(idle, 0, 0, 0, 0, 10);
        helper.m_246336_(idle.m_20184_().f_82480_ < -0.1,
            "with the throttle shut it should be dropping, was " + idle.m_20184_().f_82480_);
        helper.m_177412_();
    }

    /**
     * Five steps at -0.6 pitch must drop the nose past -15 degrees. Fifteen full-throttle steps
     * must then move Z more than 0.5 forward. At yaw 90 the same inputs must move X more than 0.5
     * toward -X, with less Z drift than X travel.
     */
    @GameTest(m_177046_ = "empty9")
    public static void rateModeFliesWhereTheAirframeIsPointing(GameTestHelper helper) {
        // Nose down and on the throttle flies it along its heading
        InterceptorDroneEntity south = rateModeInterceptor(helper, 0);
        double startZ = south.m_20189_();
        sticks(south, 0, -0.6, 0, 0, 5);
        float nose = south.bodyPitch(1F);
        helper.m_246336_(nose < -15F, "pulling the pitch stick forward should drop the nose, reached " + nose);

        sticks(south, 0, 0, 0, 1, 15);
        helper.m_246336_(south.m_20189_() > startZ + 0.5,
            "nose down and on the throttle should fly it forward (+Z facing south), Z moved "
                + (south.m_20189_() - startZ));

        // And from another heading, so this is not a coincidence of facing south
        InterceptorDroneEntity west = rateModeInterceptor(helper, 90);
        double startX = west.m_20185_();
        double westZ = west.m_20189_();
        sticks(west, 0, -0.6, 0, 0, 5);
        sticks(west, 0, 0, 0, 1, 15);
        helper.m_246336_(west.m_20185_() < startX - 0.5,
            "and the same sticks at a different heading fly a different way, X moved "
                + (west.m_20185_() - startX));
        helper.m_246336_(Math.abs(west.m_20189_() - westZ) < Math.abs(west.m_20185_() - startX),
            "with the travel along the nose rather than across it");
        helper.m_177412_();
    }

    /**
     * The yaw stick turns the nose: right increases yaw, left decreases it.
     */
    @GameTest(m_177046_ = "empty9")
    public static void rateModeYawTurnsTheNose(GameTestHelper helper) {
        InterceptorDroneEntity drone = rateModeInterceptor(helper, 0);
        sticks(drone, 0, 0, 0.5, 0.3, 12);
        // Mth.m_14177_ is applied to the yaw before the ±15 checks. 0.5 of yaw stick for 12 steps
        // at 0.3 throttle must turn the nose more than 15 degrees each way.
        float turned = Mth.m_14177_(drone.m_146908_());
        helper.m_246336_(turned > 15F, "yaw right should swing the nose right (increasing yaw), reached " + turned);

        InterceptorDroneEntity other = rateModeInterceptor(helper, 0);
        sticks(other, 0, 0, -0.5, 0.3, 12);
        helper.m_246336_(Mth.m_14177_(other.m_146908_()) < -15F,
            "and yaw left the other way, reached " + Mth.m_14177_(other.m_146908_()));
        helper.m_177412_();
    }

    /**
     * A drone whose controller goes away must fly on exactly as a twin whose pilot centres the
     * sticks at the same throttle.
     */
    @GameTest(m_177046_ = "empty9")
    public static void anAbandonedRateModeDroneFliesOnAsItWasLeft(GameTestHelper helper) {
        InterceptorDroneEntity left = rateModeInterceptor(helper, 0);
        InterceptorDroneEntity twin = rateModeInterceptor(helper, 0);
        // Moved 6 blocks along X so the two drones fly side by side without meeting.
        twin.m_6034_(twin.m_20185_() + 6, twin.m_20186_(), twin.m_20189_());

        // Banked over on some throttle, with someone on the controller
        sticks(left, 0.6, 0, 0, 0.4, 6);
        sticks(twin, 0.6, 0, 0, 0.4, 6);
        double banked = left.bodyRoll(1F);
        helper.m_246336_(Math.abs(banked) > 15, "precondition: it has been left well banked over");

        // Clearing the controller is the only difference between the two drones. left then gets no
        // setSticks at all for 20 steps, while the twin is given centred sticks at the same 0.4
        // throttle every step.
        left.setController(null);
        double leftStart = left.m_20186_();
        double twinStart = twin.m_20186_();
        for (int tick = 0; tick < 20; tick++) {
            left.applyControlInput(false, false, false, false, false, false);
            twin.setSticks(0, 0, 0, 0.4F);
            twin.applyControlInput(false, false, false, false, false, false);
        }

        // left must keep over 80 percent of its bank and stay within 0.5 degrees of the twin's
        // roll. Its height change must be within 0.05 of the twin's, and the velocity difference
        // must be under 0.01.
        helper.m_246336_(Math.abs(left.bodyRoll(1F)) > Math.abs(banked) * 0.8,
            "an abandoned drone must not level itself, bank went " + banked + " -> " + left.bodyRoll(1F));
        helper.m_246336_(Math.abs(left.bodyRoll(1F) - twin.bodyRoll(1F)) < 0.5F,
            "it should hold its attitude exactly as a pilot centring the sticks does: "
                + left.bodyRoll(1F) + " vs " + twin.bodyRoll(1F));
        helper.m_246336_(Math.abs((left.m_20186_() - leftStart) - (twin.m_20186_() - twinStart)) < 0.05,
            "and fly on at the throttle it was left at, climbing just as the twin does: "
                + (left.m_20186_() - leftStart) + " vs " + (twin.m_20186_() - twinStart));
        helper.m_246336_(left.m_20184_().m_82546_(twin.m_20184_()).m_82553_() < 0.01,
            "the two should be flying the same flight, velocities " + left.m_20184_() + " vs " + twin.m_20184_());
        helper.m_177412_();
    }

    /**
     * Disarmed, neither the throttle nor the sticks do anything in rate mode.
     */
    @GameTest(m_177046_ = "empty9")
    public static void rateModeStillAnswersToTheArmingSwitch(GameTestHelper helper) {
        InterceptorDroneEntity drone = rateModeInterceptor(helper, 0);
        drone.setArmed(false);
        double startY = drone.m_20186_();

        // Every stick and the throttle are at full for 10 steps. The drone must still lose height
        // and bank less than 1 degree.
        sticks(drone, 1, 1, 1, 1, 10);

        helper.m_246336_(drone.m_20186_() < startY,
            "disarmed, full throttle must do nothing and it should be falling, Y went "
                + startY + " -> " + drone.m_20186_());
        helper.m_246336_(Math.abs(drone.bodyRoll(1F)) < 1F,
            "and the sticks should not be turning it either, banked " + drone.bodyRoll(1F));
        helper.m_177412_();
    }

    /**
     * Positive pitch raises the nose and throttle then flies it backwards; negative pitch drops the
     * nose and flies it forwards.
     */
    @GameTest(m_177046_ = "empty9")
    public static void rateModePitchPutsTheNoseWhereTheControlsSay(GameTestHelper helper) {
        // Both drones start at height 3. Five steps at +0.6 pitch must raise the nose past 15
        // degrees. Twelve full-throttle steps must then move Z more than 0.5 backward, since
        // forward at yaw 0 is +Z.
        InterceptorDroneEntity up = rateModeInterceptor(helper, 0, 3);
        sticks(up, 0, 0.6, 0, 0, 5);
        helper.m_246336_(up.bodyPitch(1F) > 15F,
            "mouse forward should raise the nose, reached " + up.bodyPitch(1F));

        double startZ = up.m_20189_();
        sticks(up, 0, 0, 0, 1, 12);
        helper.m_246336_(up.m_20189_() < startZ - 0.5,
            "and nose up on the throttle should fly it BACKWARDS, Z moved "
                + (up.m_20189_() - startZ));

        InterceptorDroneEntity down = rateModeInterceptor(helper, 0, 3);
        sticks(down, 0, -0.6, 0, 0, 5);
        helper.m_246336_(down.bodyPitch(1F) < -15F,
            "mouse back should drop the nose, reached " + down.bodyPitch(1F));

        double forwardZ = down.m_20189_();
        sticks(down, 0, 0, 0, 1, 12);
        helper.m_246336_(down.m_20189_() > forwardZ + 0.5,
            "and nose down on the throttle flies it forwards, Z moved "
                + (down.m_20189_() - forwardZ));
        helper.m_177412_();
    }

    /**
     * Positive roll banks right and throttle carries it to the drone's right; negative roll the other
     * way.
     */
    @GameTest(m_177046_ = "empty9")
    public static void rateModeRollBanksTheWayTheControlsSay(GameTestHelper helper) {

        // Facing south the drone's right is -X, the opposite of the +X left used by the recon
        // strafe test. Five steps of +0.5 roll, then 12 full-throttle steps, must move X more than
        // 0.5 toward -X, with less Z drift than X travel.
        InterceptorDroneEntity right = rateModeInterceptor(helper, 0, 3);
        sticks(right, 0.5, 0, 0, 0, 5);
        double startX = right.m_20185_();
        double startZ = right.m_20189_();

        sticks(right, 0, 0, 0, 1, 12);
        helper.m_246336_(right.m_20185_() < startX - 0.5,
            "mouse right should bank right and carry it to the drone's right (-X facing south), X moved "
                + (right.m_20185_() - startX));
        helper.m_246336_(Math.abs(right.m_20189_() - startZ) < Math.abs(right.m_20185_() - startX),
            "sideways rather than along the nose");

        InterceptorDroneEntity left = rateModeInterceptor(helper, 0, 3);
        sticks(left, -0.5, 0, 0, 0, 5);
        double leftX = left.m_20185_();
        sticks(left, 0, 0, 0, 1, 12);
        helper.m_246336_(left.m_20185_() > leftX + 0.5,
            "and mouse left the other way, X moved " + (left.m_20185_() - leftX));
        helper.m_177412_();
    }

    /**
     * Rate mode will roll the drone onto its back and keep it there, with the throttle then driving
     * it down.
     */
    @GameTest(m_177046_ = "empty9")
    public static void rateModeWillFlyItUpsideDown(GameTestHelper helper) {
        // Spawned at height 5 for room below, since inverted thrust drives the drone downward.
        InterceptorDroneEntity drone = rateModeInterceptor(helper, 0, 5);

        // Full roll, one tick at a time, until the drone is on its back
        for (int tick = 0; tick < 25 && upwards(drone) > -0.95; tick++) {
            sticks(drone, 1, 0, 0, 1, 1);
        }
        helper.m_246336_(upwards(drone) < -0.95, "it should roll all the way onto its back, its up axis reached " + upwards(drone));

        // Nothing may turn it back over, and inverted thrust pushes it down
        drone.m_20334_(0, 0, 0);
        sticks(drone, 0, 0, 0, 1, 3);
        helper.m_246336_(upwards(drone) < -0.4, "and nothing may turn it back over, its up axis went to " + upwards(drone));

        helper.m_246336_(drone.m_20184_().f_82480_ < -0.3,
            "inverted, the throttle should drive it DOWN, was " + drone.m_20184_().f_82480_);
        helper.m_177412_();
    }

    /**
     * A camera bolted to the airframe has to point where the airframe points, for every attitude and
     * camera mount angle tested.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theCameraIsBoltedToTheAirframe(GameTestHelper helper) {
        // Yaw 37 and roll 41 are fixed, while four pitches and two mount tilts give 8 cases.
        // Pitches of ±88.5 sit close to straight up and down, where Euler angles can barely tell
        // yaw from roll.
        for (float pitch : new float[]{ -23, 51, 88.5f, -88.5f }) {
            for (float tilt : new float[]{ 0, 25 }) {
                assertCameraMatchesAirframe(helper, 37, pitch, 41, tilt);
            }
        }
        helper.m_177412_();
    }

    /**
     * wanted is the airframe rotation followed by the mount tilt about X. cameraAnglesOf gets the
     * airframe alone and the mount separately, and must return yaw, pitch and roll in degrees that
     * rebuild the same rotation.
     */
    private static void assertCameraMatchesAirframe(GameTestHelper helper, float yaw, float bodyPitch, float bodyRoll, float mount) {
        Quaternionf wanted = new Quaternionf()
                .rotateY((180 - yaw) * DEG_TO_RAD)
                .rotateX(bodyPitch * DEG_TO_RAD)
                .rotateZ(bodyRoll * DEG_TO_RAD)
                .rotateX(mount * DEG_TO_RAD);

        float[] angles = RateModeFlight.cameraAnglesOf(new Quaternionf()
                .rotateY((180 - yaw) * DEG_TO_RAD)
                .rotateX(bodyPitch * DEG_TO_RAD)
                .rotateZ(bodyRoll * DEG_TO_RAD), mount);

        // Rebuild the camera rotation from the returned angles and compare its axes with the airframe's
        Quaternionf camera = new Quaternionf()
                .rotationYXZ((float) Math.PI - angles[0] * DEG_TO_RAD,
                        -angles[1] * DEG_TO_RAD, -angles[2] * DEG_TO_RAD);

        // Compares where each rotation sends the (0, 0, -1), up and right axes, within 1e-3.
        // Comparing axes avoids a false failure from q and -q, which are the same rotation.
        for (float[] axis : new float[][]{ {0, 0, -1}, {0, 1, 0}, {1, 0, 0} }) {
            Vector3f want = wanted.transform(new Vector3f(axis[0], axis[1], axis[2]));
            Vector3f got = camera.transform(new Vector3f(axis[0], axis[1], axis[2]));
            helper.m_246336_(want.distance(got) < 1e-3F,
                "the camera must point exactly where the airframe does (pitch " + bodyPitch + ", mount " + mount + "): wanted " + want + " got " + got);
        }
    }

    /**
     * The airframe's attitude is carried in the link feed.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theAttitudeTravelsInTheLinkFeed(GameTestHelper helper) {
        InterceptorDroneEntity flying = rateModeInterceptor(helper, 0, 8);
        // Six steps of 0.7 roll and -0.4 pitch at 0.3 throttle give the precondition's bank over
        // 10 and pitch over 5 degrees.
        sticks(flying, 0.7, -0.4, 0, 0.3, 6);
        helper.m_246336_(Math.abs(flying.bodyRoll(1F)) > 10 && Math.abs(flying.bodyPitch(1F)) > 5,
            "precondition: it is banked and pitched to something worth sending");

        Quaternionfc sent = flying.linkAttitude();
        helper.m_277053_(sent.x() == 0 && sent.y() == 0 && sent.z() == 0,
            "a banked airframe must not be sending a level attitude");

        // Rebuilt from its four components, it must give the same camera angles
        float[] here = RateModeFlight.cameraAnglesOf(sent, 0);
        float[] there = RateModeFlight.cameraAnglesOf(new Quaternionf(sent.x(), sent.y(), sent.z(), sent.w()), 0);
        for (int axis = 0; axis < 3; axis++) {
            helper.m_246336_(Math.abs(Mth.m_14177_(here[axis] - there[axis])) < 0.1F,
                "the attitude must survive the wire: " + here[axis] + " -> " + there[axis]);
        }
        helper.m_246336_(Math.abs(Mth.m_14177_(there[2] - RateModeFlight.cameraRoll(flying.bodyRoll(1F)))) < 0.5F,
            "and the bank has to be in there: drone at " + flying.bodyRoll(1F) + ", packet says " + there[2]);

        // A drone with no attitude of its own sends the level one
        DroneEntity recon = helper.m_177168_(DroneEntities.DRONE.get(), 24, 5, 26);
        // The recon drone must send exactly the identity quaternion, (0, 0, 0, 1).
        Quaternionfc level = recon.linkAttitude();
        helper.m_246336_(level.x() == 0 && level.y() == 0 && level.z() == 0 && level.w() == 1,
            "a drone with no attitude of its own should send the level one");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9", m_177042_ = 400)
    public static void rateModeReachesTheSpeedInTheConfig(GameTestHelper helper) {
        InterceptorDroneEntity drone = rateModeInterceptor(helper, 0, 5);
        double reached = flatOutInRateMode(helper, drone);

        double wanted = SkyfrontConfig.INTERCEPTOR_TOP_SPEED.get();
        // Must pass 90 percent of the configured speed; a configured 200 km/h would need more than
        // 180.
        helper.m_246336_(reached > .9 * wanted,
            "flat out it should reach the configured " + wanted + " km/h, only made " + reached);
        helper.m_177412_();
    }

    /**
     * The FPV flies at its own top speed, and hovers lower on the stick than the interceptor.
     */
    @GameTest(m_177046_ = "empty9", m_177042_ = 400)
    public static void theFpvFliesAtItsOwnTopSpeed(GameTestHelper helper) {
        FpvDroneEntity fpv = (FpvDroneEntity) rateMode(helper,
                helper.m_177168_(DroneEntities.FPV_DRONE.get(), 24, 5, 24), 0);
        double reached = flatOutInRateMode(helper, fpv);
        // The window is 0.9 × 111 = 99.9 to 1.05 × 111 = 116.55 km/h.
        helper.m_246336_(reached > 99.9 && reached < 116.55000000000001,
            "flat out it should make its own 111 km/h, made " + reached);

        // Compared against a fresh rate-mode interceptor spawned at the same spot.
        helper.m_246336_(fpv.hoverThrottle()
                < rateModeInterceptor(helper, 0, 5).hoverThrottle(),
            "and it should hover lower on the stick than the interceptor, being lighter");
        helper.m_177412_();
    }

    /**
     * Pitches the drone well over, then holds full throttle, keeping it on the same spot throughout.
     * Returns the horizontal speed reached, in km/h.
     */
    private static double flatOutInRateMode(GameTestHelper helper, InterceptorDroneEntity drone) {
        Vec3 held = drone.m_20182_();

        // Nose down until the up axis is well over
        for (int tick = 0; tick < 60 && upwards(drone) > 0.42; tick++) {
            sticks(drone, 0, -0.25, 0, 0, 1);
            drone.m_6034_(held.f_82479_, held.f_82480_, held.f_82481_);
        }
        helper.m_246336_(upwards(drone) < 0.5, "it must be able to pitch right over at all, its up axis only reached " + upwards(drone));

        // Then full throttle
        for (int tick = 0; tick < 200; tick++) {
            sticks(drone, 0, 0, 0, 1, 1);
            drone.m_6034_(held.f_82479_, held.f_82480_, held.f_82481_);
        }
        return drone.m_20184_().m_165924_() * 72.0;
    }

    /**
     * The renderer is handed the airframe's own rotation, and the camera bolted to it looks the same
     * way.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theModelIsDrawnAtTheAttitudeItIsFlying(GameTestHelper helper) {
        InterceptorDroneEntity drone = rateModeInterceptor(helper, 0, 5);
        Vec3 held = drone.m_20182_();
        // Nose well down, held on the spot
        for (int tick = 0; tick < 40 && drone.bodyPitch(1F) > -60; tick++) {
            sticks(drone, 0, -1, 0, 0.3, 1);
            drone.m_6034_(held.f_82479_, held.f_82480_, held.f_82481_);
        }

        Quaternionf posed = drone.renderRotation(1F);
        helper.m_246336_(posed != null, "an rateMode airframe must hand the renderer its whole rotation");
        float[] fromModel = RateModeFlight.cameraAnglesOf(posed, 0);
        float drawn = drone.bodyPitch(1F);
        // cameraAnglesOf reports pitch with the opposite sign to bodyPitch, so a match shows as
        // the sum being near 0. A body at -62 reads as a camera pitch of 62.
        helper.m_246336_(Math.abs(fromModel[1] + drawn) < 0.5F,
            "and that rotation must be the attitude it is flying: " + drawn + " vs " + fromModel[1]);
        helper.m_246336_(drawn < -55, "the model should be pitched right over with it, was " + drawn);

        float[] camera = drone.cameraAngles(1F, 0);
        helper.m_246336_(Math.abs(camera[1] + drawn) < 0.5F,
            "and a camera bolted flat to it looks the same way down: model " + drawn + ", camera " + camera[1]);
        // A camera mounted at the opposite angle looks level
        float[] levelled = drone.cameraAngles(1F, -drawn);
        helper.m_246336_(Math.abs(levelled[1]) < 1f,
            "with the camera wound up to match, the view should be level, was " + levelled[1]);
        helper.m_177412_();
    }

    /**
     * Cutting the throttle keeps the drone's momentum, and it then settles rather than free-falling.
     */
    @GameTest(m_177046_ = "empty9")
    public static void cuttingTheThrottleIsASettleNotADrop(GameTestHelper helper) {
        InterceptorDroneEntity drone = rateModeInterceptor(helper, 0, 5);
        Vec3 held = drone.m_20182_();

        sticks(drone, 0, 0, 0, 1, 10);
        helper.m_246336_(drone.m_20184_().f_82480_ > 0.3,
            "precondition: it is climbing, at " + drone.m_20184_().f_82480_);

        // It carries on up on what it has
        double before = drone.m_20186_();
        // Ten full-throttle steps must leave it climbing faster than 0.3 blocks a tick. Two steps
        // with the throttle shut must still gain height on that momentum.
        sticks(drone, 0, 0, 0, 0, 2);
        helper.m_246336_(drone.m_20186_() > before,
            "it should carry on up on its own momentum, went " + before + " -> " + drone.m_20186_());

        // Then, held on the spot with the throttle shut, it sinks at a limited rate
        for (int tick = 0; tick < 40; tick++) {
            sticks(drone, 0, 0, 0, 0, 1);
            drone.m_6034_(held.f_82479_, held.f_82480_, held.f_82481_);
        }
        double sink = -drone.m_20184_().f_82480_;
        helper.m_246336_(sink > 0.15,
            "with nothing driving them it does have to come down, was sinking at " + sink);
        helper.m_246336_(sink < 0.9,
            "but gently — the disc is braking it, not a free fall. Sinking at " + sink
                + " blocks a tick (" + sink * 72.0 + " km/h)");
        helper.m_177412_();
    }

    // ---- Radio profiles ----------------------------------------------------------------

    private static boolean near(float a, float b) {
        // A 0.001 tolerance, wide enough for the float arithmetic in the radio mapping.
        return Math.abs(a - b) < 1e-3f;
    }

    /**
     * An identity Calibration must pass 0.4 straight through. The worn calibration runs from -0.9
     * through a rest of 0.1 to 0.8. 0.45 is halfway from 0.1 to 0.8, so centred must give 0.5. For
     * the throttle span, -0.9 must give 0 and 0.8 must give 1.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aRadioStickIsReadThroughItsOwnCalibration(GameTestHelper helper) {
        RadioProfile.Calibration identity = new RadioProfile.Calibration();
        helper.m_246336_(near(RadioProfile.centred(0.4f, identity), 0.4f), "an untouched axis reads as it comes");

        // A worn stick: ends at -0.9 and 0.8, resting at 0.1
        RadioProfile.Calibration worn = new RadioProfile.Calibration(-0.9f, 0.1f, 0.8f);
        helper.m_246336_(near(RadioProfile.centred(0.1f, worn), 0), "at rest it must read nothing");
        helper.m_246336_(near(RadioProfile.centred(0.8f, worn), 1), "and reach a full one at the top");
        helper.m_246336_(near(RadioProfile.centred(-0.9f, worn), -1), "and at the bottom");
        helper.m_246336_(near(RadioProfile.centred(0.45f, worn), .5f), "half way up is half");

        // A throttle spans from its bottom end to its top end
        helper.m_246336_(near(RadioProfile.span(-0.9f, worn), 0), "throttle at its bottom is nothing");
        helper.m_246336_(near(RadioProfile.span(0.8f, worn), 1), "and at its top is everything");

        // The deadband swallows small readings but still reaches the full stop
        helper.m_246336_(RadioProfile.deadband(0.02f, .05f) == 0, "inside the deadband reads nothing");
        helper.m_246336_(near(RadioProfile.deadband(1, .05f), 1), "the stop is still a full stick");
        helper.m_246336_(near(RadioProfile.deadband(-1, .05f), -1), "either way");
        helper.m_177412_();
    }

    /**
     * A default profile is a transmitter: its throttle axis must map -1 to 0 and 0 to 0.5. A
     * gamepad profile, with its deadband set to 0 so the readings are not shifted, must map 0 to
     * 0, 0.5 to 0.5 and 1 to 1, and hold -1 at 0.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aGamepadThrottleRunsFromTheMiddle(GameTestHelper helper) {
        RadioProfile radio = new RadioProfile();
        helper.m_277053_(radio.gamepad, "a transmitter is the default");
        float[] axes = new float[8];

        // A transmitter's throttle runs from the bottom of the axis to the top
        axes[radio.throttle.axis] = -1;
        helper.m_246336_(near(radio.throttleOf(axes), 0), "a transmitter's throttle at the bottom is nothing");
        axes[radio.throttle.axis] = 0;
        helper.m_246336_(near(radio.throttleOf(axes), .5f), "and in the middle is half");

        // A gamepad's throttle runs from the middle of the stick up
        RadioProfile pad = new RadioProfile();
        pad.gamepad = true;
        pad.deadband = 0;
        helper.m_246336_(near(pad.throttleOf(axes), 0), "a gamepad's stick at rest in the middle is no throttle");
        axes[pad.throttle.axis] = .5f;
        helper.m_246336_(near(pad.throttleOf(axes), .5f), "half way up is half");
        axes[pad.throttle.axis] = 1;
        helper.m_246336_(near(pad.throttleOf(axes), 1), "full up is full");
        axes[pad.throttle.axis] = -1;
        helper.m_246336_(near(pad.throttleOf(axes), 0), "and pulled below the middle it stays at nothing");
        helper.m_177412_();
    }

    /**
     * With the deadband set to 0, roll, pitch, yaw and throttle are read from indexes 0, 1, 3 and
     * 2 of the default mapping, which the messages count from one. Pitch is reversed, so 0.6 reads
     * -0.6. The throttle at 1 reads full, and reversed it reads 0.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aRadioProfileTurnsAxesIntoSticks(GameTestHelper helper) {
        RadioProfile profile = new RadioProfile();
        profile.deadband = 0; // the deadband is not under test here

        profile.pitch.reverse = true;
        float[] axes = { .5f, .6f, 1, -.25f };
        helper.m_246336_(near(profile.stick(profile.roll, axes), .5f), "roll off axis one");
        helper.m_246336_(near(profile.stick(profile.pitch, axes), -.6f), "pitch off axis two, reversed");
        helper.m_246336_(near(profile.stick(profile.yaw, axes), -.25f), "yaw off axis four");
        helper.m_246336_(near(profile.throttleOf(axes), 1), "throttle off axis three, full");

        profile.throttle.reverse = true;
        helper.m_246336_(near(profile.throttleOf(axes), 0), "a reversed throttle at the same place is shut");

        // An axis the controller does not have reads nothing
        profile.roll.axis = 12;
        helper.m_246336_(profile.stick(profile.roll, axes) == 0, "a missing axis must read nothing");
        helper.m_177412_();
    }

    /**
     * Axis index 4 at 1 must read on, and off once reversed. Index 6 at 0, the middle of a
     * three-position switch, must read off. Button index 1, pressed, must read on, and off once
     * reversed. A fresh Aux must read off. As a knob, index 5 at -1 must give 0, and 1 once
     * reversed.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aRadioSwitchReadsOnWhereItShould(GameTestHelper helper) {
        RadioProfile profile = new RadioProfile();
        float[] axes = { 0, 0, 0, 0, 1, -1, 0 };
        boolean[] buttons = { false, true };

        RadioProfile.Aux onAxis = new RadioProfile.Aux();
        onAxis.source = RadioProfile.Source.AXIS;
        onAxis.index = 4;
        helper.m_246336_(profile.auxOn(onAxis, axes, buttons), "a switch axis at the top is on");
        onAxis.reverse = true;
        helper.m_277053_(profile.auxOn(onAxis, axes, buttons), "and reversed, the top is off");

        // A three-position switch in its middle is off
        RadioProfile.Aux middle = new RadioProfile.Aux();
        middle.source = RadioProfile.Source.AXIS;
        middle.index = 6;
        helper.m_277053_(profile.auxOn(middle, axes, buttons), "a three-position switch in the middle is off");

        RadioProfile.Aux onButton = new RadioProfile.Aux();
        onButton.source = RadioProfile.Source.BUTTON;
        onButton.index = 1;
        helper.m_246336_(profile.auxOn(onButton, axes, buttons), "a pressed button is on");
        onButton.reverse = true;
        helper.m_277053_(profile.auxOn(onButton, axes, buttons), "and reversed, pressed is off");

        // A switch that was never assigned is never on
        helper.m_277053_(profile.auxOn(new RadioProfile.Aux(), axes, buttons), "an unassigned switch is never on");

        // Read as a knob, an axis gives a level from 0 to 1
        RadioProfile.Aux knob = new RadioProfile.Aux();
        knob.source = RadioProfile.Source.AXIS;
        knob.index = 5;
        helper.m_246336_(near(profile.auxLevel(knob, axes), 0), "a knob at its bottom reads nothing");
        knob.reverse = true;
        helper.m_246336_(near(profile.auxLevel(knob, axes), 1), "and reversed, everything");
        helper.m_177412_();
    }

    /**
     * The rest array is the baseline. The first poll moves axes by 0.1 and 0.2, which must not yet
     * count. The second moves axis 0 by 0.15 and axis 3 by 0.95, and axis 3 must be found, marked
     * reversed because it moved negative.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aRadioControlIsFoundByMovingIt(GameTestHelper helper) {
        // Detection works from movement away from a resting baseline, not from absolute position
        float[] rest = { 0, 0, -1, 0, -1 };
        boolean[] none = { false, false, false };

        RadioProfile.Detection finder = new RadioProfile.Detection(rest, none, false);

        helper.m_246336_(finder.poll(new float[]{ .1f, 0, -1, -.2f, -1 }, none) == null,
            "a small movement is not an answer yet");

        // When more than one axis moves, the one that moved furthest is found
        RadioProfile.Found found = finder.poll(new float[]{ .15f, 0, -1, -.95f, -1 }, none);
        helper.m_246336_(found != null && found.source() == RadioProfile.Source.AXIS && found.index() == 3,
            "the axis that moved furthest should be found, got " + found);
        helper.m_246336_(found.reverse(), "and one that moved the wrong way is reversed");

        // A button is found by flipping it
        RadioProfile.Detection flip = new RadioProfile.Detection(rest, none, true);
        RadioProfile.Found button = flip.poll(rest, new boolean[]{ false, false, true });
        helper.m_246336_(button != null && button.source() == RadioProfile.Source.BUTTON && button.index() == 2
                        && !button.reverse(),
            "a button flipped to pressed is found, pressed meaning on: " + button);

        // A detection for sticks ignores buttons
        RadioProfile.Detection sticksOnly = new RadioProfile.Detection(rest, none, false);
        helper.m_246336_(sticksOnly.poll(rest, new boolean[]{ true, false, false }) == null, "a stick is never found on a button");
        helper.m_177412_();
    }

    /**
     * Three sweeps give axis 0 ends of -0.92 and 0.87, and finish sets its rest at 0.05. Axis 1
     * only ever moved by 0.01 and must keep the default -1, 0, 1, so a small wobble is not taken
     * as a range.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aRadioCalibrationIsTakenBySweeping(GameTestHelper helper) {
        // Sweeping records each axis's ends; the resting point is taken at the finish
        RadioProfile.Capture capture = new RadioProfile.Capture();
        capture.accumulate(new float[]{ .05f, 0 });
        capture.accumulate(new float[]{ -.92f, .01f });
        capture.accumulate(new float[]{ .87f, 0 });

        List<RadioProfile.Calibration> result = capture.finish(new float[]{ .05f, 0 });
        RadioProfile.Calibration swept = result.get(0);
        helper.m_246336_(near(swept.min, -.92f) && near(swept.max, .87f) && near(swept.centre, .05f),
            "the swept axis should keep its ends and its resting point");

        // An axis that never moved keeps the default calibration
        RadioProfile.Calibration still = result.get(1);
        helper.m_246336_(near(still.min, -1) && near(still.max, 1) && near(still.centre, 0), "an axis never moved must be left alone, not given a range made of noise");
        helper.m_177412_();
    }

    /**
     * Sets a device, a stick mapping, a switch mapping and one calibration, then round-trips the
     * profile through Gson's toJson and fromJson. Each group of fields is checked on its own, so a
     * failure names what was lost.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aRadioProfileSurvivesSaving(GameTestHelper helper) {
        RadioProfile profile = new RadioProfile();
        profile.enabled = true;
        profile.deviceName = "RadioMaster Pocket";
        profile.yaw.axis = 5;
        profile.yaw.reverse = true;
        profile.arm.source = RadioProfile.Source.BUTTON;
        profile.arm.index = 7;
        profile.arm.mode = RadioProfile.AuxMode.BUTTON;
        profile.calibration.add(new RadioProfile.Calibration(-.9f, .1f, .8f));

        Gson gson = new Gson();
        RadioProfile back = gson.fromJson(gson.toJson(profile), RadioProfile.class);

        helper.m_246336_(back.enabled && back.deviceName.equals("RadioMaster Pocket"), "device lost");
        helper.m_246336_(back.yaw.axis == 5 && back.yaw.reverse, "a stick mapping was lost");
        helper.m_246336_(back.arm.source == RadioProfile.Source.BUTTON && back.arm.index == 7
                && back.arm.mode == RadioProfile.AuxMode.BUTTON, "a switch mapping was lost");
        helper.m_246336_(back.calibration.size() == 1 && near(back.calibration.get(0).centre, .1f),
            "the calibration was lost");
        helper.m_177412_();
    }

    /**
     * A fast drone flown into a wall must register the crash on the same tick it first touches the
     * wall, not a tick later.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aFastDroneIsWrittenOffTheTickItHitsAWall(GameTestHelper helper) {
        // A solid wall across x = 30
        for (int y = 1; y <= 9; y++) {
            for (int z = 16; z <= 32; z++) {
                helper.m_177107_(30, y, z, Blocks.f_50069_);
            }
        }

        // Straight at the wall, and at an angle to it
        for (float heading : new float[]{ -90, -60 }) {
            InterceptorDroneEntity drone = rateModeInterceptor(helper, heading, 5);
            drone.m_146884_(helper.m_177227_(new Vec3(22.5, 5, 24.5)));

            // crashSpeedKmh converted back to blocks per tick, the unit lastCollisionSpeed uses.
            double crash = drone.crashSpeedKmh() / 72.0;
            double rad = Math.toRadians(heading);
            // At heading -90 this is (2, 0, 0), and at -60 it is about (1.73, 0, 1.0), both at 2
            // blocks a tick, 144 km/h. The drone starts at x 22.5, about 7.5 blocks from the wall.
            drone.m_20334_(-Math.sin(rad) * 2, 0, Math.cos(rad) * 2);

            // The trace records position, speed and reported hit for each step, so a failure
            // message shows exactly when contact and the write-off each happened.
            StringBuilder trace = new StringBuilder();
            int hitTick = -1;
            int contactTick = -1;
            for (int tick = 0; tick < 12; tick++) {
                drone.m_20185_();
                sticks(drone, 0, 0, 0, .6, 1);
                trace.append(String.format(Locale.ROOT, "[t%d x=%.2f v=%.2f hit=%.2f]",
                        tick, drone.m_20185_(), drone.m_20184_().m_82553_(), drone.lastCollisionSpeed));
                // contactTick is the first step on which f_19862_ is set. hitTick is the first
                // step whose reported speed reaches the crash threshold. The check needs the two
                // to be equal, so the write-off is never a step late.
                if (contactTick < 0 && drone.f_19862_) {
                    contactTick = tick;
                }
                if (hitTick < 0 && drone.lastCollisionSpeed >= crash) {
                    hitTick = tick;
                }
            }
            helper.m_246336_(contactTick >= 0, "the drone never reached the wall: " + trace);
            helper.m_246336_(hitTick == contactTick, "heading " + heading + ": first touched the wall on tick " + contactTick
                    + " but was only written off on tick " + hitTick + ": " + trace);
        }
        helper.m_177412_();
    }

    /**
     * The Molniya is an interceptor subclass that flies as a fixed-wing aircraft.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaFliesExactlyAsTheInterceptorDoes(GameTestHelper helper) {
        MolniyaDroneEntity molniya = (MolniyaDroneEntity) helper.m_177168_(
                DroneEntities.MOLNIYA_DRONE.get(), 24, 5, 24);

        // Checks by instanceof that the fixed-wing drone is a subclass of the interceptor. Then
        // checks its arming, aircraft flight, screen style, lack of a thermal camera and its own
        // packed item.
        helper.m_246336_(molniya instanceof InterceptorDroneEntity, "it must BE an interceptor, not a copy of one, so the warhead and pack are the same code");
        helper.m_246336_(molniya.requiresArming(), "it has an arming switch like the interceptor");
        helper.m_246336_(molniya.fliesAsAircraft(), "but it flies as a fixed-wing aircraft, not a quad");
        helper.m_246336_(molniya.osdStyle() == DroneEntity.Osd.INAV, "and flies on the fixed-wing screen");
        helper.m_277053_(molniya.hasThermalCamera(), "and no thermal camera");
        helper.m_246336_(molniya.packedItem().m_150930_(DroneItems.MOLNIYA_DRONE.get()), "and packs up into its own item, not the interceptor's");
        helper.m_177412_();
    }

    /**
     * Spawned at height 3 in rate mode. Fifteen full-throttle steps must raise horizontal speed by
     * more than 0.1 above the start. Eight steps of 0.6 roll at 0.8 throttle must then bank it
     * beyond 8 degrees.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaAnswersTheSticks(GameTestHelper helper) {
        MolniyaDroneEntity molniya = (MolniyaDroneEntity) helper.m_177168_(
                DroneEntities.MOLNIYA_DRONE.get(), 24, 3, 24);
        molniya.forceRateMode(true);
        molniya.m_20334_(0, 0, 0);
        molniya.setArmed(true);
        molniya.setController(UUID.randomUUID());

        // Throttle first: it has to gather airspeed
        double startSpeed = molniya.m_20184_().m_82553_();
        for (int tick = 0; tick < 15; tick++) {
            molniya.setSticks(0, 0, 0, 1);
            molniya.applyControlInput(false, false, false, false, false, false);
        }
        helper.m_246336_(molniya.m_20184_().m_165924_() > startSpeed + 0.1,
            "on the throttle it should gather airspeed down its nose, reached "
                + molniya.m_20184_().m_165924_());

        // Then with airspeed, a held roll stick banks it
        for (int tick = 0; tick < 8; tick++) {
            molniya.setSticks(0.6f, 0, 0, 0.8f);
            molniya.applyControlInput(false, false, false, false, false, false);
        }
        helper.m_246336_(Math.abs(molniya.bodyRoll(1F)) > 8F,
            "and with airspeed the roll stick should bank it, reached " + molniya.bodyRoll(1F));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaTakesOffFromTheGround(GameTestHelper helper) {
        // A runway nine blocks wide and forty-five long
        for (int x = 20; x <= 28; x++) {
            for (int z = 2; z <= 46; z++) {
                helper.m_177107_(x, 2, z, Blocks.f_50069_);
            }
        }

        MolniyaDroneEntity molniya = (MolniyaDroneEntity) helper.m_177168_(
                DroneEntities.MOLNIYA_DRONE.get(), 24, 3, 4);
        molniya.m_146922_(0);
        molniya.m_146926_(0);
        molniya.setArmed(true);
        molniya.setController(UUID.randomUUID());
        molniya.m_20334_(0, 0, 0);

        double startY = molniya.m_20186_();
        double highest = startY;
        boolean rolled = false;
        // Runs up to 120 full-throttle steps and stops early if f_19862_ is set. rolled is set
        // once horizontal speed passes 0.4 blocks a tick, 28.8 km/h, and the highest Y must end
        // more than 1 above the start.
        for (int tick = 0; tick < 120 && !molniya.f_19862_; tick++) {
            molniya.setSticks(0, 0, 0, 1);
            molniya.applyControlInput(false, false, false, false, false, false);
            if (molniya.m_20184_().m_165924_() > 0.4) {
                rolled = true;
            }
            highest = Math.max(highest, molniya.m_20186_());
        }
        helper.m_246336_(rolled, "it must gather speed down the runway on the throttle");
        helper.m_246336_(highest > startY + 1.0,
            "and lift off from level ground on its own, climbed only " + (highest - startY));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaDoesNotCrashTaxiingAtSpeed(GameTestHelper helper) {
        // A pad 9 wide and 25 long for the taxi run, starting at z 24.
        for (int x = 20; x <= 28; x++) {
            for (int z = 20; z <= 44; z++) {
                helper.m_177107_(x, 2, z, Blocks.f_50069_);
            }
        }
        MolniyaDroneEntity molniya = (MolniyaDroneEntity) helper.m_177168_(
                DroneEntities.MOLNIYA_DRONE.get(), 24, 3, 24);
        molniya.m_146922_(0);
        molniya.m_146926_(0);
        molniya.setArmed(true);
        molniya.setController(UUID.randomUUID());

        // Held at taxiing speed along the runway, never allowed to climb
        boolean taxiedOnGround = false;
        for (int tick = 0; tick < 20; tick++) {
            // Each step keeps X, caps vertical speed at 0 so the drone cannot climb, and sets Z to
            // 1.2 blocks a tick, 86.4 km/h. On any grounded step the reported impact must be under
            // 10 km/h, and the drone must never be wrecked.
            molniya.m_20334_(molniya.m_20184_().f_82479_, Math.min(molniya.m_20184_().f_82480_, 0),
                    1.2);
            molniya.setSticks(0, 0, 0, 0.5f);
            molniya.applyControlInput(false, false, false, false, false, false);
            if (molniya.isGrounded()) {
                taxiedOnGround = true;
                helper.m_246336_(molniya.lastCollisionSpeed * 72.0F < 10.0F,
                    "taxiing fast must not read as a hard impact, got "
                            + molniya.lastCollisionSpeed * 72.0F + " km/h");
            }
            helper.m_277053_(molniya.isWrecked(), "it must not be written off just for rolling on the ground");
        }
        helper.m_246336_(taxiedOnGround, "precondition: it should have been on the ground at speed");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaGoesOffOnTheSlightestNoseHit(GameTestHelper helper) {
        // A wall across its path, reached at a crawl
        for (int x = 18; x <= 30; x++) {
            for (int y = 2; y <= 14; y++) {
                helper.m_177107_(x, y, 29, Blocks.f_50069_);
            }
        }

        MolniyaDroneEntity molniya = molniyaInFlight(helper, 0.12);
        boolean hit = false;
        int tick = 0;
        for (; tick < 80 && !hit; tick++) {
            // Z is held at 0.12 blocks a tick, 8.64 km/h, with the throttle shut, until f_19862_
            // is set or 80 steps pass. Even at that crawl the reported impact must reach
            // crashSpeedKmh.
            molniya.m_20334_(0, 0, 0.12);
            molniya.setSticks(0, 0, 0, 0);
            molniya.applyControlInput(false, false, false, false, false, false);
            hit = molniya.f_19862_;
        }
        helper.m_246336_(hit, "precondition: it should have reached the wall");
        helper.m_246336_(molniya.lastCollisionSpeed * 72.0F >= molniya.crashSpeedKmh(),
            "a nose-first touch must set the warhead off, read only "
                    + molniya.lastCollisionSpeed * 72.0F + " km/h");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaNoseFuseIgnoresABellyLanding(GameTestHelper helper) {
        // A floor below the flight path to come down on
        for (int x = 18; x <= 30; x++) {
            for (int z = 18; z <= 44; z++) {
                helper.m_177107_(x, 5, z, Blocks.f_50069_);
            }
        }

        MolniyaDroneEntity molniya = molniyaInFlight(helper, 0.3);
        boolean landed = false;
        int tick = 0;
        for (; tick < 40 && !landed; tick++) {
            // Each step forces (0, -0.15, 0.3) until f_19863_ is set or 40 steps pass. The
            // reported impact must stay under crashSpeedKmh, so a belly landing does not set off
            // the nose fuse.
            molniya.m_20334_(0, -0.15, 0.3); // gently descending while moving forward
            molniya.setSticks(0, 0, 0, 0);
            molniya.applyControlInput(false, false, false, false, false, false);
            landed = molniya.f_19863_;
        }
        helper.m_246336_(landed, "precondition: it should have come down on the floor");
        helper.m_246336_(molniya.lastCollisionSpeed * 72.0F < molniya.crashSpeedKmh(),
            "a gentle belly landing must not read as a hit, got "
                    + molniya.lastCollisionSpeed * 72.0F + " km/h");
        helper.m_177412_();
    }

    /**
     * At 0.3 with the throttle shut for 10 steps, vertical speed must go negative. At 1.6 with
     * half throttle, the final vertical speed must be higher than the slow drone's.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaFliesWhereItsNoseAimsAndNeedsSpeedToStayUp(GameTestHelper helper) {
        // Slow and with no throttle, it sinks
        MolniyaDroneEntity slow = molniyaInFlight(helper, 0.3);
        for (int tick = 0; tick < 10; tick++) {
            slow.setSticks(0, 0, 0, 0);
            slow.applyControlInput(false, false, false, false, false, false);
        }
        helper.m_246336_(slow.m_20184_().f_82480_ < 0,
            "a slow plane with no throttle must sink, y was " + slow.m_20184_().f_82480_);

        // With airspeed the wings hold it up far better
        MolniyaDroneEntity fast = molniyaInFlight(helper, 1.6);
        double sink = 0;
        for (int tick = 0; tick < 10; tick++) {
            fast.setSticks(0, 0, 0, 0.5f);
            fast.applyControlInput(false, false, false, false, false, false);
            sink = fast.m_20184_().f_82480_;
        }
        helper.m_246336_(sink > slow.m_20184_().f_82480_,
            "with airspeed the wings should hold it up far better than at a crawl");
        helper.m_177412_();
    }

    /**
     * At 1.6 blocks a tick with 0.7 throttle, eight steps of +0.6 pitch must take bodyPitch above
     * 8. Eight steps of +0.6 roll must take bodyRoll below -8.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaPitchAndRollFollowTheStick(GameTestHelper helper) {
        // Positive pitch raises the nose
        MolniyaDroneEntity pitch = molniyaInFlight(helper, 1.6);
        for (int tick = 0; tick < 8; tick++) {
            pitch.setSticks(0, 0.6f, 0, 0.7f);
            pitch.applyControlInput(false, false, false, false, false, false);
        }
        helper.m_246336_(pitch.bodyPitch(1F) > 8,
            "mouse forward must raise the nose, pitch reached " + pitch.bodyPitch(1F));

        // Positive roll banks right, which is negative roll on the model
        MolniyaDroneEntity roll = molniyaInFlight(helper, 1.6);
        for (int tick = 0; tick < 8; tick++) {
            roll.setSticks(0.6f, 0, 0, 0.7f);
            roll.applyControlInput(false, false, false, false, false, false);
        }
        helper.m_246336_(roll.bodyRoll(1F) < -8,
            "mouse right must bank right, roll reached " + roll.bodyRoll(1F));
        helper.m_177412_();
    }

    /**
     * Thirty steps of 0.35 roll at 0.8 throttle, starting at 1.8 blocks a tick. Roll must end
     * below -10. The heading change given by Mth.m_14118_ from the start yaw to the end yaw must
     * exceed 20.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaBanksIntoATurn(GameTestHelper helper) {
        MolniyaDroneEntity molniya = molniyaInFlight(helper, 1.8);
        float startYaw = molniya.m_146908_();

        // A held right bank should swing the heading right
        for (int tick = 0; tick < 30; tick++) {
            molniya.setSticks(0.35f, 0, 0, 0.8f);
            molniya.applyControlInput(false, false, false, false, false, false);
        }
        float turned = Mth.m_14118_(startYaw, molniya.m_146908_());
        helper.m_246336_(molniya.bodyRoll(1F) < -10,
            "it should be banked to the right, roll " + molniya.bodyRoll(1F));
        helper.m_246336_(turned > 20,
            "and a held right bank should swing the heading right, but it moved " + turned + " degrees");
        helper.m_177412_();
    }

    /**
     * The fixed-wing drone is placed 4 ahead. The interceptor is held at 0.5 blocks a tick until
     * lastRammed is set or 20 steps pass. lastRammed must be that drone. ram is then called with
     * it, and it must be removed or wrecked.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theInterceptorBringsDownAMolniya(GameTestHelper helper) {
        InterceptorDroneEntity interceptor = interceptor(helper, 0, 0);
        double z = interceptor.m_20189_() - helper.m_177449_(BlockPos.f_121853_).m_123343_();
        MolniyaDroneEntity molniya = helper.m_177173_(DroneEntities.MOLNIYA_DRONE.get(),
                new Vec3(24.5, 5, z + 4));
        molniya.setArmed(true);

        interceptor.m_20334_(0, 0, 0.5);
        for (int tick = 0; tick < 20 && interceptor.lastRammed == null; tick++) {
            interceptor.applyControlInput(false, false, false, false, false, false);
            interceptor.m_20334_(0, 0, 0.5); // keep it closing at a steady speed
        }
        helper.m_246336_(interceptor.lastRammed == molniya,
            "the interceptor should strike the Molniya in its path, struck " + interceptor.lastRammed);
        interceptor.ram(molniya, null);
        helper.m_246336_(molniya.m_213877_() || molniya.isWrecked(),
            "and a direct strike should write the Molniya off");

        // Another quad is not an aircraft, so the interceptor passes through it
        InterceptorDroneEntity other = interceptor(helper, 0, 0);
        double oz = other.m_20189_() - helper.m_177449_(BlockPos.f_121853_).m_123343_();
        InterceptorDroneEntity quad = (InterceptorDroneEntity) helper.m_177173_(
                DroneEntities.INTERCEPTOR_DRONE.get(), new Vec3(24.5, 5, oz + 2));
        other.m_20334_(0, 0, 0.5);
        for (int tick = 0; tick < 10; tick++) {
            other.applyControlInput(false, false, false, false, false, false);
            other.m_20334_(0, 0, 0.5);
        }
        helper.m_246336_(other.lastRammed != quad, "drones that are not aircraft still pass through");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void blockDamageOffSparesTheGroundUnderADroneWarhead(GameTestHelper helper) {
        // Both ways: with block damage off the block survives, and with it on the block breaks
        boolean before = SkyfrontConfig.doExplosionsBreakBlocks();
        try {
            // The two blocks stand 20 apart on both X and Z, about 28 blocks diagonally. Each
            // detonation is centred one block above its own block.
            BlockPos off = new BlockPos(10, 3, 10);
            helper.m_177245_(off, Blocks.f_50069_);
            SkyfrontConfig.setExplosionsBreakBlocks(false);
            GrenadeAttachments.detonateWarhead(helper.m_177100_(),
                    Vec3.m_82512_(helper.m_177449_(off)).m_82520_(0, 1, 0),
                    null, null, 4, 0, 0, 0);
            helper.m_177208_(Blocks.f_50069_, off);

            BlockPos on = new BlockPos(30, 3, 30);
            helper.m_177245_(on, Blocks.f_50069_);
            SkyfrontConfig.setExplosionsBreakBlocks(true);
            GrenadeAttachments.detonateWarhead(helper.m_177100_(),
                    Vec3.m_82512_(helper.m_177449_(on)).m_82520_(0, 1, 0),
                    null, null, 4, 0, 0, 0);
            helper.m_177341_(Blocks.f_50069_, on);
        } finally {
            SkyfrontConfig.setExplosionsBreakBlocks(before);
        }
        helper.m_177412_();
    }

    /**
     * Starting at 3.0 blocks a tick, 216 km/h, far over the cap, so the limit must hold from the
     * first step. Every one of 20 full-throttle steps must stay at or below 113.5, half a km/h of
     * room.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaIsHeldTo113Kmh(GameTestHelper helper) {
        MolniyaDroneEntity molniya = molniyaInFlight(helper, 3.0);
        helper.m_246336_(Math.abs(molniya.topSpeedKmh() - 113) < 1e-6,
            "its own top speed should be 113 km/h, was " + molniya.topSpeedKmh());
        for (int tick = 0; tick < 20; tick++) {
            molniya.setSticks(0, 0, 0, 1);
            molniya.applyControlInput(false, false, false, false, false, false);
            double kmh = molniya.m_20184_().m_165924_() * 72.0;
            helper.m_246336_(kmh <= 113.5, "flat out it must not pass 113 km/h, was " + kmh);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void theMolniyaGlidesWhenDisarmedInTheAir(GameTestHelper helper) {
        // Disarmed at speed, it glides: it keeps most of its speed and clocks up the distance
        MolniyaDroneEntity fast = helper.m_177168_(DroneEntities.MOLNIYA_DRONE.get(), 24, 8, 4);
        fast.m_146922_(0);
        fast.m_146926_(0);
        fast.setArmed(true);
        fast.setController(UUID.randomUUID());
        // 1.57 blocks a tick is about 113 km/h. Disarming must kill the motors, and 15 steps with
        // no sticks must leave it unwrecked, above 70 percent of that speed, and with glideRun
        // past 1.
        fast.m_20334_(0, 0, 1.57);
        double entrySpeed = fast.m_20184_().m_165924_();
        fast.setArmed(false);
        helper.m_246336_(fast.motorsDead(), "precondition: disarming must kill the motor");

        for (int tick = 0; tick < 15; tick++) {
            fast.setSticks(0, 0, 0, 0);
            fast.applyControlInput(false, false, false, false, false, false);
        }
        helper.m_277053_(fast.isWrecked(), "a glide must not wreck the airframe");
        helper.m_246336_(fast.m_20184_().m_165924_() > entrySpeed * 0.7,
            "flat out, a disarmed glider should carry its speed and bleed it slowly: "
                    + (entrySpeed * 72.0) + " -> " + (fast.m_20184_().m_165924_() * 72.0) + " km/h");
        helper.m_246336_(fast.glideRun() > 1,
            "and the glide should clock up the distance it flew");

        // The pitch stick still raises the nose
        MolniyaDroneEntity free = helper.m_177168_(DroneEntities.MOLNIYA_DRONE.get(), 24, 9, 8);
        free.m_146922_(0);
        free.m_146926_(0);
        free.setArmed(true);
        free.setController(UUID.randomUUID());
        free.m_20334_(0, 0, 1.3);
        free.setArmed(false);

        for (int tick = 0; tick < 10; tick++) {
            free.setSticks(0, .7f, 0, 0);
            free.applyControlInput(false, false, false, false, false, false);
        }
        double nosedUp = free.bodyPitch(1F);
        helper.m_246336_(nosedUp > 8, "the pitch stick must raise the nose, reached " + nosedUp);

        // ...and with it centred, the glider keeps its nose where it was put
        for (int tick = 0; tick < 10; tick++) {
            free.setSticks(0, 0, 0, 0);
            free.applyControlInput(false, false, false, false, false, false);
        }
        // Ten centred steps must keep over 70 percent of the raised pitch. The roll block after it
        // uses the same 70 percent rule for the bank.
        helper.m_246336_(free.bodyPitch(1F) > nosedUp * 0.7,
            "a disarmed glider must not level its own nose, pitch went "
                    + nosedUp + " -> " + free.bodyPitch(1F));

        // The roll stick still banks it
        for (int tick = 0; tick < 6; tick++) {
            free.setSticks(.8f, 0, 0, 0);
            free.applyControlInput(false, false, false, false, false, false);
        }
        double banked = free.bodyRoll(1F);
        helper.m_246336_(Math.abs(banked) > 10,
            "the roll stick must still bank it on its elevons, reached " + banked);

        for (int tick = 0; tick < 10; tick++) {
            free.setSticks(0, 0, 0, 0);
            free.applyControlInput(false, false, false, false, false, false);
        }
        helper.m_246336_(Math.abs(free.bodyRoll(1F)) > Math.abs(banked) * 0.7,
            "a disarmed glider must not level its own wings, bank went "
                    + banked + " -> " + free.bodyRoll(1F));

        // Past its glide range it comes down much harder
        double sinkInRange = glideSinkAt(helper, 100);
        double sinkPastRange = glideSinkAt(helper, 300);
        helper.m_246336_(sinkPastRange < -0.1,
            "past its range a dead-stick glider must be coming down hard, sink was " + sinkPastRange);
        helper.m_246336_(sinkInRange > sinkPastRange + 0.15,
            "within range it should still glide far gentler than past it: "
                    + sinkInRange + " vs " + sinkPastRange);
        helper.m_177412_();
    }

    /** The worst vertical speed of a disarmed glider that has already glided {@code glideAlready} blocks. */
    private static double glideSinkAt(GameTestHelper helper, double glideAlready) {
        MolniyaDroneEntity g = helper.m_177168_(DroneEntities.MOLNIYA_DRONE.get(), 24, 8, 24);
        g.m_146922_(0);
        g.m_146926_(0);
        g.setArmed(true);
        g.setController(UUID.randomUUID());
        g.m_20334_(0, 0, 1);
        g.setArmed(false);
        // Sets the distance already glided, so the test need not fly it. worst is the most
        // negative vertical speed over 6 steps, starting from 0, and the glider is removed before
        // returning.
        g.forceGlideRun(glideAlready);
        double worst = 0;
        for (int tick = 0; tick < 6; tick++) {
            g.setSticks(0, 0, 0, 0);
            g.applyControlInput(false, false, false, false, false, false);
            worst = Math.min(worst, g.m_20184_().f_82480_);
        }
        g.m_146870_();
        return worst;
    }

    /**
     * The interceptor is in rate mode at height 8 and the fixed-wing drone is moving at 1.0.
     * selfDestruct(null) must remove both at once.
     */
    @GameTest(m_177046_ = "empty9")
    public static void selfDestructBlowsTheDroneUpInTheAir(GameTestHelper helper) {
        InterceptorDroneEntity interceptor = rateModeInterceptor(helper, 0);
        MolniyaDroneEntity molniya = molniyaInFlight(helper, 1.0);
        helper.m_277053_(interceptor.isGrounded(), "precondition: the interceptor is in the air");

        interceptor.selfDestruct(null);
        molniya.selfDestruct(null);

        helper.m_246336_(interceptor.m_213877_(), "the interceptor should be gone after its self-destruct");
        helper.m_246336_(molniya.m_213877_(), "and so should the Molniya");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void aShahedIsLaidOnTheLaunchRailAndLaunchedUpIt(GameTestHelper helper) {
        // The rail is placed at 24, 2, 6 facing yaw 0.
        LauncherEntity launcher = helper.m_177168_(ModEntities.LAUNCHER.get(), 24, 2, 6);
        launcher.m_146922_(0);

        Vec3 foot = launcher.railPoint(0);
        Vec3 head = launcher.railPoint(1);
        // railPoint(0) and railPoint(1) are the two ends of the rail. The far end must be more
        // than 2.8 forward along Z and more than 0.5 higher.
        helper.m_246336_(head.f_82481_ > foot.f_82481_ + 2.8 && head.f_82480_ > foot.f_82480_ + .5,
            "the rails should rise about three blocks forward, foot " + foot + " head " + head);

        // Created without being added through the helper. seatOnRail at 0.62 along the rail with
        // pitch 12.5 must leave it on the rail and parked, with the stored pitch reading -12.5.
        ShahedEntity shahed = new ShahedEntity(ModEntities.SHAHED.get(), helper.m_177100_());
        Vec3 seat = launcher.railPoint(.62);
        shahed.seatOnRail(seat, 0, 12.5f, launcher.railAhead(.62));
        helper.m_246336_(shahed.isOnRail() && shahed.isParked(), "laid on the rail it is parked on it");
        helper.m_246336_(Math.abs(shahed.m_146909_() + 12.5f) < 0.001f,
            "nose up the rails, pitch " + shahed.m_146909_());

        // Launched from a rail, it runs up the rail rather than taking a ground run
        shahed.launchFromGround(new int[]{ (int) seat.f_82479_, (int) seat.f_82481_ + 600 }, (int) seat.f_82480_ + 30, "low");
        helper.m_246336_(shahed.getLaunchState() == 5, "launched from a rail it should run up it, not take a ground run");
        helper.m_177412_();
    }

    /**
     * A Shahed breaks into its pieces, each of which comes to rest on the ground.
     */
    @GameTest(m_177046_ = "empty9", m_177042_ = 200)
    public static void aShahedComesApartIntoPiecesThatSettle(GameTestHelper helper) {
        // A solid floor for the pieces to land on
        for (int x = 8; x <= 40; x++) {
            for (int z = 8; z <= 40; z++) {
                helper.m_177107_(x, 1, z, Blocks.f_50069_);
            }
        }
        Vec3 at = helper.m_177227_(new Vec3(24.5, 3, 24.5));

        // plan is given an attitude from shahedAttitude(30, 20), a velocity of (0, -1, 1), and the
        // values 1 and 6. spawnLocally adds each piece through m_7967_ of the same level.
        List<DebrisEntity.Spawn> plan = DebrisEntity.plan(helper.m_177100_().m_213780_(),
                DebrisEntity.Airframe.SHAHED, at,
                DebrisEntity.shahedAttitude(30, 20), new Vec3(0, -1, 1), 1, 6);
        List<DebrisEntity> pieces = DebrisEntity.spawnLocally(helper.m_177100_(), plan, helper.m_177100_()::m_7967_);

        // Exactly 7 pieces, and no two pieces of the same kind.
        helper.m_246336_(pieces.size() == 7, "every piece of the airframe should be thrown, got " + pieces.size());
        helper.m_246336_(pieces.stream().map(DebrisEntity::piece).distinct().count() == pieces.size(),
            "one of each piece");

        // The deferred check needs every piece still present, grounded, nearly still, with squared
        // speed under 1e-4, and above at minus 3 so that none fell through the floor. All pieces
        // are removed once it passes.
        helper.m_177361_(() -> {
            for (DebrisEntity piece : pieces) {
                helper.m_277053_(piece.m_213877_(), "a piece must lie there, not vanish at once");
                helper.m_246336_(piece.m_20096_() && piece.m_20184_().m_82556_() < 1e-4,
                    piece.piece() + " should have come to rest on the ground");
                helper.m_246336_(piece.m_20186_() > at.f_82480_ - 3,
                    piece.piece() + " fell through the floor");
            }
            pieces.forEach(Entity::m_146870_);
        });
    }

    @GameTest(m_177046_ = "empty9")
    public static void aMolniyaComesApartWhenItGoesOff(GameTestHelper helper) {
        // A plan for the fixed-wing airframe from 10 up, with no rotation or velocity, must list
        // 18 pieces, all of that airframe.
        List<DebrisEntity.Spawn> plan = DebrisEntity.plan(helper.m_177100_().m_213780_(),
                DebrisEntity.Airframe.MOLNIYA, helper.m_177227_(new Vec3(24.5, 10, 24.5)),
                new Quaternionf(), Vec3.f_82478_, 8, 40);

        helper.m_246336_(plan.size() == 18, "into its eighteen pieces, got " + plan.size());
        helper.m_246336_(plan.stream().allMatch(p -> p.piece().airframe == DebrisEntity.Airframe.MOLNIYA),
            "and all of them its own");

        // The server keeps no debris entities: the pieces are for the clients only
        MolniyaDroneEntity molniya = molniyaInFlight(helper, 0.5);
        molniya.selfDestruct(null);
        helper.m_246336_(molniya.m_213877_(), "the Molniya should be gone");
        // After selfDestruct, no DebrisEntity may exist in the server level within 8 of where the
        // drone was.
        helper.m_246336_(helper.m_177100_().m_45976_(DebrisEntity.class, molniya.m_20191_().m_82400_(8)).isEmpty(),
            "and the server should keep no pieces of it: they are only for the clients to see");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void shahedDebrisFliesFartherFromAHighBlast(GameTestHelper helper) {
        // Blast height and allowed radius: a blast near the ground, and one high up
        double[][] cases = { { 1, 40 }, { 120, 100 } };
        double[] farthest = new double[2];
        for (int c = 0; c < 2; c++) {
            double height = cases[c][0];
            double radius = cases[c][1];
            // Six rounds per case, alternating the two airframes.
            for (int round = 0; round < 6; round++) {
                Vec3 at = helper.m_177227_(new Vec3(24.5, 4, 24.5));
                List<DebrisEntity.Spawn> plan = DebrisEntity.plan(helper.m_177100_().m_213780_(),
                        round % 2 == 0 ? DebrisEntity.Airframe.SHAHED : DebrisEntity.Airframe.MOLNIYA, at,
                        new Quaternionf(), Vec3.f_82478_, height, radius);
                for (DebrisEntity.Spawn piece : plan) {
                    // How far the piece has to fall to reach the ground below the blast
                    double drop = piece.position().f_82480_ - (at.f_82480_ - height);
                    double lands = DebrisEntity.flightDistance(piece.piece(), piece.velocity(), drop);
                    // A piece may land up to 1 past the radius. Over all rounds, the farthest
                    // landing must pass 20 for the ground blast and 60 for the high one.
                    helper.m_246336_(lands <= radius + 1,
                        piece.piece() + " would land " + lands + " blocks out, past " + radius);
                    farthest[c] = Math.max(farthest[c], lands);
                }
            }
        }

        helper.m_246336_(farthest[0] > 20,
            "from the ground the pieces should fly well out, farthest " + farthest[0]);
        helper.m_246336_(farthest[1] > 60,
            "from high up much farther, farthest " + farthest[1]);
        helper.m_177412_();
    }

    /** Bricks on a pad with an FPV quad standing on them; the quad is returned through {@code quadOut}. */
    private static DroneStandEntity bricksUnder(GameTestHelper helper, DroneEntity[] quadOut) {
        helper.m_177107_(24, 2, 24, Blocks.f_50069_);
        DroneStandEntity stand = helper.m_177173_(DroneEntities.DRONE_STAND.get(), new Vec3(24.5, 3, 24.5));
        // The quad is placed 0.225 above the stand's base, the same offset
        // aDroneIsPutDownOnTheTopOfASlab expects between the bricks and the quad.
        FpvDroneEntity fpv = helper.m_177173_(DroneEntities.FPV_DRONE.get(), new Vec3(24.5, 3.225, 24.5));
        fpv.m_20256_(Vec3.f_82478_);
        stand.holding(fpv);
        // Returned through a one-element array, because the method's own return value is the
        // stand.
        quadOut[0] = fpv;
        return stand;
    }

    @GameTest(m_177046_ = "empty9")
    public static void theFpvStandsOnItsBricks(GameTestHelper helper) {
        DroneEntity[] quad = new DroneEntity[1];
        DroneStandEntity stand = bricksUnder(helper, quad);
        // Row 3.225 converted with m_177227_, which is where bricksUnder put the quad.
        double onTop = helper.m_177227_(new Vec3(0, 3.225, 0)).f_82480_;

        // After a while to settle, the quad is still on top of the bricks
        helper.m_177306_(30, () -> {
            helper.m_246336_(Math.abs(quad[0].m_20186_() - onTop) < 0.02,
                "the quad should be standing on the bricks, at " + onTop + ", was at " + quad[0].m_20186_());
            helper.m_246336_(quad[0].isGrounded(), "and count as on the ground");
            helper.m_277053_(stand.m_213877_(), "with the bricks still there under it");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty9", m_177042_ = 200)
    public static void theBricksGoFiveSecondsAfterTheQuadFliesOff(GameTestHelper helper) {
        DroneEntity[] quad = new DroneEntity[1];
        DroneStandEntity stand = bricksUnder(helper, quad);

        // Move the quad well clear of the bricks
        helper.m_177306_(10, () -> {
            Vec3 away = helper.m_177227_(new Vec3(30.5, 8, 30.5));
            quad[0].m_6021_(away.f_82479_, away.f_82480_, away.f_82481_);
        });

        helper.m_177306_(60, () -> helper.m_277053_(stand.m_213877_(), "the bricks should still be there halfway through"));
        helper.m_177306_(120, () -> {
            helper.m_246336_(stand.m_213877_(), "five seconds after the quad left, the bricks should be gone");
            helper.m_277053_(quad[0].m_213877_(), "and the quad itself flies on");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty9")
    public static void theBricksGoWithTheirQuad(GameTestHelper helper) {
        DroneEntity[] quad = new DroneEntity[1];
        DroneStandEntity stand = bricksUnder(helper, quad);

        // The quad is removed at 60, and three later the stand must be removed too.
        helper.m_177306_(60, () -> quad[0].m_146870_());
        helper.m_177306_(63, () -> {
            helper.m_246336_(stand.m_213877_(), "with the quad gone, the bricks should go too");
            helper.m_177412_();
        });
    }

    /** Places a slab at the given x and uses the item on its top face. */
    private static void placeOnSlab(GameTestHelper helper, Item item, int x) {
        // The slab sits at row 2, the given x and z 24. A mock player holding the item uses it on
        // the slab's top face.
        helper.m_177107_(x, 2, 24, Blocks.f_50404_);

        Player player = helper.m_177368_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        BlockPos slab = helper.m_177449_(new BlockPos(x, 2, 24));
        Vec3 top = Vec3.m_82539_(slab).m_82520_(0, 0.5, 0); // the top face of the slab
        item.m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(top, Direction.UP, slab, false)));
    }

    @GameTest(m_177046_ = "empty9")
    public static void aDroneIsPutDownOnTheTopOfASlab(GameTestHelper helper) {
        // Two slabs apart along the board, so the two drones are never in one another's way
        placeOnSlab(helper, DroneItems.DRONE.get(), 20);
        placeOnSlab(helper, DroneItems.FPV_DRONE.get(), 28);

        double slabTop = helper.m_177227_(new Vec3(0, 2.5, 0)).f_82480_;

        // A box around 16, 0, 20, grown by 16, is wide enough to take in both slabs.
        List<Entity> all = helper.m_177100_().m_45933_(null, new AABB(helper.m_177449_(new BlockPos(16, 0, 20))).m_82400_(16)
        );

        DroneEntity recon = null;
        DroneEntity fpv = null;
        Entity stand = null;
        for (Entity e : all) {
            if (e.m_6095_() == DroneEntities.DRONE.get()) {
                recon = (DroneEntity) e;
            }
            if (e.m_6095_() == DroneEntities.FPV_DRONE.get()) {
                fpv = (DroneEntity) e;
            }
            if (e.m_6095_() == DroneEntities.DRONE_STAND.get()) {
                stand = e;
            }
        }

        helper.m_246336_(recon != null && fpv != null && stand != null, "both drones and the bricks should be down");
        // The recon drone and the stand must each rest within 1e-3 of the slab top at 2.5. The FPV
        // quad must rest 0.225 higher, on the bricks.
        helper.m_246336_(Math.abs(recon.m_20186_() - slabTop) < 1e-3,
            "the drone should stand on the slab's top, " + slabTop + ", stands at " + recon.m_20186_());
        helper.m_246336_(Math.abs(stand.m_20186_() - slabTop) < 1e-3,
            "the bricks likewise, stand at " + stand.m_20186_());
        helper.m_246336_(Math.abs(fpv.m_20186_() - slabTop - 0.225) < 1e-3,
            "and the FPV quad on top of them, stands at " + fpv.m_20186_());
        helper.m_177412_();
    }

    /**
     * A pig stands one block from an FPV quad with nothing attached. Both ram and selfDestruct
     * must leave its health exactly unchanged.
     */
    @GameTest(m_177046_ = "empty9")
    public static void aBareFpvHurtsNothing(GameTestHelper helper) {
        helper.m_177107_(24, 2, 24, Blocks.f_50069_);
        Pig pig = helper.m_177173_(EntityType.f_20510_, new Vec3(24.5, 3, 25.5));
        float health = pig.m_21223_();

        FpvDroneEntity fpv = helper.m_177173_(DroneEntities.FPV_DRONE.get(), new Vec3(24.5, 3, 24.5));
        helper.m_277053_(fpv.hasAttachment(), "precondition: nothing hung on it");

        fpv.ram(pig, null);
        helper.m_246336_(pig.m_21223_() == health,
            "rammed by a bare quad, the pig should be unhurt, has " + pig.m_21223_() + " of " + health);

        // With nothing hung on it, self-destructing right beside the pig must not hurt it either
        fpv.selfDestruct(null);
        helper.m_246336_(fpv.m_213877_(), "the quad should be gone");
        helper.m_246336_(pig.m_21223_() == health,
            "and coming apart right beside it should not hurt the pig, has "
                + pig.m_21223_() + " of " + health);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void theFpvCarriesOnlyAnRpgRound(GameTestHelper helper) {
        // Checks by instanceof that the FPV is an interceptor, then its screen style, its stores
        // turning with its attitude, and its own packed item.
        FpvDroneEntity fpv = helper.m_177168_(DroneEntities.FPV_DRONE.get(), 24, 4, 24);
        helper.m_246336_(fpv instanceof InterceptorDroneEntity, "it flies as the interceptor does");
        helper.m_246336_(fpv.osdStyle() == DroneEntity.Osd.BETAFLIGHT_GPS, "and flies on Betaflight with a GPS");
        helper.m_246336_(fpv.storesFollowAttitude(), "and its round turns with the airframe");
        helper.m_246336_(fpv.packedItem().m_150930_(DroneItems.FPV_DRONE.get()), "packing it gives the FPV back");

        // An ordinary item is refused
        Player player = helper.m_246554_();
        // An ordinary item offered to the FPV must not attach.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42410_));
        fpv.m_6096_(player, InteractionHand.MAIN_HAND);
        helper.m_277053_(fpv.hasAttachment(), "anything that is not an RPG round stays in the hand");

        // Each round that is installed hangs on a fresh FPV
        for (String round : new String[]{ "rpg_rocket_standard", "rpg_rocket_tbg", "mortar_shell" }) {
            Optional<Item> item = BuiltInRegistries.f_257033_
                    .m_6612_(new ResourceLocation("superbwarfare", round));
            if (item.isEmpty()) continue; // not installed, so there is nothing to check
            FpvDroneEntity drone = helper.m_177168_(DroneEntities.FPV_DRONE.get(), 24, 4, 24);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item.get()));
            drone.m_6096_(player, InteractionHand.MAIN_HAND);
            helper.m_246336_(drone.hasAttachment() && drone.getAttachment().m_150930_(item.get()), round + " should hang on the FPV");
        }
        helper.m_177412_();
    }

    /**
     * Neither the Shahed nor the Molniya item can be set down on the ground: both go only on a
     * launch rail.
     */
    @GameTest(m_177046_ = "empty9")
    public static void theShahedAndTheMolniyaGoOnlyOnALaunchRail(GameTestHelper helper) {
        Player player = helper.m_246554_();
        BlockPos floor = helper.m_177449_(new BlockPos(24, 1, 24));
        for (ItemStack stack : new ItemStack[]{ new ItemStack(ModItems.SHAHED_136.get()),
                new ItemStack(DroneItems.MOLNIYA_DRONE.get()) }) {
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
            // The hit is on the top face of row 1: the block's centre plus 0.5 up. The use must
            // not succeed, m_19077_ must be false, and exactly one item must stay in the hand.
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(floor).m_82520_(0, 0.5, 0), Direction.UP, floor, false);
            InteractionResult result = stack.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
            helper.m_277053_(result.m_19077_(), stack + " must not be set down on the ground");
            helper.m_246336_(player.m_21120_(InteractionHand.MAIN_HAND).m_41613_() == 1, "and stays in the hand");
        }
        // Afterwards there must be no ShahedEntity and no DroneEntity within 4 of the floor block.
        helper.m_246336_(helper.m_177100_().m_6443_(Entity.class, new AABB(floor).m_82400_(4),
                e -> e instanceof ShahedEntity || e instanceof DroneEntity).isEmpty(),
                "nothing should have been put in the world");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void aLaunchRailPacksUpWithItsDrone(GameTestHelper helper) {
        LauncherEntity launcher = helper.m_177168_(ModEntities.LAUNCHER.get(), 24, 2, 6);
        Player player = helper.m_246554_();

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(DroneItems.MOLNIYA_DRONE.get()));
        // Offering the fixed-wing item to the rail must seat exactly one InterceptorDroneEntity on
        // it, found by isRailSeated within 4 of the rail.
        launcher.m_6096_(player, InteractionHand.MAIN_HAND);
        List<InterceptorDroneEntity> molniya = helper.m_177100_().m_6443_(InterceptorDroneEntity.class,
                        launcher.m_20191_().m_82400_(4), InterceptorDroneEntity::isRailSeated);
        helper.m_246336_(molniya.size() == 1, "precondition: the Molniya should be on the rail");

        // The first crouch-click takes the drone off, the second takes the rail
        player.m_20260_(true);
        launcher.m_6096_(player, InteractionHand.MAIN_HAND);
        helper.m_246336_(molniya.get(0).m_213877_(), "the first click takes the Molniya off");
        helper.m_246336_(player.m_150109_().m_18947_(DroneItems.MOLNIYA_DRONE.get()) == 1, "into the inventory");
        helper.m_277053_(launcher.m_213877_(), "and leaves the rail standing");

        launcher.m_6096_(player, InteractionHand.MAIN_HAND);
        helper.m_246336_(launcher.m_213877_(), "the second click takes the rail");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.LAUNCHER.get()) == 1, "into the inventory too");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void aBrokenLaunchRailDropsItsDroneAsAnItem(GameTestHelper helper) {
        LauncherEntity launcher = helper.m_177168_(ModEntities.LAUNCHER.get(), 24, 2, 6);
        Player player = helper.m_246554_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(DroneItems.MOLNIYA_DRONE.get()));
        launcher.m_6096_(player, InteractionHand.MAIN_HAND);
        List<InterceptorDroneEntity> molniya = helper.m_177100_().m_6443_(InterceptorDroneEntity.class,
                launcher.m_20191_().m_82400_(4), InterceptorDroneEntity::isRailSeated);
        helper.m_246336_(molniya.size() == 1, "precondition: the Molniya should be on the rail");

        // 20 damage to the rail must remove both the rail and the seated drone. Among the item
        // entities within 6, one must be the drone item and one the launcher item.
        launcher.m_6469_(helper.m_177100_().m_269111_().m_269264_(), 20);
        helper.m_246336_(launcher.m_213877_() && molniya.get(0).m_213877_(), "both should leave the world");

        List<ItemEntity> drops = helper.m_177100_().m_45976_(
                ItemEntity.class, launcher.m_20191_().m_82400_(6));
        helper.m_246336_(drops.stream().anyMatch(d -> d.m_32055_().m_150930_(DroneItems.MOLNIYA_DRONE.get())),
                "the Molniya should drop as its item");
        helper.m_246336_(drops.stream().anyMatch(d -> d.m_32055_().m_150930_(ModItems.LAUNCHER.get())),
                "and the rail as its own");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty9")
    public static void aMolniyaLeavesTheLaunchRailOnTheThrottle(GameTestHelper helper) {
        LauncherEntity launcher = helper.m_177168_(ModEntities.LAUNCHER.get(), 24, 2, 8);
        launcher.m_146922_(0);

        MolniyaDroneEntity molniya = helper.m_177168_(DroneEntities.MOLNIYA_DRONE.get(), 24, 4, 8);
        // Seated halfway up the rail at pitch 12.5, then armed and given a controller.
        molniya.seatOnRail(launcher.railPoint(.5), 0, 12.5f);
        molniya.setArmed(true);
        molniya.setController(UUID.randomUUID());

        // Armed with the throttle shut, it waits on the rail
        Vec3 seat = molniya.m_20182_();
        // Twenty steps with the throttle shut must keep it on the rail and within 1e-6 of its
        // seat, with bodyPitch within 1 of 12.5.
        for (int tick = 0; tick < 20; tick++) {
            molniya.setSticks(0, 0, 0, 0);
            molniya.applyControlInput(false, false, false, false, false, false);
        }
        helper.m_246336_(molniya.isRailSeated() && molniya.m_20182_().m_82554_(seat) < 1e-6,
                "with the throttle shut it should wait on the rail, moved "
                    + molniya.m_20182_().m_82554_(seat));
        helper.m_246336_(Math.abs(molniya.bodyPitch(1f) - 12.5f) < 1, "lying at the rails' angle, pitch " + molniya.bodyPitch(1f));

        // On the throttle it leaves the rail at flying speed, forward and up
        molniya.setSticks(0, 0, 0, 1);
        molniya.applyControlInput(false, false, false, false, false, false);
        Vec3 v = molniya.m_20184_();
        helper.m_277053_(molniya.isRailSeated(), "on the throttle it should leave the rail");
        helper.m_246336_(v.m_82553_() > molniya.trimSpeed() * 0.9
                && v.f_82480_ > 0 && v.f_82481_ > 0,
                "leaving at flying speed, forward and up the rails, velocity " + v
                    + " grounded=" + molniya.isGrounded()
                    + " dead=" + molniya.motorsDead() + " wrecked=" + molniya.isWrecked()
                    + " removed=" + molniya.m_213877_() + " y=" + molniya.m_20186_());

        // A second drone seated on the rail stays seated when the rail is removed
        MolniyaDroneEntity second = helper.m_177168_(DroneEntities.MOLNIYA_DRONE.get(), 24, 4, 8);
        second.seatOnRail(launcher.railPoint(.5), 0, 12.5f);
        launcher.m_142687_(Entity.RemovalReason.KILLED);
        helper.m_246336_(second.isRailSeated(), "precondition: the rail did not know it was carrying this one");

        helper.m_177412_();
    }

    /** Spawns an armed, controlled Molniya moving south at the given speed. */
    private static MolniyaDroneEntity molniyaInFlight(GameTestHelper helper, double speed) {
        // Height 8 at 24, 24, with yaw and pitch 0, so the given speed is straight along the nose
        // toward +Z.
        MolniyaDroneEntity molniya = helper.m_177168_(DroneEntities.MOLNIYA_DRONE.get(), 24, 8, 24);
        molniya.m_146922_(0);
        molniya.m_146926_(0);
        molniya.setArmed(true);
        molniya.setController(UUID.randomUUID());
        molniya.m_20334_(0, 0, speed);
        return molniya;
    }
}
