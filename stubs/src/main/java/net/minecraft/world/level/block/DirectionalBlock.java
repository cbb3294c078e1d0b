// Stand-in for Minecraft's DirectionalBlock: a block that faces one of the six directions.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class DirectionalBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    protected DirectionalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
