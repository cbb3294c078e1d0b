package com.eltavia.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-side rendering for turret laser beams and other combat visual effects.
 *
 * <h3>Laser beams</h3>
 * Each beam is a bright red line from the turret's firing position to the target,
 * which fades over {@value #BEAM_LIFETIME} ticks (1 second).
 *
 * <p>Beams are rendered in world space (camera-relative) during
 * {@link RenderLevelStageEvent.Stage#AFTER_PARTICLES}.
 */
@Mod.EventBusSubscriber(modid = "eltavia", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientTurretEffects {

    /** How many ticks a laser beam lasts after being fired. */
    private static final int BEAM_LIFETIME = 20; // 1 second

    /**
     * expireGameTime is an absolute game time: the time at add plus BEAM_LIFETIME.
     */
    private record ActiveBeam(Vec3 from, Vec3 to, long expireGameTime) {}

    /**
     * Copy-on-write lets beams be added while the render loop iterates, without a
     * ConcurrentModificationException.
     */
    private static final List<ActiveBeam> BEAMS = new CopyOnWriteArrayList<>();

    // ── Public trigger ────────────────────────────────────────────────────────

    /**
     * Renders a red line from turret to target for
     * {@value #BEAM_LIFETIME} ticks.
     */
    public static void addLaserBeam(Vec3 from, Vec3 to) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded the expiry counts from 0 instead of the current game time.
        long now = mc.f_91073_ != null
            ? mc.f_91073_.m_46467_() : 0;
        BEAMS.add(new ActiveBeam(from, to, now + BEAM_LIFETIME));
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Beams are drawn once per frame, only in this stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is touched, not even pruning, while there is no level.
        if (mc.f_91073_ == null || BEAMS.isEmpty()) return;

        long now = mc.f_91073_.m_46467_();

        // Remove expired beams (also clean up on render thread each frame)
        BEAMS.removeIf(b -> now >= b.expireGameTime());
        // Pruning first means no GL state is changed when every beam has just expired.
        if (BEAMS.isEmpty()) return;

        Camera cam = mc.f_91063_.m_109153_();
        Vec3 camPos = cam.m_90583_();

        PoseStack ps = event.getPoseStack();
        ps.m_85836_();
        // Beam ends are world coordinates; shifting by the negated camera position makes them
        // camera-relative.
        ps.m_85837_(-camPos.f_82479_, -camPos.f_82480_, -camPos.f_82481_);

        // With depth testing off, beams draw over blocks between the camera and the line.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        // Line width is reset to 1.0 after drawing so later line rendering is not affected.
        RenderSystem.lineWidth(3.0F);
        RenderSystem.setShader(GameRenderer::m_172757_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.LINES, DefaultVertexFormat.f_166851_);

        Matrix4f mat = ps.m_85850_().m_252922_();

        for (ActiveBeam beam : BEAMS) {
            // Alpha falls linearly: 10 ticks left of 20 gives 0.5, and the clamp keeps it from
            // going negative.
            float alpha = (float) Math.max(0.0, (beam.expireGameTime() - now) / (double) BEAM_LIFETIME);
            Vec3 dir = beam.to().m_82546_(beam.from());
            double len = dir.m_82553_();
            // A near-zero beam is skipped, since normalising its direction would divide by almost
            // zero.
            if (len < 0.001) continue;

            float nx = (float)(dir.f_82479_ / len);
            float ny = (float)(dir.f_82480_ / len);
            float nz = (float)(dir.f_82481_ / len);

            // Bright red line, fading out over its lifetime
            buf.m_252986_(mat, (float) beam.from().f_82479_, (float) beam.from().f_82480_, (float) beam.from().f_82481_)
               .m_85950_(1.0F, 0.05F, 0.05F, alpha)
               .m_5601_(nx, ny, nz)
               .m_5752_();
            buf.m_252986_(mat, (float) beam.to().f_82479_, (float) beam.to().f_82480_, (float) beam.to().f_82481_)
               .m_85950_(1.0F, 0.05F, 0.05F, alpha)
               .m_5601_(nx, ny, nz)
               .m_5752_();
        }

        // Draws the whole batch before any render state is restored; the restore order mirrors the
        // setup.
        tess.m_85914_();
        RenderSystem.lineWidth(1.0F);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        // Pops the push made before the camera translate, leaving the event's pose stack as it
        // was.
        ps.m_85849_();
    }
}
