// Stand-in for Minecraft's Mob: a living entity with AI goals (ticked on the server), navigation, a target, hand and
// armour slots with drop chances, and a leash (a lead in hand leashes it; the leash breaks when the holder dies and is
// saved with the mob).
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Runs goals, navigation and the leash on the server, keeps equipment in its own lists, and saves
 * hands, armour, handedness and leash; unlike vanilla, it does not save drop chances or the no-AI
 * flag.
 */
public abstract class Mob extends LivingEntity {
    private final NonNullList<ItemStack> handItems = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armorItems = NonNullList.m_122780_(4, ItemStack.f_41583_);
    private final float[] handDropChances = new float[2];
    private final float[] armorDropChances = new float[4];
    private LivingEntity target;
    private Entity leashHolder;
    private CompoundTag leashInfoTag;
    private boolean leftHanded;
    /** moveControl */
    protected MoveControl f_21342_;
    /** lookControl */
    protected LookControl f_21365_;
    /** navigation */
    protected PathNavigation f_21344_;
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    private boolean noAi;
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    /** xpReward */
    protected int f_21364_;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        Arrays.fill(handDropChances, 0.085F);
        Arrays.fill(armorDropChances, 0.085F);
        this.f_21342_ = new MoveControl(this);
        this.f_21365_ = new LookControl(this);
        this.f_21344_ = m_6037_(level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /** createMobAttributes() */
    public static AttributeSupplier.Builder m_21552_() {
        // Vanilla also adds attack knockback here; this stub adds only the follow range of 16.
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D);
    }

    /** registerGoals() */
    protected void m_8099_() {
    }

    /** createNavigation(Level) */
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    /** getNavigation() */
    public PathNavigation m_21573_() {
        return f_21344_;
    }

    /** getLookControl() */
    public LookControl m_21563_() {
        return f_21365_;
    }

