/*
 * Decides and carries out player clicks on entities leashed through ForgeCustomLeashData rather
 * than the vanilla Mob leash. shouldHandle is a predicate with no side effects over the same cases
 * that tryHandle then acts on in a fixed priority order: move the player's other leashes onto the
 * target, detach the target from the player, take the target over from a fence or non-player
 * holder, and finally leash it to the player. Every holding check goes through isHeldBy, which
 * compares fence knots by position and other holders as entities. hasPlayerLeashes,
 * movePlayerLeashesToTarget and bindPlayerLeashesToFence each loop over level.m_8583_() on every
 * call.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.EntityAccess;
import dev.welvotra.leashall.config.LeashAllSettings;
import dev.welvotra.leashall.custom.CustomHolderType;
import dev.welvotra.leashall.custom.CustomLeashTargets;
import dev.welvotra.leashall.custom.HolderResolution;

import lombok.experimental.UtilityClass;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@UtilityClass
public class ForgeCustomLeashInteractions {
    /**
     * True only for supported targets when one of the attempt predicates holds or the held item
     * matches Items.f_42655_; it changes nothing, so it can be asked before tryHandle commits to
     * the click.
     */
    public static boolean shouldHandle(Player player, Entity target, ItemStack heldItem, LeashAllSettings settings) {
        return CustomLeashTargets.isSupportedTarget(target)
                && (isTransferAttempt(player, target, heldItem, settings)
                || isDetachAttempt(player, target, heldItem)
                || isTakeBackAttempt(target, heldItem)
                || heldItem.m_150930_(Items.f_42655_));
    }

    /**
     * Returns false outside a ServerLevel or for unsupported targets, and otherwise returns true
     * at the first branch that changes state. The order matters: with a sneaking, empty-handed
     * click on a target the player already holds while holding others, the transfer runs first and
     * wins, so the target is not detached.
     */
    public static boolean tryHandle(Player player, Entity target, ItemStack heldItem, LeashAllSettings settings) {
        if (!(EntityAccess.getLevel(player) instanceof ServerLevel serverLevel) || !CustomLeashTargets.isSupportedTarget(target)) {
            return false;
        }

        // The transfer needs both player.m_6144_() and isTransferAttempt; when moved stays 0,
        // control falls through to the later branches instead of consuming the click.
        if (player.m_6144_() && isTransferAttempt(player, target, heldItem, settings)) {
            int moved = movePlayerLeashesToTarget(serverLevel, player, target);
            if (moved > 0) {
                return true;
            }
        }

        if (tryDetachFromPlayer(player, target, heldItem)) {
            return true;
        }

        if (tryTakeLeashFromNonPlayerHolder(player, target, settings)) {
            return true;
        }

        // Only this last branch can leash a free target, and it succeeds only with Items.f_42655_
        // in hand.
        return tryLeashToPlayer(player, target, heldItem, settings);
    }

    /**
     * Rebinds each supported entity this player holds to the fence at fencePos and counts the
     * leashToFence calls that report success, so the result is 0 when the player holds none;
     * vanilla Mob leashes are not moved here, unlike in movePlayerLeashesToTarget.
     */
    public static int bindPlayerLeashesToFence(Player player, ServerLevel level, BlockPos fencePos) {
        int moved = 0;
        for (Entity entity : level.m_8583_()) {
            if (!CustomLeashTargets.isSupportedTarget(entity) || !isHeldBy(player, entity)) {
                continue;
            }
            if (ForgeCustomLeashData.leashToFence(entity, level, fencePos)) {
                moved++;
            }
        }
        return moved;
    }

    private static boolean tryLeashToPlayer(Player player, Entity target, ItemStack heldItem, LeashAllSettings settings) {
        if (!heldItem.m_150930_(Items.f_42655_)) {
            return false;
        }
        // Clicking a target the player already holds counts as handled without any change or item
        // cost.
        if (isHeldBy(player, target)) {
            return true;
        }
        if (ForgeCustomLeashData.isLeashed(target)) {
            return false;
        }
        // Targets leashed to anyone else were refused just above, so canLeash is only asked for
        // free targets.
        if (!ForgeLeashRules.canLeash(player, target, settings)) {
            return false;
        }

        ForgeCustomLeashData.leashToEntity(target, player);
        // The outcome of leashToEntity is read back through isLeashed, so a refused attach returns
        // false and costs no item.
        if (!ForgeCustomLeashData.isLeashed(target)) {
            return false;
        }
        // One item is taken from the stack unless player.m_150110_().f_35937_ is set.
        if (!player.m_150110_().f_35937_) {
            heldItem.m_41774_(1);
        }
        return true;
    }

    /**
     * A ServerLevel is required because hasPlayerLeashes loops over it; the player clicking
     * themself and targets rejected by isEntityAllowed never count as a transfer.
     */
    private static boolean isTransferAttempt(Player player, Entity target, ItemStack heldItem, LeashAllSettings settings) {
        if (!(EntityAccess.getLevel(player) instanceof ServerLevel serverLevel)) {
            return false;
        }
        return player.m_6144_()
                && player != target
                && ForgeLeashRules.isEntityAllowed(target, settings)
                && isLeadOrEmpty(heldItem)
                && hasPlayerLeashes(serverLevel, player, target);
    }

    private static boolean isDetachAttempt(Player player, Entity target, ItemStack heldItem) {
        return heldItem.m_41619_() && isHeldBy(player, target);
    }

    private static boolean isTakeBackAttempt(Entity target, ItemStack heldItem) {
        return isLeadOrEmpty(heldItem) && isHeldByNonPlayer(target);
    }

    private static boolean isLeadOrEmpty(ItemStack heldItem) {
        return heldItem.m_41619_() || heldItem.m_150930_(Items.f_42655_);
    }

    /**
     * Looks for any entity other than the target that the player holds, either a vanilla Mob leash
     * (m_21523_() true with m_21524_() equal to the player) or a custom leash. Skipping the target
     * keeps a target the player already holds from counting as a leash to move onto itself.
     */
    private static boolean hasPlayerLeashes(ServerLevel level, Player player, Entity target) {
        for (Entity entity : level.m_8583_()) {
            if (entity == target) {
                continue;
            }
            if (entity instanceof Mob mob && mob.m_21523_() && mob.m_21524_() == player) {
                return true;
            }
            if (CustomLeashTargets.isSupportedTarget(entity) && isHeldBy(player, entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves both kinds of player-held leashes onto the target and counts only those confirmed
     * afterwards: a Mob when m_21524_() now returns the target, a custom entity when
     * isHeldBy(target, entity) holds. Example: two vanilla mobs and one custom entity held, with
     * one vanilla attach refused, returns 2.
     */
    private static int movePlayerLeashesToTarget(ServerLevel level, Player player, Entity target) {
        int moved = 0;
        for (Entity entity : level.m_8583_()) {
            if (entity == target) {
                continue;
            }
            if (entity instanceof Mob mob && mob.m_21523_() && mob.m_21524_() == player) {
                mob.m_21463_(target, true);
                if (mob.m_21524_() == target) {
                    moved++;
                }
                // The continue keeps a Mob handled as a vanilla leash from also going through the
                // custom branch.
                continue;
            }
            if (CustomLeashTargets.isSupportedTarget(entity) && isHeldBy(player, entity)) {
                ForgeCustomLeashData.leashToEntity(entity, target);
                if (isHeldBy(target, entity)) {
                    moved++;
                }
            }
        }
        return moved;
    }

    /**
     * clear gets true as its second argument unless the f_35937_ ability flag is set, and success
     * means the target is no longer leashed afterwards.
     */
    private static boolean tryDetachFromPlayer(Player player, Entity target, ItemStack heldItem) {
        if (!isDetachAttempt(player, target, heldItem)) {
            return false;
        }

        ForgeCustomLeashData.clear(target, !player.m_150110_().f_35937_);
        return !ForgeCustomLeashData.isLeashed(target);
    }

    private static boolean tryTakeLeashFromNonPlayerHolder(Player player, Entity target, LeashAllSettings settings) {
        // Moves a leash held by a fence or another entity over to the player.
        if (isHeldByNonPlayer(target) && ForgeLeashRules.canLeash(player, target, settings)) {
            // The same ForgeLeashRules.canLeash check as for a fresh leash applies to a takeover,
            // and success is confirmed by isHeldBy rather than assumed.
            ForgeCustomLeashData.leashToEntity(target, player);
            return isHeldBy(player, target);
        }
        return false;
    }

    /**
     * Unsupported targets are never held. A LeashFenceKnotEntity holder is matched by its
     * m_31748_() position through isHeldByFence, and every other holder by entity identity.
     */
    private static boolean isHeldBy(Entity holder, Entity target) {
        if (!CustomLeashTargets.isSupportedTarget(target)) {
            return false;
        }
        if (holder instanceof LeashFenceKnotEntity knot) {
            return ForgeCustomLeashData.isHeldByFence(target, knot.m_31748_());
        }
        return ForgeCustomLeashData.isHeldByEntity(target, holder);
    }

    /**
     * True when resolve finds a holder type other than NONE whose entityHolder is not a Player;
     * instanceof is false for null, so holders with no entityHolder count too.
     */
    private static boolean isHeldByNonPlayer(Entity target) {
        if (!(EntityAccess.getLevel(target) instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (!CustomLeashTargets.isSupportedTarget(target)) {
            return false;
        }
        HolderResolution resolution = ForgeCustomLeashData.resolve(serverLevel, target);
        return resolution.holderType() != CustomHolderType.NONE && !(resolution.entityHolder() instanceof Player);
    }
}
