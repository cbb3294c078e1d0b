/*
 * Draws the launcher entity as a single GLB model, looked up each frame through
 * DroneRenderer.model. When the lookup yields null, only the base renderer's work runs. The
 * transforms sit between a pose push and pop, so they apply to this model alone.
 */
package dev.weltedor.skyfront.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.client.render.DroneRenderer;
import dev.weltedor.skyfront.drone.client.render.GlbModel;
import dev.weltedor.skyfront.entity.LauncherEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Launcher renderer: draws the GLB through the shared GLB pipeline, turned by
 * the entity's yaw, scaled by 1.2 and shifted so the model sits on the entity.
 */
@OnlyIn(Dist.CLIENT)
public class LauncherRenderer extends EntityRenderer<LauncherEntity> {

    /** GLB model of the launcher. */
    public static final ResourceLocation MODEL = DroneMod.id("models/entity/launcher.glb");

    public LauncherRenderer(final EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 1.2f;
        this.f_114478_ = 0.5f;
    }

    @Override
    public void m_7392_(final LauncherEntity entity, final float yaw, final float partial,
                        final PoseStack stack, final MultiBufferSource buffers, final int packedLight) {
        final GlbModel model = DroneRenderer.model(MODEL);
        if (model != null) {
            stack.m_85836_();
            // Rotation comes before the offset, so the later shift turns with the entity and the
            // model stays lined up with its yaw.
            stack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
            stack.m_85841_(1.2f, 1.2f, 1.2f);
            // This offset is given after the 1.2 scale, so it is in scaled units and measured in
            // the rotated frame. The 0.5 becomes 0.6 blocks, and 0.6690625 becomes about 0.803
            // blocks.
            stack.m_85837_(-0.5, 0.0, -0.6690625);
            model.render(stack, buffers, packedLight, OverlayTexture.f_118083_, 0f);
            stack.m_85849_();
        }
        super.m_7392_(entity, yaw, partial, stack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(final LauncherEntity entity) {
        return MODEL;
    }
}
