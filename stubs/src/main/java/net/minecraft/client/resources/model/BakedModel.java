// Stand-in for Minecraft's BakedModel (with Forge's additions): a baked model's quads and flags.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    /** getQuads(BlockState, Direction, RandomSource) */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);

    /** isGui3d() */
    boolean m_7539_();

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        return m_213637_(state, side, random);
    }
}
