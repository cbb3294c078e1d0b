/*
 * Draws the foreground of a remote-flown FPV quad, meaning its front propellers and any mounted
 * round, in view space over the finished world. render gives up early unless the controlled drone
 * is an FPV quad, a level exists, DroneControl reports sticks held and no held picture, the client
 * option check passes and the window has a size. It then saves the projection and vertex sorting,
 * sets a fixed-FOV perspective and an identity model-view, and clears depth so the world cannot
 * hide these models. After drawing, it flushes the buffers, clears depth again and restores both
 * matrices in reverse order of setup.
 */
package dev.weltedor.skyfront.drone.client.render;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import dev.weltedor.skyfront.drone.GrenadeAttachments;
import dev.weltedor.skyfront.drone.client.DroneControl;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.FpvDroneEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * The foreground props and round of a remote-flown FPV quad: a dedicated pass
 * drawn over the finished world, whose depth is cleared first.
 */
@OnlyIn(Dist.CLIENT)
public final class FpvCockpitView {
    private FpvCockpitView() {
    }

    /**
     * Sideways offset of each front prop, mirrored to the side of its pivot's x.
     */
    private static final float PROP_X = 0.55f;
    private static final float PROP_Z = -0.35f;
    /** Forward tilt of the props, in degrees. */
    private static final float PROP_BAND = 3.5f;
    /**
     * Distance of each prop's origin along its tilted up axis; see propY.
     */
    private static final float PROP_LIFT = 0.03f;


    /** Where the round sits in the cockpit view. */
    private static final Vector3f ROUND_TIP = new Vector3f(0f, -0.31f, -0.72f);
    /**
     * Degrees the round is pitched down; at 0 it points straight ahead.
     */
    private static final float ROUND_DIP = 0f;

    /**
     * Used in place of the player's own field of view, so the props keep one size on screen.
     */
    private static final float COCKPIT_FOV = 70f;

    public static void render(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        DroneEntity drone = DroneControl.drone();
        if (!(drone instanceof FpvDroneEntity)
                || minecraft.f_91073_ == null
                || !DroneControl.onSticks()
                || DroneControl.isPictureHeld()
                || !minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }

        Window window = minecraft.m_91268_();
        // A zero-size window would give a zero or infinite aspect ratio.
        if (window.m_85441_() <= 0 || window.m_85442_() <= 0) return;

        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // Light is sampled at the drone's interpolated position, so the foreground matches the
        // drone's surroundings.
        int light = LevelRenderer.m_109541_(minecraft.f_91073_,
                BlockPos.m_274446_(drone.m_20299_(partialTick)));
        // Copied, so the original can be put back at the end.
        Matrix4f oldProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting oldSorting = RenderSystem.getVertexSorting();
        // A near plane of 0.05 keeps models less than a block in front of the eye from being
        // clipped.
        RenderSystem.setProjectionMatrix(new Matrix4f().setPerspective(
                (float) Math.toRadians(COCKPIT_FOV),
                (float) window.m_85441_() / (float) window.m_85442_(), 0.05f, 64f),
                VertexSorting.f_276450_);

        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        // Identity model-view puts the poses below directly in camera space; popped again after
        // drawing.
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();
        // Without this clear, world depth would hide the props and round.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);

        PoseStack poseStack = new PoseStack();
        GlbModel glb = DroneRenderer.model(DroneRenderer.FPV_QUAD_MODEL);
        if (glb != null) {
            float spin = drone.getPropPhase(partialTick);
            for (int group = 0; group < glb.animatedGroupCount(); group++) {
                Vector3f shaft = glb.groupPivot(group);
                // Takes x and z from the shaft pivot and y from the group's centre.
                Vector3f pivot = new Vector3f(shaft.x, glb.groupCentre(group).y, shaft.z);
                // Negative z is forward, so props with pivot z of 0 or more are skipped.
                if (pivot.z >= 0f) continue; // only the front props

                poseStack.m_85836_();
                double band = Math.toRadians(PROP_BAND);
                // Solves propY·cos(band) + PROP_Z·sin(band) = PROP_LIFT, so the origin sits
                // PROP_LIFT along the tilted up axis: (0.03 + 0.0610·0.35) / 0.9981 ≈ 0.0515.
                float propY = (float) ((PROP_LIFT - Math.sin(band) * PROP_Z) / Math.cos(band));
                // A pivot with x exactly 0 gets signum 0 and is placed on the centre line.
                poseStack.m_252880_(Math.signum(pivot.x) * PROP_X, propY, PROP_Z);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(PROP_BAND));
                poseStack.m_85841_(DroneRenderer.FPV_QUAD_SCALE, DroneRenderer.FPV_QUAD_SCALE, DroneRenderer.FPV_QUAD_SCALE);
                // Applied after scaling, so the group's pivot lands on the placed origin.
                poseStack.m_252880_(-pivot.x, -pivot.y, -pivot.z);
                glb.renderGroup(group, poseStack, buffers, light, OverlayTexture.f_118083_, spin);
                poseStack.m_85849_();
            }
        }

        // The attached round, in the foreground.
        if (drone.hasAttachment()) {
            GrenadeAttachments.Mount mount = drone.mountFor(drone.getAttachment());
            BedrockStoreModel round = mount.display() != null
                    ? BedrockStoreModel.forProjectile(mount.display()) : null;
            if (round != null) {
                poseStack.m_85836_();
                poseStack.m_252880_(ROUND_TIP.x, ROUND_TIP.y, ROUND_TIP.z);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-ROUND_DIP));
                // Applied before scaling, so the shift equals one round length in the scaled
                // model, toward the viewer.
                poseStack.m_252880_(0f, 0f, round.length() * mount.scale());
                poseStack.m_85841_(mount.scale(), mount.scale(), mount.scale());
                round.render(poseStack, buffers, light);
                poseStack.m_85849_();
            }
        }

        // The flush must happen while the cockpit projection and identity model-view are still
        // set.
        buffers.m_109911_();
        // Clears the cockpit's depth so later drawing does not test against it.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(oldProjection, oldSorting);
    }
}
