// Stand-in for AE2's AEProcessingPattern: a processing pattern read from its encoded item key.
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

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

    /** The encoded inputs, slot by slot (null for an empty slot). */
    public GenericStack[] getSparseInputs() {
        return read("in");
    }

    /** The encoded outputs, slot by slot (null for an empty slot). */
    public GenericStack[] getSparseOutputs() {
        return read("out");
    }

    private GenericStack[] read(String key) {
        ListTag list = definition.getTag().m_128437_(key, 10);
        GenericStack[] stacks = new GenericStack[list.size()];
        for (int i = 0; i < stacks.length; i++) stacks[i] = GenericStack.readTag(list.m_128728_(i));
        return stacks;
    }
}
