// Stand-in for Minecraft's LivingEntity: an entity with health, attributes, effects, equipment and simple physics.
// hurt() posts LivingAttackEvent and LivingHurtEvent, takes the health down after a 10-tick hurt cooldown, and at zero
// health the entity dies (LivingDeathEvent, drops through LivingDropsEvent, experience through
// LivingExperienceDropEvent) and is removed 20 ticks later.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    /** jumping */
    protected boolean f_20899_;
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private float health;
    protected boolean dead;
    private float lastHurt;
    private int invulnerableTime;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    /** swingingArm */
    public InteractionHand f_20912_;
    /** deathTime */
    public int f_20919_;
    /** hurtTime */
    public int f_20916_;
    /** yBodyRot */
    public float f_20883_;
    /** yBodyRotO */
    public float f_20884_;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    /** yHeadRot */
    public float f_20885_;
    /** yHeadRotO */
    public float f_20886_;
    /** xxa: sideways input */
    public float f_20900_;
    /** yya: up input */
    public float f_20901_;
    /** zza: forward input */
    public float f_20902_;

    /** setJumping(boolean) */
    public void m_6862_(boolean jumping) {
        f_20899_ = jumping;
    }

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = type == null ? null : DefaultAttributes.m_22297_(type);
        // When the type has no registered defaults, this stub falls back to the basic living set;
        // Minecraft builds the map from the type's registered defaults only.
        this.attributes = new AttributeMap(supplier != null ? supplier : m_21183_().m_22265_());
        this.health = m_21233_();
        // living things stand in the way of placing blocks
        this.f_19850_ = true;
    }

    /** createLivingAttributes() */
    public static AttributeSupplier.Builder m_21183_() {
        // Minecraft's set also has armor toughness and, under Forge, attributes such as swim speed
        // and gravity; this stub has only these four.
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_);
    }

    // ---- attributes ----

    /** getAttributes() */
    public AttributeMap m_21204_() {
        return attributes;
    }

    /** getAttributeValue(Attribute) */
    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    /** getSpeed() */
    public float m_6113_() {
        return attributes.m_22171_(Attributes.f_22279_) ? (float) m_21133_(Attributes.f_22279_) : 0.0F;
    }

    // ---- health ----

    /** getHealth() */
    public float m_21223_() {
        return health;
    }

    /** setHealth(float) */
    public void m_21153_(float health) {
        this.health = Math.max(0, Math.min(health, m_21233_()));
    }

    /** getMaxHealth() */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** heal(float) */
    public void m_5634_(float amount) {
        if (health > 0) m_21153_(health + amount);
    }

    /** isDeadOrDying() */
    public boolean m_21224_() {
        return health <= 0;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0;
    }

    /** isPickable(): a living body can be hit while it is in the level */
    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    /** isBaby() */
    public boolean m_6162_() {
        return false;
    }

    // ---- damage and death ----

    /** causeFallDamage(float, float, DamageSource): each block fallen beyond 3 costs the multiplier in health */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // There is no Jump Boost reduction and no Forge fall event here, unlike Minecraft; a
        // 5-block fall at multiplier 1 costs ceil(2 × 1) = 2 health.
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    /** hurt(DamageSource, float) */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_() == null || m_9236_().f_46443_ || m_21224_()) return false;
        boolean full;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
            full = true;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        }
        if (full) m_5834_();
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** actuallyHurt(DamageSource, float): LivingHurtEvent may change or cancel the damage */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        // Unlike Minecraft with Forge, no armor, protection or absorption is applied after
        // LivingHurtEvent and no LivingDamageEvent follows, so the event's amount comes straight
        // off health.
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.getAmount() <= 0) return;
        m_21153_(health - event.getAmount());
    }

    /** die(DamageSource) */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
        if (!m_9236_().f_46443_) m_6668_(source);
    }

    /** dropAllDeathLoot(DamageSource): the drops go through LivingDropsEvent */
    protected void m_6668_(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        captureDrops(drops);
        m_5907_();
        captureDrops(null);
        // Only what dropEquipment spawns is captured; unlike Minecraft, no loot-table drops are
        // made and the looting level in the event is always 0.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, lastHurtByPlayerTime > 0))) {
            drops.forEach(m_9236_()::m_7967_);
        }
    }

    /** dropEquipment() */
    protected void m_5907_() {
    }

    /** getExperienceReward() */
    public int m_213860_() {
        return 0;
    }

    /** tickDeath(): after 20 ticks the experience drops and the entity is removed */
    protected void m_6153_() {
        f_20919_++;
        if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
            if (lastHurtByPlayer != null || this instanceof Player) {
                LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, lastHurtByPlayer, m_213860_());
                if (!MinecraftForge.EVENT_BUS.post(event) && event.getDroppedExperience() > 0) {
                    // The whole amount goes into one orb, where Minecraft splits experience over
                    // several orbs and checks the mob-loot game rule.
                    m_9236_().m_7967_(new ExperienceOrb(m_9236_(), m_20185_(), m_20186_(), m_20189_(), event.getDroppedExperience()));
                }
            }
            m_142687_(RemovalReason.KILLED);
        }
    }

    /** getLastHurtByMob() */
    @Nullable
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp() */
    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    /** setLastHurtByMob(LivingEntity) */
    public void m_6703_(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }

    /** doHurtTarget(Entity): only mobs attack by themselves */
    public boolean m_7327_(Entity target) {
        return false;
    }

    /** canAttack(LivingEntity) */
    public boolean m_6779_(LivingEntity target) {
        return !(target instanceof Player p && p.m_7500_()) && target.m_6084_();
    }

    /** knockback(double, double, double) */
    public void m_147240_(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted before this, unlike Minecraft under Forge.
        strength *= 1.0D - m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0D, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0D - push.f_82479_, m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - push.f_82481_);
    }

    /** swing(InteractionHand) */
    public void m_6674_(InteractionHand hand) {
        f_20912_ = hand;
    }

    /** getHurtSound(DamageSource): sounds are not played here */
    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    /** getDeathSound() */
    @Nullable
    protected SoundEvent m_5592_() {
        return null;
    }

    /** getSoundVolume() */
    protected float m_6121_() {
        return 1.0F;
    }

    // ---- effects ----

    /** addEffect(MobEffectInstance) */
    public boolean m_7292_(MobEffectInstance effect) {
        return m_147207_(effect, null);
    }

    /** addEffect(MobEffectInstance, Entity): a stronger or longer effect replaces a weaker one */
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        // Minecraft merges the new instance into the old one and posts Forge's effect events; this
        // stub keeps whichever instance wins and posts nothing.
        if (old != null && old.m_19564_() > effect.m_19564_()) return false;
        if (old != null && old.m_19564_() == effect.m_19564_() && old.m_19557_() >= effect.m_19557_()) return false;
        activeEffects.put(effect.m_19544_(), effect);
        return true;
    }

    /** hasEffect(MobEffect) */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /** removeEffect(MobEffect) */
    public boolean m_21195_(MobEffect effect) {
        return activeEffects.remove(effect) != null;
    }

    // ---- equipment and hands ----

    /** getArmorSlots() */
    public abstract Iterable<ItemStack> m_6168_();

    /** getItemBySlot(EquipmentSlot) */
    public abstract ItemStack m_6844_(EquipmentSlot slot);

    /** setItemSlot(EquipmentSlot, ItemStack) */
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    /** getMainArm() */
    public abstract HumanoidArm m_5737_();

    /** getEquipmentSlotForItem(ItemStack): the slot a wearable stack goes to, else the main hand */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        net.minecraft.world.item.Equipable equipable = net.minecraft.world.item.Equipable.m_269088_(stack);
        return equipable != null ? equipable.m_40402_() : EquipmentSlot.MAINHAND;
    }

    /** getItemInHand(InteractionHand) */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand(InteractionHand, ItemStack) */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem() */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem() */
    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** startUsingItem(InteractionHand) */
    public void m_6672_(InteractionHand hand) {
        usedItemHand = hand;
        useItemRemaining = m_21120_(hand).m_41779_();
    }

    /** isUsingItem() */
    public boolean m_6117_() {
        return useItemRemaining > 0;
    }

    /** getUsedItemHand() */
    public InteractionHand m_7655_() {
        return usedItemHand;
    }

    /** getUseItem(): the stack being used, empty when none */
    public ItemStack m_21211_() {
        return m_6117_() && usedItemHand != null ? m_21120_(usedItemHand) : ItemStack.f_41583_;
    }

    /** stopUsingItem() */
    public void m_5810_() {
        useItemRemaining = 0;
    }

    /** isFallFlying(): elytra flight is not simulated */
    public boolean m_21255_() {
        return false;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        f_20885_ = yHeadRot;
    }

    // ---- ticking and movement ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20886_ = f_20885_;
        if (invulnerableTime > 0) invulnerableTime--;
        if (f_20916_ > 0) f_20916_--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        // This only counts down: no use tick runs and reaching zero does not finish the item's
        // use, unlike Minecraft.
        if (useItemRemaining > 0) useItemRemaining--;
        if (m_6084_()) m_8107_();
        if (m_21224_()) m_6153_();
    }

    /** aiStep(): effects count down, the server-side AI runs and the entity travels by its input */
    public void m_8107_() {
        activeEffects.values().removeIf(e -> !e.m_19552_(this, () -> { }));
        if (!m_9236_().f_46443_) m_6140_();
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
    }

    /** serverAiStep() */
    protected void m_6140_() {
    }

    /** isControlledByLocalInstance(): whether this side moves the entity (players are moved by their clients) */
    public boolean m_6109_() {
        return !m_9236_().f_46443_;
    }

    /** travel(Vec3): gravity, the input turned by the yaw, and drag */
    public void m_7023_(Vec3 input) {
        if (!m_6109_()) return;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0D, -0.08D, 0.0D));
        m_19920_(m_20096_() ? m_6113_() * 0.21600002F : 0.02F, input);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        // Every block counts as friction 0.6 (0.6 × 0.91 = 0.546), and water and lava get no
        // movement of their own, unlike Minecraft.
        float friction = m_20096_() ? 0.546F : 0.91F;
        m_20334_(motion.f_82479_ * friction, motion.f_82480_ * 0.98D, motion.f_82481_ * friction);
    }

    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    // ---- NBT ----

    @Override
    public void m_7380_(CompoundTag tag) {
        // Attributes and active effects are not saved here, unlike Minecraft, so they reset when
        // the entity is loaded.
        tag.m_128350_("Health", health);
        tag.m_128405_("HurtTime", f_20916_);
        tag.m_128405_("DeathTime", f_20919_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128451_("HurtTime");
        f_20919_ = tag.m_128451_("DeathTime");
    }

    /** onClimbable(): standing in a climbable block (ladder, vines, ...) */
    public boolean m_6147_() {
        return !m_5833_() && m_9236_().m_8055_(m_20183_()).m_204336_(net.minecraft.tags.BlockTags.f_13082_);
    }
}
