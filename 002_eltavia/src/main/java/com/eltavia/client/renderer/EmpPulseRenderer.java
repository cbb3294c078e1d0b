/*
 * Draws an expanding, partly transparent cyan sphere around the pose origin for each pulse.
 * m_7392_ grows the radius linearly from the entity's f_19797_ value plus pt. It then sweeps
 * latitude bands against longitude slices and writes each patch as a four-vertex quad, with no
 * texture lookup anywhere in the drawing path.
 */
package com.eltavia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.eltavia.entity.projectile.EmpPulseEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class EmpPulseRenderer extends EntityRenderer<EmpPulseEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("eltavia", "textures/entity/emp_pulse.png");
    /**
     * 6 bands by 12 slices gives 72 quads, or 288 vertices per frame.
     */
    private static final int LAT_SEGS = 6, LON_SEGS = 12;

    public EmpPulseRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void m_7392_(EmpPulseEntity entity, float yaw, float pt,
                        PoseStack ps, MultiBufferSource buf, int light) {
        // For example, f_19797_ = 10 and pt = 0.5 give 0.3 + 10.5 × 0.05 = 0.825; this method puts
        // no upper limit on the radius.
        float radius = 0.3F + (entity.f_19797_ + pt) * 0.05F;
        ps.m_85836_();
        var pose = ps.m_85850_().m_252922_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        for (int lat = 0; lat < LAT_SEGS; lat++) {
            // Each band spans π/6 of polar angle between 0 and π. The first band's upper edge
            // therefore has sine 0, and its two top vertices meet at the pole.
            float theta0 = (float)(Math.PI * lat / (double)LAT_SEGS);
            float theta1 = (float)(Math.PI * (lat + 1) / (double)LAT_SEGS);
            float s0 = (float)Math.sin(theta0), c0 = (float)Math.cos(theta0),
                  s1 = (float)Math.sin(theta1), c1 = (float)Math.cos(theta1);
            for (int lon = 0; lon < LON_SEGS; lon++) {
                float p0 = (float)(2 * Math.PI * lon / (double)LON_SEGS);
                float p1 = (float)(2 * Math.PI * (lon + 1) / (double)LON_SEGS);
                float cp0 = (float)Math.cos(p0), sp0 = (float)Math.sin(p0);
                float cp1 = (float)Math.cos(p1), sp1 = (float)Math.sin(p1);
                // Vertices use (r sinθ cosφ, r cosθ, r sinθ sinφ), so the second coordinate runs
                // along the pole axis; every vertex has the same color with alpha 100 of 255.
                vc.m_252986_(pose, radius*s0*cp0, radius*c0, radius*s0*sp0).m_6122_(0,204,255,100).m_5752_();
                vc.m_252986_(pose, radius*s0*cp1, radius*c0, radius*s0*sp1).m_6122_(0,204,255,100).m_5752_();
                vc.m_252986_(pose, radius*s1*cp1, radius*c1, radius*s1*sp1).m_6122_(0,204,255,100).m_5752_();
                vc.m_252986_(pose, radius*s1*cp0, radius*c1, radius*s1*sp0).m_6122_(0,204,255,100).m_5752_();
            }
        }
        ps.m_85849_();
    }
    @Override
    public ResourceLocation m_5478_(EmpPulseEntity e) { return TEXTURE; }
}
