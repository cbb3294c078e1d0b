/*
 * Decides on and performs player clicks on mobs and fence knots. shouldHandle is a yes/no test
 * used before the `m_5776_()` gate; tryHandle performs the action and reports whether anything
 * changed. For mobs, tryHandle tries these steps in a fixed order: sneak-transfer, detach from the
 * player, take from a non-player holder, then leash to the player. The first step that succeeds
 * ends it. For knots, tryHandle either clears the player's own custom fence link or moves every
 * link on the knot to the player, and removes the knot once nothing stays tied to it.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.EntityAccess;
import dev.welvotra.leashall.config.LeashAllSettings;
import dev.welvotra.leashall.follow.MobLeashes;

import lombok.experimental.UtilityClass;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

@UtilityClass
public class ForgeLeashInteractions {
    public static boolean shouldHandle(
            Player player,
            Mob target,
            ItemStack item,
            LeashAllSettings settings
    ) {
        // Holding `Items.f_42655_` alone makes this true, even when tryHandle later fails.
        // ForgeLeashHandler's policy-blocked CONSUME depends on reaching that point.
        return isTransferAttempt(player, target, item, settings)
                || isDetachAttempt(player, target, item)
                || isTakeBackAttempt(item, target)
                || item.m_150930_(Items.f_42655_);
    }

    // Apply transfer/detach rules for mob targets.
    public static boolean tryHandle(
            Player player,
            Mob target,
            ItemStack item,
            LeashAllSettings settings
    ) {
        Level level = EntityAccess.getLevel(player);
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }

        // `m_6144_()` is checked here and again inside isTransferAttempt. If zero leashes move,
        // control falls through to the detach and leash steps.
        if (player.m_6144_() && isTransferAttempt(player, target, item, settings)) {
            int moved = ForgeLeashTransfers.movePlayerLeashesToMob(serverLevel, player, target);
            if (moved > 0) {
                return true;
            }
        }

        // Detach runs before the leash step, so an empty hand on a mob the player already holds
        // releases it.
        if (tryDetachFromPlayer(player, target, item)) {
            return true;
        }

        if (tryTakeLeashFromNonPlayerHolder(player, target, settings)) {
            return true;
        }

        return tryLeashMobToPlayer(player, target, item, settings);
    }

    public static boolean isVanillaLeashBlockedByPolicy(
            Player player,
            Mob target,
            ItemStack item,
            LeashAllSettings settings
    ) {
        // All three must hold: the item is `Items.f_42655_`, the mob has no holder, and canLeash
        // refuses.
        return item.m_150930_(Items.f_42655_)
                && target.m_21524_() == null
                && !ForgeLeashRules.canLeash(player, target, settings);
    }

    // Transfer logic when interacting with a leash knot.
    public static boolean shouldHandle(Player player, LeashFenceKnotEntity knot, ItemStack item) {
        if (!isLeadOrEmpty(item)) {
            return false;
        }

        Level level = EntityAccess.getLevel(player);
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }

        // `&&` binds tighter than `||`, so the second branch is (empty item and the player's own
        // custom link is held by this knot's position).
        return ForgeLeashGraph.hasAnyLeashesTo(serverLevel, knot)
                || item.m_41619_() && ForgeCustomLeashData.isHeldByFence(player, knot.m_31748_());
    }

    public static boolean tryHandle(Player player, LeashFenceKnotEntity knot, ItemStack item) {
        Level level = EntityAccess.getLevel(player);
        if (!(level instanceof ServerLevel serverLevel) || !shouldHandle(player, knot, item)) {
            return false;
        }

        // The player is custom-tied to this knot. The custom data is cleared with the flag
        // `!f_35937_`, and the knot is removed only if no other link still points to it.
        if (item.m_41619_() && ForgeCustomLeashData.isHeldByFence(player, knot.m_31748_())) {
            ForgeCustomLeashData.clear(player, !player.m_150110_().f_35937_);
            if (!ForgeLeashGraph.hasAnyLeashesTo(serverLevel, knot)) {
                knot.m_146870_();
            }
            return true;
        }

        // Otherwise every link on the knot moves to the player. The result is true only when at
        // least one link moved.
        return ForgeLeashTransfers.moveLeashesFromHolderToPlayer(serverLevel, knot, player) > 0;
    }

    private static boolean tryLeashMobToPlayer(
            Player player,
            Mob target,
            ItemStack item,
            LeashAllSettings settings
    ) {
        if (!item.m_150930_(Items.f_42655_)) {
            return false;
        }

        Entity leashHolder = target.m_21524_();
        // The player is already the holder, so this reports success without using up the item.
        if (leashHolder == player) {
            return true;
        }

        // A different holder makes this fail here; taking from a non-player holder is the earlier
        // tryTakeLeashFromNonPlayerHolder step.
        if (leashHolder != null || !ForgeLeashRules.canLeash(player, target, settings)) {
            return false;
        }

        target.m_21463_(player, true);
        // Success is read back from `m_21524_()` instead of being assumed after `m_21463_`.
        if (target.m_21524_() != player) {
            return false;
        }

        // When `f_35937_` is false, one item is taken from the stack through `m_41774_(1)`.
        if (!player.m_150110_().f_35937_) {
            item.m_41774_(1);
        }
        return true;
    }

    private static boolean isTransferAttempt(Player player, Mob target, ItemStack item, LeashAllSettings settings) {
        Level level = EntityAccess.getLevel(player);
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }

        // A transfer needs sneaking, an allowed target, a matching hand item and at least one
        // other link held by the player in this level.
        return player.m_6144_()
                && ForgeLeashRules.isEntityAllowed(target, settings)
                && isLeadOrEmpty(item)
                && ForgeLeashGraph.hasPlayerLeashes(serverLevel, player, target);
    }

    private static boolean isDetachAttempt(Player player, Mob target, ItemStack item) {
        return item.m_41619_() && target.m_21524_() == player;
    }

    private static boolean isTakeBackAttempt(ItemStack item, Mob target) {
        return isLeadOrEmpty(item) && ForgeLeashGraph.isHeldByNonPlayer(target);
    }

    private static boolean isLeadOrEmpty(ItemStack item) {
        return item.m_41619_() || item.m_150930_(Items.f_42655_);
    }

    private static boolean tryDetachFromPlayer(Player player, Mob target, ItemStack item) {
        if (!isDetachAttempt(player, target, item)) {
            return false;
        }

        // The flag passed is `!f_35937_`. Success is judged by the mob having no holder
        // afterwards.
        MobLeashes.detachLeash(target, !player.m_150110_().f_35937_);
        return target.m_21524_() == null;
    }

    /**
     * There is no item check here, so once tryHandle reaches this step any held item can take over
     * a non-player holder's mob.
     */
    private static boolean tryTakeLeashFromNonPlayerHolder(Player player, Mob target, LeashAllSettings settings) {
        if (!ForgeLeashGraph.isHeldByNonPlayer(target)) {
            return false;
        }

        // Going through canLeash means the entity filter and the per-player limit apply to
        // take-overs too.
        if (!ForgeLeashRules.canLeash(player, target, settings)) {
            return false;
        }

        target.m_21463_(player, true);
        return target.m_21524_() == player;
    }
}
