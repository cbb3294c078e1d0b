// Stand-in for AE2's AEItemKey: an item plus its NBT (count left out); equal keys stack together in ME storage.
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class AEItemKey extends AEKey {
    static final AEKeyType TYPE = new AEKeyType(new ResourceLocation("ae2", "i"), AEItemKey.class, Component.m_237113_("Items")) {
        @Override
        public AEKey loadKeyFromTag(CompoundTag tag) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(tag.m_128461_("id")));
            return of(item, tag.m_128441_("tag") ? tag.m_128469_("tag") : null);
        }
    };

    private final Item item;
    private final CompoundTag tag;

    private AEItemKey(Item item, CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    /** The key of the stack's item and NBT, or null for an empty stack. */
    public static AEItemKey of(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        return of(stack.m_41720_(), stack.m_41783_());
    }

    /** The key of an item with the given NBT (copied; null for none), or null for no item or air. */
    public static AEItemKey of(ItemLike item, CompoundTag tag) {
        if (item == null || new ItemStack(item).m_41619_()) return null;
        return new AEItemKey(item.m_5456_(), tag == null ? null : tag.m_6426_());
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    public Item getItem() {
        return item;
    }

    /** The key's NBT (not a copy: do not change it), or null. */
    public CompoundTag getTag() {
        return tag;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public int getMaxStackSize() {
        return item.m_41459_();
    }

    public ItemStack toStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.m_41751_(tag.m_6426_());
        return stack;
    }

    @Override
    public CompoundTag toTag() {
        CompoundTag out = new CompoundTag();
        out.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey k && k.item == item && Objects.equals(k.tag, tag);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(item) * 31 + Objects.hashCode(tag);
    }

    @Override
    public String toString() {
        return tag == null ? String.valueOf(item) : item + tag.toString();
    }
}
