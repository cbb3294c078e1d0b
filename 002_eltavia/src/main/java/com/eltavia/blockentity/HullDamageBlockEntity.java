/*
 * Holds a hull block's hit count, persisted under "HullHits".
 */
package com.eltavia.blockentity;

import com.eltavia.registry.EltaViaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stores the number of hits a hull block has taken.
 */
public class HullDamageBlockEntity extends BlockEntity {

    private static final String NBT_HITS = "HullHits";

    private int hits = 0;

    public HullDamageBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.HULL_DAMAGE.get(), pos, state);
    }

    public int getHits() { return hits; }

    public void setHits(int h) {
        // setChanged makes sure the new count is saved with the chunk.
        hits = h;
        setChanged();
    }

    @Override
    public void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putInt(NBT_HITS, hits);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        // A missing key keeps the current value, which is 0 for a new entity.
        if (tag.contains(NBT_HITS)) hits = tag.getInt(NBT_HITS);
    }
}
