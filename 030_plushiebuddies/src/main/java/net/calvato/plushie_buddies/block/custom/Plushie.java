/*
 * Defines a horizontally facing block that plays a custom sound on a main-hand interaction,
 * reports the head equipment slot, and uses one fixed box shape for every facing. The facing is
 * stored in the f_54117_ property, which m_7926_ registers and m_5573_ sets from the placement
 * context. The shape lookup reads the same property through getVoxelShape, so that property must
 * be in the state definition for the lookup to work.
 */
package net.calvato.plushie_buddies.block.custom;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.calvato.plushie_buddies.sound.ModSounds;

import org.jetbrains.annotations.Nullable;

public class Plushie extends HorizontalDirectionalBlock implements Equipable {
    public Plushie(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    /**
     * Each Stream.of here holds one element, so reduce never calls the lambda and just returns
     * that element, and get() never meets an empty result. All four facing shapes are built from
     * the same arguments (3,0,3 to 13,10,13).
     */
    public static final VoxelShape SHAPE_N = Stream.of(
            Block.m_49796_(3, 0, 3, 13, 10, 13)
    ).reduce((v1, v2) -> {
        return Shapes.m_83113_(v1, v2, BooleanOp.f_82695_);
    }).get();

    public static final VoxelShape SHAPE_W = Stream.of(
            Block.m_49796_(3, 0, 3, 13, 10, 13)
    ).reduce((v1, v2) -> {
        return Shapes.m_83113_(v1, v2, BooleanOp.f_82695_);
    }).get();

    public static final VoxelShape SHAPE_S = Stream.of(
            Block.m_49796_(3, 0, 3, 13, 10, 13)
    ).reduce((v1, v2) -> {
        return Shapes.m_83113_(v1, v2, BooleanOp.f_82695_);
    }).get();

    public static final VoxelShape SHAPE_E = Stream.of(
            Block.m_49796_(3, 0, 3, 13, 10, 13)
    ).reduce((v1, v2) -> {
        return Shapes.m_83113_(v1, v2, BooleanOp.f_82695_);
    }).get();

    /**
     * Picks the shape from the state's f_54117_ value via getVoxelShape; because the four
     * constants are built alike, every facing yields the same box.
     */
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return getVoxelShape(pState, f_54117_, SHAPE_N, SHAPE_S, SHAPE_W, SHAPE_E);
    }

    /**
     * Static and given the property and shapes as arguments, so it reads no instance state; NORTH
     * and any value not matched below fall to SHAPE_N.
     */
    static VoxelShape getVoxelShape(BlockState pState, DirectionProperty facing, VoxelShape SHAPE_N, VoxelShape SHAPE_S, VoxelShape SHAPE_W, VoxelShape SHAPE_E) {
        VoxelShape shape;
        switch (pState.m_61143_(facing)) {
            case SOUTH -> shape = SHAPE_S;
            case WEST -> shape = SHAPE_W;
            case EAST -> shape = SHAPE_E;
            default -> shape = SHAPE_N;
        }

        return shape;
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Only when m_5776_() is false and the hand is MAIN_HAND: plays Plushie_Sound at the block
        // position at volume 1 and pitch 1, with null as the player argument. It then returns PASS
        // instead of a success result; the off hand and every other case defer to the superclass.
        if (!pLevel.m_5776_() && pHand == InteractionHand.MAIN_HAND) {
            pLevel.m_5594_(null, pPos, ModSounds.Plushie_Sound.get(), SoundSource.BLOCKS, 1f, 1f);
            return InteractionResult.PASS;
        }
        return super.m_6227_(pState, pLevel, pPos, pPlayer, pHand, pHit);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // Starts from the default state and sets f_54117_ from the context's m_8125_ direction
        // passed through m_122424_; despite the annotation this path never returns null.
        return this.m_49966_().m_61124_(f_54117_, pContext.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // Without this registration the m_61143_ and m_61124_ calls on f_54117_ in this class
        // would have no such property to read or set.
        pBuilder.m_61104_(new Property[]{f_54117_});
    }

    @Override
    public EquipmentSlot m_40402_() {
        // Always reports HEAD as the slot for the Equipable interface.
        return EquipmentSlot.HEAD;
    }
}
