// Stand-in for Minecraft's LevelChunk: a chunk of a level, a view on the level's own block storage.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    /** getLevel() */
    public Level m_62953_() {
        return level;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return level.m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return level.m_6425_(pos);
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return level.m_7702_(pos);
    }

    @Override
    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.m_8055_(pos);
        if (old == state) return null;
        // This delegates to the level's setBlock, with flag 64 only when moving, whereas
        // Minecraft's chunk writes into its own sections.
        level.m_6933_(pos, state, isMoving ? 64 : 0, 0);
        return old;
    }

    /** getBlockEntities(): the block entities in this chunk by position */
    public Map<BlockPos, BlockEntity> m_62954_() {
        // This builds a new map on each call rather than returning Minecraft's live one, so edits
        // to it change nothing.
        Map<BlockPos, BlockEntity> out = new HashMap<>();
        for (BlockEntity be : level.blockEntities()) {
            BlockPos p = be.m_58899_();
            if (!be.m_58901_() && p.m_123341_() >> 4 == f_187604_.f_45578_ && p.m_123343_() >> 4 == f_187604_.f_45579_) out.put(p, be);
        }
        return out;
    }

    @Override
    public int m_141928_() {
        return level.m_141928_();
    }

    @Override
    public int m_141937_() {
        return level.m_141937_();
    }
}
