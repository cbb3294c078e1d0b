/*
 * A tameable flying mob whose three synced flags (saddle, migrating, hostile) steer its goals, its
 * per-call upkeep, its riding and its rendering. Damage from a player turns a wild whale hostile.
 * That flag then gates the retaliation target goal, halves how often it regenerates and lets the
 * breach animation controller fire. Right-click handling branches by item and ownership: milking
 * against a cooldown, taming with an item looked up in the registry, saddling and mounting. Leash
 * pulling, leash restoration from saved data and rider steering are computed directly in this
 * class. Saving writes the flags, the migration values and the milk cooldown, and loading also
 * keeps the "Leash" compound until a holder is found.
 */
package com.torlerel.entity;

import com.torlerel.DeepSpaceMod;
import com.torlerel.entity.goal.MigrationCircleGoal;
import com.torlerel.entity.goal.SpaceWhaleChargeGoal;
import com.torlerel.entity.goal.SpaceWhaleTailSweepGoal;
import com.torlerel.entity.goal.SpaceWhaleWanderGoal;
import com.torlerel.init.DSEntities;
import com.torlerel.init.DSItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * ═══════════════════════════════════════════════════════════════════
 *  Space Humpback Whale — Tameable Flying Mob
 * ═══════════════════════════════════════════════════════════════════
 *  Keeps itself at Y ≥ 130 while idle.
 *  Tame  : right-click a wild whale with avaritia:eternal_singularity.
 *  Saddle: right-click with the space whale saddle while tamed.
 *  Milk  : right-click → gtceu:condensed_star_matter_bucket (30 s cooldown).
 *  Food  : ad_astra:cheese.
 *
 *  Drops on death (adult):
 *    256–386 × space_whale_meat
 *    32–128  × condensed_star_matter  (kubejs:)
 *    128–256 × bone_blocks            (minecraft:)
 *  Drops on death (baby):
 *    8–32  × space_whale_meat
 *    8–32  × condensed_star_matter
 * ═══════════════════════════════════════════════════════════════════
 */
public class SpaceWhaleEntity extends TamableAnimal implements GeoEntity {

    // ── Synced data ───────────────────────────────────────────────────
    private static final EntityDataAccessor<Boolean> HAS_SADDLE =
        SynchedEntityData.m_135353_(SpaceWhaleEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Set through setMigrating and saved under "Migrating"; while true, the altitude floor in
     * m_8119_ is skipped.
     */
    private static final EntityDataAccessor<Boolean> MIGRATING =
        SynchedEntityData.m_135353_(SpaceWhaleEntity.class, EntityDataSerializers.f_135035_);
    /**
     * When true, the HurtByTargetGoal may start, regen slows to one HP per 120 counts, the
     * altitude floor and the rider's low-altitude clamp are off, and the breach controller may
     * play. Damage from a player sets it on a wild whale, and taming clears it.
     */
    private static final EntityDataAccessor<Boolean> HOSTILE =
        SynchedEntityData.m_135353_(SpaceWhaleEntity.class, EntityDataSerializers.f_135035_);

    // ── Geckolib ──────────────────────────────────────────────────────
    private static final RawAnimation SWIM_ANIM =
        RawAnimation.begin().thenLoop("animation.humpback.swim");
    /**
     * Played once per trigger; the breach controller starts it again only after breachCooldown has
     * counted back down to zero.
     */
    private static final RawAnimation BREACH_ANIM =
        RawAnimation.begin().then("animation.humpback.breach", Animation.LoopType.PLAY_ONCE);

    /**
     * Per-instance animation state, which GeckoLib reads through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    // ── Milk cooldown ─────────────────────────────────────────────────
    private int milkCooldown = 0;
    /**
     * At 20 ticks per second this is 30 seconds, and the refusal message's rounded-up count starts
     * at 30s.
     */
    private static final int MILK_COOLDOWN_TICKS = 600;

    // Passive HP regen timer (ticks)
    private int regenTicker = 0;

    // Breach animation cooldown (ticks)
    private int breachCooldown = 0;

    // The "Leash" tag read by m_7378_, until m_6119_ finds its holder
    @Nullable private CompoundTag savedLeash;

    // ── Migration state ───────────────────────────────────────────────
    public double migrationAngle    = 0;
    /**
     * Centre of the migration circle in X and Z, public so other code can read and write it; saved
     * with MigAngle and MigY.
     */
    public double migrationCentreX  = 0;
    public double migrationCentreZ  = 0;
    /**
     * Saved under "MigY" and restored on load, so a loaded whale carries the value last written
     * rather than this default.
     */
    public double migrationFlightY  = 150.0;

    // ─────────────────────────────────────────────────────────────────
    public SpaceWhaleEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // A flying move control with a turn limit of 10 replaces the default, so movement goals
        // steer in three dimensions.
        this.f_21342_ = new FlyingMoveControl(this, 10, /* strafe= */ true);
        // The same call with true is repeated in m_6518_ when a spawn is finalized.
        this.m_20242_(true);
        this.f_19811_ = true;
    }

