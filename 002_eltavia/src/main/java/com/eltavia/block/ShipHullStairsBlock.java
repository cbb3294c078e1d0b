/*
 * Stair-shaped ship hull block that adds a damage-level property to the usual stair properties,
 * attaches a ShipHullColorBlockEntity at every position, and scales the number of hits it can take
 * from its tier. Its breaking speed comes from ShipHullWrenchHandler, so outside creative mode it
 * is only practical to remove with a wrench-tagged tool held in the main hand.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipHullColorBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

public class ShipHullStairsBlock extends StairBlock implements EntityBlock, IHullBlock {

    /**
     * Fixed at construction and read only by getTier and getMaxHits.
     */
    private final int tier;

    public ShipHullStairsBlock(int tier, BlockState defaultState, BlockBehaviour.Properties props) {
        super(() -> defaultState, props);
        this.tier = tier;
        // The default state must set DAMAGE_LEVEL to 0. That works only because the state
        // definition below adds the property; without it, setting a value for it would fail.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_56841_, Direction.EAST)
                .m_61124_(f_56842_, Half.BOTTOM)
                .m_61124_(f_56843_, StairsShape.STRAIGHT)
                .m_61124_(f_56844_, false)
                .m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent call registers the stair properties (facing, half, shape, waterlogged) that
        // the constructor's default state sets.
        super.m_7926_(builder);
        builder.m_61104_(EltaViaBlockStateProperties.DAMAGE_LEVEL);
    }

    public int getTier() { return tier; }

    @Override
    public int getMaxHits() {
        // Tiers 1 to 4 map to 6, 10, 16 and 32 hits. Tier 3 gives 16, while tier 0, a negative
        // tier or anything above 4 falls to 4.
        return switch (tier) {
            case 1 -> 6;
            case 2 -> 10;
            case 3 -> 16;
            case 4 -> 32;
            default -> 4;
        };
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter levelReader, BlockPos pos) {
        // Uses the handler's default of 80 ticks with a wrench.
        return ShipHullWrenchHandler.destroyProgress(player);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShipHullColorBlockEntity(pos, state);
    }
}
