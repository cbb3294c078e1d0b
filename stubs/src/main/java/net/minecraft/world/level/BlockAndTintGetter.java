// Stand-in for Minecraft's BlockAndTintGetter: a block getter that also answers light.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** getBrightness(LightLayer, BlockPos) */
    int m_45517_(LightLayer layer, BlockPos pos);
}
