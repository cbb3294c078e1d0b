// Stand-in for Minecraft's LivingEntityRenderer: a living entity renderer with its model and render layers; render
// poses the model and asks the layers to render, which draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    /** layers */
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer(RenderLayer) */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Unlike Minecraft, nothing is transformed or drawn for the model or name tag, and limb
        // swing and head yaw stay 0; only animation setup and the layers run.
        float age = entity.f_19797_ + partialTick;
        f_115290_.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, entity.m_5686_(partialTick));
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(pose, buffers, packedLight, entity, 0.0F, 0.0F, partialTick, age, 0.0F, entity.m_5686_(partialTick));
        }
    }
}
