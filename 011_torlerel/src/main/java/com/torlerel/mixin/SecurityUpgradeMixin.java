package com.torlerel.mixin;

import com.torlerel.DeepSpaceMod;

import me.desht.modularrouters.item.upgrade.SecurityUpgrade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes SecurityUpgrade use the player's profile name instead of the display name.
 *
 * Strategy:
 * 1. Replace use(): on the server while sneaking, store the profile name + UUID as owner.
 * 2. Redirect the Player.m_5446_() call inside m_6880_ to return the profile name.
 */
@Mixin(SecurityUpgrade.class)
public abstract class SecurityUpgradeMixin {

    /** Replaces use(): writes the owner from the player's profile. */
    @Inject(method = "m_7203_", at = @At("HEAD"), cancellable = true, remap = false)
    private void deepspace$overwriteUse(Level level, Player player, InteractionHand hand,
                                        CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
        // This hook always sets a return value, so the original use() body never runs.
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player.m_6144_()) {
            CompoundTag tag = stack.m_41784_();
            ListTag list = new ListTag();
            // Owner is written as two strings in this order: the profile name, then the UUID
            // string. Any existing Owner list is replaced.
            list.add(StringTag.m_129297_(player.m_36316_().getName()));  // exact username
            list.add(StringTag.m_129297_(player.m_20148_().toString()));
            tag.m_128365_("Owner", list);
            stack.m_41751_(tag);
            player.m_5661_(Component.m_237110_(
                    "modularrouters.itemText.security.owner",
                    player.m_36316_().getName()), false);
            DeepSpaceMod.LOGGER.debug("[SecurityUpgradeOwnerFix] use() – set owner to '{}' (UUID {})",
                    player.m_36316_().getName(), player.m_20148_());
            // Only a sneaking use on the server writes an owner.
            cir.setReturnValue(new InteractionResultHolder<>(InteractionResult.SUCCESS, stack));
        } else {
            // Both client-side use and non-sneaking use end here. In m_6880_, every
            // Player.m_5446_() call is redirected to a new component built from the profile name,
            // so any styling on the display name is dropped.
            cir.setReturnValue(InteractionResultHolder.m_19098_(stack));
        }
    }

    /** Replaces the player's display name with the profile name via a @Redirect on Player.m_5446_(). */
    @Redirect(
        method = "m_6880_",
        at = @At(value = "INVOKE",
                 target = "Lnet/minecraft/world/entity/player/Player;m_5446_()Lnet/minecraft/network/chat/Component;"),
        remap = false
    )
    private Component deepspace$fixDisplayName(Player instance) {
        // Return exact username directly
        return Component.m_237113_(instance.m_36316_().getName());
    }
}
