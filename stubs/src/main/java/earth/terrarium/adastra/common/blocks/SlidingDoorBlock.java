// Stand-in for Ad Astra's SlidingDoorBlock: a door block with facing, open, powered and part states; it does not
// place its other parts or open by itself here.
package earth.terrarium.adastra.common.blocks;

import earth.terrarium.adastra.common.blocks.properties.SlidingDoorPartProperty;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class SlidingDoorBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    public static final EnumProperty<SlidingDoorPartProperty> PART = EnumProperty.m_61587_("part", SlidingDoorPartProperty.class);

    public SlidingDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49965_().m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(OPEN, false)
                .m_61124_(POWERED, false).m_61124_(PART, SlidingDoorPartProperty.BOTTOM));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, OPEN, POWERED, PART);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // This stub creates no block entity even though the class extends BaseEntityBlock, while
        // Ad Astra's sliding door creates one here.
        return null;
    }
}
