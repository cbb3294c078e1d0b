/*
 * Moves mobs whose leash holder is the given player onto a knot at a fence position, and returns
 * how many of them moved. The knot that FenceKnots.findKnot returns is reused; a new knot is made
 * only when the first eligible mob needs one. canAttachToFence limits the move to mobs close to
 * the knot. When nothing moves, hasLeashedMobs decides whether the knot is removed.
 */
package dev.welvotra.leashall.fence;

import java.util.List;

import lombok.experimental.UtilityClass;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Moves nearby mobs that are leashed to the player onto a knot on the given
 * fence, reusing an existing fence knot when possible.
 */
@UtilityClass
public class LeashFenceBindingHelper {
    public static int bindPlayerLeashesToFence(Player player, Level level, BlockPos fencePos) {
        LeashFenceKnotEntity knot = FenceKnots.findKnot(level, fencePos);
        double searchSize = 32.0D;
        List<Mob> leashables = level.m_45976_(
                Mob.class,
                AABB.m_165882_(Vec3.m_82512_(fencePos), searchSize, searchSize, searchSize)
        );

        int moved = 0;
        for (Mob mob : leashables) {
            // Mobs held by anyone other than this player are skipped, including mobs held by
            // another knot.
            if (!mob.m_21523_() || mob.m_21524_() != player) {
                continue;
            }

            if (!canAttachToFence(mob, knot, level, fencePos)) {
                continue;
            }

            if (knot == null) {
                knot = LeashFenceKnotEntity.m_31844_(level, fencePos);
                knot.m_7084_();
            }

            mob.m_21463_(knot, true);
            // A mob counts only if the knot is its holder after the m_21463_ call, so a call that
            // leaves the holder unchanged adds nothing.
            if (mob.m_21524_() == knot) {
                moved++;
            }
        }

        if (moved > 0) {
            level.m_220407_(GameEvent.f_157791_, fencePos, GameEvent.Context.m_223717_(player));
            return moved;
        }

        // This also removes a knot that existed before the call, as long as no mob within the 32
        // search box is still leashed to it.
        if (knot != null && !hasLeashedMobs(knot, level)) {
            knot.m_146870_();
        }

        return 0;
    }

    private static boolean canAttachToFence(Mob mob, LeashFenceKnotEntity existingKnot, Level level, BlockPos fencePos) {
        // When there is no knot yet, a temporary LeashFenceKnotEntity is built only to measure
        // distance from; this method does not add it to the level.
        Entity holder = existingKnot != null
                ? existingKnot
                : new LeashFenceKnotEntity(level, fencePos);
        if (mob == holder) {
            return false;
        }

        double maxDistance = 12.0D;
        // m_20280_ is compared with maxDistance squared, which is 144.
        return mob.m_20280_(holder) <= maxDistance * maxDistance;
    }

    private static boolean hasLeashedMobs(LeashFenceKnotEntity knot, Level level) {
        AABB searchBox = knot.m_20191_().m_82400_(32.0D);
        for (Mob mob : level.m_45976_(Mob.class, searchBox)) {
            if (mob.m_21523_() && mob.m_21524_() == knot) {
                return true;
            }
        }

        return false;
    }
}
