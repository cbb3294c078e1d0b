/*
 * A plain block with no behaviour of its own beyond the given properties.
 */
package com.torlerel.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class AlienStoneBlock extends Block {
    public AlienStoneBlock(BlockBehaviour.Properties p) { super(p); }
}
