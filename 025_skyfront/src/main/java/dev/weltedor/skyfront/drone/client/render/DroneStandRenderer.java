/*
 * Draws the drone stand entity from a .glb model taken from DroneRenderer's shared cache, turned
 * to the stand's yaw and scaled more in height than in footprint, then hands on to the base
 * renderer.
 */
package dev.weltedor.skyfront.drone.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.entity.DroneStandEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Shares DroneRenderer's model cache. */
public class DroneStandRenderer extends EntityRenderer<DroneStandEntity> {
    public static final ResourceLocation MODEL = DroneMod.id("models/entity/fpv_stand.glb");

    private static final float MODEL_HEIGHT = 0.1625f;
    private static final float SINK = 0.0075000003f;

    public DroneStandRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(DroneStandEntity stand, float entityYaw, float partialTick, PoseStack poseStack,
                      MultiBufferSource buffers, int light) {
        // MODEL is not among the models DroneRenderer.reload loads up front, so after each reload
        // it is loaded lazily on the first call here; a failed load gives null and nothing is
        // drawn until the next reload.
        GlbModel glb = DroneRenderer.model(MODEL);
        if (glb != null) {
            // Keep the 1.2-block footprint and stretch the height.
            float scale = 1.2f;
            // Height scale set apart from the 1.2 used on x and z, so the stand is drawn taller
            // than uniform scaling would make it.
            float upright = 1.4307693f;
            poseStack.m_85836_();
            // The yaw comes from the stand entity itself, not from the entityYaw argument.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - stand.m_146908_()));
            poseStack.m_85841_(scale, upright, scale);
            // A phase of 0 leaves any animated groups at rest.
            glb.render(poseStack, buffers, light, OverlayTexture.f_118083_, 0f);
            poseStack.m_85849_();
        }
        super.m_7392_(stand, entityYaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(DroneStandEntity stand) {
        return MODEL;
    }
}
