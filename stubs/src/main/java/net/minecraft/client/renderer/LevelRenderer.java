// Stand-in for Minecraft's LevelRenderer: the level renderer; it draws nothing, so marking blocks and sections for a
// rebuild has no effect. Light colours are packed from the level's sky and block light.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

public class LevelRenderer {
    private final Minecraft minecraft;
    /** cullingFrustum: set up when a frame draws the level, which never happens here, so it stays null */
    private net.minecraft.client.renderer.culling.Frustum cullingFrustum;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getLightColor(BlockAndTintGetter, BlockPos) */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        int sky = level.m_45517_(LightLayer.SKY, pos);
        int block = level.m_45517_(LightLayer.BLOCK, pos);
        return sky << 20 | block << 4;
    }

    /** getLastViewDistance(): the render distance in chunks. */
    public double m_173017_() {
        return minecraft.f_91066_.m_231984_().m_231551_();
    }

    /** setSectionDirty(int, int, int) */
    public void m_109770_(int sectionX, int sectionY, int sectionZ) {
    }

    /** setSectionDirtyWithNeighbors(int, int, int) */
    public void m_109490_(int sectionX, int sectionY, int sectionZ) {
    }

    /** setBlocksDirty(int, int, int, int, int, int) */
    public void m_109494_(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    }

    /** blockChanged(BlockGetter, BlockPos, BlockState, BlockState, int) */
    public void m_109544_(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
