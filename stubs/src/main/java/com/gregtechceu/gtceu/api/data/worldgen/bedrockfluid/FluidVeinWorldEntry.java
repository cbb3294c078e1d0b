// Stand-in for GTCEu's FluidVeinWorldEntry: the fluid vein of one chunk: its definition (by id), yield and operations left.
package com.gregtechceu.gtceu.api.data.worldgen.bedrockfluid;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.registry.GTRegistries;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class FluidVeinWorldEntry {
    /** The registry id of the vein's definition, as text. */
    private String veinId;
    private int fluidYield;
    private int operationsRemaining;

    public FluidVeinWorldEntry(@Nullable BedrockFluidDefinition vein, int fluidYield, int operationsRemaining) {
        ResourceLocation id = vein == null ? null : GTRegistries.BEDROCK_FLUID_DEFINITIONS.getKey(vein);
        // The entry keeps only the definition's id as text, falling back to the definition's own
        // id when it is not registered; GTCEu's entry keeps the definition itself.
        this.veinId = id == null ? (vein == null ? null : vein.getId().toString()) : id.toString();
        this.fluidYield = fluidYield;
        this.operationsRemaining = operationsRemaining;
    }

    public int getOperationsRemaining() {
        return operationsRemaining;
    }

    public void setOperationsRemaining(int operationsRemaining) {
        this.operationsRemaining = operationsRemaining;
    }

    public CompoundTag writeToNBT() {
        CompoundTag tag = new CompoundTag();
        if (veinId != null) tag.m_128359_("vein", veinId);
        tag.m_128405_("fluidYield", fluidYield);
        tag.m_128405_("operationsRemaining", operationsRemaining);
        return tag;
    }

    public static FluidVeinWorldEntry readFromNBT(CompoundTag tag) {
        FluidVeinWorldEntry e = new FluidVeinWorldEntry(null, tag.m_128451_("fluidYield"), tag.m_128451_("operationsRemaining"));
        // The id text is kept as read, even when no definition is registered under it, unlike
        // GTCEu, which looks the id up in the registry and keeps the definition it finds.
        e.veinId = tag.m_128441_("vein") ? tag.m_128461_("vein") : null;
        return e;
    }
}
