/*
 * Re-points existing leash links in one ServerLevel and returns how many moved. Vanilla mobs are
 * moved with `m_21463_(…, true)`, and custom targets with ForgeCustomLeashData.leashToEntity. Each
 * move counts only if reading the holder back confirms it. When the old holder is a fence knot
 * that ends up empty after a move, the knot is removed.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.custom.CustomLeashTargets;

import lombok.experimental.UtilityClass;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;

@UtilityClass
public class ForgeLeashTransfers {
    /**
     * target is skipped so it cannot be tied to itself. Each link the player holds is re-pointed
     * to target.
     */
    public static int movePlayerLeashesToMob(ServerLevel level, Player player, Mob target) {
        int moved = 0;
        for (var entity : level.m_8583_()) {
            if (entity == target) {
                continue;
            }
            if (entity instanceof Mob mob && mob.m_21523_() && mob.m_21524_() == player) {
                mob.m_21463_(target, true);
                if (mob.m_21524_() == target) {
                    moved++;
                }
            } else if (CustomLeashTargets.isSupportedTarget(entity)
                    && ForgeCustomLeashData.isHeldByEntity(entity, player)) {
                ForgeCustomLeashData.leashToEntity(entity, target);
                if (ForgeCustomLeashData.isHeldByEntity(entity, target)) {
                    moved++;
                }
            }
        }
        return moved;
    }

    /**
     * Links move from holder to player. Custom links are included only when holder is a fence
     * knot, matched by its position.
     */
    public static int moveLeashesFromHolderToPlayer(ServerLevel level, Entity holder, Player player) {
        int moved = 0;
        for (var entity : level.m_8583_()) {
            if (entity instanceof Mob mob && mob.m_21523_() && mob.m_21524_() == holder) {
                mob.m_21463_(player, true);
                if (mob.m_21524_() == player) {
                    moved++;
                }
            } else if (holder instanceof LeashFenceKnotEntity knot) {
                if (CustomLeashTargets.isSupportedTarget(entity)
                        && ForgeCustomLeashData.isHeldByFence(entity, knot.m_31748_())) {
                    ForgeCustomLeashData.leashToEntity(entity, player);
                    if (ForgeCustomLeashData.isHeldByEntity(entity, player)) {
                        moved++;
                    }
                }
            }
        }

        // The knot is removed only when at least one link moved and hasAnyLeashesTo finds nothing
        // left on it.
        if (moved > 0 && holder instanceof LeashFenceKnotEntity knot) {
            if (!ForgeLeashGraph.hasAnyLeashesTo(level, knot)) {
                knot.m_146870_();
            }
        }

        return moved;
    }
}
