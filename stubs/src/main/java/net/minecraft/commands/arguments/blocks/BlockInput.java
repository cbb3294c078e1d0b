// Stand-in for Minecraft's BlockInput: a block state typed in a command, with the block entity data typed after it
// ({...}), which placing loads into the new block entity.
package net.minecraft.commands.arguments.blocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockInput {
    private final BlockState state;
    @Nullable
    private final CompoundTag tag;

    public BlockInput(BlockState state, @Nullable CompoundTag tag) {
        this.state = state;
        this.tag = tag;
    }

    /** getState() */
    public BlockState m_114669_() {
        return state;
    }

    /** place(ServerLevel, BlockPos, int): false when the block was already that state */
    public boolean m_114670_(ServerLevel level, BlockPos pos, int flags) {
        if (!level.m_7731_(pos, state, flags)) return false;
        BlockEntity be = tag == null ? null : level.m_7702_(pos);
        if (be != null) be.m_142466_(tag);
        return true;
    }
}
