// Stand-in for AE2's AEProcessingPattern: a processing pattern read from its encoded item key.
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;

import net.minecraft.nbt.CompoundTag;

public class AEProcessingPattern implements IPatternDetails {
    private final AEItemKey definition;

    public AEProcessingPattern(AEItemKey definition) {
        CompoundTag tag = definition.getTag();
        if (tag == null || !tag.m_128441_("in") || !tag.m_128441_("out")) throw new IllegalArgumentException("No encoded pattern in " + definition);
        this.definition = definition;
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }
}
