/*
 * Policy checks for whether a player may take on a leash. The target must pass LeashEntityFilter,
 * and the player must be under maxLeashesPerPlayer. The limit count covers vanilla and custom
 * links in every dimension of the server. Targets the player already holds are exempt from the
 * limit.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.EntityAccess;
import dev.welvotra.leashall.config.LeashAllSettings;
import dev.welvotra.leashall.config.LeashEntityFilter;
import dev.welvotra.leashall.custom.CustomHolderType;
import dev.welvotra.leashall.custom.CustomLeashTargets;

import lombok.experimental.UtilityClass;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

@UtilityClass
public class ForgeLeashRules {
    public static boolean canLeash(Player player, Entity target, LeashAllSettings settings) {
        if (!isEntityAllowed(target, settings)) {
            return false;
        }
        return !hasReachedLeashLimit(player, target, settings.maxLeashesPerPlayer());
    }

    public static boolean isEntityAllowed(Entity target, LeashAllSettings settings) {
        return LeashEntityFilter.isEntityAllowed(target, settings);
    }

    private static boolean hasReachedLeashLimit(Player player, Entity target, int maxLeashesPerPlayer) {
        // A negative maximum turns the limit off. With 0, the first entity scanned already meets
        // `leashCount >= 0`, so any non-empty server counts as at the limit.
        if (maxLeashesPerPlayer < 0) {
            return false;
        }

        // Allow topping up existing leashes even at the limit.
        if (target instanceof Mob targetMob && targetMob.m_21524_() == player) {
            return false;
        }
        if (isCustomLeashedTo(target, player)) {
            return false;
        }

        // A player that is not a ServerPlayer is never limited.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }

        int leashCount = 0;
        // Walks every level returned by `m_7654_().m_129785_()`. The check after each entity stops
        // the scan early. For example, with a maximum of 3, the third link found returns true
        // without scanning further.
        for (ServerLevel dimensionLevel : EntityAccess.getLevel(serverPlayer).m_7654_().m_129785_()) {
            for (var entity : dimensionLevel.m_8583_()) {
                if (entity instanceof Mob mob && mob.m_21523_() && mob.m_21524_() == player) {
                    leashCount++;
                } else if (isCustomLeashedTo(entity, player)) {
                    leashCount++;
                }
                if (leashCount >= maxLeashesPerPlayer) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isCustomLeashedTo(Entity entity, Player player) {
        // Custom holders are matched by UUID and only when the holder type is ENTITY, so custom
        // links tied to a fence are never counted.
        return CustomLeashTargets.isSupportedTarget(entity)
                && ForgeCustomLeashData.getHolderType(entity) == CustomHolderType.ENTITY
                && player.m_20148_().equals(ForgeCustomLeashData.getHolderUuid(entity));
    }
}
