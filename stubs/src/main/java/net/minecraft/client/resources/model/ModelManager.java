// Stand-in for Minecraft's ModelManager: the baked models by id; with no models baked here every id answers the
// missing model, which has no quads.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    private final BakedModel missingModel = new BakedModel() {
        @Override
        public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
            return List.of();
        }

        @Override
        public boolean m_7539_() {
            return false;
        }
    };

    /** getMissingModel() */
    public BakedModel m_119422_() {
        return missingModel;
    }

    public BakedModel getModel(ResourceLocation modelLocation) {
        return missingModel;
    }
}
