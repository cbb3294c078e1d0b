// Stand-in for Minecraft's BlockEntityRenderDispatcher: the block entity renderers by type (from those the mods
// register); render and renderItem hand the block entity to its renderer, which draws nothing.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final EntityModelSet entityModelSet;

    public BlockEntityRenderDispatcher(EntityModelSet entityModelSet) {
        this.entityModelSet = entityModelSet;
    }

    /** Builds the renderers registered for block entity types. */
    public void load(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers) {
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(entityModelSet);
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.m_173570_(context)));
    }

    /** getRenderer(BlockEntity) */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_());
    }

    /** renderItem(BlockEntity, PoseStack, MultiBufferSource, int, int) */
    public <E extends BlockEntity> boolean m_112272_(E blockEntity, PoseStack pose, MultiBufferSource buffers, int packedLight,
            int packedOverlay) {
        BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
        if (renderer == null) return true;
        renderer.m_6922_(blockEntity, 0.0F, pose, buffers, packedLight, packedOverlay);
        return false;
    }
}
