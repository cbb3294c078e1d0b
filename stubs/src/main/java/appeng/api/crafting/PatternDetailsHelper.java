// Stand-in for AE2's PatternDetailsHelper: encodes processing patterns into AE2's processing pattern item.
package appeng.api.crafting;

import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;

import net.minecraft.world.item.ItemStack;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    public static ItemStack encodeProcessingPattern(GenericStack[] sparseInputs, GenericStack[] sparseOutputs) {
        return AEItems.PROCESSING_PATTERN.m_5456_().encode(sparseInputs, sparseOutputs);
    }
}