    /** getTarget() */
    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget(LivingEntity) */
    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    /** finalizeSpawn(ServerLevelAccessor, DifficultyInstance, MobSpawnType, SpawnGroupData, CompoundTag) */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // Vanilla also gives the follow range a random spawn bonus here; this stub only rolls
        // left-handedness.
        leftHanded = f_19796_.m_188501_() < 0.05F;
        return spawnData;
    }

    /** getAmbientSound(): sounds are not played here */
    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    public int m_213860_() {
        return f_21364_;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) m_6119_();
    }

    /** setNoAi(boolean) */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    @Override
    protected void m_6140_() {
        // Vanilla also ticks the move, look and jump controls in this step; this stub ticks only
        // the two goal selectors and navigation.
        if (noAi) return;
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
    }

    // ---- combat ----

    /** doHurtTarget(Entity): the attack damage attribute, as a mob attack */
    @Override
    public boolean m_7327_(Entity target) {
        // A mob without attack damage deals 0 here, where vanilla throws; this stub also skips
        // enchantment bonuses, knockback and fire aspect.
        float damage = m_21204_().m_22171_(Attributes.f_22281_) ? (float) m_21133_(Attributes.f_22281_) : 0.0F;
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }

    // ---- equipment ----

    @Override
    public Iterable<ItemStack> m_6168_() {
        return armorItems;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems.get(slot.m_20749_()) : armorItems.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) handItems.set(slot.m_20749_(), stack);
        else armorItems.set(slot.m_20749_(), stack);
    }

    /** setDropChance(EquipmentSlot, float): above 1 the item always drops */
    public void m_21409_(EquipmentSlot slot, float chance) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) handDropChances[slot.m_20749_()] = chance;
        else armorDropChances[slot.m_20749_()] = chance;
    }

    /** drops each equipped item by its chance (always above 1, else only when a player hit it lately) */
    @Override
    protected void m_5907_() {
        super.m_5907_();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = slot.m_20743_() == EquipmentSlot.Type.HAND ? handDropChances[slot.m_20749_()] : armorDropChances[slot.m_20749_()];
            // Unlike vanilla, this needs no recent player hit, ignores looting and curse of
            // vanishing, and does not damage the dropped item.
            if (!stack.m_41619_() && chance > 0 && (chance > 1.0F || f_19796_.m_188501_() < chance)) {
                m_19983_(stack);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public HumanoidArm m_5737_() {
        return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    // ---- interaction and leash ----

    /** interact: the holder takes the leash back; a lead in hand leashes the mob; else mobInteract */
    @Override
    public final InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) return InteractionResult.PASS;
        if (m_21524_() == player) {
            m_21455_(true, !player.m_150110_().f_35937_);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        ItemStack stack = player.m_21120_(hand);
        // Vanilla also handles name tags and spawn eggs before mobInteract; this stub checks only
        // for a lead.
        if (stack.m_150930_(Items.f_42655_) && m_6573_(player)) {
            m_21463_(player, true);
            stack.m_41774_(1);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        InteractionResult result = m_6071_(player, hand);
        return result.m_19077_() ? result : super.m_6096_(player, hand);
    }

    /** mobInteract(Player, InteractionHand) */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** canBeLeashed(Player) */
    public boolean m_6573_(Player player) {
        return !m_21523_() && !(this instanceof Enemy);
    }

    /** isLeashed() */
    public boolean m_21523_() {
        return leashHolder != null;
    }

    /** getLeashHolder() */
    @Nullable
    public Entity m_21524_() {
        return leashHolder;
    }

    /** setLeashedTo(Entity, boolean) */
    public void m_21463_(Entity holder, boolean broadcast) {
        // This stub ignores the broadcast flag; vanilla sends a link packet to clients when it is
        // set on the server.
        leashHolder = holder;
        leashInfoTag = null;
    }

    /** dropLeash(boolean, boolean): with dropLead a lead drops on the server */
    public void m_21455_(boolean broadcast, boolean dropLead) {
        if (leashHolder == null) return;
        leashHolder = null;
        leashInfoTag = null;
        if (!m_9236_().f_46443_ && dropLead) m_19998_(Items.f_42655_);
    }

    /** tickLeash(): restores a saved leash; a holder that is gone or dead drops it */
    protected void m_6119_() {
        if (leashInfoTag != null) restoreLeashFromSave();
        if (leashHolder != null && (!m_6084_() || !leashHolder.m_6084_())) m_21455_(true, true);
    }

    private void restoreLeashFromSave() {
        if (!(m_9236_() instanceof ServerLevel level) || leashInfoTag == null) return;
        if (leashInfoTag.m_128403_("UUID")) {
            UUID id = leashInfoTag.m_128342_("UUID");
            for (Entity e : level.allEntities()) {
                if (e.m_20148_().equals(id)) {
                    m_21463_(e, true);
                    return;
                }
            }
        } else if (leashInfoTag.m_128441_("X")) {
            BlockPos pos = new BlockPos(leashInfoTag.m_128451_("X"), leashInfoTag.m_128451_("Y"), leashInfoTag.m_128451_("Z"));
            m_21463_(LeashFenceKnotEntity.m_31844_(level, pos), true);
            return;
        }
        if (f_19797_ > 100) {
            m_19998_(Items.f_42655_);
            leashInfoTag = null;
        }
    }

    // ---- NBT ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("HandItems", items(handItems));
        tag.m_128365_("ArmorItems", items(armorItems));
        tag.m_128379_("LeftHanded", leftHanded);
        if (leashHolder != null) {
            CompoundTag leash = new CompoundTag();
            if (leashHolder instanceof LivingEntity) {
                leash.m_128362_("UUID", leashHolder.m_20148_());
            } else if (leashHolder instanceof LeashFenceKnotEntity knot) {
                BlockPos pos = knot.m_31748_();
                leash.m_128405_("X", pos.m_123341_());
                leash.m_128405_("Y", pos.m_123342_());
                leash.m_128405_("Z", pos.m_123343_());
            }
            tag.m_128365_("Leash", leash);
        } else if (leashInfoTag != null) {
            tag.m_128365_("Leash", leashInfoTag.m_6426_());
        }
    }

    private static ListTag items(List<ItemStack> stacks) {
        ListTag list = new ListTag();
        for (ItemStack stack : stacks) list.add(stack.m_41739_(new CompoundTag()));
        return list;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag hands = tag.m_128437_("HandItems", 10);
        for (int i = 0; i < Math.min(hands.size(), handItems.size()); i++) handItems.set(i, ItemStack.m_41712_(hands.m_128728_(i)));
        ListTag armor = tag.m_128437_("ArmorItems", 10);
        for (int i = 0; i < Math.min(armor.size(), armorItems.size()); i++) armorItems.set(i, ItemStack.m_41712_(armor.m_128728_(i)));
        leftHanded = tag.m_128471_("LeftHanded");
        if (tag.m_128425_("Leash", 10)) leashInfoTag = tag.m_128469_("Leash");
    }
}
