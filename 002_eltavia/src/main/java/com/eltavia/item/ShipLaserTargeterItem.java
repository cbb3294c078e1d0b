/*
 * Lets a player store a block position and its dimension in the stack's "target" NBT compound,
 * then program a mining or salvage laser with it. Using the item on any block that is neither
 * laser block overwrites the stored target. Using it on a laser block reads the target back and
 * passes it to the laser's block entity through setTarget. On success the player is recorded as
 * owner. The tooltip reads the same x, y, z and dim keys, so all three must stay in step.
 */
package com.eltavia.item;

import com.eltavia.blockentity.ShipLaserBlockEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Ship Laser / Ship Salvage Laser Targeter item.
 *
 * Targeter is how the operator designates the world-space coordinate that a laser block
 * should focus on. The flow is:
 *  1. Right-click any other block  → stores its coordinates and dimension in NBT.
 *  2. Right-click a Ship Laser / Salvage Laser  → programs the laser with the stored coords.
 */
public class ShipLaserTargeterItem extends Item {

    public ShipLaserTargeterItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        net.minecraft.world.level.Level level = ctx.m_43725_();
        BlockPos clicked = ctx.m_8083_();
        net.minecraft.world.entity.player.Player player = ctx.m_43723_();
        ItemStack stack = ctx.m_43722_();

        // Without a player there is nobody to message or record as owner, so the use is passed on
        // unhandled.
        if (player == null) return InteractionResult.PASS;

        net.minecraft.world.level.block.state.BlockState clickedState = level.m_8055_(clicked);

        // Right-clicking any non-laser block: store its coords as the target
        if (!(clickedState.m_60734_() instanceof com.eltavia.block.ShipMiningLaserBlock)
                && !(clickedState.m_60734_() instanceof com.eltavia.block.ShipSalvageLaserBlock)) {

            // When m_5776_ holds, the method returns SUCCESS early, so the NBT write and chat
            // message happen only where it is false.
            if (level.m_5776_()) return InteractionResult.SUCCESS;

            // Write clicked coordinates into item NBT
            net.minecraft.nbt.CompoundTag itemTag = stack.m_41784_();
            net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
            t.m_128405_("x", clicked.m_123341_());
            t.m_128405_("y", clicked.m_123342_());
            t.m_128405_("z", clicked.m_123343_());
            // The dimension is kept as the text of its key's location so it can be rebuilt with
            // new ResourceLocation. For example, a click at X=10 Y=64 Z=-5 replaces any earlier
            // target with x=10, y=64, z=-5 plus that text.
            t.m_128359_("dim", level.m_46472_().m_135782_().toString());
            itemTag.m_128365_("target", t);

            player.m_213846_(Component.m_237113_(String.format(
                "§a[EltaVia] Target set → X=%d Y=%d Z=%d Dim: %s",
                clicked.m_123341_(), clicked.m_123342_(), clicked.m_123343_(),
                level.m_46472_().m_135782_())));
            return InteractionResult.SUCCESS;
        }

        // Right-clicking a laser block: programme it with stored coords
        if (level.m_5776_()) return InteractionResult.SUCCESS;

        // Read the target from the item
        net.minecraft.nbt.CompoundTag itemTag = stack.m_41783_();
        // A targeter never used on a plain block has no tag or no "target" entry. It returns FAIL
        // and leaves the laser untouched.
        if (itemTag == null || !itemTag.m_128441_("target")) {
            player.m_213846_(Component.m_237113_(
                "§c[EltaVia] No target stored. Right-click a block first."));
            return InteractionResult.FAIL;
        }

        net.minecraft.nbt.CompoundTag t = itemTag.m_128469_("target");
        net.minecraft.core.BlockPos targetPos = new BlockPos(
            t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
        // Rebuilding the key from the stored text lets a target picked in another dimension reach
        // the laser with that dimension attached.
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> targetDim =
            net.minecraft.resources.ResourceKey.m_135785_(
                net.minecraft.core.registries.Registries.f_256858_,
                new net.minecraft.resources.ResourceLocation(t.m_128461_("dim")));

        // Apply to the clicked laser block entity
        net.minecraft.world.level.block.entity.BlockEntity be =
            level.m_7702_(clicked);

        // Either laser block passes the check above, but programming happens only when the block
        // entity is a ShipLaserBlockEntity. Otherwise SUCCESS is returned with no message.
        if (be instanceof ShipLaserBlockEntity laser) {
            boolean ok = laser.setTarget(targetPos, targetDim, level);
            if (ok) {
                // The owner changes only when setTarget accepted the target. m_6596_ is called
                // after both setters have run.
                laser.setOwner(player.m_20148_());
                laser.m_6596_();
                player.m_213846_(Component.m_237113_(String.format(
                    "§a[EltaVia] Laser programmed → X=%d Y=%d Z=%d Dim: %s",
                    targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(),
                    targetDim.m_135782_())));
            } else {
                // A rejected target leaves the owner as it was. The range shown is the literal
                // 1000 in the format string.
                player.m_213846_(Component.m_237113_(String.format(
                    "§c[EltaVia] Target out of range (max %d blocks).",
                    1000)));
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Uses the same null and missing-key checks as the use method, so an unprogrammed targeter
        // shows the two help lines instead of coordinates.
        net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("target")) {
            net.minecraft.nbt.CompoundTag t = tag.m_128469_("target");
            tooltip.add(Component.m_237113_("§7Target:").m_130940_(net.minecraft.ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_(String.format("§f  X: %d  Y: %d  Z: %d",
                t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"))));
            tooltip.add(Component.m_237113_("§7  Dim: " + t.m_128461_("dim")));
        } else {
            tooltip.add(Component.m_237113_("§7No target set.").m_130940_(net.minecraft.ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("§7Right-click a block to store coordinates.")
                .m_130940_(net.minecraft.ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237113_("§7Right-click laser to programme.").m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
