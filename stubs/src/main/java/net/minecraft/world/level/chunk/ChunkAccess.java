// Stand-in for Minecraft's ChunkAccess: a 16x16 column of a level whose blocks can be read and set.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements BlockGetter {
    /** chunkPos */
    protected final ChunkPos f_187604_;

    protected ChunkAccess(ChunkPos pos) {
        this.f_187604_ = pos;
    }

    /** getPos() */
    public ChunkPos m_7697_() {
        return f_187604_;
    }

    /** getStatus(): chunks here are always fully generated */
    public ChunkStatus m_6415_() {
        return ChunkStatus.f_62314_;
    }

    /** setBlockState(BlockPos, BlockState, boolean): returns the old state, or null when nothing changed */
    @Nullable
    public abstract BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving);
}
