// Stand-in for GTCEu's ExtendedUseOnContext: a use-on context that also tells which side of the block's 3x3 grid was clicked.
package com.gregtechceu.gtceu.utils;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ExtendedUseOnContext extends UseOnContext {
    public ExtendedUseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        super(player, hand, hitResult);
    }

    /**
     * The side the tool points at: the clicked face itself when the hit is in the face's middle square, otherwise the side of
     * the face's edge square that was hit (corners count as the face itself).
     */
    public Direction getGridSide() {
        Direction face = m_43719_();
        Vec3 hit = m_43720_();
        double x = hit.f_82479_ - m_8083_().m_123341_(), y = hit.f_82480_ - m_8083_().m_123342_(), z = hit.f_82481_ - m_8083_().m_123343_();
        double u, v;
        Direction uLow, uHigh, vLow, vHigh;
        switch (face.m_122434_()) {
            case X -> { u = z; v = y; uLow = Direction.NORTH; uHigh = Direction.SOUTH; vLow = Direction.DOWN; vHigh = Direction.UP; }
            case Y -> { u = x; v = z; uLow = Direction.WEST; uHigh = Direction.EAST; vLow = Direction.NORTH; vHigh = Direction.SOUTH; }
            default -> { u = x; v = y; uLow = Direction.WEST; uHigh = Direction.EAST; vLow = Direction.DOWN; vHigh = Direction.UP; }
        }
        int cu = u < 0.25 ? -1 : u > 0.75 ? 1 : 0, cv = v < 0.25 ? -1 : v > 0.75 ? 1 : 0;
        if (cu != 0 && cv == 0) return cu < 0 ? uLow : uHigh;
        if (cv != 0 && cu == 0) return cv < 0 ? vLow : vHigh;
        return face;
    }
}
