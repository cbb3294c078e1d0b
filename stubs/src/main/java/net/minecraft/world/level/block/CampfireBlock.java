// Stand-in for Minecraft's CampfireBlock: a campfire, lit or not.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class CampfireBlock extends BaseEntityBlock {
    /** LIT */
    public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_;

    /**
     * Only properties here; Minecraft's constructor also takes particle spawning and fire damage.
     */
    protected CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** isLitCampfire(BlockState) */
    public static boolean m_51319_(BlockState state) {
        return state.m_61138_(f_51227_) && state.m_204336_(net.minecraft.tags.BlockTags.f_13087_) && state.m_61143_(f_51227_);
    }
}