    // ─────────────────────────────────────────────────────────────────
    //  Attributes
    // ─────────────────────────────────────────────────────────────────
    public static AttributeSupplier.Builder createAttributes() {
        // f_22280_ is the attribute the rider steering reads and multiplies by 2.5, so its 0.18
        // here gives a ridden speed of 0.45 per unit of input.
        return Animal.m_21183_()
            .m_22268_(Attributes.f_22276_, 400.0D)
            .m_22268_(Attributes.f_22279_, 0.18D)
            .m_22268_(Attributes.f_22280_, 0.18D)
            .m_22268_(Attributes.f_22281_, 13.0D)
            .m_22268_(Attributes.f_22278_, 1.0D)
            .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Flying navigation, so paths are not tied to the ground; three flags are set on it before
        // it is returned.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_7008_(true);
        nav.m_26443_(false);
        nav.m_26440_(false);
        return nav;
    }

    // ─────────────────────────────────────────────────────────────────
    //  Culling box, rotated with yaw — 30 blocks long
    // ─────────────────────────────────────────────────────────────────
    @Override
    public AABB m_142242_() {
        // The box fits a 30-block-long body turned by yaw: each horizontal extent adds the long
        // and the short half-lengths projected onto that axis. At yaw 0 (sin 0, cos 1) extX is
        // halfW and extZ is 15; at yaw 90 the two swap; at 45 both become about 0.707 × (15 +
        // halfW). Vertically it spans from the feet to y plus the height.
        double halfW = this.m_20205_() / 2.0;
        double halfL = 15.0;
        double h     = this.m_20206_();
        double yawRad = Math.toRadians(this.m_146908_());
        double sin = Math.abs(Math.sin(yawRad));
        double cos = Math.abs(Math.cos(yawRad));
        double extX = sin * halfL + cos * halfW;
        double extZ = cos * halfL + sin * halfW;
        double x = this.m_20185_(), y = this.m_20186_(), z = this.m_20189_();
        return new AABB(x - extX, y, z - extZ, x + extX, y + h, z + extZ);
    }

    // ─────────────────────────────────────────────────────────────────
    //  Synced data registration
    // ─────────────────────────────────────────────────────────────────
    @Override
    protected void m_8097_() {
        // Each accessor gets its default here, before the getters and setters below read or write
        // it; all three start false.
        super.m_8097_();
        this.f_19804_.m_135372_(HAS_SADDLE, false);
        this.f_19804_.m_135372_(MIGRATING,  false);
        this.f_19804_.m_135372_(HOSTILE,    false);
    }

