/*
 * Draws each PdcRoundEntity as a tiny grey rectangle, 0.08 long and 0.015 wide, laid along its
 * velocity and centered on the pose origin. The render method derives a unit direction, crosses a
 * reference axis with it to get the sideways offset, and writes four corners of one color through
 * quad. m_5478_ returns the fixed texture location. Nothing is drawn when the velocity is
 * negligible.
 */
package com.eltavia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.eltavia.entity.projectile.PdcRoundEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class PdcRoundRenderer extends EntityRenderer<PdcRoundEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("eltavia", "textures/entity/pdc_round.png");

    public PdcRoundRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void m_7392_(PdcRoundEntity entity, float yaw, float pt,
                        PoseStack ps, MultiBufferSource buf, int light) {
        Vec3 vel = entity.m_20184_();
        // A near-zero velocity gives no direction to align the rectangle with, so the method exits
        // before any vertices are written.
        if (vel.m_82556_() < 1.0E-8) return;
        Vec3 dir = vel.m_82541_();
        // For straight-down travel (0,-1,0), |−1| ≥ 0.95 selects (1,0,0), and
        // cross((1,0,0),(0,-1,0)) = (0,0,-1) gives a valid sideways axis.
        Vec3 up = Math.abs(dir.f_82480_) < 0.95 ? new Vec3(0,1,0) : new Vec3(1,0,0);
        Vec3 right = cross(up, dir).m_82541_().m_82490_(0.0075);
        // 0.04 each way gives the 0.08 length, and the 0.0075 side offset gives the 0.015 width.
        Vec3 hw = dir.m_82490_(0.04);
        Vec3 nhw = hw.m_82490_(-1);
        ps.m_85836_();
        var pose = ps.m_85850_().m_252922_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        // Corners are ordered front-minus, front-plus, back-plus, back-minus so they trace the
        // rectangle's edge.
        quad(vc, pose,
             hw.m_82546_(right), hw.m_82549_(right),
             nhw.m_82549_(right), nhw.m_82546_(right),
             180, 180, 180, 255);
        ps.m_85849_();
    }

    private static Vec3 cross(Vec3 a, Vec3 b) {
        // The result is perpendicular to both inputs and vanishes when they are parallel, which is
        // why the reference axis is swapped for steep directions.
        return new Vec3(a.f_82480_*b.f_82481_-a.f_82481_*b.f_82480_,
                        a.f_82481_*b.f_82479_-a.f_82479_*b.f_82481_,
                        a.f_82479_*b.f_82480_-a.f_82480_*b.f_82479_);
    }

    /**
     * All four vertices go through the same pose and get one shared color, so the rectangle shows
     * no gradient.
     */
    private static void quad(VertexConsumer vc, Matrix4f pose,
                              Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                              int r, int g, int b, int a) {
        vc.m_252986_(pose,(float)p0.f_82479_,(float)p0.f_82480_,(float)p0.f_82481_).m_6122_(r,g,b,a).m_5752_();
        vc.m_252986_(pose,(float)p1.f_82479_,(float)p1.f_82480_,(float)p1.f_82481_).m_6122_(r,g,b,a).m_5752_();
        vc.m_252986_(pose,(float)p2.f_82479_,(float)p2.f_82480_,(float)p2.f_82481_).m_6122_(r,g,b,a).m_5752_();
        vc.m_252986_(pose,(float)p3.f_82479_,(float)p3.f_82480_,(float)p3.f_82481_).m_6122_(r,g,b,a).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(PdcRoundEntity e) { return TEXTURE; }
}
