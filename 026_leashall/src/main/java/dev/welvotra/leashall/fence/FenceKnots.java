/*
 * Finds the fence knot entity that sits at a given fence position. findKnot builds a box that
 * reaches one block out from fencePos on each axis and asks the level for knot entities inside it.
 * It returns the first knot whose m_31748_() equals fencePos, or null if none matches.
 */
package dev.welvotra.leashall.fence;

import lombok.experimental.UtilityClass;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

@UtilityClass
public class FenceKnots {
    public static LeashFenceKnotEntity findKnot(Level level, BlockPos fencePos) {
        int blockX = fencePos.m_123341_();
        int blockY = fencePos.m_123342_();
        int blockZ = fencePos.m_123343_();
        AABB searchBox = new AABB(
                blockX - 1.0D,
                blockY - 1.0D,
                blockZ - 1.0D,
                blockX + 1.0D,
                blockY + 1.0D,
                blockZ + 1.0D
        );

        for (LeashFenceKnotEntity knot : level.m_45976_(LeashFenceKnotEntity.class, searchBox)) {
            if (knot.m_31748_().equals(fencePos)) {
                return knot;
            }
        }

        return null;
    }
}