    /**
     * The setters write synced data, so a change made on the server reaches clients, where the
     * model picks the saddled texture and the breach controller reads isHostile.
     */
    public boolean hasSaddle()                   { return this.f_19804_.m_135370_(HAS_SADDLE); }
    public void setSaddled(boolean b)            { this.f_19804_.m_135381_(HAS_SADDLE, b); }
    public boolean isMigrating()                 { return this.f_19804_.m_135370_(MIGRATING); }
    public void setMigrating(boolean b)          { this.f_19804_.m_135381_(MIGRATING, b); }
    public boolean isHostile()                   { return this.f_19804_.m_135370_(HOSTILE); }
    public void setHostileMode(boolean b)        { this.f_19804_.m_135381_(HOSTILE, b); }

    // ─────────────────────────────────────────────────────────────────
    //  Goals
    // ─────────────────────────────────────────────────────────────────
    @Override
    protected void m_8099_() {
        // A lower number is a higher priority, so migration outranks charging, tail sweep and
        // wandering.
        this.f_21345_.m_25352_(1, new MigrationCircleGoal(this));
        this.f_21345_.m_25352_(2, new SpaceWhaleChargeGoal(this, 10.0, 14.0F, 16.0F));
        this.f_21345_.m_25352_(3, new SpaceWhaleTailSweepGoal(this));
        this.f_21345_.m_25352_(4, new SpaceWhaleWanderGoal(this));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 12f));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // Target — only retaliates in hostile mode
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            // Hostile mode is checked first; while HOSTILE is false the parent's start check is
            // not even evaluated.
            @Override public boolean m_8036_() {
                return isHostile() && super.m_8036_();
            }
        });
    }

    // ─────────────────────────────────────────────────────────────────
    //  Tick
    // ─────────────────────────────────────────────────────────────────
    @Override
    public void m_8119_() {
        super.m_8119_();

        // breachCooldown is counted down here on the client and further down on the server;
        // everything after the return runs only off the client and only while m_6084_ is true.
        if (m_9236_().f_46443_ && breachCooldown > 0) breachCooldown--;
        if (m_9236_().f_46443_ || !m_6084_()) return;

        // ── Milk cooldown ─────────────────────────────────────────────
        if (milkCooldown > 0) milkCooldown--;

        // ── HP regen — scales with current hostility ──────────────────
        // Peaceful: 1 HP/3s  | Hostile: 1 HP/6s
        regenTicker++;
        // 60 counts for a peaceful whale gives 1 HP every 3 s at 20 per second, and 120 for a
        // hostile one gives 1 HP every 6 s. The counter resets even at full health, so regen never
        // banks up.
        int regenInterval = isHostile() ? 120 : 60;
        if (regenTicker >= regenInterval) {
            regenTicker = 0;
            if (m_21223_() < m_21233_()) m_5634_(1f);
        }

        // ── Breach cooldown ───────────────────────────────────────────
        if (breachCooldown > 0) breachCooldown--;

        // ── Altitude floor ────────────────────────────────────────────
        // Pull up gently if whale drops below the flying ceiling minimum
        // and is not chasing a target, migrating or leashed.
        if (!isHostile() && !isMigrating() && !m_21523_()
                && m_5448_() == null && m_20186_() < 130) {
            // Vertical speed is replaced by a fixed 0.15 upward while horizontal motion is kept,
            // on every call until the whale reaches Y 130 or one of the conditions changes.
            m_20334_(m_20184_().f_82479_, 0.15D, m_20184_().f_82481_);
        }
    }

    // ─────────────────────────────────────────────────────────────────
    //  Damage handling
    // ─────────────────────────────────────────────────────────────────
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // ── Invulnerability list ──────────────────────────────────────
        if (this.m_6673_(source)) return false;
        // These two tags make the whale ignore the hit before any reduction or hostility flip, so
        // such sources cannot anger a wild whale.
        if (source.m_269533_(DamageTypeTags.f_268549_))          return false;
        if (source.m_269533_(DamageTypeTags.f_268745_))          return false;
        // ── Passive resistance ────────────────────────────────────────
        // Most damage is cut to 60%; small hits (≤ 10) of one tagged type are ignored.
        if (!source.m_269533_(DamageTypeTags.f_268630_)) {
            if (source.m_269533_(DamageTypeTags.f_268524_) && amount <= 10f) return false;
            amount *= 0.60f;
        }

        // ── Attacked → hostile flip (wild whales only) ────────────────
        // A wild whale turns on the player who hurts it.
        if (source.m_7639_() instanceof Player p && !this.m_21824_()) {
            setHostileMode(true);
            m_6710_(p);
            breachCooldown = 0;
            m_21573_().m_26573_();
        }

        // The reduced amount goes to the parent, which may still reject the hit, but the hostility
        // flip above has already happened by then.
        return super.m_6469_(source, amount);
    }

    /** Whales never damage each other. */
    @Override
    public boolean m_6673_(DamageSource src) {
        if (super.m_6673_(src)) return true;
        // Any damage whose m_7639_ is another whale counts as invulnerable, and because m_6469_
        // checks this first, such hits never flip hostility either.
        return src.m_7639_() instanceof SpaceWhaleEntity;
    }

    /** Disable fall damage entirely — the whale floats. */
    @Override
    protected void m_7840_(double y, boolean onGround, BlockState st, BlockPos pos) { /* no-op */ }

    @Override
    public boolean m_142535_(float dist, float mul, DamageSource src) {
        // Returns false without calling the parent, so none of its fall handling runs.
        return false;
    }

    // ─────────────────────────────────────────────────────────────────
    //  Death drops
    // ─────────────────────────────────────────────────────────────────
    @Override
    protected void m_5907_() {
        // The parent's drops come first, and the saddle item then drops if the whale is saddled,
        // for adults and babies alike.
        super.m_5907_();

        if (hasSaddle()) this.m_19998_(DSItems.SPACE_WHALE_SADDLE.get());

        // When m_6162_ is false the adult table applies. If the meat stacks to 64, a roll of 386
        // spills as six stacks of 64 and one stack of 2.
        if (!m_6162_()) {
            // Adult drops
            // 256–386 × space_whale_meat  (256 + rand(131))
            int totalMeat = 256 + f_19796_.m_188503_(131);
            dropStacks(new ItemStack(DSItems.SPACE_WHALE_MEAT.get()), totalMeat);

            // 32–128 × condensed_star_matter (kubejs)
            dropCondensedStarMatter(32, 128);

            // 128–256 × bone_blocks (128 + rand(129))
            int boneBlocks = 128 + f_19796_.m_188503_(129);
            dropStacks(new ItemStack(Items.f_42262_), boneBlocks);

        } else {
            // Baby drops
            // 8–32 × space_whale_meat (8 + rand(25))
            int babyMeat = 8 + f_19796_.m_188503_(25);
            // Unlike the adult branch, baby meat is dropped as a single stack without dropStacks.
            this.m_19983_(new ItemStack(DSItems.SPACE_WHALE_MEAT.get(), babyMeat));

            // 8–32 × condensed_star_matter
            dropCondensedStarMatter(8, 32);
        }
    }

    /** Resolves kubejs:condensed_star_matter from the registry and drops a random amount. */
    private void dropCondensedStarMatter(int min, int max) {
        // The item is looked up on every call. If it is not registered, only a warning is logged,
        // nothing drops, and the other drops are unaffected.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("kubejs", "condensed_star_matter"));
        if (item == null) {
            DeepSpaceMod.LOGGER.warn("[SpaceWhale] kubejs:condensed_star_matter not found");
            return;
        }
        // m_188503_(max - min + 1) gives 0 to max - min, so (32, 128) yields 32 to 128 inclusive.
        int total = min + f_19796_.m_188503_(max - min + 1);
        dropStacks(new ItemStack(item), total);
    }

    /** Spills `total` items across as many ItemStacks as needed. */
    private void dropStacks(ItemStack template, int total) {
        // Each stack holds at most the template's stack limit: 300 with a limit of 64 gives four
        // stacks of 64 and one of 44. A total of 0 or less drops nothing, and every drop is a
        // fresh copy of the template.
        int remaining = total;
        while (remaining > 0) {
            int size = Math.min(remaining, template.m_41741_());
            ItemStack drop = template.m_41777_();
            drop.m_41764_(size);
            this.m_19983_(drop);
            remaining -= size;
        }
    }

    // ─────────────────────────────────────────────────────────────────
    //  Leash physics — pull the whale toward the leash holder
    // ─────────────────────────────────────────────────────────────────
    @Override
    protected void m_6119_() {
        // super is never called, so all leash pulling and breaking comes from this method, and
        // the leash saved under "Leash" is restored here, as Mob's own m_6119_ would.
        if (m_21523_()) savedLeash = null;
        else if (savedLeash != null && m_9236_() instanceof ServerLevel sl) {
            // A "UUID" entry is looked up as an entity in this server level; otherwise X/Y/Z give
            // a fence knot at that block. If nothing is found, savedLeash stays and is retried on
            // the next call, and once attachment succeeds the branch above clears it on the
            // following call.
            Entity saved = savedLeash.m_128403_("UUID") ? sl.m_8791_(savedLeash.m_128342_("UUID"))
                : savedLeash.m_128441_("X") ? LeashFenceKnotEntity.m_31844_(sl, new BlockPos(
                    savedLeash.m_128451_("X"), savedLeash.m_128451_("Y"), savedLeash.m_128451_("Z"))) : null;
            if (saved != null) m_21463_(saved, true);
        }
        // Without a holder the method stops here, so the break and pull rules below apply only
        // while one is found.
        Entity holder = m_21524_();
        if (holder == null) return;

        // Auto-break if the holder is dead
        if (!holder.m_6084_()) {
            m_21455_(true, true);
            return;
        }
        double dist = m_20270_(holder);
        if (dist > 40.0) {
            // Leash snaps at 40 blocks
            m_21455_(true, true);
            return;
        }

        // Spring force once we exceed a comfortable 8-block slack
        if (dist > 8.0) {
            // This is the unit vector toward the holder. The pull grows by 0.12 per block beyond 8
            // and caps at 0.55, which it reaches at about 12.6 blocks. At 10 blocks it adds 0.24
            // times each horizontal component and 0.144 times the vertical one per call.
            double dx = (holder.m_20185_() - m_20185_()) / dist;
            double dy = (holder.m_20186_() - m_20186_()) / dist;
            double dz = (holder.m_20189_() - m_20189_()) / dist;

            double pull = Math.min((dist - 8.0) * 0.12, 0.55);
            m_20256_(m_20184_().m_82520_(dx * pull, dy * pull * 0.6, dz * pull));
        }
    }

    /** Leash attaches 12 blocks ahead along the whale's facing. */
    @Override
    public Vec3 m_7939_() {
        // The offset is relative to the whale: yaw 0 gives (0, 0.55h, 12) and yaw 90 gives (-12,
        // 0.55h, 0), the same facing convention the rider code uses.
        double yawRad = Math.toRadians(m_146908_());
        double fwdX = -Math.sin(yawRad) * 12.0;
        double fwdZ = Math.cos(yawRad) * 12.0;
        return new Vec3(fwdX, m_20206_() * 0.55D, fwdZ);
    }

    // ─────────────────────────────────────────────────────────────────
    //  Riding — WASD directly controls movement
    // ─────────────────────────────────────────────────────────────────

    @Nullable
    @Override
    public LivingEntity m_6688_() {
        // A controlling rider exists only when the whale is saddled, m_21824_ is true and the
        // passenger from m_146895_ is a player; canBeControlledByRider and m_7023_ both depend on
        // this.
        return hasSaddle() && m_21824_() && m_146895_() instanceof Player p ? p : null;
    }

    public boolean canBeControlledByRider() {
        return m_6688_() != null;
    }

    /**
     * Directly set velocity from the rider's WASD input.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        // Without such a rider the parent movement runs; otherwise the whale copies the rider's
        // yaw and half its pitch and moves by direct velocity.
        if (!m_20160_() || !(m_6688_() instanceof Player rider)) {
            super.m_7023_(travelVector);
            return;
        }

        // Sync yaw from rider
        m_146922_(rider.m_146908_());
        f_19859_ = rider.m_146908_();
        m_146926_(rider.m_146909_() * 0.5F);
        f_20885_ = m_146908_();
        f_20886_ = f_20885_;

        float forward = rider.f_20902_;
        float strafe  = rider.f_20900_;
        // m_20142_ means up and m_6144_ means down; if both are true, up wins.
        double vertical = rider.m_20142_() ? 1.0D : (rider.m_6144_() ? -1.0D : 0.0D);

        double spd = m_21133_(Attributes.f_22280_) * 2.5D;
        float yawRad = m_146908_() * ((float) Math.PI / 180F);

        // Forward and strafe input are rotated by yaw into world X/Z and scaled by spd (0.18 × 2.5
        // = 0.45 at the base attribute). Full forward at yaw 0 gives mz 0.45 and mx 0, and full
        // vertical gives 0.36.
        double mx = (-Math.sin(yawRad) * forward + Math.cos(yawRad) * strafe) * spd;
        double mz = ( Math.cos(yawRad) * forward + Math.sin(yawRad) * strafe) * spd;
        double my = vertical * spd * 0.8D;

        // Keep whale in the sky (don't go below normal flight ceiling while riding free)
        if (!isHostile() && !m_21523_() && m_20186_() + my < 125.0) my = Math.max(0.0, my);

        // Velocity is set, applied by a move, then damped, so the motion stored after each call is
        // 0.88 of what was just applied.
        m_20334_(mx, my, mz);
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.88D));
    }

    /** Position passengers 6 blocks ahead of the whale's current facing direction. */
    @Override
    public void m_19956_(Entity rider, Entity.MoveFunction fn) {
        // The rider sits 6 blocks forward along yaw (at yaw 0, z + 6), above the whale by m_6048_
        // plus the rider's own offset plus 1. The yaw change since f_19859_ is added to the rider
        // so they turn with the whale.
        if (!m_20363_(rider)) return;
        double forwardOffset = 6.0;
        double yawRad = Math.toRadians(m_146908_());
        double rx = m_20185_() - Math.sin(yawRad) * forwardOffset;
        double ry = m_20186_() + m_6048_() + rider.m_6049_() + 1.0;
        double rz = m_20189_() + Math.cos(yawRad) * forwardOffset;
        fn.m_20372_(rider, rx, ry, rz);
        rider.m_146922_(rider.m_146908_() + (m_146908_() - f_19859_));
        rider.m_5616_(rider.m_146908_());
    }

    /** Slightly elevate passengers so they don't clip into the body mesh. */
    @Override
    public double m_6048_() {
        // With the extra 1 added in m_19956_, the rider ends up 0.8 above m_20206_ plus its own
        // offset.
        return m_20206_() - 0.2;
    }

    // ─────────────────────────────────────────────────────────────────
    //  Interaction
    // ─────────────────────────────────────────────────────────────────
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // ── Condensed Star Matter milk ────────────────────────────────
        if (stack.m_150930_(Items.f_42446_)) {
            if (!m_9236_().f_46443_) {
                if (milkCooldown > 0) {
                    // Adding 19 before dividing rounds up: 600 shows 30s, 21 shows 2s and 1 shows
                    // 1s.
                    int secondsLeft = (milkCooldown + 19) / 20;
                    player.m_5661_(
                        Component.m_237113_("The space whale isn't ready yet. Wait " + secondsLeft + "s.")
                            .m_130940_(ChatFormatting.RED), true);
                } else {
                    // Resolve gtceu:condensed_star_matter_bucket from registry
                    Item csmBucket = ForgeRegistries.ITEMS.getValue(
                        new ResourceLocation("gtceu", "condensed_star_matter_bucket"));
                    if (csmBucket != null) {
                        // One item is consumed unless f_35937_ is set; if the result does not fit
                        // the inventory, m_36176_ drops it instead.
                        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                        ItemStack result = new ItemStack(csmBucket);
                        if (!player.m_150109_().m_36054_(result)) {
                            player.m_36176_(result, false);
                        }
                        milkCooldown = MILK_COOLDOWN_TICKS;
                        m_5496_(SoundEvents.f_11833_, 1.0f, 0.8f + f_19796_.m_188501_() * 0.4f);
                    } else {
                        // A missing registry entry is only logged: no item is taken and the
                        // cooldown does not start.
                        DeepSpaceMod.LOGGER.warn("[SpaceWhale] gtceu:condensed_star_matter_bucket not found");
                    }
                }
            }
            // The same result is returned whether or not milk was given, so this item never falls
            // through to the later branches.
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        // ── This item is left to vanilla handling for the owner ───────
        if (stack.m_150930_(Items.f_42656_) && m_21824_() && m_21830_(player)) {
            return super.m_6071_(player, hand);
        }

        // ── Eternal Singularity → tames a wild whale ──────────────────
        if (!m_21824_()) {
            // On a wild whale only this item has an effect. Taming also clears hostility and the
            // target, so a whale angered earlier calms at once, and the byte 7 event is sent to
            // the level.
            Item singularity = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("avaritia", "eternal_singularity"));
            if (singularity != null && stack.m_150930_(singularity)) {
                if (!m_9236_().f_46443_) {
                    if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                    m_21828_(player);
                    setHostileMode(false);
                    m_6710_(null);
                    m_9236_().m_7605_(this, (byte) 7);
                }
                return InteractionResult.m_19078_(m_9236_().f_46443_);
            }
            // Any other item returns PASS here without reaching the parent handling.
            return InteractionResult.PASS; // other items do nothing on a wild whale
        }

        // ── Owner-only interactions ───────────────────────────────────
        if (!m_21830_(player)) return InteractionResult.PASS;

        // Saddle
        if (stack.m_150930_(DSItems.SPACE_WHALE_SADDLE.get()) && !hasSaddle()) {
            // Saddling happens only while no saddle is fitted, and the saddle item is consumed
            // only when f_35937_ is false.
            if (!m_9236_().f_46443_) {
                setSaddled(true);
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        // Ride if saddled and right-click without shift
        if (!player.m_6144_() && hasSaddle() && !m_20160_()) {
            player.m_20329_(this);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        return super.m_6071_(player, hand);
    }

    // ─────────────────────────────────────────────────────────────────
    //  Food
    // ─────────────────────────────────────────────────────────────────
    @Override
    public boolean m_6898_(ItemStack stack) {
        // The food item is looked up on every call; if it is not registered, nothing counts as
        // food.
        Item cheese = ForgeRegistries.ITEMS.getValue(new ResourceLocation("ad_astra", "cheese"));
        return cheese != null && stack.m_150930_(cheese);
    }

    // ─────────────────────────────────────────────────────────────────
    //  Breeding / aging
    // ─────────────────────────────────────────────────────────────────
    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob mate) {
        // The baby takes the owner of this parent, not the mate's, and only when that owner is a
        // Player; a null from m_20615_ is passed on unchanged.
        SpaceWhaleEntity baby = DSEntities.SPACE_WHALE.get().m_20615_(level);
        if (baby != null && m_269323_() instanceof Player owner) {
            baby.m_21828_(owner);
        }
        return baby;
    }

    // ─────────────────────────────────────────────────────────────────
    //  Spawn finalization override
    // ─────────────────────────────────────────────────────────────────
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff,
                                  MobSpawnType reason, @Nullable SpawnGroupData groupData,
                                  @Nullable CompoundTag tag) {
        groupData = super.m_6518_(level, diff, reason, groupData, tag);
        this.m_20242_(true);
        // After the parent has run, a whale finalized below Y 130 is moved to Y 140 with the same
        // X and Z.
        if (this.m_20186_() < 130) this.m_6034_(this.m_20185_(), 140, this.m_20189_());
        return groupData;
    }

    public boolean checkSpawnObstruction(LevelAccessor level) {
        // Always true, whatever the level, so no obstruction is ever reported.
        return true;
    }

    /**
     * Name-tagging follows the m_21824_ state.
     */
    public boolean canBeNameTagged() { return m_21824_(); }

    // ─────────────────────────────────────────────────────────────────
    //  Sounds
    // ─────────────────────────────────────────────────────────────────
    @Override protected SoundEvent m_7515_()                 { return SoundEvents.f_11799_; }
    @Override protected SoundEvent m_7975_(DamageSource s)   { return SoundEvents.f_11804_; }
    @Override protected SoundEvent m_5592_()                 { return SoundEvents.f_11802_; }
    @Override protected float m_6121_()                      { return 2.0f; }

    // Whales don't push each other
    @Override
    protected void m_7324_(Entity entity) {
        // Contact with other whales is skipped entirely, so the long bodies never shove one
        // another.
        if (!(entity instanceof SpaceWhaleEntity)) super.m_7324_(entity);
    }

    // Whales never target each other
    @Override
    public boolean m_6779_(LivingEntity target) {
        // Other whales are excluded before the parent's check runs.
        return !(target instanceof SpaceWhaleEntity) && super.m_6779_(target);
    }

    public boolean m_6090_() { return true; }

    public boolean m_6094_() { return false; }

    // ─────────────────────────────────────────────────────────────────
    //  NBT
    // ─────────────────────────────────────────────────────────────────
    @Override
    public void m_7380_(CompoundTag tag) {
        // regenTicker and breachCooldown are not saved, so both restart at 0 after a load.
        super.m_7380_(tag);
        tag.m_128379_("HasSaddle", hasSaddle());
        tag.m_128379_("Migrating", isMigrating());
        tag.m_128379_("Hostile",   isHostile());
        tag.m_128347_("MigAngle",   migrationAngle);
        tag.m_128347_("MigCX",      migrationCentreX);
        tag.m_128347_("MigCZ",      migrationCentreZ);
        tag.m_128347_("MigY",       migrationFlightY);
        tag.m_128405_("MilkCooldown",  milkCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Read after the parent, so these values replace anything it set. "Leash" is kept only
        // when it is a compound (NBT type 10), and m_6119_ consumes it later.
        super.m_7378_(tag);
        setSaddled(tag.m_128471_("HasSaddle"));
        setMigrating(tag.m_128471_("Migrating"));
        setHostileMode(tag.m_128471_("Hostile"));
        migrationAngle   = tag.m_128459_("MigAngle");
        migrationCentreX = tag.m_128459_("MigCX");
        migrationCentreZ = tag.m_128459_("MigCZ");
        migrationFlightY = tag.m_128459_("MigY");
        milkCooldown     = tag.m_128451_("MilkCooldown");
        savedLeash       = tag.m_128425_("Leash", 10) ? tag.m_128469_("Leash") : null;
    }

    // ─────────────────────────────────────────────────────────────────
    //  Geckolib animation
    // ─────────────────────────────────────────────────────────────────
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar reg) {
        // Swim loop — always playing, 5-tick transition
        reg.add(new AnimationController<>(this, "swim", 5, state -> {
            state.getController().setAnimation(SWIM_ANIM);
            return PlayState.CONTINUE;
        }));
        // Breach — in hostile mode, at most once per 200-tick cooldown
        reg.add(new AnimationController<>(this, "breach", 0, state -> {
            // While a breach is playing and the cooldown is still running, the controller keeps it
            // going. Once the cooldown reaches 0 on a hostile whale it restarts the breach and
            // resets the cooldown to 200, at most one breach every 10 s. A peaceful whale stops
            // the controller.
            if (breachCooldown > 0 && !state.getController().hasAnimationFinished()) return PlayState.CONTINUE;
            if (isHostile() && breachCooldown <= 0) {
                breachCooldown = 200;
                state.getController().setAnimation(BREACH_ANIM);
                return PlayState.CONTINUE;
            }
            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }
}
