/*
 * A full hull block whose states carry only DAMAGE_LEVEL, starting at 0. Its tier sets the hit
 * budget through hitsForTier, which the bars, fence and slab variants also call. Breaking speed
 * comes from ShipHullWrenchHandler.destroyProgress, and each placed block gets a
 * ShipHullColorBlockEntity.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipHullColorBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Full hull block whose hit budget scales with tier. Colour lives in a ShipHullColorBlockEntity, and
 * breaking it needs a wrench.
 */
public class ShipHullBlock extends Block implements EntityBlock, IHullBlock {

    private final int tier;

    public ShipHullBlock(int tier, BlockBehaviour.Properties props) {
        super(props);
        this.tier = tier;
        m_49959_(f_49792_.m_61090_().m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // No super call is needed because Block defines no properties of its own. DAMAGE_LEVEL is
        // the only property, and the constructor's default state relies on it.
        builder.m_61104_(EltaViaBlockStateProperties.DAMAGE_LEVEL);
    }

    public int getTier() { return tier; }

    @Override
    public int getMaxHits() { return hitsForTier(tier); }

    /** Tiers 1 to 4 give 6, 10, 16 and 32 hits; any other tier 4 (as the hull stairs). */
    static int hitsForTier(int tier) {
        // For example, a tier 3 block returns 16, so getMaxHits is 16. Tier 0 or tier 5 matches no
        // case and falls to the default of 4.
        return switch (tier) {
            case 1 -> 6;
            case 2 -> 10;
            case 3 -> 16;
            case 4 -> 32;
            default -> 4;
        };
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return ShipHullWrenchHandler.destroyProgress(player);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShipHullColorBlockEntity(pos, state);
    }
}
