package com.eltavia.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * LOSUtil.java
 * Line-of-Sight helper.
 *
 * A point is considered to have LOS if there are no solid collision blocks
 * between the start and the target. Fluid blocks are treated as pass-through.
 *
 * Usage:
 *   boolean clear = LOSUtil.hasLineOfSight(level, eyePos, floorPos, player);
 */
public final class LOSUtil {

    private LOSUtil() {}

    /**
     * Returns true if the ray from {@code from} to {@code to} hits NO solid collision block
     * other than the target block itself. Fluids are ignored.
     *
     * @param level  The level to trace in
     * @param from   Start of ray (usually player eye pos)
     * @param to     End of ray (usually floor target pos)
     * @param ignoreEntity  Entity used as the collision context (e.g. the player)
     */
    public static boolean hasLineOfSight(Level level, Vec3 from, Vec3 to, Entity ignoreEntity) {
        // Safety: if target is outside loaded world, return false
        if (!level.m_46749_(BlockPos.m_274446_(to))) return false;

        // The entity is passed as the collision context of the trace.
        ClipContext ctx = new ClipContext(
            from, to,
            ClipContext.Block.COLLIDER,   // only solid collision blocks
            ClipContext.Fluid.NONE,       // ignore fluids
            ignoreEntity
        );

        // The loaded check above runs first, so an unloaded target reports no line of sight even
        // when the path is open.
        BlockHitResult hit = level.m_45547_(ctx);
        // MISS = no solid block in the way
        if (hit.m_6662_() == HitResult.Type.MISS) return true;

        // If we hit a block that is the target itself, that's fine (floor block)
        BlockPos hitPos = hit.m_82425_();
        // This uses the same conversion as the loaded check, so both refer to one block.
        BlockPos targetBlockPos = BlockPos.m_274446_(to);
        // A hit on the target's own block still counts as clear. A hit on any other block means
        // the view is obstructed.
        return hitPos.equals(targetBlockPos);
    }
}
