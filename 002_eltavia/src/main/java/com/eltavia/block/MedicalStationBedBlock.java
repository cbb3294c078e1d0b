/*
 * Provides a white bed block that heals a player who right-clicks it. On the server side, the
 * click sets health to its maximum and sends a fixed chat line. The block also adds a tooltip line
 * and creates a MedicalStationBedBlockEntity.
 */
package com.eltavia.block;

import com.eltavia.blockentity.MedicalStationBedBlockEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MedicalStationBedBlock extends BedBlock {

    public MedicalStationBedBlock(BlockBehaviour.Properties props) {
        // The bed colour is fixed to white for every instance.
        super(DyeColor.WHITE, props);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_) {
            // When right-clicked (using hand), instantly heal the player
            player.m_21153_(player.m_21233_());
            player.m_213846_(Component.m_237113_("§a[Medical Station] §fHealth restored."));
        }
        // The same result is returned whether or not healing happened on this side.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // This line is added after the superclass tooltip lines.
        tooltip.add(Component.m_237113_("§7Feature: §fRight-Click to Heal"));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Creates a MedicalStationBedBlockEntity in place of any entity that BedBlock would
        // create.
        return new MedicalStationBedBlockEntity(pos, state);
    }
}
