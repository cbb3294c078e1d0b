/*
 * Machine block for the ME energy hatch that only changes how the placed state's facing is chosen.
 * The facing comes from the placing player's view when there is a player, and it is applied only
 * if the machine's rotation rules accept it.
 */
package com.fendevio.appliedGreg.block;

import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class MEEnergyHatchBlock extends MetaMachineBlock {

    public MEEnergyHatchBlock(BlockBehaviour.Properties properties, MachineDefinition definition) {
        super(properties, definition);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        RotationState rotationState = getRotationState();
        if (rotationState == RotationState.NONE) {
            return m_49966_();
        }
        Direction placementFacing = context.m_43719_();
        Player coverPlayer = context.m_43723_();
        // When a player is present, the clicked face is replaced by the opposite of the direction
        // nearest the player's view vector, so the block faces back toward the player. A facing
        // the rotation state rejects falls back to the default state.
        if (coverPlayer != null) {
            final Vec3 v = coverPlayer.m_20252_(1.0F);
            placementFacing = Direction.m_122366_(v.f_82479_, v.f_82480_, v.f_82481_).m_122424_();
        }

        if (rotationState.test(placementFacing)) {
            return m_49966_().m_61124_(rotationState.property, placementFacing);
        }
        return m_49966_();
    }
}
