// Stand-in for Minecraft's Item: a kind of item, with its properties and the hooks the game calls on use, tooltip, tick and craft.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.extensions.IForgeItem;

public class Item implements ItemLike, IForgeItem {
    /** BY_BLOCK */
    public static final Map<Block, Item> f_41373_ = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final FoodProperties foodProperties;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.foodProperties = properties.foodProperties;
    }

    /** byBlock(Block) */
    public static Item m_41439_(Block block) {
        return f_41373_.getOrDefault(block, Items.f_41852_);
    }

    public static Item byBlock(Block block) {
        return m_41439_(block);
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** getMaxStackSize() */
    public int m_41459_() {
        return maxStackSize;
    }

    /** getMaxDamage() */
    public int m_41462_() {
        return maxDamage;
    }

    /** getRarity(ItemStack) */
    public Rarity m_41460_(ItemStack stack) {
        // Enchanting does not raise the rarity here, unlike Minecraft, which lifts common and
        // uncommon to rare and rare to epic for enchanted stacks.
        return rarity;
    }

    /** getDefaultInstance() */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** getDescriptionId(): "item.namespace.path" from the registry id. */
    protected String m_41467_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
            descriptionId = "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    /** getDescriptionId() */
    public String m_5524_() {
        return m_41467_();
    }

    /** getDescriptionId(ItemStack) */
    public String m_5671_(ItemStack stack) {
        return m_5524_();
    }

    /** getName(ItemStack) */
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5671_(stack));
    }

    /** getDescription() */
    public Component m_41466_() {
        return Component.m_237115_(m_5524_());
    }

    /** isEdible() */
    public boolean m_41472_() {
        return foodProperties != null;
    }

    /** getFoodProperties() */
    public FoodProperties m_41473_() {
        return foodProperties;
    }

    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) {
        return m_41473_();
    }

    /** isEnabled(FeatureFlagSet): no item here needs an experimental feature. */
    public boolean m_245993_(FeatureFlagSet enabledFeatures) {
        return true;
    }

    /** use(Level, Player, InteractionHand): food starts being eaten if the player can eat, anything else passes. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!m_41472_()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // Food marked as always edible is not let through for a full player here, unlike
        // Minecraft.
        if (player.m_150110_().f_35934_ || player.m_36324_().m_38702_() < 20) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    /** finishUsingItem(ItemStack, Level, LivingEntity): food feeds a player and one is used up. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!m_41472_()) {
            return stack;
        }
        if (entity instanceof Player player) {
            // Only nutrition and saturation are given, while Minecraft also applies the food's
            // effects and plays the eating sounds.
            player.m_36324_().m_38707_(foodProperties.m_38744_(), foodProperties.m_38745_());
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        } else {
            stack.m_41774_(1);
        }
        return stack;
    }

    /** useOn(UseOnContext) */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** interactLivingEntity(ItemStack, Player, LivingEntity, InteractionHand) */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** appendHoverText(ItemStack, Level, List, TooltipFlag) */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** inventoryTick(ItemStack, Level, Entity, int, boolean) */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    /** onCraftedBy(ItemStack, Level, Player) */
    public void m_7836_(ItemStack stack, Level level, Player player) {
    }

    /** isFoil(ItemStack) */
    public boolean m_5812_(ItemStack stack) {
        // Enchanted stacks get no glint here, while Minecraft returns true for them.
        return false;
    }

    /** getUseDuration(ItemStack) */
    public int m_8105_(ItemStack stack) {
        // Fast food is not shortened to 16 ticks here, unlike Minecraft.
        return m_41472_() ? 32 : 0;
    }

    /** getUseAnimation(ItemStack) */
    public UseAnim m_6164_(ItemStack stack) {
        return m_41472_() ? UseAnim.EAT : UseAnim.NONE;
    }

    /** getTooltipImage(ItemStack) */
    public Optional<TooltipComponent> m_142422_(ItemStack stack) {
        return Optional.empty();
    }

    /** getPlayerPOVHitResult(Level, Player, ClipContext.Fluid): what the player looks at within reach. */
    protected static BlockHitResult m_41435_(Level level, Player player, ClipContext.Fluid fluidMode) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(5.0));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluidMode, player));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this));
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        FoodProperties foodProperties;

        /** stacksTo(int) */
        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** durability(int) */
        public Properties m_41503_(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        /** food(FoodProperties) */
        public Properties m_41489_(FoodProperties food) {
            this.foodProperties = food;
            return this;
        }

        /** rarity(Rarity) */
        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
