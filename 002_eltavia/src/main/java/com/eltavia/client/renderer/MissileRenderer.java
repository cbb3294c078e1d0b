/*
 * Draws a missile as a pale rectangle along its velocity and, on some frames, emits a thruster
 * particle at its rear in world space. The quad and the particle share the unit direction taken
 * from the velocity. The quad uses it relative to the pose origin; the particle uses it from the
 * entity's world position. Both are skipped when the velocity is negligible. The particle also
 * needs m_6084_ to pass and a client level to exist.
 */
package com.eltavia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.eltavia.entity.projectile.MissileEntity;
import com.eltavia.registry.EltaViaParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Simple geometric missile rendering.
 *
 * The missile is drawn as a single colored quad oriented along the velocity
 * direction, with a thruster trail particle spawned behind it.
 */
public class MissileRenderer extends EntityRenderer<MissileEntity> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("eltavia", "textures/entity/missile.png");

    public MissileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(MissileEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Vec3 vel = entity.m_20184_();
        // Returning early also suppresses the trail, so a missile that is not moving emits no
        // particles.
        if (vel.m_82556_() < 1.0E-8) return;
        Vec3 dir = vel.m_82541_();

        // Crossing with (0,1,0) fails when the missile travels nearly straight up or down, because
        // the result shrinks toward zero; (1,0,0) stays far from parallel in that case.
        Vec3 up = Math.abs(dir.f_82480_) < 0.95
                ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // With half at 0.3 and right at 0.04, the quad spans 0.6 by 0.08.
        Vec3 right = cross(up, dir).m_82541_().m_82490_(0.04);
        Vec3 half = dir.m_82490_(0.3);   // half-length
        Vec3 negHalf = half.m_82490_(-1);

        poseStack.m_85836_();
        var pose = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110502_());

        quad(vc, pose,
             half.m_82546_(right), half.m_82549_(right),
             negHalf.m_82549_(right), negHalf.m_82546_(right),
             230, 230, 240, 255);

        // The particle is spawned after the pose stack is restored because it uses world
        // coordinates, not the pose.
        poseStack.m_85849_();

        // The 0.1 gate on partialTick ties emission to the start of each tick rather than to every
        // frame. How many frames pass the gate depends on frame rate, so some ticks may spawn
        // several particles and others none.
        if (partialTick < 0.1f && entity.m_6084_()) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // With no client level there is nowhere to add the particle, so the spawn is skipped.
            if (level != null) {
                // The tail point is 0.3 behind the entity position along the travel direction,
                // which matches the quad's rear offset. The particle is then given zero for all
                // three velocity arguments.
                Vec3 tail = entity.m_20182_().m_82546_(dir.m_82490_(0.3));
                level.m_7106_((ParticleOptions) EltaViaParticles.THRUSTER_TRAIL.get(),
                              tail.f_82479_, tail.f_82480_, tail.f_82481_,
                              0, 0, 0);
            }
        }
    }

    private static Vec3 cross(Vec3 a, Vec3 b) {
        return new Vec3(a.f_82480_*b.f_82481_ - a.f_82481_*b.f_82480_,
                        a.f_82481_*b.f_82479_ - a.f_82479_*b.f_82481_,
                        a.f_82479_*b.f_82480_ - a.f_82480_*b.f_82479_);
    }

    private static void quad(VertexConsumer vc,
                              Matrix4f pose,
                              Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                              int r, int g, int b, int a) {
        vc.m_252986_(pose, (float)p0.f_82479_, (float)p0.f_82480_, (float)p0.f_82481_).m_6122_(r,g,b,a).m_5752_();
        vc.m_252986_(pose, (float)p1.f_82479_, (float)p1.f_82480_, (float)p1.f_82481_).m_6122_(r,g,b,a).m_5752_();
        vc.m_252986_(pose, (float)p2.f_82479_, (float)p2.f_82480_, (float)p2.f_82481_).m_6122_(r,g,b,a).m_5752_();
        vc.m_252986_(pose, (float)p3.f_82479_, (float)p3.f_82480_, (float)p3.f_82481_).m_6122_(r,g,b,a).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(MissileEntity entity) { return TEXTURE; }
}
