// Stand-in for Minecraft's LadderBlock: a climbable ladder (wall facing is not kept here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LadderBlock extends Block {
    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
