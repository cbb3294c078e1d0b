/*
 * Defines a thin grating block that sits in either the lower or upper part of its space, chosen at
 * placement from the clicked face and hit height, with a collision shape that follows that choice.
 * Each placed grating carries a ShipOxygenPassBlockEntity, whose static tick the ticker runs on
 * client and server alike. The block itself keeps only the half, plus a tier number fixed at
 * construction.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipOxygenPassBlockEntity;
import com.eltavia.registry.EltaViaBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ship Grating block — oxygen passage.
 * A thin slab that lets oxygen pass through.
 * Two heights (top/bottom), similar to trapdoors.
 */
public class ShipGratingBlock extends BaseEntityBlock {

    /**
     * This is the only state property; the constructor makes BOTTOM the default and placement
     * picks the real value.
     */
    public static final EnumProperty<Half> HALF = BlockStateProperties.f_61402_;

    /**
     * Coordinates are in sixteenths of a block. BOTTOM covers y 0 to 4 and TOP covers y 12 to 16,
     * both over the full width and depth.
     */
    private static final VoxelShape BOTTOM = Block.m_49796_(0, 0, 0, 16, 4, 16);
    private static final VoxelShape TOP = Block.m_49796_(0, 12, 0, 16, 16, 16);

    /**
     * Set once per block instance and only read back through getTier; nothing in this class uses
     * it.
     */
    private final int tier;

    public ShipGratingBlock(int tier, BlockBehaviour.Properties props) {
        super(props);
        this.tier = tier;
        m_49959_(f_49792_.m_61090_().m_61124_(HALF, Half.BOTTOM));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HALF);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Face UP gives BOTTOM and every other face starts as TOP, so placing against face DOWN
        // stays TOP.
        Half half = ctx.m_43719_() == Direction.UP ? Half.BOTTOM : Half.TOP;
        if (ctx.m_43719_() != Direction.UP && ctx.m_43719_() != Direction.DOWN) {
            // For side faces the half comes from y, the hit height within the block. A y of 0.7
            // gives TOP, while exactly 0.5 or anything lower gives BOTTOM.
            double y = ctx.m_43720_().f_82480_ - (double) ctx.m_8083_().m_123342_();
            half = y > 0.5 ? Half.TOP : Half.BOTTOM;
        }
        return m_49966_().m_61124_(HALF, half);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(HALF) == Half.TOP ? TOP : BOTTOM;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Uses the one-argument destroyProgress, while the lasers and nav core pass an extra
        // value.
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
        // There is no side check here, so the ticker is also handed out on the client. The cast
        // assumes m_152132_ only uses this lambda for SHIP_OXYGEN_PASS.
        return m_152132_(type, EltaViaBlockEntities.SHIP_OXYGEN_PASS.get(),
                (lvl, pos, st, blockEntity) ->
                        ShipOxygenPassBlockEntity.tick(lvl, pos, st, (ShipOxygenPassBlockEntity) blockEntity)
        );
    }
}
