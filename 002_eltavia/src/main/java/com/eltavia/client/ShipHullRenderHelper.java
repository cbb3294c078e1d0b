/*
 * Asks the level renderer to redraw one block position, and does nothing while the level renderer
 * is null.
 */
package com.eltavia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side helper for refreshing chunk render data on ship hull transitions.
 */
@OnlyIn(Dist.CLIENT)
public class ShipHullRenderHelper {

    public static void markBlockDirty(Level level, BlockPos pos, BlockState state) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91060_ != null) {
            // The same state is passed as both old and new, with flag 0, so no state change is
            // reported.
            mc.f_91060_.m_109544_(level, pos, state, state, 0);
        }
    }
}
