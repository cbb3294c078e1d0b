/*
 * Declares a plain block type that adds no behaviour to Block.
 */
package com.torlerel.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class TarShellBlock extends Block {
    public TarShellBlock(BlockBehaviour.Properties p) { super(p); }
}
