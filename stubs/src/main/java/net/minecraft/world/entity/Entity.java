// Stand-in for Minecraft's Entity: identity, type, level, position, rotation, motion, tags, persistent data, riding and
// NBT save/load (through the overridable hooks) of anything in the world. Moves without collision, except that a fall
// stops on a solid block.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;

public abstract class Entity extends CapabilityProvider<Entity> implements CommandSource, INBTSerializable<CompoundTag> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** DATA_SHARED_FLAGS_ID: bit 0 is set while the entity is on fire */
    protected static final EntityDataAccessor<Byte> f_19805_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135027_);

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private EntityDimensions dimensions;
    private AABB bb;
    private boolean onGround;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Component customName;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private boolean addedToWorld;
    private Collection<ItemEntity> captureDrops;
    /** tickCount */
    public int f_19797_;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** entityData */
    protected final SynchedEntityData f_19804_;
    /** noCulling */
    public boolean f_19811_;
    /** xo, yo, zo: the position at the start of this tick */
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    /** xOld, yOld, zOld */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    /** horizontalCollision */
    public boolean f_19862_;
    /** fallDistance */
    public float f_19789_;
    /** walkDistO, walkDist: not advanced (nothing is drawn) */
    public float f_19867_;
    public float f_19787_;
    /** verticalCollision */
    public boolean f_19863_;
    /** hurtMarked */
    public boolean f_19864_;
    /** noPhysics: moves through blocks */
    public boolean f_19794_;
    /** blocksBuilding */
    public boolean f_19850_;
    /** invulnerableTime */
    public int f_19802_;

    protected Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? new EntityDimensions(0.6F, 1.8F, false) : type.m_20680_();
        this.bb = dimensions.m_20384_(0, 0, 0);
        this.f_19804_ = new SynchedEntityData(this);
        f_19804_.m_135372_(f_19805_, (byte) 0);
        m_8097_();
        gatherCapabilities();
    }

    // ---- identity ----

    /** getType() */
    public EntityType<?> m_6095_() {
        return type;
    }

    public EntityType<?> getType() {
        return m_6095_();
    }

    /** getId() */
    public int m_19879_() {
        return id;
    }

    public int getId() {
        return m_19879_();
    }

    /** setId(int) */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getUUID() */
    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return m_20148_();
    }

    /** setUUID(UUID) */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** getStringUUID() */
    public String m_20149_() {
        return uuid.toString();
    }

    /** getEncodeId(): the registry id of the type, or null where the type is not saved */
    @Nullable
    protected final String m_20078_() {
        ResourceLocation key = type == null ? null : EntityType.m_20613_(type);
        return key == null || !type.m_20654_() ? null : key.toString();
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    /** setLevel(Level) */
    protected void m_284127_(Level level) {
        this.level = level;
    }

    /** getRandom() */
    public RandomSource m_217043_() {
        return f_19796_;
    }

    /** getEntityData() */
    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    /** defineSynchedData(): subclasses define their synched values here */
    protected void m_8097_() {
    }

    /** onSyncedDataUpdated(EntityDataAccessor) */
    public void m_7350_(EntityDataAccessor<?> key) {
    }

    // ---- position and rotation ----

    /** getX() */
    public final double m_20185_() {
        return x;
    }

    public final double getX() {
        return m_20185_();
    }

    /** getY() */
    public final double m_20186_() {
        return y;
    }

    public final double getY() {
        return m_20186_();
    }

    /** getZ() */
    public final double m_20189_() {
        return z;
    }

    public final double getZ() {
        return m_20189_();
    }

    /** position() */
    public final Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public final Vec3 position() {
        return m_20182_();
    }

    /** blockPosition() */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** getBlockX() */
    public final int m_146903_() {
        return m_20183_().m_123341_();
    }

    /** getBlockY() */
    public final int m_146904_() {
        return m_20183_().m_123342_();
    }

    /** getBlockZ() */
    public final int m_146907_() {
        return m_20183_().m_123343_();
    }

    /** chunkPosition() */
    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    /** getBlockPosBelowThatAffectsMyMovement() */
    protected BlockPos m_20099_() {
        return BlockPos.m_274561_(x, y - 0.5000001D, z);
    }

    /** setPos(double, double, double) */
    public void m_6034_(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    /** setPos(Vec3) */
    public final void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    private AABB makeBoundingBox() {
        return dimensions.m_20384_(x, y, z);
    }

    /** getYRot() */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot() */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot(float) */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot(float) */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** setRot(float, float) */
    protected void m_19915_(float yRot, float xRot) {
        m_146922_(yRot % 360.0F);
        m_146926_(xRot % 360.0F);
    }

    /** setYHeadRot(float): only living entities turn their head apart from their body */
    public void m_5616_(float yHeadRot) {
    }

    /** getViewYRot(float) */
    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partialTick;
    }

    /** getViewXRot(float) */
    public float m_5686_(float partialTick) {
        return partialTick == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partialTick;
    }

    /** moveTo(double, double, double, float, float) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19790_ = f_19854_ = x;
        f_19791_ = f_19855_ = y;
        f_19792_ = f_19856_ = z;
        this.yRot = f_19859_ = yRot;
        this.xRot = f_19860_ = xRot;
    }

    /** teleportTo(double, double, double) */
    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    /** getPosition(float): between the last and the current position */
    public final Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19790_ + (x - f_19790_) * partialTick, f_19791_ + (y - f_19791_) * partialTick,
                f_19792_ + (z - f_19792_) * partialTick);
    }

    /** getEyeHeight() */
    public final float m_20192_() {
        return dimensions.f_20378_ * 0.85F;
    }

    /** getEyeY() */
    public final double m_20188_() {
        return y + m_20192_();
    }

    /** getEyePosition() */
    public final Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public final Vec3 getEyePosition() {
        return m_146892_();
    }

    /** getEyePosition(float) */
    public final Vec3 m_20299_(float partialTick) {
        Vec3 at = m_20318_(partialTick);
        return new Vec3(at.f_82479_, at.f_82480_ + m_20192_(), at.f_82481_);
    }

    /** getViewVector(float) */
    public Vec3 m_20252_(float partialTick) {
        return calculateViewVector(partialTick == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partialTick, m_5675_(partialTick));
    }

    /** getLookAngle() */
    public Vec3 m_20154_() {
        return calculateViewVector(xRot, yRot);
    }

    private static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    // ---- size ----

    /** getBoundingBox() */
    public final AABB m_20191_() {
        return bb;
    }

    /** getBoundingBoxForCulling() */
    public AABB m_142242_() {
        return bb;
    }

    /** getDimensions(Pose) */
    public EntityDimensions m_6972_(Pose pose) {
        return type == null ? dimensions : type.m_20680_();
    }

    /** refreshDimensions() */
    public void m_6210_() {
        dimensions = m_6972_(Pose.STANDING);
        bb = makeBoundingBox();
    }

    /** getBbWidth() */
    public float m_20205_() {
        return dimensions.f_20377_;
    }

    /** getBbHeight() */
    public float m_20206_() {
        return dimensions.f_20378_;
    }

    // ---- motion ----

    /** getDeltaMovement() */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement(Vec3) */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement(double, double, double) */
    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    /** push(double, double, double) */
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
    }

    /** moveRelative(float, Vec3): adds the input, turned by the yaw, to the motion */
    public void m_19920_(float speed, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7D) return;
        Vec3 v = (len > 1.0D ? input.m_82541_() : input).m_82490_(speed);
        double sin = Math.sin(Math.toRadians(yRot));
        double cos = Math.cos(Math.toRadians(yRot));
        m_20256_(deltaMovement.m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
    }

    /** move(MoverType, Vec3): moves by the vector as far as the blocks' collision shapes and the solid entities let it
     *  (up or down first, then the longer horizontal axis); an axis that is blocked loses its motion. With noPhysics it
     *  moves freely. */
    public void m_6478_(MoverType mover, Vec3 by) {
        if (f_19794_ || level == null) {
            m_6034_(x + by.f_82479_, y + by.f_82480_, z + by.f_82481_);
            return;
        }
        List<AABB> solids = new ArrayList<>();
        AABB reach = bb.m_82369_(by).m_82400_(1.0E-7D);
        CollisionContext ctx = CollisionContext.m_82750_(this);
        int x0 = Mth.m_14107_(reach.f_82288_), x1 = Mth.m_14107_(reach.f_82291_);
        int y0 = Mth.m_14107_(reach.f_82289_) - 1, y1 = Mth.m_14107_(reach.f_82292_);
        int z0 = Mth.m_14107_(reach.f_82290_), z1 = Mth.m_14107_(reach.f_82293_);
        for (int bx = x0; bx <= x1; bx++) {
            for (int by_ = y0; by_ <= y1; by_++) {
                for (int bz = z0; bz <= z1; bz++) {
                    BlockPos pos = new BlockPos(bx, by_, bz);
                    BlockState state = level.m_8055_(pos);
                    if (state == null || state.m_60795_()) continue;
                    for (AABB part : state.m_60742_(level, pos, ctx).m_83299_()) solids.add(part.m_82386_(bx, by_, bz));
                }
            }
        }
        for (Entity other : level.m_6249_(this, reach, this::m_7337_)) solids.add(other.m_20191_());
        AABB box = bb;
        double dy = clip(solids, box, 1, by.f_82480_);
        box = box.m_82386_(0, dy, 0);
        double dx = by.f_82479_, dz = by.f_82481_;
        if (Math.abs(dx) < Math.abs(dz)) {
            dz = clip(solids, box, 2, dz);
            box = box.m_82386_(0, 0, dz);
            dx = clip(solids, box, 0, dx);
        } else {
            dx = clip(solids, box, 0, dx);
            box = box.m_82386_(dx, 0, 0);
            dz = clip(solids, box, 2, dz);
        }
        boolean blockedX = dx != by.f_82479_, blockedZ = dz != by.f_82481_;
        f_19862_ = blockedX || blockedZ;
        f_19863_ = dy != by.f_82480_;
        onGround = f_19863_ && by.f_82480_ < 0;
        m_6034_(x + dx, y + dy, z + dz);
        if (f_19862_ || f_19863_) m_20334_(blockedX ? 0 : deltaMovement.f_82479_, f_19863_ ? 0 : deltaMovement.f_82480_, blockedZ ? 0 : deltaMovement.f_82481_);
    }

    /** How far the box may move along the axis (0 x, 1 y, 2 z) before it meets one of the solid boxes. */
    private static double clip(List<AABB> solids, AABB box, int axis, double d) {
        if (d == 0) return 0;
        double[] b = {box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_};
        for (AABB s : solids) {
            double[] o = {s.f_82288_, s.f_82289_, s.f_82290_, s.f_82291_, s.f_82292_, s.f_82293_};
            boolean overlaps = true;
            for (int a = 0; a < 3; a++) {
                if (a != axis && (o[a + 3] - 1.0E-7D <= b[a] || o[a] + 1.0E-7D >= b[a + 3])) overlaps = false;
            }
            if (!overlaps) continue;
            if (d > 0 && o[axis] >= b[axis + 3] - 1.0E-7D) d = Math.min(d, o[axis] - b[axis + 3]);
            else if (d < 0 && o[axis + 3] <= b[axis] + 1.0E-7D) d = Math.max(d, o[axis + 3] - b[axis]);
        }
        return d;
    }

    /** canCollideWith(Entity): solid entities stop this one, unless both ride the same vehicle */
    public boolean m_7337_(Entity other) {
        return other.m_5829_() && !m_20365_(other);
    }

    /** moveTowardsClosestSpace(double, double, double): a push out of a solid block towards the nearest free side */
    protected void m_20314_(double x, double y, double z) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (level == null || level.m_8055_(pos).m_60795_()) return;
        double[] local = {x - pos.m_123341_(), y - pos.m_123342_(), z - pos.m_123343_()};
        net.minecraft.core.Direction best = net.minecraft.core.Direction.UP;
        double bestDist = Double.MAX_VALUE;
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            if (!level.m_8055_(pos.m_121945_(d)).m_60795_()) continue;
            int axis = d.m_122434_().ordinal();
            double dist = d.m_122421_() == net.minecraft.core.Direction.AxisDirection.POSITIVE ? 1.0D - local[axis] : local[axis];
            if (dist < bestDist) {
                bestDist = dist;
                best = d;
            }
        }
        float push = f_19796_.m_188501_() * 0.2F + 0.1F;
        m_20256_(deltaMovement.m_82490_(0.75D).m_82520_(best.m_122429_() * push, best.m_122430_() * push, best.m_122431_() * push));
    }

    /** playSound(SoundEvent, float, float): sounds are not played here */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    /** onGround() */
    public boolean m_20096_() {
        return onGround;
    }

    /** setOnGround(boolean) */
    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /** isNoGravity() */
    public boolean m_20068_() {
        return noGravity;
    }

    /** setNoGravity(boolean) */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** lerpMotion(double, double, double): motion sent by the server */
    public void m_6001_(double x, double y, double z) {
        m_20334_(x, y, z);
    }

    /** lerpTo(double, double, double, float, float, int, boolean): position sent by the server */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_19915_(yRot, xRot);
    }

    /** checkFallDamage(double, boolean, BlockState, BlockPos) */
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    /** causeFallDamage(float, float, DamageSource) */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /** getMovementEmission() */
    protected MovementEmission m_142319_() {
        return MovementEmission.ALL;
    }

    // ---- distances ----

    /** distanceTo(Entity) */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /** distanceToSqr(double, double, double) */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(double x, double y, double z) {
        return m_20275_(x, y, z);
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 pos) {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double distanceToSqr(Vec3 pos) {
        return m_20238_(pos);
    }

    /** shouldRenderAtSqrDistance(double) */
    public boolean m_6783_(double distanceSqr) {
        return true;
    }

    /** broadcastToPlayer(ServerPlayer) */
    public boolean m_6459_(ServerPlayer player) {
        return true;
    }

    // ---- state flags ----

    /** isShiftKeyDown() */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown(boolean) */
    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    /** isSprinting() */
    public boolean m_20142_() {
        return sprinting;
    }

    /** isInvisible() */
    public boolean m_20145_() {
        return invisible;
    }

    /** setInvisible(boolean) */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** isSpectator() */
    public boolean m_5833_() {
        return false;
    }

    /** isPickable() */
    public boolean m_6087_() {
        return false;
    }

    /** isPushable() */
    public boolean m_6094_() {
        return false;
    }

    /** canBeCollidedWith() */
    public boolean m_5829_() {
        return false;
    }

    /** isInWall() */
    public boolean m_5830_() {
        return level != null && !level.m_8055_(BlockPos.m_274561_(x, m_20188_(), z)).m_60795_();
    }

    /** isInWater(): no fluids are simulated */
    public boolean m_20069_() {
        return false;
    }

    /** isInWaterRainOrBubble() */
    public boolean m_20071_() {
        return m_20069_();
    }

    /** isInLava() */
    public boolean m_20077_() {
        return false;
    }

    /** isUnderWater() */
    public boolean m_5842_() {
        return false;
    }

    /** isOnFire(): on the client, as the server's shared on-fire flag says */
    public boolean m_6060_() {
        return remainingFireTicks > 0 || level != null && level.f_46443_ && (f_19804_.m_135370_(f_19805_) & 1) != 0;
    }

    /** setSecondsOnFire(int) */
    public void m_20254_(int seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    /** setRemainingFireTicks(int) */
    public void m_7311_(int ticks) {
        remainingFireTicks = ticks;
    }

    // ---- names ----

    /** getName(): the custom name, else the type's description ("entity.<namespace>.<path>") */
    public Component m_7755_() {
        ResourceLocation key = type == null ? null : EntityType.m_20613_(type);
        if (customName != null) return customName;
        return key == null ? Component.m_237113_(m_6302_()) : Component.m_237115_("entity." + key.m_135827_() + "." + key.m_135815_());
    }

    /** getDisplayName() */
    public Component m_5446_() {
        return m_7755_();
    }

    /** getCustomName() */
    @Nullable
    public Component m_7770_() {
        return customName;
    }

    /** hasCustomName() */
    public boolean m_8077_() {
        return customName != null;
    }

    /** shouldShowName(): a custom name is shown (its visibility flag is not kept here) */
    public boolean m_6052_() {
        return m_8077_();
    }

    /** getScoreboardName() */
    public String m_6302_() {
        return uuid.toString();
    }

    /** getTeam(): the scoreboard team of this entity's scoreboard name */
    @Nullable
    public net.minecraft.world.scores.Team m_5647_() {
        return m_9236_() == null ? null : m_9236_().m_6188_().m_83500_(m_6302_());
    }

    // ---- tags and persistent data ----

    /** getTags() */
    public Set<String> m_19880_() {
        return tags;
    }

    public Set<String> getTags() {
        return m_19880_();
    }

    /** addTag(String): at most 1024 tags */
    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    /** Forge: data kept with the entity and saved under "ForgeData" */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- commands ----

    /** hasPermissions(int) */
    public boolean m_20310_(int level) {
        return m_8088_() >= level;
    }

    /** sendSystemMessage(Component) */
    @Override
    public void m_213846_(Component message) {
    }

    /** getPermissionLevel() */
    protected int m_8088_() {
        return 0;
    }

    /** createCommandSourceStack() */
    public CommandSourceStack m_20203_() {
        ServerLevel serverLevel = level instanceof ServerLevel s ? s : null;
        return new CommandSourceStack(this, m_20182_(), serverLevel, m_8088_(), m_6302_(), m_5446_(),
                level == null ? null : level.m_7654_(), this, false);
    }

    // ---- ticking and removal ----

    /** tick() */
    public void m_8119_() {
        m_6075_();
    }

    /** baseTick(): keeps the last position and rotation, counts the tick and the fire down (on the server, into the
     * shared on-fire flag), seats the passengers */
    public void m_6075_() {
        f_19790_ = f_19854_ = x;
        f_19791_ = f_19855_ = y;
        f_19792_ = f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (!level.f_46443_) f_19804_.m_135381_(f_19805_, (byte) (f_19804_.m_135370_(f_19805_) & ~1 | (remainingFireTicks > 0 ? 1 : 0)));
        for (Entity passenger : List.copyOf(passengers)) m_7332_(passenger);
    }

    /** Not a game member: the move that items, boats and minecarts make each tick, as in the game: they fall unless
     *  they have no gravity, move by their motion, and are slowed by the air, or on the ground by the block's friction
     *  (0.6: no block here is slippery) */
    protected void slideByMotion() {
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        m_6478_(MoverType.SELF, m_20184_());
        float f = m_20096_() ? 0.6F * 0.98F : 0.98F;
        m_20256_(m_20184_().m_82542_(f, 0.98D, f));
    }

    /** remove(RemovalReason) */
    public void m_142687_(RemovalReason reason) {
        m_146912_(reason);
    }

    /** setRemoved(RemovalReason): leaves its vehicle and drops its passengers */
    public void m_146912_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.m_146965_()) m_8127_();
        for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
        invalidateCaps();
    }

    /** discard() */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** unsetRemoved() */
    public void m_146867_() {
        removalReason = null;
        reviveCaps();
    }

    /** isRemoved() */
    public final boolean m_213877_() {
        return removalReason != null;
    }

    public final boolean isRemoved() {
        return m_213877_();
    }

    /** getRemovalReason() */
    @Nullable
    public RemovalReason m_146911_() {
        return removalReason;
    }

    /** shouldBeSaved(): not when removed for good or riding another entity */
    public boolean m_142391_() {
        return (removalReason == null || removalReason.m_146966_()) && !m_20159_();
    }

    /** isAlive() */
    public boolean m_6084_() {
        return !m_213877_();
    }

    /** Forge: whether the level holds this entity now */
    public final boolean isAddedToWorld() {
        return addedToWorld;
    }

    /** Forge: called by the level when it adds this entity */
    public void onAddedToWorld() {
        addedToWorld = true;
    }

    /** Forge: called by the level when it removes this entity */
    public void onRemovedFromWorld() {
        addedToWorld = false;
    }

    // ---- damage ----

    /** damageSources() */
    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    /** isInvulnerableTo(DamageSource) */
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.BYPASSES_INVULNERABILITY) && !(source.m_7639_() instanceof Player p && p.m_7500_());
    }

    /** hurt(DamageSource, float): a plain entity only marks itself hurt */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        m_5834_();
        return false;
    }

    /** markHurt() */
    protected void m_5834_() {
        f_19864_ = true;
    }

    // ---- interaction ----

    /** interact(Player, InteractionHand) */
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** getPickResult(): the item that a middle click picks */
    @Nullable
    public ItemStack m_142340_() {
        return null;
    }

    /** doPush(Entity) */
    protected void m_7324_(Entity other) {
        other.m_7334_(this);
    }

    /** push(Entity): two entities that touch move apart */
    public void m_7334_(Entity other) {
        if (m_20365_(other)) return;
        double dx = other.x - x;
        double dz = other.z - z;
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01D) return;
        double d = Math.sqrt(max);
        dx = dx / d * Math.min(1.0D, 1.0D / d) * 0.05D;
        dz = dz / d * Math.min(1.0D, 1.0D / d) * 0.05D;
        if (!m_20160_()) m_5997_(-dx, 0, -dz);
        if (!other.m_20160_()) other.m_5997_(dx, 0, dz);
    }

    /** spawnAtLocation(ItemLike) */
    @Nullable
    public ItemEntity m_19998_(ItemLike item) {
        return m_19983_(new ItemStack(item));
    }

    /** spawnAtLocation(ItemStack) */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        return m_5552_(stack, 0.0F);
    }

    /** spawnAtLocation(ItemStack, float) */
    @Nullable
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.m_32010_(10);
        if (captureDrops != null) captureDrops.add(item);
        else level.m_7967_(item);
        return item;
    }

    /** Forge: the drops caught instead of spawned, or null */
    @Nullable
    public Collection<ItemEntity> captureDrops() {
        return captureDrops;
    }

    /** Forge: catches the drops in the collection (null spawns them again); the previous collection */
    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> value) {
        Collection<ItemEntity> old = captureDrops;
        captureDrops = value;
        return old;
    }

    // ---- riding ----

    /** startRiding(Entity) */
    public boolean m_20329_(Entity vehicle) {
        return m_7998_(vehicle, false);
    }

    /** startRiding(Entity, boolean) */
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) {
            if (v == this) return false;
        }
        if (this.vehicle != null) m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.m_7332_(this);
        return true;
    }

    /** stopRiding() */
    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    /** getVehicle() */
    @Nullable
    public Entity m_20202_() {
        return vehicle;
    }

    /** isPassenger() */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** isVehicle() */
    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    /** getPassengers() */
    public final List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    /** getFirstPassenger() */
    @Nullable
    public Entity m_146895_() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    /** hasPassenger(Entity) */
    public boolean m_20363_(Entity entity) {
        return passengers.contains(entity);
    }

    /** isPassengerOfSameVehicle(Entity) */
    public boolean m_20365_(Entity other) {
        return vehicle != null && vehicle == other.vehicle;
    }

    /** getControllingPassenger() */
    @Nullable
    public LivingEntity m_6688_() {
        return null;
    }

    /** positionRider(Entity) */
    public void m_7332_(Entity passenger) {
        m_19956_(passenger, Entity::m_6034_);
    }

    /** positionRider(Entity, MoveFunction): seats the passenger on top */
    public void m_19956_(Entity passenger, MoveFunction move) {
        if (!m_20363_(passenger)) return;
        move.m_20372_(passenger, x, y + m_6048_() + passenger.m_6049_(), z);
    }

    /** getPassengersRidingOffset() */
    public double m_6048_() {
        return dimensions.f_20378_ * 0.75D;
    }

    /** getMyRidingOffset() */
    public double m_6049_() {
        return 0.0D;
    }

    /** getLeashOffset() */
    public Vec3 m_7939_() {
        return new Vec3(0.0D, m_20192_(), m_20205_() * 0.4F);
    }

    // ---- NBT ----

    /** save(CompoundTag): with the type id; false for types that are not saved */
    public boolean m_20223_(CompoundTag tag) {
        String encodeId = m_20078_();
        if (encodeId == null || (m_213877_() && !removalReason.m_146966_())) return false;
        tag.m_128359_("id", encodeId);
        m_20240_(tag);
        return true;
    }

    /** saveWithoutId(CompoundTag) */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", new com.google.gson.JsonPrimitive(customName.getString()).toString());
        if (invisible) tag.m_128379_("Invisible", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        if (!passengers.isEmpty()) {
            ListTag list = new ListTag();
            for (Entity passenger : passengers) {
                CompoundTag p = new CompoundTag();
                if (passenger.m_20223_(p)) list.add(p);
            }
            if (!list.isEmpty()) tag.m_128365_("Passengers", list);
        }
        return tag;
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.m_128500_(v));
        return list;
    }

    /** load(CompoundTag) */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            ListTag pos = tag.m_128437_("Pos", Tag.TAG_DOUBLE);
            m_7678_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2), yRot, xRot);
        }
        if (tag.m_128441_("Motion")) {
            ListTag motion = tag.m_128437_("Motion", Tag.TAG_DOUBLE);
            m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        }
        if (tag.m_128441_("Rotation")) {
            ListTag rotation = tag.m_128437_("Rotation", Tag.TAG_FLOAT);
            m_146922_(rotation.m_128775_(0));
            m_146926_(rotation.m_128775_(1));
            f_19859_ = yRot;
            f_19860_ = xRot;
        }
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128425_("CustomName", Tag.TAG_STRING)) customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
        invisible = tag.m_128471_("Invisible");
        // a flying type's mob is made without gravity here (EntityType); data without the key keeps that
        if (tag.m_128441_("NoGravity")) noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128425_("Tags", Tag.TAG_LIST)) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        }
        if (tag.m_128425_("ForgeData", Tag.TAG_COMPOUND)) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128425_("ForgeCaps", Tag.TAG_COMPOUND)) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    /** readAdditionalSaveData(CompoundTag): subclasses read their own data here */
    protected void m_7378_(CompoundTag tag) {
    }

    /** addAdditionalSaveData(CompoundTag): subclasses write their own data here */
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        String encodeId = m_20078_();
        if (encodeId != null) tag.m_128359_("id", encodeId);
        return m_20240_(tag);
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        m_20258_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        /** shouldDestroy() */
        public boolean m_146965_() {
            return destroy;
        }

        /** shouldSave() */
        public boolean m_146966_() {
            return save;
        }
    }

    public enum MovementEmission {
        NONE, SOUNDS, EVENTS, ALL
    }

    @FunctionalInterface
    public interface MoveFunction {
        /** accept(Entity, double, double, double) */
        void m_20372_(Entity entity, double x, double y, double z);
    }

    /** getRotationVector(): (xRot, yRot) */
    public net.minecraft.world.phys.Vec2 m_20155_() {
        return new net.minecraft.world.phys.Vec2(m_146909_(), m_146908_());
    }

    /** isEyeInFluid(TagKey): the fluid at eye height is in the tag */
    public boolean m_204029_(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> tag) {
        return m_9236_() != null && m_9236_().m_6425_(BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_())).m_205070_(tag);
    }

    /** isSwimming(): nothing swims here (no fluids are simulated) */
    public boolean m_6069_() {
        return false;
    }
}
