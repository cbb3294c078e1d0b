/*
 * Defines a casing block with three state properties: a formed flag, a quad index and a facing. A
 * new block starts unformed, at quad 0, facing north. Nothing in this class changes those values
 * after that. How fast a player breaks it is left entirely to
 * ShipHullWrenchHandler.destroyProgress, so every state breaks at the same speed.
 */
package com.eltavia.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LargeGravityNormalizerCasingBlock extends Block {

    public static final BooleanProperty FORMED = BooleanProperty.m_61465_("formed");
    /**
     * QUAD takes the inclusive range 0 to 7, which gives eight possible values.
     */
    public static final IntegerProperty QUAD = IntegerProperty.m_61631_("quad", 0, 7);
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public LargeGravityNormalizerCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Each property given a default here has to be registered by the builder method below, or
        // the default state cannot hold it.
        m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FORMED, false)
                .m_61124_(QUAD, 0)
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FORMED, QUAD, FACING);
    }

    @Override
    public float m_5880_(BlockState state, Player player,
                                    BlockGetter level, BlockPos pos) {
        // The state, level and position are ignored, so break speed changes only with the player
        // passed to ShipHullWrenchHandler.destroyProgress.
        return ShipHullWrenchHandler.destroyProgress(player);
    }
}
