/*
 * The two public entry points share handleClickOrNull and differ only in their log message; any
 * Throwable is logged and turned into null, the same result as an unhandled click. A click on a
 * part is redirected to its owner through ForgePartTarget.getOwnerOrSelf. The owner must be a
 * supported target, clicked with either hand, and accepted by
 * ForgeCustomLeashInteractions.shouldHandle. If the player's level reports m_5776_() as true,
 * SUCCESS is returned without calling tryHandle; otherwise tryHandle decides between CONSUME and
 * null.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.EntityAccess;
import dev.welvotra.leashall.custom.CustomLeashTargets;

import lombok.experimental.UtilityClass;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Entity-interaction bridge that passes Forge player clicks on supported
 * targets to the custom leash interactions.
 */
@UtilityClass
public class ForgeCustomLeashHandler {
    public static InteractionResult getEntityInteractResultOrNull(Player player, Entity clickedEntity,
                                                                  InteractionHand hand, ItemStack heldItem) {
        try {
            return handleClickOrNull(player, clickedEntity, hand, heldItem);
        } catch (Throwable failure) {
            LeashAllForge.LOGGER.error("[LeashAll] error in onEntityInteract", failure);
            return null;
        }
    }

    public static InteractionResult getEntityInteractSpecificResultOrNull(Player player, Entity clickedEntity,
                                                                          InteractionHand hand, ItemStack heldItem) {
        try {
            return handleClickOrNull(player, clickedEntity, hand, heldItem);
        } catch (Throwable failure) {
            LeashAllForge.LOGGER.error("[LeashAll] error in onEntityInteractSpecific", failure);
            return null;
        }
    }

    private static InteractionResult handleClickOrNull(Player player, Entity clickedEntity,
                                                       InteractionHand hand, ItemStack heldItem) {
        // The target checks use the owner entity, not the clicked part.
        Entity target = ForgePartTarget.getOwnerOrSelf(clickedEntity);
        if (!CustomLeashTargets.isSupportedTarget(target)) {
            return null;
        }

        if (hand != InteractionHand.MAIN_HAND && hand != InteractionHand.OFF_HAND) {
            return null;
        }

        if (!ForgeCustomLeashInteractions.shouldHandle(player, target, heldItem, ForgeLeashConfig.getSettings())) {
            return null;
        }

        // SUCCESS is returned before tryHandle, so on a level where m_5776_() is true this method
        // changes no leash state.
        if (EntityAccess.getLevel(player).m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        // The settings are fetched again here instead of reusing those passed to shouldHandle. A
        // false result gives null, the same as a click this handler ignores.
        boolean handled = ForgeCustomLeashInteractions.tryHandle(player, target, heldItem, ForgeLeashConfig.getSettings());
        return handled ? InteractionResult.CONSUME : null;
    }
}
