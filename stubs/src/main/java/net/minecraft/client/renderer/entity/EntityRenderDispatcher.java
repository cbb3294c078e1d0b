// Stand-in for Minecraft's EntityRenderDispatcher: the entity renderers by entity type (from the renderers the mods
// register) and the player renderers by skin model; render hands the entity to its renderer, which draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> playerRenderers = new HashMap<>();
    private final EntityModelSet entityModels;
    private boolean shouldRenderShadow = true;

    public EntityRenderDispatcher(EntityModelSet entityModels) {
        this.entityModels = entityModels;
    }

    /** Builds the renderers: the players' and those registered for entity types. */
    public void load(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityModels);
        renderers.clear();
        playerRenderers.clear();
        playerRenderers.put("default", new PlayerRenderer(context, false));
        playerRenderers.put("slim", new PlayerRenderer(context, true));
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
    }

    public Map<String, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> getSkinMap() {
        return playerRenderers;
    }

    /** getRenderer(Entity): a player's renderer by skin model; otherwise the renderer of its type (null if none). */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<?> r = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (r != null ? r : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** getPackedLightCoords(Entity, float): the block and sky light at the entity's block, packed for the lightmap
     * (block light 15 while it burns) */
    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        net.minecraft.core.BlockPos pos = entity.m_20183_();
        int block = entity.m_6060_() ? 15 : entity.m_9236_().m_45517_(net.minecraft.world.level.LightLayer.BLOCK, pos);
        return entity.m_9236_().m_45517_(net.minecraft.world.level.LightLayer.SKY, pos) << 20 | block << 4;
    }

    /** setRenderShadow(boolean) */
    public void m_114468_(boolean renderShadow) {
        shouldRenderShadow = renderShadow;
    }

    /** render(Entity, double, double, double, float, float, PoseStack, MultiBufferSource, int) */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float rotationYaw, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, rotationYaw, partialTick, pose, buffers, packedLight);
        pose.m_85849_();
    }
}
