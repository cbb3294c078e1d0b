/*
 * A ladder whose breaking speed comes from ShipHullWrenchHandler for the player. It holds a
 * ShipOxygenPassBlockEntity and hands the level a ticker that runs that block entity's static tick
 * method every tick.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipOxygenPassBlockEntity;
import com.eltavia.registry.EltaViaBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ship ladder — lets oxygen pass like the grating, and needs a wrench to break.
 */
public class ShipLadderBlock extends LadderBlock implements EntityBlock {

    public ShipLadderBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return ShipHullWrenchHandler.destroyProgress(player);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShipOxygenPassBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only for the SHIP_OXYGEN_PASS type, which keeps the cast inside the
        // lambda valid. Any other type gets null and is not ticked. The level side is not checked,
        // so the ticker runs on both client and server.
        return type == EltaViaBlockEntities.SHIP_OXYGEN_PASS.get()
                ? (lvl, pos, st, blockEntity) -> ShipOxygenPassBlockEntity.tick(lvl, pos, st, (ShipOxygenPassBlockEntity) blockEntity)
                : null;
    }
}
