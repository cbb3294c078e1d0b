package net.ralsavo.betterblockz.block.custom;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Bloco que rotaciona para a direção oposta à direção em que o player está olhando
 */
public class TopRotateBlock extends Block {

    /**
     * Holds all six Direction values, so the stored direction can be UP or DOWN as well as
     * horizontal.
     */
    public static final DirectionProperty FACING = DirectionProperty.m_61549_("facing", Direction.values());

    public TopRotateBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default has to be one of the FACING values, and NORTH is one of them.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // m_7820_() retorna a direção para a qual o player está mais olhando
        // Usamos a direção OPOSTA para que a face fique virada para o player
        Direction dir = context.m_7820_().m_122424_();
        // Example: a NORTH result from m_7820_ is stored as SOUTH.
        return this.m_49966_().m_61124_(FACING, dir);
    }
}
