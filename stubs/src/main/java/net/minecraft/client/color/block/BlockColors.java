// Stand-in for Minecraft's BlockColors: the tint functions per block that mods register; -1 for a block with none.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<Block, BlockColor> blockColors = new HashMap<>();

    /** register(BlockColor, Block...) */
    public void m_92589_(BlockColor color, Block... blocks) {
        for (Block b : blocks) blockColors.put(b, color);
    }

    /** getColor(BlockState, BlockAndTintGetter, BlockPos, int) */
    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        BlockColor color = blockColors.get(state.m_60734_());
        return color == null ? -1 : color.m_92566_(state, level, pos, tintIndex);
    }
}
