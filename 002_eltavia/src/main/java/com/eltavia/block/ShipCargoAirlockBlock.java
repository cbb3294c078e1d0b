/*
 * Defines a tiered cargo airlock door that keeps the inherited sliding-door behaviour and reads
 * the inherited PART state property to limit per-door work to the controller part. Only the
 * controller state creates a ShipCargoAirlockBlockEntity, gets a ticker that forwards to that
 * entity's static tick, and yields loot, while the other parts return null or an empty list.
 * Breaking speed comes from ShipHullWrenchHandler.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipCargoAirlockBlockEntity;
import com.eltavia.registry.EltaViaBlockEntities;

import earth.terrarium.adastra.common.blocks.SlidingDoorBlock;
import earth.terrarium.adastra.common.blocks.properties.SlidingDoorPartProperty;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.Vec3;

/**
 * Cargo Airlock built on Ad Astra's sliding-door block. Only the controller part of the door
 * carries a block entity, ticks and drops items.
 */
public class ShipCargoAirlockBlock extends SlidingDoorBlock {

    /**
     * Set once at construction and only read back through getTier in this class.
     */
    private final int tier;

    public ShipCargoAirlockBlock(int tier, BlockBehaviour.Properties props) {
        super(props);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        SlidingDoorPartProperty part = state.m_61143_(PART);
        // Non-controller parts get no block entity, so any per-door data exists only at the
        // controller's position.
        return part.isController() ? new ShipCargoAirlockBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        SlidingDoorPartProperty part = state.m_61143_(PART);
        // Non-controller parts have no block entity to tick, so they get no ticker at all.
        if (!part.isController()) {
            return null;
        }
        // The helper returns the lambda only when the requested type matches the registered
        // airlock type, which is what the cast to ShipCargoAirlockBlockEntity relies on.
        return m_152132_(type, EltaViaBlockEntities.SHIP_CARGO_AIRLOCK.get(),
                (lvl, blockPos, blockState, blockEntity) ->
                        ShipCargoAirlockBlockEntity.tick(lvl, blockPos, blockState, (ShipCargoAirlockBlockEntity) blockEntity));
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Other parts drop nothing, so the door's loot comes only once, from the controller.
        if (!state.m_61143_(PART).isController()) {
            return Collections.emptyList();
        }
        return super.m_49635_(state, builder);
    }

    // Breaking speed is governed by the ship hull wrench handler.
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Passes 100, whereas the ship core passes 60 and the chest hatch uses the one-argument
        // form.
        return ShipHullWrenchHandler.destroyProgress(player, 100);
    }

    /** Intentionally no wrench behavior. */
    public void onWrench(Level level, BlockPos pos, BlockState state, Direction side, Player user, Vec3 hitPos) {
    }
}
