package com.eltavia.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tiered ship glass: seals the hull like hull blocks, takes no hull damage, needs a wrench to break.
 */
public class ShipGlassBlock extends AbstractGlassBlock {

    private final int tier;

    public ShipGlassBlock(int tier, BlockBehaviour.Properties props) {
        super(props);
        this.tier = tier;
    }

    public int getTier() { return tier; }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return ShipHullWrenchHandler.destroyProgress(player);
    }
}
