/*
 * Entry points for block clicks and entity clicks. Each returns an InteractionResult when it acts
 * and null when it declines. The block path filters by hand, held item, `m_5776_()`, block tag and
 * existing leashes, then binds through LeashFenceBindingHelper and ForgeCustomLeashInteractions.
 * The entity path resolves a part to its owner, then delegates to the ForgeLeashInteractions
 * shouldHandle/tryHandle pair. Both public methods catch Throwable, log it and return null, so a
 * failure never reaches the caller.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.EntityAccess;
import dev.welvotra.leashall.custom.CustomLeashTargets;
import dev.welvotra.leashall.fence.LeashFenceBindingHelper;

import lombok.experimental.UtilityClass;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

@UtilityClass
public class ForgeLeashHandler {
    public static InteractionResult getFenceClickResultOrNull(
            Player player,
            InteractionHand hand,
            ItemStack item,
            BlockPos pos
    ) {
        try {
            return tieLeashesToFenceOrNull(player, hand, item, pos);
        } catch (Throwable error) {
            // Any Throwable, Errors included, is logged with the handler name and turned into
            // null.
            LeashAllForge.LOGGER.error("[LeashAll] error in onRightClickBlock", error);
            return null;
        }
    }

    public static InteractionResult getEntityClickResultOrNull(
            Player player,
            Entity target,
            InteractionHand hand,
            ItemStack item
    ) {
        try {
            // A click on a part of a multi-part entity acts on its owning entity. ForgePartTarget
            // returns the target itself when there is no parent.
            Entity resolved = ForgePartTarget.getOwnerOrSelf(target);
            return handleEntityClickOrNull(player, resolved, hand, item);
        } catch (Throwable error) {
            LeashAllForge.LOGGER.error("[LeashAll] error in onEntityInteract", error);
            return null;
        }
    }

    // Attach leashes to fences after intercepting fence interactions.
    private static InteractionResult tieLeashesToFenceOrNull(
            Player player,
            InteractionHand hand,
            ItemStack item,
            BlockPos pos
    ) {
        if (hand != InteractionHand.MAIN_HAND && hand != InteractionHand.OFF_HAND) {
            return null;
        }
        // The held item must either satisfy `m_41619_()` or be `Items.f_42655_`; any other item
        // declines.
        if (!item.m_41619_() && !item.m_150930_(Items.f_42655_)) {
            return null;
        }

        Level level = EntityAccess.getLevel(player);
        // When `m_5776_()` is true this returns null, so binding only ever runs on the false
        // branch.
        if (level.m_5776_()) {
            return null;
        }

        BlockState state = level.m_8055_(pos);
        // Only blocks carrying the tag `BlockTags.f_13039_` are handled.
        if (!state.m_204336_(BlockTags.f_13039_)) {
            return null;
        }

        // This pre-check exits before any binding call when the player holds nothing.
        if (!hasPlayerLeashes(player, level)) {
            return null;
        }

        // attached sums vanilla binds and custom binds. Custom binds are added only for a
        // ServerLevel. For example, 2 mobs plus 1 custom target gives 3 and CONSUME, while 0 gives
        // null.
        int attached = LeashFenceBindingHelper.bindPlayerLeashesToFence(
                player,
                level,
                pos
        );
        if (level instanceof ServerLevel serverLevel) {
            attached += ForgeCustomLeashInteractions.bindPlayerLeashesToFence(player, serverLevel, pos);
        }

        return attached > 0 ? InteractionResult.CONSUME : null;
    }

    /**
     * Vanilla mobs are searched only inside a box built around the player's position with 32.0 on
     * each axis. Custom links are scanned across the whole level with no bound, so a vanilla mob
     * outside the box is missed here but a distant custom target is not.
     */
    private static boolean hasPlayerLeashes(Player player, Level level) {
        double range = 32.0;
        AABB bounds = AABB.m_165882_(player.m_20182_(), range, range, range);

        for (Mob mob : level.m_45976_(Mob.class, bounds)) {
            if (mob.m_21523_() && mob.m_21524_() == player) {
                return true;
            }
        }
        if (level instanceof ServerLevel serverLevel) {
            for (var entity : serverLevel.m_8583_()) {
                if (CustomLeashTargets.isSupportedTarget(entity)
                        && ForgeCustomLeashData.isHeldByEntity(entity, player)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Entry point for entity interaction division (leash/tie/take).
    private static InteractionResult handleEntityClickOrNull(
            Player player,
            Entity target,
            InteractionHand hand,
            ItemStack item
    ) {
        // Declines targets CustomLeashTargets supports, so this path never handles them.
        if (CustomLeashTargets.isSupportedTarget(target)) {
            return null;
        }
        if (!(target instanceof Mob) && !(target instanceof LeashFenceKnotEntity)) {
            return null;
        }
        if (hand != InteractionHand.MAIN_HAND && hand != InteractionHand.OFF_HAND) {
            return null;
        }

        // The cast is sound because the check above guarantees the target is a Mob or a
        // LeashFenceKnotEntity.
        boolean shouldHandle = target instanceof Mob mob
                ? ForgeLeashInteractions.shouldHandle(player, mob, item, ForgeLeashConfig.getSettings())
                : ForgeLeashInteractions.shouldHandle(player, (LeashFenceKnotEntity) target, item);
        if (!shouldHandle) {
            return null;
        }

        // When `m_5776_()` is true, this returns SUCCESS without calling tryHandle, so state
        // changes run only on the other branch.
        if (EntityAccess.getLevel(player).m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        boolean handled = target instanceof Mob mob
                ? ForgeLeashInteractions.tryHandle(player, mob, item, ForgeLeashConfig.getSettings())
                : ForgeLeashInteractions.tryHandle(player, (LeashFenceKnotEntity) target, item);
        if (handled) {
            return InteractionResult.CONSUME;
        }
        // If tryHandle did nothing, the item is `Items.f_42655_`, the mob has no holder and
        // canLeash refuses, the click is answered with CONSUME instead of null.
        if (target instanceof Mob blockedMob && ForgeLeashInteractions.isVanillaLeashBlockedByPolicy(
                player,
                blockedMob,
                item,
                ForgeLeashConfig.getSettings()
        )) {
            return InteractionResult.CONSUME;
        }
        return null;
    }

}
