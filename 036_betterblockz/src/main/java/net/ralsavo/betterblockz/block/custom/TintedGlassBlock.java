/*
 * Adds no behaviour of its own; everything beyond passing the properties through comes from
 * AbstractGlassBlock.
 */
package net.ralsavo.betterblockz.block.custom;

import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class TintedGlassBlock extends AbstractGlassBlock {

    public TintedGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
