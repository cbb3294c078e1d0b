/*
 * Simulates the pieces of a broken airframe as they scatter, fall, bounce and settle. plan
 * computes a start position, velocity, attitude and spin for each piece of an airframe, sized so
 * dragged flight covers a chosen reach. burst sends that plan to players in one packet, and
 * spawnLocally turns a plan into local client entities with negative ids. Server entities and
 * local copies run fly for motion and publish state and bounce count through synced data. tumble
 * reads that data to spin, roll and ease each piece into its nearest rest pose, while non-local
 * client copies track the server position through followServer.
 */
package dev.weltedor.skyfront.entity;

import dev.weltedor.skyfront.network.DebrisBurstPacket;
import dev.weltedor.skyfront.port.PacketDistributor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class DebrisEntity extends Entity {

	/**
	 * Scale and model-space centre and lowest Y for each airframe, used to map pixel coordinates
	 * of its pieces into blocks around a world position.
	 */
	public enum Airframe {
		SHAHED(1f, 0, 0, 0),
		MOLNIYA(1.4f, 0, 0.615f, -0.8f);

		public final float scale;
		final float centreX;
		final float centreZ;
		final float minY;

		Airframe(float scale, float centreX, float centreZ, float minY) {
			this.scale = scale;
			this.centreX = centreX;
			this.centreZ = centreZ;
			this.minY = minY;
		}

		// Model-space point (pixels) to world position, rotated by the airframe's attitude.
		Vec3 world(Vec3 position, Quaternionfc attitude, Vector3f p) {
			// The point is shifted so the airframe centre is the origin, then scaled from pixels
			// to blocks; for MOLNIYA, scale/16 is 0.0875 blocks per pixel.
			Vector3f v = new Vector3f(p).sub(centreX, 0, centreZ)
				.mul(scale / 16f);
			attitude.transform(v);
			// The vertical term subtracts minY·scale/16, so for MOLNIYA (minY −0.8, scale 1.4)
			// every point is lifted by 0.07 blocks.
			return position.m_82520_(v.x, v.y - minY * scale / 16.0, v.z);
		}
	}

	/**
	 * Picks the rest poses in restPoses and the thickness axis in pivotHeight: NONE lies upright
	 * or flipped, X turns a quarter about X, Z a quarter about Z.
	 */
	public enum Lie {
		NONE, X, Z
	}

	/**
	 * Each piece gives its airframe, model name, model-space base in pixels (plan adds half of
	 * size.y to it to reach the middle), size in pixels, lie and reach.
	 */
	public enum Piece {

		SHAHED_MOTOR(Airframe.SHAHED, "shahed_debris_motor", 0.0F, 1.9F, -28.5F, 6.0F, 4.8F, 9.0F, Lie.NONE, 0.5f),
		SHAHED_WINGS_LEFT(Airframe.SHAHED, "shahed_debris_wings_left", -11.61F, -2.22F, -9.92F, 23.23F, 10.23F, 38.16F, Lie.NONE, 0.8f),
		SHAHED_WINGS_RIGHT(Airframe.SHAHED, "shahed_debris_wings_right", 11.61F, -2.22F, -9.92F, 23.23F, 10.23F, 38.16F, Lie.NONE, 0.8f),
		SHAHED_MAIN(Airframe.SHAHED, "shahed_debris_main", 0.0F, 0.0F, 0.5F, 6.0F, 6.0F, 49.0F, Lie.NONE, 0.5f),
		SHAHED_ELERONS_LEFT(Airframe.SHAHED, "shahed_debris_elerons_left", -12.0F, 1.9F, -25.5F, 16.0F, 2.2F, 5.0F, Lie.NONE, 1f),
		SHAHED_ELERONS_RIGHT(Airframe.SHAHED, "shahed_debris_elerons_right", 12.0F, 1.9F, -25.5F, 16.0F, 2.2F, 5.0F, Lie.NONE, 1f),
		SHAHED_PROP(Airframe.SHAHED, "shahed_debris_prop", 0.0F, 2.5F, -32.0F, 18.0F, 1.2F, 0.0F, Lie.X, 1f),

		MOLNIYA_STICKS_1(Airframe.MOLNIYA, "molniya_debris_sticks_1", -4.5F, 0.0F, -2.19F, 1.0F, 1.0F, 42.02F, Lie.NONE, 1f),
		MOLNIYA_STICKS_2(Airframe.MOLNIYA, "molniya_debris_sticks_2", 4.5F, 0.0F, -2.19F, 1.0F, 1.0F, 42.02F, Lie.NONE, 1f),
		MOLNIYA_MOTOR_PROP(Airframe.MOLNIYA, "molniya_debris_motor_prop", 0.0F, -0.1F, -24.7F, 12.4F, 1.2F, 2.6F, Lie.NONE, 0.5f),
		MOLNIYA_GUIDES_1(Airframe.MOLNIYA, "molniya_debris_guides_1", 0.0F, -0.3F, -23.1F, 11.0F, 1.6F, 0.6F, Lie.X, 1f),
		MOLNIYA_GUIDES_2(Airframe.MOLNIYA, "molniya_debris_guides_2", 0.0F, -0.3F, -11.7F, 11.0F, 1.6F, 0.6F, Lie.X, 1f),
		MOLNIYA_GUIDES_3(Airframe.MOLNIYA, "molniya_debris_guides_3", 0.0F, -0.3F, -0.2F, 11.0F, 1.6F, 0.6F, Lie.X, 1f),
		MOLNIYA_GUIDES_4(Airframe.MOLNIYA, "molniya_debris_guides_4", 0.0F, -0.3F, 17.3F, 11.0F, 1.6F, 0.6F, Lie.X, 1f),
		MOLNIYA_WING0(Airframe.MOLNIYA, "molniya_debris_wing0", 0.0F, -0.3F, 22.1F, 26.0F, 1.6F, 8.2F, Lie.NONE, 0.8f),
		MOLNIYA_MAIN(Airframe.MOLNIYA, "molniya_debris_main", 0.0F, -0.3F, -5.95F, 13.0F, 1.6F, 10.1F, Lie.NONE, 0.5f),
		MOLNIYA_WING1(Airframe.MOLNIYA, "molniya_debris_wing1", -13.9F, -0.3F, -5.95F, 20.2F, 1.6F, 10.1F, Lie.NONE, 0.8f),
		MOLNIYA_WING4(Airframe.MOLNIYA, "molniya_debris_wing4", 0.0F, -0.15F, 23.0F, 1.0F, 10.02F, 8.11F, Lie.Z, 0.8f),
		MOLNIYA_SERVO(Airframe.MOLNIYA, "molniya_debris_servo", -1.0F, 0.8F, 24.12F, 1.0F, 5.83F, 6.23F, Lie.Z, 1f),
		MOLNIYA_ELERONS_MIDDLE(Airframe.MOLNIYA, "molniya_debris_elerons_middle", 0.0F, 0.2F, 25.6F, 23.6F, 0.6F, 1.2F, Lie.NONE, 1f),
		MOLNIYA_ELERONS_LEFT(Airframe.MOLNIYA, "molniya_debris_elerons_left", -14.4F, -0.1F, -1.95F, 15.2F, 0.8F, 2.1F, Lie.NONE, 1f),
		MOLNIYA_ELERONS_RIGHT(Airframe.MOLNIYA, "molniya_debris_elerons_right", 14.4F, -0.1F, -1.95F, 15.2F, 0.8F, 2.1F, Lie.NONE, 1f),
		MOLNIYA_BATTERY_1(Airframe.MOLNIYA, "molniya_debris_battery_1", -1.3F, 1.1F, -5.7F, 2.2F, 1.9F, 4.6F, Lie.NONE, 0.5f),
		MOLNIYA_BATTERY_2(Airframe.MOLNIYA, "molniya_debris_battery_2", 1.3F, 1.1F, -5.7F, 2.2F, 1.9F, 4.6F, Lie.NONE, 0.5f),
		MOLNIYA_WING3(Airframe.MOLNIYA, "molniya_debris_wing3", 13.9F, -0.3F, -5.95F, 20.2F, 1.6F, 10.1F, Lie.NONE, 0.8f);

		public final Airframe airframe;
		public final String model;
		public final Vector3f base;
		public final Vector3f size;
		public final Lie lie;
		/**
		 * Share of the blast radius the piece travels in plan; it also sets lightness, with 0.5
		 * the heaviest and 1 the lightest.
		 */
		public final float reach;

		Piece(Airframe airframe, String model, float x, float y, float z, float sx, float sy, float sz, Lie lie, float reach) {
			this.airframe = airframe;
			this.model = model;
			this.base = new Vector3f(x, y, z);
			this.size = new Vector3f(sx, sy, sz);
			this.lie = lie;
			this.reach = reach;
		}

		/**
		 * Upright height in blocks, e.g. SHAHED_MAIN: 6 px × 1 / 16 = 0.375.
		 */
		public float visualHeight() {
			return size.y * airframe.scale / 16f;
		}

		// Half the thickness of the piece when lying in its rest pose, in blocks.
		public float pivotHeight() {
			// The axis that ends up vertical after lying down gives the thickness; MOLNIYA_SERVO
			// lies on Z, so 1.0 px × 1.4 / 32 = 0.04375 blocks.
			float thick = switch (lie) {
				case NONE -> size.y;
				case X -> size.z;
				case Z -> size.x;
			};
			return thick * airframe.scale / 32f;
		}

		/**
		 * Width comes from the larger horizontal extent and height from twice the pivot height,
		 * held to 0.3–1.2 and 0.1–0.5; SHAHED_WINGS_LEFT gives 38.16/16 = 2.385 → 1.2 wide and
		 * 0.639 → 0.5 high.
		 */
		EntityDimensions dimensions() {
			float s = airframe.scale / 16f;
			float w = Mth.m_14036_(Math.max(size.x, size.z) * s, 0.3f, 1.2f);
			float h = Mth.m_14036_(pivotHeight() * 2f, 0.1f, 0.5f);
			return EntityDimensions.m_20395_(w, h);
		}

		/**
		 * An out-of-range index falls back to the first or last constant, so a bad synced or saved
		 * value still yields a piece.
		 */
		public static Piece of(int index) {
			Piece[] all = values();
			return all[Mth.m_14045_(index, 0, all.length - 1)];
		}

		/**
		 * Pieces come back in declaration order, which is the order plan creates them in.
		 */
		static List<Piece> of(Airframe airframe) {
			List<Piece> out = new ArrayList<>();
			for (Piece piece : values())
				if (piece.airframe == airframe)
					out.add(piece);
			return out;
		}
	}

	/**
	 * The piece is synced as its ordinal and read back through Piece.of.
	 */
	private static final EntityDataAccessor<Integer> DATA_PIECE = SynchedEntityData.m_135353_(DebrisEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Quaternionf> DATA_ATTITUDE = SynchedEntityData.m_135353_(DebrisEntity.class, EntityDataSerializers.f_268624_);
	private static final EntityDataAccessor<Vector3f> DATA_SPIN = SynchedEntityData.m_135353_(DebrisEntity.class, EntityDataSerializers.f_268676_);
	/**
	 * State holds IN_THE_AIR, SLIDING or AT_REST as written by fly; bounces counts ground bounces
	 * and each change knocks the spin in tumble.
	 */
	private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.m_135353_(DebrisEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_BOUNCES = SynchedEntityData.m_135353_(DebrisEntity.class, EntityDataSerializers.f_135028_);

	private static final int IN_THE_AIR = 0;
	private static final int SLIDING = 1;
	private static final int AT_REST = 2;

	/**
	 * 3600 updates, after which fly ends the piece.
	 */
	public static final int LIFETIME = 20 * 180;

	/**
	 * GRAVITY is taken off vertical speed once per update; a landing faster than BOUNCE_SPEED
	 * downward bounces, a slower one slides and keeps GROUND_FRICTION of horizontal speed.
	 */
	private static final double GRAVITY = 0.04;
	private static final double BOUNCE_SPEED = 0.15;
	private static final double GROUND_FRICTION = 0.8;

	private int age;

	/**
	 * Set only by spawnLocally; local copies run fly themselves on the client and make m_142391_
	 * return false.
	 */
	private boolean local;

	/**
	 * attitude and attitudeO are the current and previous-update turn used by renderAttitude;
	 * attitudeReady false makes tumble reload them, the spin and the bounce count from synced
	 * data.
	 */
	private final Quaternionf attitude = new Quaternionf();
	private final Quaternionf attitudeO = new Quaternionf();
	private final Vector3f spinAxis = new Vector3f();
	private float spinRate;
	private boolean attitudeReady;
	private int bouncesSeen;

	/**
	 * Ramps from 0 to 1 while grounded and drives how quickly the attitude is pulled into its rest
	 * pose.
	 */
	private float settling;

	/**
	 * Last position received from the server and how many followServer calls remain to close the
	 * gap to it.
	 */
	private double targetX, targetY, targetZ;
	private int targetSteps;

	/**
	 * burst picks the radius from height: up to LOW_BLAST blocks it is GROUND_RADIUS, from
	 * HIGH_BLAST up it is HIGH_RADIUS, linear in between. MAX_FLIGHT caps the ticks flightTicks
	 * will simulate.
	 */
	public static final double GROUND_RADIUS = 40;
	public static final double HIGH_RADIUS = 100;
	private static final double LOW_BLAST = 8;
	private static final double HIGH_BLAST = 60;
	private static final double BOUNCE_ALLOWANCE = 0.8;
	private static final int MAX_FLIGHT = 600;

	public DebrisEntity(EntityType<? extends DebrisEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * Starting values: first piece, identity attitude, no spin, state 0 (IN_THE_AIR), no bounces.
	 */
	protected void m_8097_() {
		f_19804_.m_135372_(DATA_PIECE, 0);
		f_19804_.m_135372_(DATA_ATTITUDE, new Quaternionf());
		f_19804_.m_135372_(DATA_SPIN, new Vector3f());
		f_19804_.m_135372_(DATA_STATE, 0);
		f_19804_.m_135372_(DATA_BOUNCES, 0);
	}

	public Piece piece() {
		return Piece.of(f_19804_.m_135370_(DATA_PIECE));
	}

	/**
	 * A new piece reruns m_6210_ because m_6972_ depends on the piece; a new attitude makes tumble
	 * reload its state from synced data.
	 */
	public void m_7350_(EntityDataAccessor<?> key) {
		super.m_7350_(key);
		if (DATA_PIECE.equals(key))
			m_6210_();
		if (DATA_ATTITUDE.equals(key))
			attitudeReady = false;
	}

	public EntityDimensions m_6972_(Pose pose) {
		return piece().dimensions();
	}

	/**
	 * Maps reach 0.5 → 0, 0.75 → 0.5, 1 → 1, clamped to 0–1; reach below 0.5 stays at 0.
	 */
	private static float lightness(Piece piece) {
		return Mth.m_14036_((piece.reach - 0.5f) / 0.5f, 0f, 1f);
	}

	/**
	 * Per-update horizontal speed kept in the air: 0.988 for the heaviest pieces down to 0.970 for
	 * the lightest; reach 0.8 gives lightness 0.6 and 1 − 0.0228 = 0.9772.
	 */
	static double dragAcross(Piece piece) {
		return 1d - Mth.m_14139_(lightness(piece), 0.012, 0.030);
	}

	/**
	 * Per-update vertical speed kept in the air, 0.980 heavy down to 0.935 light, so light pieces
	 * sink more slowly.
	 */
	static double dragDown(Piece piece) {
		return 1d - Mth.m_14139_(lightness(piece), 0.020, 0.065);
	}

	/**
	 * Share of downward speed turned upward on a bounce, 0.18 for heavy and 0.32 for light pieces.
	 */
	private static double bounceKeep(Piece piece) {
		return Mth.m_14139_(lightness(piece), 0.18, 0.32);
	}

	/**
	 * Yaw about Y is applied first, then pitch about X in the yawed frame; degrees are converted
	 * to radians.
	 */
	public static Quaternionf shahedAttitude(float yawDeg, float pitchDeg) {
		return new Quaternionf()
			.rotationY(yawDeg * 0.017453292F)
			.rotateX(pitchDeg * 0.017453292F);
	}

	public static void burst(ServerLevel level, Airframe airframe, Vec3 position, Quaternionfc attitude, Vec3 motion) {
		// Height is measured above the highest motion-blocking non-leaf block under the position
		// and never goes negative.
		int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(position.f_82479_), Mth.m_14107_(position.f_82481_));
		double height = Math.max(0, position.f_82480_ - ground);
		// Example: height 34 gives high = (34 − 8) / 52 = 0.5 and a radius of 70.
		double high = Mth.m_14008_((height - LOW_BLAST) / (HIGH_BLAST - LOW_BLAST), 0, 1);
		burst(level, airframe, position, attitude, motion, height, Mth.m_14139_(high, GROUND_RADIUS, HIGH_RADIUS));
	}

	/**
	 * Everything a client needs to create one piece; spin's direction is the axis and its length
	 * the turn in radians per update.
	 */
	public record Spawn(Piece piece, Vec3 position, Vec3 velocity, float yRot, Quaternionf attitude, Vector3f spin) {
	}

	/**
	 * No entity is created here; the whole plan travels as one packet to each player of the level
	 * whose connection has the channel.
	 */
	public static void burst(ServerLevel level, Airframe airframe, Vec3 position, Quaternionfc attitude, Vec3 motion, double height, double radius) {
		List<Spawn> pieces = plan(level.m_213780_(), airframe, position, attitude, motion, height, radius);
		DebrisBurstPacket packet = new DebrisBurstPacket(pieces);
		for (ServerPlayer player : level.m_6907_())
			if (PacketDistributor.hasChannel(player))
				PacketDistributor.sendToPlayer(player, packet);
	}

	public static List<Spawn> plan(RandomSource random, Airframe airframe, Vec3 position, Quaternionfc attitude, Vec3 motion, double height, double radius) {
		List<Spawn> out = new ArrayList<>();
		// Lower blasts (high near 0) throw pieces steeply up; higher ones (near 1) throw them
		// flatter.
		double high = Mth.m_14008_((height - LOW_BLAST) / (HIGH_BLAST - LOW_BLAST), 0, 1);
		double groundY = position.f_82480_ - height;
		// Heading is the horizontal direction of travel, or zero when horizontal speed squared is
		// below 1e-4.
		Vec3 heading = motion.m_165925_() > 1.0e-4
			? new Vec3(motion.f_82479_, 0, motion.f_82481_).m_82541_()
			: Vec3.f_82478_;

		// The blast centre is the airframe's model centre carried into the world.
		Vec3 blast = airframe.world(position, attitude, new Vector3f(airframe.centreX, 0, airframe.centreZ));

		for (Piece piece : Piece.of(airframe)) {
			Vector3f middleOfPiece = new Vector3f(piece.base).add(0, piece.size.y / 2f, 0);
			Vec3 middle = airframe.world(position, attitude, middleOfPiece);

			// Each piece starts from its middle lowered by its pivot height, never below ground,
			// then 0.3 blocks up.
			double startY = Math.max(middle.f_82480_ - piece.pivotHeight(), groundY) + 0.3;

			// The yaw faces the direction the attitude turns model +Z.
			Vector3f nose = attitude.transform(new Vector3f(0, 0, 1));
			float yRot = (float) Math.toDegrees(Math.atan2(nose.x, nose.z));

			// Pieces fly outward from the blast centre with some noise; if that vanishes a random
			// direction is used, then 0.6 of the heading pulls the spread forward, and +X is the
			// last fallback if the sum cancels.
			Vec3 dir = new Vec3(middle.f_82479_ - blast.f_82479_ + random.m_188583_() * 0.4, 0,
				middle.f_82481_ - blast.f_82481_ + random.m_188583_() * 0.4);
			if (dir.m_82556_() < 1.0e-4)
				dir = new Vec3(random.m_188583_(), 0, random.m_188583_());
			dir = dir.m_82541_().m_82549_(heading.m_82490_(0.6));
			if (dir.m_82556_() < 1.0e-4)
				dir = new Vec3(1, 0, 0);
			dir = dir.m_82541_();

			// Reach is 0.8 of the radius times the piece's reach times a random 0.35–1.0; up speed
			// is 0.55–1.0 for low blasts and 0.05–0.35 for high ones.
			double reach = radius * 0.8 * piece.reach * (0.35 + 0.65 * random.m_188500_());
			double up = Mth.m_14139_(high, 0.55 + random.m_188500_() * 0.45, 0.05 + random.m_188500_() * 0.3);

			// Horizontal speed chosen so the dragged flight covers the wanted reach before landing.
			int flight = flightTicks(piece, up, Math.max(0, startY - groundY));
			double drag = dragAcross(piece);
			// Over n updates with keep factor d, distance is v(1 − dⁿ)/(1 − d); solving for v with
			// reach 20, d 0.98 and n 40 gives 20 × 0.02 / 0.554 ≈ 0.72, and speed is capped at 6.
			double speed = Math.min(6.0, reach * (1.0 - drag) / (1.0 - Math.pow(drag, flight)));

			// Spin axis is random with +X as fallback; rate is 6° per update for heavy up to 16°
			// for light pieces, times 0.7–1.3, in radians.
			Vector3f axis = new Vector3f((float) random.m_188583_(), (float) random.m_188583_(), (float) random.m_188583_());
			if (axis.lengthSquared() < 1.0e-4f)
				axis.set(1, 0, 0);
			float rate = Mth.m_14179_(lightness(piece), 6f, 16f) * (0.7f + random.m_188501_() * 0.6f) * 0.017453292F;

			out.add(new Spawn(piece,
				new Vec3(middle.f_82479_, startY, middle.f_82481_),
				new Vec3(dir.f_82479_ * speed, up, dir.f_82481_ * speed),
				yRot, new Quaternionf(attitude),
				axis.normalize().mul(rate)));
		}
		return out;
	}

	// Client-side debris gets negative ids so it never clashes with server entities.
	private static int nextLocalId = -1_000_000;

	/**
	 * Each creation that returns null is skipped; each created piece gets the next lower negative
	 * id and its synced fields written before the caller's add consumer receives it.
	 */
	public static List<DebrisEntity> spawnLocally(Level level, List<Spawn> pieces, Consumer<DebrisEntity> add) {
		List<DebrisEntity> made = new ArrayList<>();
		for (Spawn spawn : pieces) {
			DebrisEntity debris = ModEntities.DEBRIS.get().m_20615_(level);
			if (debris == null)
				continue;
			debris.local = true;
			debris.m_20234_(nextLocalId--);
			debris.m_6842_(true);
			debris.f_19804_.m_135381_(DATA_PIECE, spawn.piece().ordinal());
			// The piece is set first and m_6210_ rerun so the size matches before position and
			// motion are applied.
			debris.m_6210_();
			debris.m_146884_(spawn.position());
			debris.m_146922_(spawn.yRot());
			debris.m_20256_(spawn.velocity());
			debris.f_19804_.m_135381_(DATA_ATTITUDE, new Quaternionf(spawn.attitude()));
			debris.f_19804_.m_135381_(DATA_SPIN, new Vector3f(spawn.spin()));
			add.accept(debris);
			made.add(debris);
		}
		return made;
	}

	/**
	 * Replays fly's vertical order (gravity, move, then drag) and returns the first update whose
	 * fall reaches drop; up 0 and drop 0 returns 1, and no landing within MAX_FLIGHT returns
	 * MAX_FLIGHT.
	 */
	public static int flightTicks(Piece piece, double up, double drop) {
		double y = 0, vy = up;
		double drag = dragDown(piece);
		for (int tick = 1; tick <= MAX_FLIGHT; tick++) {
			vy -= GRAVITY;
			y += vy;
			vy *= drag;
			if (y <= -drop)
				return tick;
		}
		return MAX_FLIGHT;
	}

	/**
	 * Horizontal speed times the same geometric sum plan uses, over the ticks flightTicks
	 * predicts.
	 */
	public static double flightDistance(Piece piece, Vec3 velocity, double drop) {
		int ticks = flightTicks(piece, velocity.f_82480_, drop);
		double drag = dragAcross(piece);
		return velocity.m_165924_() * (1.0 - Math.pow(drag, ticks)) / (1.0 - drag);
	}

	public void m_8119_() {
		super.m_8119_();
		// Non-local client copies never simulate: they follow the synced position and only turn.
		if (m_9236_().f_46443_ && !local) {
			followServer();
			tumble();
			return;
		}

		fly();
		if (m_9236_().f_46443_ && !m_213877_())
			tumble();
	}

	private void fly() {
		// Age rises once per fly call and the piece is ended at LIFETIME before it moves.
		if (++age >= LIFETIME) {
			m_146870_();
			return;
		}

		if (!m_9236_().m_45756_(this, m_20191_().m_82406_(1.0e-7)))
			m_20314_(m_20185_(), (m_20191_().f_82289_ + m_20191_().f_82292_) / 2.0, m_20189_());

		Piece piece = piece();
		// Gravity is added before the move; flutter only while not on the ground.
		Vec3 before = m_20184_().m_82520_(0, -GRAVITY, 0);
		if (!m_20096_())
			before = before.m_82549_(flutter(piece, before));
		m_6478_(MoverType.SELF, before);

		Vec3 after;
		int state;
		// Ground checks use the pre-move velocity: falling at −0.5 onto a heavy piece's spot
		// leaves 0.09 upward, and horizontal speed keeps 0.65.
		if (m_20096_()) {
			if (before.f_82480_ < -BOUNCE_SPEED) {
				after = new Vec3(before.f_82479_ * 0.65, -before.f_82480_ * bounceKeep(piece), before.f_82481_ * 0.65);
				f_19804_.m_135381_(DATA_BOUNCES, f_19804_.m_135370_(DATA_BOUNCES) + 1);
				state = IN_THE_AIR;
			} else {
				after = new Vec3(before.f_82479_ * GROUND_FRICTION, 0, before.f_82481_ * GROUND_FRICTION);
				// Below 0.02 blocks per update horizontally the piece is AT_REST and its velocity
				// is zeroed.
				state = after.m_165925_() < 0.0004 ? AT_REST : SLIDING;
			}
		} else {
			// Drag applies after the move, matching flightTicks and plan's speed formula.
			after = new Vec3(before.f_82479_ * dragAcross(piece), before.f_82480_ * dragDown(piece), before.f_82481_ * dragAcross(piece));
			state = IN_THE_AIR;
		}

		if (state == AT_REST)
			after = Vec3.f_82478_;
		m_20256_(after);
		// State is written only when it differs from the synced value.
		if (f_19804_.m_135370_(DATA_STATE) != state)
			f_19804_.m_135381_(DATA_STATE, state);
	}

	// Sideways sway for light pieces while falling.
	private Vec3 flutter(Piece piece, Vec3 velocity) {
		// Heavy pieces (lightness 0) and pieces with no horizontal motion get no sway.
		float light = lightness(piece);
		if (light <= 0 || velocity.m_165925_() < 1.0e-6)
			return Vec3.f_82478_;
		// The push is horizontal and at right angles to travel.
		Vec3 across = new Vec3(-velocity.f_82481_, 0, velocity.f_82479_).m_82541_();
		double phase = m_19879_() * 1.618;
		// Frequency runs from 0.25 to 0.43 rad per update by m_19879_ mod 7 and the phase comes
		// from m_19879_, so pieces sway out of step; amplitude is 0.018 × lightness.
		double swing = Math.sin(age * (0.25 + Math.floorMod(m_19879_(), 7) * 0.03) + phase);
		return across.m_82490_(0.018 * light * swing);
	}

	/**
	 * The given step count and teleport flag are ignored; every update eases in over three
	 * followServer calls.
	 */
	public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
		targetX = x;
		targetY = y;
		targetZ = z;
		targetSteps = 3;
		m_19915_(yRot, xRot);
	}

	// Eases towards the last server position, then keeps moving with the synced velocity.
	private void followServer() {
		if (targetSteps > 0) {
			// Shares of 1/3, 1/2, then 1 of the remaining gap land exactly on the target on the
			// third call.
			double share = 1.0 / targetSteps;
			m_6034_(
				m_20185_() + (targetX - m_20185_()) * share,
				m_20186_() + (targetY - m_20186_()) * share,
				m_20189_() + (targetZ - m_20189_()) * share);
			targetSteps--;
		} else if (f_19804_.m_135370_(DATA_STATE) != AT_REST) {
			Vec3 velocity = m_20184_();
			m_6034_(m_20185_() + velocity.f_82479_, m_20186_() + velocity.f_82480_, m_20189_() + velocity.f_82481_);
		}
	}

	private void tumble() {
		// Synced attitude, spin and bounce count are loaded once and reloaded only after
		// DATA_ATTITUDE changes.
		if (!attitudeReady) {
			attitude.set(f_19804_.m_135370_(DATA_ATTITUDE));
			attitudeO.set(attitude);
			Vector3f spin = f_19804_.m_135370_(DATA_SPIN);
			spinRate = spin.length();
			if (spinRate > 1.0e-6f)
				spinAxis.set(spin).div(spinRate);
			else
				spinAxis.set(1, 0, 0);
			bouncesSeen = f_19804_.m_135370_(DATA_BOUNCES);
			attitudeReady = true;
		}

		// The previous attitude is saved before this update's turns so renderAttitude blends
		// across them.
		attitudeO.set(attitude);

		int bounces = f_19804_.m_135370_(DATA_BOUNCES);
		if (bounces != bouncesSeen) {
			bouncesSeen = bounces;
			// The knock is seeded from m_19879_ and the bounce count, so every client turns the
			// same piece the same way on the same bounce; the spin rate then halves.
			RandomSource knock = RandomSource.m_216335_(m_19879_() * 31L + bounces * 1013L);
			spinAxis.add(
				(float) knock.m_188583_() * 0.8f,
				(float) knock.m_188583_() * 0.8f,
				(float) knock.m_188583_() * 0.8f);
			if (spinAxis.lengthSquared() < 1.0e-4f)
				spinAxis.set(0, 0, 1);
			spinAxis.normalize();
			spinRate *= 0.5f;
		}

		int state = f_19804_.m_135370_(DATA_STATE);
		if (state == IN_THE_AIR) {
			settling = 0;
			// In the air the piece turns about its axis and loses 0.4% of its rate per update.
			turn(spinAxis, spinRate);
			spinRate *= 0.996f;
			return;
		}

		Vec3 velocity = m_20184_();
		if (state == SLIDING && velocity.m_165925_() > 1.0e-6) {
			// Sliding rolls the piece about the horizontal axis across its motion, at speed over
			// pivot height (at least 0.05) times 0.35.
			Vector3f axis = new Vector3f((float) velocity.f_82481_, 0, (float) -velocity.f_82479_).normalize();
			float radius = Math.max(0.05f, piece().pivotHeight());
			turn(axis, (float) velocity.m_165924_() / radius * 0.35f);
		}
		// Settling reaches 1 after 17 grounded updates, raising the blend from 0.04 to 0.44; at
		// settling 0.3 it is 0.076.
		settling = Math.min(1f, settling + 0.06f);
		attitude.slerp(nearestRest(), 0.04f + settling * settling * 0.4f);
	}

	/**
	 * Pre-multiplying turns about a world-space axis; angles of 1e-5 or less are skipped.
	 */
	private void turn(Vector3f axis, float angle) {
		if (angle > 1.0e-5f)
			new Quaternionf().fromAxisAngleRad(axis, angle).mul(attitude, attitude);
	}

	// The rest pose for this piece closest to its current attitude, keeping its heading.
	private Quaternionf nearestRest() {
		// If model +Z points almost straight up or down, heading comes from model +X less 90°.
		Vector3f forward = attitude.transform(new Vector3f(0, 0, 1));
		float heading;
		if (forward.x * forward.x + forward.z * forward.z > 0.1f) {
			heading = (float) Math.atan2(forward.x, forward.z);
		} else {
			Vector3f side = attitude.transform(new Vector3f(1, 0, 0));
			heading = (float) Math.atan2(side.x, side.z) - 1.5707964F;
		}

		Quaternionf best = null;
		float bestDot = -1;
		// The absolute dot counts q and −q as the same turn; starting at −1 means the first pose
		// is always taken.
		for (Quaternionf pose : restPoses(piece().lie)) {
			Quaternionf rest = new Quaternionf().rotationY(heading).mul(pose);
			float dot = Math.abs(rest.dot(attitude));
			if (dot > bestDot) {
				bestDot = dot;
				best = rest;
			}
		}
		return best;
	}

	/**
	 * NONE rests upright or upside down, X and Z rest a quarter turn either way about their axis.
	 */
	private static Quaternionf[] restPoses(Lie lie) {
		return switch (lie) {
			case NONE -> new Quaternionf[] {
				new Quaternionf(),
				new Quaternionf().rotationZ(3.1415927F)
			};
			case X -> new Quaternionf[] {
				new Quaternionf().rotationX(1.5707964F),
				new Quaternionf().rotationX(-1.5707964F)
			};
			case Z -> new Quaternionf[] {
				new Quaternionf().rotationZ(1.5707964F),
				new Quaternionf().rotationZ(-1.5707964F)
			};
		};
	}

	/**
	 * Before tumble has loaded state, the raw synced attitude is returned; after that it blends
	 * previous to current by partialTick into out.
	 */
	public Quaternionf renderAttitude(float partialTick, Quaternionf out) {
		if (!attitudeReady)
			return out.set(f_19804_.m_135370_(DATA_ATTITUDE));
		return attitudeO.slerp(attitude, partialTick, out);
	}

	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	public boolean m_6128_() {
		return true;
	}

	public boolean m_6087_() {
		return false;
	}

	public boolean m_6094_() {
		return false;
	}

	/**
	 * Loading restores only piece and age; the piece comes back at rest with no spin, lying
	 * upright turned only by m_146908_ in degrees.
	 */
	protected void m_7378_(CompoundTag tag) {
		f_19804_.m_135381_(DATA_PIECE, tag.m_128451_("Piece"));
		age = tag.m_128451_("Age");
		f_19804_.m_135381_(DATA_SPIN, new Vector3f());
		f_19804_.m_135381_(DATA_STATE, AT_REST);
		f_19804_.m_135381_(DATA_ATTITUDE, new Quaternionf().rotationY(m_146908_() * 0.017453292F));
		m_6210_();
	}

	public boolean m_142391_() {
		return !local && super.m_142391_();
	}

	/**
	 * Only piece index and age are written, so velocity, attitude, spin and bounces start fresh on
	 * load.
	 */
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("Piece", f_19804_.m_135370_(DATA_PIECE));
		tag.m_128405_("Age", age);
	}
}
