// Stand-in for Minecraft's ItemStack: an item, a count and an NBT tag, with copy/split/grow/shrink, equality and save/load;
// its capabilities (the item's initCapabilities and attached ones) are gathered on first use and saved under "ForgeCaps".
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public final class ItemStack extends CapabilityProvider<ItemStack> {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(net.minecraft.core.Holder<Item> item) {
        this(item.m_203334_());
    }

    public ItemStack(ItemLike item, int count) {
        this(item, count, null);
    }

    public ItemStack(ItemLike item, int count, CompoundTag capNBT) {
        super(ItemStack.class, true);
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        // Unlike the game, this stub never runs setDamageValue(getDamageValue()) for damageable
        // items while building the stack, so a new tool gets no "Damage" tag and hasTag() stays
        // false.
        if (this.item != null) {
            gatherCapabilities(() -> this.item.initCapabilities(this, capNBT));
            if (capNBT != null) {
                deserializeCaps(capNBT);
            }
        }
    }

    private ItemStack(CompoundTag saved) {
        this(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(saved.m_128461_("id"))), saved.m_128445_("Count"),
                saved.m_128425_("ForgeCaps", 10) ? saved.m_128469_("ForgeCaps") : null);
        if (saved.m_128425_("tag", 10)) {
            this.tag = saved.m_128469_("tag").m_6426_();
        }
    }

    /** getItem() */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public Item getItem() {
        return m_41720_();
    }

    /** is(Item) */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** is(TagKey) */
    public boolean m_204117_(TagKey<Item> key) {
        return key.contains(m_41720_());
    }

    /** isEmpty() */
    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    public boolean isEmpty() {
        return m_41619_();
    }

    /** getCount() */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public int getCount() {
        return m_41613_();
    }

    /** setCount(int) */
    public void m_41764_(int count) {
        this.count = count;
    }

    public void setCount(int count) {
        m_41764_(count);
    }

    /** grow(int) */
    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    /** shrink(int) */
    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    /** split(int): takes up to amount items off this stack into a new one. */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }

    /** getMaxStackSize() */
    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    public int getMaxStackSize() {
        return m_41741_();
    }

    /** isStackable() */
    public boolean m_41753_() {
        // Any damageable item counts as unstackable here, while the game refuses stacking only
        // when a damageable item is actually damaged.
        return m_41741_() > 1 && !m_41763_();
    }

    /** copy() */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count, serializeCaps());
        if (tag != null) {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    public ItemStack copy() {
        return m_41777_();
    }

    /** copyWithCount(int) */
    public ItemStack m_255036_(int count) {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    /** hasTag() */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    public boolean hasTag() {
        return m_41782_();
    }

    /** getTag() */
    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag getTag() {
        return m_41783_();
    }

    /** getOrCreateTag() */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** setTag(CompoundTag) */
    public void m_41751_(CompoundTag tag) {
        // Only stores the tag; the game's setTag also rewrites the damage value of damageable
        // items.
        this.tag = tag;
    }

    public void setTag(CompoundTag tag) {
        m_41751_(tag);
    }

    /** removeTagKey(String) */
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) {
            tag.m_128473_(key);
            if (tag.m_128456_()) {
                tag = null;
            }
        }
    }

    public void removeTagKey(String key) {
        m_41749_(key);
    }

    /** isDamageableItem() */
    public boolean m_41763_() {
        return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    /** getDamageValue() */
    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    /** setDamageValue(int) */
    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    /** enchant(Enchantment, int): adds {id, lvl} to the "Enchantments" list. */
    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag root = m_41784_();
        if (!root.m_128425_("Enchantments", 9)) {
            root.m_128365_("Enchantments", new ListTag());
        }
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", String.valueOf(BuiltInRegistries.f_256876_.m_7981_(enchantment)));
        // The level is stored as an int here, while the game stores "lvl" as a short.
        entry.m_128405_("lvl", level);
        root.m_128437_("Enchantments", 10).add(entry);
    }

    public void enchant(Enchantment enchantment, int level) {
        m_41663_(enchantment, level);
    }

    /** getHoverName(): the custom display name, else the item's name. */
    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            try {
                Component custom = Component.Serializer.m_130701_(display.m_128461_("Name"));
                if (custom != null) {
                    return custom;
                }
            } catch (RuntimeException e) {
                display.m_128473_("Name");
            }
        }
        return m_41720_().m_7626_(this);
    }

    /** save(CompoundTag) */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        out.m_128359_("id", String.valueOf(id));
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
        CompoundTag caps = m_41619_() ? null : serializeCaps();
        if (caps != null) {
            out.m_128365_("ForgeCaps", caps);
        }
        return out;
    }

    public CompoundTag serializeNBT() {
        return m_41739_(new CompoundTag());
    }

    /** The tag sent to clients with the stack. */
    public CompoundTag getShareTag() {
        // Returns the stack's own tag, while Forge asks the item, so an item's getShareTag
        // override has no effect in this stub.
        return m_41783_();
    }

    /** of(CompoundTag) */
    public static ItemStack m_41712_(CompoundTag saved) {
        // Nothing is caught here, so a malformed id throws, while the game catches the
        // RuntimeException and returns EMPTY.
        ItemStack stack = new ItemStack(saved);
        return stack.m_41619_() ? f_41583_ : stack;
    }

    public static ItemStack of(CompoundTag saved) {
        return m_41712_(saved);
    }

    /** isSameItem(ItemStack, ItemStack) */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_());
    }

    /** isSameItemSameTags(ItemStack, ItemStack) */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) {
            return false;
        }
        // Capabilities are not compared here, while Forge also requires areCapsCompatible for
        // non-empty stacks.
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    /** matches(ItemStack, ItemStack): same item, count and tag. */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) {
            return true;
        }
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    /** isEdible() */
    public boolean m_41614_() {
        return m_41720_().m_41472_();
    }

    /** isItemEnabled(FeatureFlagSet) */
    public boolean m_246617_(FeatureFlagSet enabledFeatures) {
        return m_41619_() || m_41720_().m_245993_(enabledFeatures);
    }

    /** getDescriptionId() */
    public String m_41778_() {
        return m_41720_().m_5671_(this);
    }

    /** getUseDuration() */
    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    /** inventoryTick(Level, Entity, int, boolean) */
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
        if (!m_41619_()) {
            m_41720_().m_6883_(this, level, entity, slot, selected);
        }
    }

    /** getTooltipLines(Player, TooltipFlag): the name, then what the item adds. */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        // Lists only the name, the item's own lines and, when advanced, the item id; the game also
        // adds enchantments, attribute modifiers, durability and more, and Forge fires its tooltip
        // event.
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        if (flag.m_7050_()) {
            lines.add(Component.m_237113_(String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_()))));
        }
        return lines;
    }

    /** useOn(UseOnContext) */
    public InteractionResult m_41661_(UseOnContext context) {
        return m_41720_().m_6225_(context);
    }

    /** use(Level, Player, InteractionHand) */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /** onCraftedBy(Level, Player, int) */
    public void m_41678_(Level level, Player player, int amount) {
        // The amount is ignored and no crafted statistic is awarded, unlike the game.
        m_41720_().m_7836_(this, level, player);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
