/*
 * The slab variant of the hull. It adds DAMAGE_LEVEL to the slab's own state properties and starts
 * it at 0. Its hit budget comes from ShipHullBlock.hitsForTier, and ShipHullWrenchHandler decides
 * how fast a player breaks it. Each placed slab gets a ShipHullColorBlockEntity.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipHullColorBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Hull slab with the tier's hit budget, colour in a ShipHullColorBlockEntity, wrench to break.
 */
public class ShipHullSlabBlock extends SlabBlock implements EntityBlock, IHullBlock {

    private final int tier;

    public ShipHullSlabBlock(int tier, BlockBehaviour.Properties props) {
        super(props);
        this.tier = tier;
        // The default is rebuilt from the state definition's first state rather than the inherited
        // default, so every property is set here. The slab type field is set to BOTTOM, the
        // boolean slab property to false, and DAMAGE_LEVEL to 0.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_56353_, SlabType.BOTTOM)
                .m_61124_(f_56354_, false)
                .m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The super call keeps the slab's two properties. The constructor sets both of them, so
        // removing this call would break the default state.
        super.m_7926_(builder);
        builder.m_61104_(EltaViaBlockStateProperties.DAMAGE_LEVEL);
    }

    public int getTier() { return tier; }

    @Override
    public int getMaxHits() { return ShipHullBlock.hitsForTier(tier); }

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
