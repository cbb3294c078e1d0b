// Stand-in for Forge's IForgeBlockEntity: the hooks Forge adds to block entities; BlockEntity implements them
// (persistent data saved under "ForgeData", load and chunk-unload callbacks, update tags, render bounds).
package net.minecraftforge.common.extensions;

import net.minecraft.nbt.CompoundTag;

public interface IForgeBlockEntity {
    CompoundTag getPersistentData();
}
