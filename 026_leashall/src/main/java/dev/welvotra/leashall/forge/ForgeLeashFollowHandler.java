/*
 * Runs once per server-level tick for vanilla-leashed mobs that LeashFollowController picks for
 * custom follow. Each such mob either loses its leash, when breaking is enabled and the controller
 * reports a break, or is pulled toward its holder. A failure on one entity is logged and the loop
 * continues.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.EntityAccess;
import dev.welvotra.leashall.follow.LeashFollowController;
import dev.welvotra.leashall.follow.MobLeashes;

import lombok.experimental.UtilityClass;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

@UtilityClass
public class ForgeLeashFollowHandler {
    public static void tickLevel(ServerLevel level) {
        boolean disableLeashBreak = ForgeLeashConfig.getSettings().disableLeashBreak();
        for (Entity entity : level.m_8583_()) {
            try {
                tickEntity(entity, disableLeashBreak);
            } catch (Throwable throwable) {
                LeashAllForge.LOGGER.error("[LeashAll] error in onLevelTick for entity {}", entity, throwable);
            }
        }
    }

    private static void tickEntity(Entity entity, boolean disableLeashBreak) {
        if (!(entity instanceof Mob mob) || !mob.m_21523_() || !LeashFollowController.shouldApplyCustomFollow(mob)) {
            return;
        }

        Entity leashHolder = mob.m_21524_();
        // A null holder is skipped even after the m_21523_() check passed.
        if (leashHolder == null) {
            return;
        }

        if (!disableLeashBreak && LeashFollowController.shouldBreakLeash(mob, leashHolder)) {
            // Returns straight after detaching so that no pull is applied toward a holder that was
            // just let go.
            MobLeashes.detachLeash(mob, true);
            return;
        }

        // The pull is also given the mob's ground state from EntityAccess.isOnGround.
        LeashFollowController.applyFollowPull(mob, leashHolder, EntityAccess.isOnGround(mob));
    }
}
