// Stand-in for Minecraft's BedBlock: a two-part bed (foot where it is placed, head in the facing direction); each
// part goes when the other is gone. Sleeping is not simulated.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * On the server, setPlacedBy puts the head one step along the facing. In updateShape, each part
 * copies OCCUPIED from its partner and becomes air once that partner is gone.
 */
public abstract class BedBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /** PART */
    public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.f_61391_;
    /** OCCUPIED */
    public static final BooleanProperty f_49441_ = BooleanProperty.m_61465_("occupied");
    private final DyeColor color;

    public BedBlock(DyeColor color, BlockBehaviour.Properties properties) {
        super(properties);
        this.color = color;
        m_49959_(m_49966_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_49440_, BedPart.FOOT).m_61124_(f_49441_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_49440_, f_49441_);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_();
        BlockPos head = context.m_8083_().m_121945_(facing);
        // Only checks that the head spot can be replaced, while the game also requires the head to
        // lie inside the world border.
        return context.m_43725_().m_8055_(head).m_60629_(context) ? m_49966_().m_61124_(f_54117_, facing) : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (!level.f_46443_) {
            BlockPos head = pos.m_121945_(state.m_61143_(f_54117_));
            level.m_7731_(head, state.m_61124_(f_49440_, BedPart.HEAD), 3);
            level.m_6289_(pos, Blocks.f_50016_);
            state.m_60701_(level, pos, 3);
        }
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        Direction toOther = state.m_61143_(f_49440_) == BedPart.FOOT ? state.m_61143_(f_54117_) : state.m_61143_(f_54117_).m_122424_();
        if (direction == toOther) {
            boolean partner = neighborState.m_60713_(this) && neighborState.m_61143_(f_49440_) != state.m_61143_(f_49440_);
            return partner ? state.m_61124_(f_49441_, neighborState.m_61143_(f_49441_)) : Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }
}
