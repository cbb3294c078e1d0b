/*
 * Answers yes/no questions about leash links by scanning every entity that `level.m_8583_()`
 * yields in a single ServerLevel. Each scan checks both vanilla mob holders (read through
 * `m_21524_()`) and the custom leash data in ForgeCustomLeashData, the latter only for entities
 * CustomLeashTargets supports. Each scan returns at the first match, so it costs at most one pass
 * over the level. Nothing here changes state; ForgeLeashInteractions and ForgeLeashTransfers use
 * these checks to decide whether to act and whether a knot still has anything tied to it.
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
public class ForgeLeashGraph {
    /**
     * targetMob is skipped so that a sneak-transfer onto a mob does not count that mob's own link.
     * Only entities of the given level are scanned; links in other dimensions are not seen.
     */
    public static boolean hasPlayerLeashes(ServerLevel level, Player player, Mob targetMob) {
        // Single pass: check both vanilla mob leashes and custom leashes
        for (var entity : level.m_8583_()) {
            if (entity == targetMob) {
                continue;
            }

            // Check vanilla leash
            if (entity instanceof Mob mob && mob.m_21523_() && mob.m_21524_() == player) {
                return true;
            }

            // Check custom leash
            if (CustomLeashTargets.isSupportedTarget(entity)
                    && ForgeCustomLeashData.isHeldByEntity(entity, player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Custom links count only when holder is a LeashFenceKnotEntity, matched by the knot's
     * `m_31748_()` position. For any other holder, only vanilla mob links are counted.
     */
    public static boolean hasAnyLeashesTo(ServerLevel level, Entity holder) {
        // Single pass: check both vanilla mob leashes and custom leashes
        for (var entity : level.m_8583_()) {
            // Check vanilla leash
            if (entity instanceof Mob mob && mob.m_21523_() && mob.m_21524_() == holder) {
                return true;
            }

            // Check custom leash to fence knot
            if (holder instanceof LeashFenceKnotEntity knot) {
                if (CustomLeashTargets.isSupportedTarget(entity)
                        && ForgeCustomLeashData.isHeldByFence(entity, knot.m_31748_())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null holder gives false. Any holder that is not a Player, a fence knot included, gives
     * true.
     */
    public static boolean isHeldByNonPlayer(Mob targetMob) {
        Entity leashHolder = targetMob.m_21524_();
        return leashHolder != null && !(leashHolder instanceof Player);
    }
}
