package lu.zendarix.expandedae.api.misc;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.AEProcessingPattern;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PatternHelper {

    private PatternHelper() {
    }

    /**
     * The encoded processing pattern with every input and output amount multiplied by mult, or
     * divided by -mult when mult is negative. Any other stack, or a pattern whose amounts do not
     * all divide evenly, comes back unchanged.
     */
    public static ItemStack modifyPatterns(ItemStack stack, int mult, Level level) {
        if (!stack.m_150930_(AEItems.PROCESSING_PATTERN.m_5456_())) {
            return stack;
        }
        AEProcessingPattern pattern = AEItems.PROCESSING_PATTERN.m_5456_().decode(AEItemKey.of(stack), level);
        if (pattern == null) {
            return stack;
        }
        GenericStack[] inputs = scale(pattern.getSparseInputs(), mult);
        GenericStack[] outputs = scale(pattern.getSparseOutputs(), mult);
        if (inputs == null || outputs == null) {
            return stack;
        }
        return PatternDetailsHelper.encodeProcessingPattern(inputs, outputs);
    }

    /** The scaled stacks (empty slots stay empty), or null when an amount does not divide evenly. */
    private static GenericStack[] scale(GenericStack[] stacks, int mult) {
        GenericStack[] scaled = new GenericStack[stacks.length];
        for (int i = 0; i < stacks.length; i++) {
            GenericStack stack = stacks[i];
            if (stack == null) {
                continue;
            }
            if (mult < 0 && stack.amount() % -mult != 0) {
                return null;
            }
            scaled[i] = new GenericStack(stack.what(), mult < 0 ? stack.amount() / -mult : stack.amount() * mult);
        }
        return scaled;
    }
}
