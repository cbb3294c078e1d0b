// Stand-in for GTCEu's OreVeinWorldEntry: the ore vein of one chunk: its definition (by id), yield and operations left.
package com.gregtechceu.gtceu.api.data.worldgen.bedrockore;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.registry.GTRegistries;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class OreVeinWorldEntry {
    /** The registry id of the vein's definition, as text. */
    private String veinId;
    private int oreYield;
    private int operationsRemaining;

    public OreVeinWorldEntry(@Nullable BedrockOreDefinition vein, int oreYield, int operationsRemaining) {
        ResourceLocation id = vein == null ? null : GTRegistries.BEDROCK_ORE_DEFINITIONS.getKey(vein);
        // The entry keeps only the definition's id as text, falling back to the definition's own
        // id when it is not registered; GTCEu's entry keeps the definition itself.
        this.veinId = id == null ? (vein == null ? null : vein.getId().toString()) : id.toString();
        this.oreYield = oreYield;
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
        tag.m_128405_("oreYield", oreYield);
        tag.m_128405_("operationsRemaining", operationsRemaining);
        return tag;
    }

    public static OreVeinWorldEntry readFromNBT(CompoundTag tag) {
        OreVeinWorldEntry e = new OreVeinWorldEntry(null, tag.m_128451_("oreYield"), tag.m_128451_("operationsRemaining"));
        // The id text is kept as read, even when no definition is registered under it, unlike
        // GTCEu, which looks the id up in the registry and keeps the definition it finds.
        e.veinId = tag.m_128441_("vein") ? tag.m_128461_("vein") : null;
        return e;
    }
}
