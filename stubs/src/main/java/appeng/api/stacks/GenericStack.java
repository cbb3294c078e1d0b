// Stand-in for AE2's GenericStack: a key with an amount; saved as the key's generic tag plus "#" for the amount.
package appeng.api.stacks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public record GenericStack(AEKey what, long amount) {
    public GenericStack {
        if (what == null) throw new IllegalArgumentException("what is null");
    }

    /** The stack of the item stack's key and count, or null for an empty stack. */
    public static GenericStack fromItemStack(ItemStack stack) {
        AEItemKey key = AEItemKey.of(stack);
        return key == null ? null : new GenericStack(key, stack.m_41613_());
    }

    public static CompoundTag writeTag(GenericStack stack) {
        if (stack == null) return new CompoundTag();
        CompoundTag tag = stack.what.toTagGeneric();
        tag.m_128356_("#", stack.amount);
        return tag;
    }

    /** The stack saved by writeTag, or null when the tag is empty or its key unreadable. */
    public static GenericStack readTag(CompoundTag tag) {
        if (tag == null || tag.m_128456_()) return null;
        AEKey key = AEKey.fromTagGeneric(tag);
        return key == null ? null : new GenericStack(key, tag.m_128454_("#"));
    }
}
