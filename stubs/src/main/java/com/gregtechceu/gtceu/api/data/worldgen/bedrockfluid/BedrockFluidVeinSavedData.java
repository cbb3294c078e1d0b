// Stand-in for GTCEu's BedrockFluidVeinSavedData: a level's fluid veins by chunk, saved as the level's "gtceu_bedrock_fluid_vein" data.
package com.gregtechceu.gtceu.api.data.worldgen.bedrockfluid;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Unlike GTCEu's class, this stub generates no vein for a chunk without an entry and never calls
 * setDirty, so map changes are saved only if a caller marks it dirty.
 */
public class BedrockFluidVeinSavedData extends SavedData {
    public final HashMap<ChunkPos, FluidVeinWorldEntry> veinFluids = new HashMap<>();

    public static BedrockFluidVeinSavedData getOrCreate(ServerLevel level) {
        return level.m_8895_().m_164861_(BedrockFluidVeinSavedData::load, BedrockFluidVeinSavedData::new, "gtceu_bedrock_fluid_vein");
    }

    private static BedrockFluidVeinSavedData load(CompoundTag tag) {
        BedrockFluidVeinSavedData data = new BedrockFluidVeinSavedData();
        ListTag list = tag.m_128437_("veinInfo", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            data.veinFluids.put(new ChunkPos(e.m_128454_("pos")), FluidVeinWorldEntry.readFromNBT(e.m_128469_("info")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<ChunkPos, FluidVeinWorldEntry> e : veinFluids.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("pos", e.getKey().m_45588_());
            t.m_128365_("info", e.getValue().writeToNBT());
            list.add(t);
        }
        tag.m_128365_("veinInfo", list);
        return tag;
    }
}
