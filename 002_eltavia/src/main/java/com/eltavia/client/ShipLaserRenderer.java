/*
 * Draws every active mining and salvage laser beam each frame, using the static client maps on
 * `ShipLaserBlockEntity` and emptying those maps when a level unloads. `onRenderLevel` reads
 * laser-to-target positions and the salvage flag, builds one camera-facing quad per beam into a
 * single buffer, and issues one draw. It turns off depth testing and culling and enables blending,
 * then re-enables depth testing and culling and disables blending afterward.
 */
package com.eltavia.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.eltavia.blockentity.ShipLaserBlockEntity;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders the ship mining and salvage laser beams as world-space quads.
 *
 * Beam quads are widened along the axis perpendicular to both the beam and
 * the direction from the camera to the beam's midpoint, so they face the player.
 */
@Mod.EventBusSubscriber(modid = "eltavia", value = Dist.CLIENT)
public class ShipLaserRenderer {

    /**
     * RGBA colours in the 0 to 1 range: red for mining beams, yellow for salvage beams, both 90%
     * opaque.
     */
    private static final float MR = 1.0f, MG = 0.15f, MB = 0.10f, MA = 0.90f;
    private static final float SR = 1.0f, SG = 0.90f, SB = 0.00f, SA = 0.90f;
    /**
     * Each side of the beam axis is offset by this much, so a quad is 0.15 blocks wide.
     */
    private static final float BEAM_HALF_WIDTH = 0.075f;

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // All three maps are cleared together so positions from the unloaded level cannot draw
        // beams in the next one.
        if (event.getLevel().m_5776_()) {
            ShipLaserBlockEntity.CLIENT_BEAM_TARGET.clear();
            ShipLaserBlockEntity.CLIENT_IS_ACTIVE.clear();
            ShipLaserBlockEntity.CLIENT_IS_SALVAGE.clear();
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // This event fires once per stage each frame, so without the filter every beam would be
        // drawn several times.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Map<BlockPos, BlockPos> beams = ShipLaserBlockEntity.CLIENT_BEAM_TARGET;
        Map<BlockPos, Boolean>  salvages = ShipLaserBlockEntity.CLIENT_IS_SALVAGE;
        // Returning here, before any render state is touched, leaves nothing to restore.
        if (beams.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        PoseStack pose = event.getPoseStack();

        RenderSystem.setShader(GameRenderer::m_172811_);
        // With depth testing off, beams show through blocks. Blending lets the 0.9 alpha show, and
        // with culling off the quad is visible from both sides whatever its winding.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();

        // The pose is translated by the negative camera position, so the world-space corners below
        // become camera-relative. The pop near the end undoes it.
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = pose.m_85850_().m_252922_();

        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (Map.Entry<BlockPos, BlockPos> entry : beams.entrySet()) {
            BlockPos laserPos  = entry.getKey();
            BlockPos targetPos = entry.getValue();

            // A laser with no salvage entry is drawn in mining colours.
            boolean isSalvage = salvages.getOrDefault(laserPos, false);
            float r = isSalvage ? SR : MR;
            float g = isSalvage ? SG : MG;
            float b = isSalvage ? SB : MB;
            float a = isSalvage ? SA : MA;

            // Adding 0.5 puts both beam ends at block centres.
            float x1 = laserPos.m_123341_() + 0.5f;
            float y1 = laserPos.m_123342_() + 0.5f;
            float z1 = laserPos.m_123343_() + 0.5f;
            float x2 = targetPos.m_123341_() + 0.5f;
            float y2 = targetPos.m_123342_() + 0.5f;
            float z2 = targetPos.m_123343_() + 0.5f;

            float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A beam whose target is its own block has zero length and would divide by zero when
            // normalised.
            if (len < 0.001f) continue;
            dx /= len; dy /= len; dz /= len;

            // Unit vector from the camera to the beam's midpoint, used as the view direction.
            float mx = (x1 + x2) * 0.5f - (float) cam.f_82479_;
            float my = (y1 + y2) * 0.5f - (float) cam.f_82480_;
            float mz = (z1 + z2) * 0.5f - (float) cam.f_82481_;
            float mlen = (float) Math.sqrt(mx * mx + my * my + mz * mz);
            if (mlen < 0.001f) continue;
            mx /= mlen; my /= mlen; mz /= mlen;

            // The cross product of beam direction d and view direction m is perpendicular to both.
            // For d=(1,0,0) and m=(0,0,1) it gives p=(0,-1,0), so a beam along x seen along z is
            // widened vertically.
            float px = dy * mz - dz * my;
            float py = dz * mx - dx * mz;
            float pz = dx * my - dy * mx;
            float plen = (float) Math.sqrt(px * px + py * py + pz * pz);
            // When the view looks straight down the beam, the cross product vanishes and no width
            // direction exists, so the beam is skipped.
            if (plen < 0.001f) continue;
            px /= plen; py /= plen; pz /= plen;

            px *= BEAM_HALF_WIDTH; py *= BEAM_HALF_WIDTH; pz *= BEAM_HALF_WIDTH;

            // Corners go start−p, start+p, end+p, end−p around the edge, giving a quad that does
            // not cross itself.
            buf.m_252986_(mat, x1 - px, y1 - py, z1 - pz).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(mat, x1 + px, y1 + py, z1 + pz).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(mat, x2 + px, y2 + py, z2 + pz).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(mat, x2 - px, y2 - py, z2 - pz).m_85950_(r, g, b, a).m_5752_();
        }

        // The whole batch of beam quads is drawn in this single call, before the pose and render
        // state are restored.
        tess.m_85914_();
        pose.m_85849_();
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }
}
