// Stand-in for AE2's ProcessingPatternItem: an encoded processing pattern; its inputs and outputs are kept in the
// stack's NBT ("in", "out": generic stacks, an empty tag for an empty slot).
package appeng.crafting.pattern;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ProcessingPatternItem extends Item {
    public ProcessingPatternItem(Item.Properties properties) {
        super(properties);
    }

    /** The pattern the key encodes, or null when the key holds none. */
    public AEProcessingPattern decode(AEItemKey what, Level level) {
        if (what == null || !what.hasTag()) return null;
        try {
            return new AEProcessingPattern(what);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public ItemStack encode(GenericStack[] sparseInputs, GenericStack[] sparseOutputs) {
        ItemStack stack = new ItemStack(this);
        stack.m_41784_().m_128365_("in", write(sparseInputs));
        stack.m_41784_().m_128365_("out", write(sparseOutputs));
        return stack;
    }

    private static ListTag write(GenericStack[] stacks) {
        ListTag list = new ListTag();
        for (GenericStack s : stacks) list.add(GenericStack.writeTag(s));
        return list;
    }
}
