// Stand-in for Minecraft's Player: a living entity that belongs to a game profile, with an inventory, abilities, food
// data, item cooldowns and its inventory menu. On the server it is moved by its client, not by physics; on death it
// drops its inventory.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.ForgeEventFactory;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private Pose forcedPose;
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu */
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0);
        this.f_36095_ = new InventoryMenu(inventory, level == null || !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    /** getGameProfile() */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public String m_6302_() {
        return gameProfile.getName();
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    public Component getName() {
        return m_7755_();
    }

    /** getDisplayName(): the name after its team's prefix */
    @Override
    public Component m_5446_() {
        return m_5647_() instanceof net.minecraft.world.scores.PlayerTeam team
                ? Component.m_237119_().m_7220_(team.m_83370_()).m_7220_(m_7755_()) : m_7755_();
    }

    /** oBob, bob: view bobbing, not advanced */
    public float f_36099_;
    /** DATA_PLAYER_MODE_CUSTOMISATION: the shown skin parts */
    protected static final net.minecraft.network.syncher.EntityDataAccessor<Byte> f_36089_ =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(Player.class, net.minecraft.network.syncher.EntityDataSerializers.f_135027_);
    /** experienceLevel */
    public int f_36078_;
    /** totalExperience */
    public int f_36079_;
    /** experienceProgress */
    public float f_36080_;
    public float f_36100_;

    /** isModelPartShown(PlayerModelPart): every skin layer is shown */
    public boolean m_36170_(PlayerModelPart part) {
        return true;
    }

    /** displayClientMessage(Component, boolean) */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** getInventory() */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities() */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getFoodData() */
    public FoodData m_36324_() {
        return foodData;
    }

    /** checkMovementStatistics(double, double, double): called for each move; movement statistics are not kept here */
    public void m_36378_(double dx, double dy, double dz) {
    }

    /** getCooldowns() */
    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    /** isCreative(): creative players build instantly */
    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    /** isSecondaryUseActive() */
    public boolean m_36341_() {
        return m_6144_();
    }

    /** mayUseItemAt(BlockPos, Direction, ItemStack) */
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) {
        return abilities.f_35938_;
    }

    /** Forge: a pose that other code forces on the player (null: none) */
    public void setForcedPose(@Nullable Pose pose) {
        this.forcedPose = pose;
    }

    @Nullable
    public Pose getForcedPose() {
        return forcedPose;
    }

    /** openMenu(MenuProvider): a player without a connection opens nothing */
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** closeContainer() */
    public void m_6915_() {
        f_36096_ = f_36095_;
    }

    // ---- items ----

    /** addItem(ItemStack) */
    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /** drop(ItemStack, boolean) */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        return m_7197_(stack, false, includeThrowerName);
    }

    /** drop(ItemStack, boolean, boolean): an item entity at the player's eyes, thrown forward or scattered */
    @Nullable
    public ItemEntity m_7197_(ItemStack stack, boolean throwRandomly, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.m_32010_(40);
        if (throwRandomly) {
            float speed = f_19796_.m_188501_() * 0.5F;
            float angle = f_19796_.m_188501_() * (float) (Math.PI * 2);
            item.m_20334_(-Math.sin(angle) * speed, 0.2D, Math.cos(angle) * speed);
        } else {
            item.m_20256_(m_20154_().m_82490_(0.3D));
        }
        if (captureDrops() != null) captureDrops().add(item);
        else m_9236_().m_7967_(item);
        return item;
    }

    @Override
    protected void m_5907_() {
        super.m_5907_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                m_7197_(stack, true, false);
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    // ---- equipment ----

    @Override
    public Iterable<ItemStack> m_6168_() {
        return inventory.f_35975_;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.m_6836_(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    // ---- damage, ticks ----

    /** attack(Entity): a hit with the player's attack damage, as a player attack */
    public void m_5706_(Entity target) {
        target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_));
    }

    /** interactOn(Entity, InteractionHand): Forge's EntityInteract first (a cancelled one gives its result), then the
     *  entity's own interact */
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        InteractionResult cancel = ForgeHooks.onInteractEntity(this, entity, hand);
        return cancel != null ? cancel : entity.m_6096_(this, hand);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || abilities.f_35934_ && !source.m_269533_(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean m_6109_() {
        return false;
    }

    @Override
    public void m_8119_() {
        ForgeEventFactory.onPlayerPreTick(this);
        super.m_8119_();
        cooldowns.m_41518_();
        inventory.m_36068_();
        if (!m_9236_().f_46443_ && f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) m_6915_();
        ForgeEventFactory.onPlayerPostTick(this);
    }

    // ---- NBT ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        abilities.m_35945_(tag);
        tag.m_128405_("foodLevel", foodData.m_38702_());
        tag.m_128350_("foodSaturationLevel", foodData.m_38722_());
        tag.m_128350_("XpP", f_36080_);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        abilities.m_35950_(tag);
        if (tag.m_128425_("foodLevel", 99)) {
            foodData.m_38705_(tag.m_128451_("foodLevel"));
            foodData.m_38717_(tag.m_128457_("foodSaturationLevel"));
        }
        f_36080_ = tag.m_128457_("XpP");
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(f_36089_, (byte) 0);
    }

    /** giveExperienceLevels(int): a negative count takes levels, never below 0 */
    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36080_ = 0.0F;
            f_36079_ = 0;
        }
    }

    /** onUpdateAbilities(): tells the client the abilities (no client here) */
    public void m_6885_() {
    }

    /** Forge: while alive, the player answers the item handler capability with its inventory (all slots). */
    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, @Nullable Direction side) {
        if (cap == net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER && m_6084_())
            return net.minecraftforge.common.util.LazyOptional.of(() -> new net.minecraftforge.items.wrapper.InvWrapper(inventory)).cast();
        return super.getCapability(cap, side);
    }
}
