/*
 * Draws the Duo incoming-call popup in the lower right corner. It renders a 3D phone mesh scaled
 * so its 634-unit height fills the popup, then a dark content panel over it, then the caller's
 * head, name, call type and open hint. The elapsed value drives the slide, and every size derives
 * from the popup height.
 */
package com.syvatro.newphone.client.duo;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Duo-styled incoming-call popup. */
public final class DuoCallPresentation {
    private DuoCallPresentation() {}

    public static void incoming(GuiGraphics g, int width, int height, long elapsed) {
        // Height is 78% of the screen, capped at 220, and width keeps the 324:634 mesh ratio: a
        // 240-pixel screen gives h = 187, a scale of about 0.295 and w = 96.
        int h = Math.min(220, Math.round(height * 0.78F));
        float scale = h / 634.0F;
        int w = Math.round(324.0F * scale);
        // Slides in over 760 ms, holds, then slides out again after 3760 ms.
        float t = elapsed < 760L
                ? DuoAnimation.ease(elapsed / 760.0F)
                : elapsed > 3760L
                ? 1.0F - DuoAnimation.ease((elapsed - 3760L) / 760.0F)
                : 1.0F;
        int x = width - w - 9;
        // At t = 0 the popup's top sits 8 pixels below the screen edge; at t = 1 it rises by h +
        // 14, leaving its bottom 6 pixels above the edge.
        int y = Math.round(height + 8 - (h + 14) * t);
        PoseStack pose = g.m_280168_();
        g.m_280262_();
        pose.m_85836_();
        // The mesh is centred on the popup, pushed back in depth, scaled to popup size and shifted
        // 158 mesh units along x before it is drawn with a fixed full-bright light value.
        pose.m_252880_(x + w / 2.0F, y + h / 2.0F, -40.0F);
        pose.m_85841_(scale, scale, scale);
        pose.m_252880_(158.0F, 0.0F, 0.0F);
        DuoMesh.render(pose, g.m_280091_(), 0x00F000F0, OverlayTexture.f_118083_, 0.0F);
        pose.m_85849_();
        g.m_280262_();
        // The panel is inset 13 mesh units on each side, so 298 = 324 - 2 * 13, and 12 units at
        // the top and bottom.
        int contentX = x + Math.round(13.0F * scale);
        int contentW = Math.round(298.0F * scale);
        g.m_280509_(contentX, y + Math.round(12.0F * scale), contentX + contentW, y + h - Math.round(12.0F * scale), 0xFF172239);
        int center = contentX + contentW / 2;
        PhoneModernText.drawCenteredColoredFitted(g, "iPhone Duo", center, y + h / 9, Math.max(7, Math.round(h * 0.040F)), contentW - 8, 0xFFB5C6E2);
        int avatar = Math.max(12, h / 5);
        PhonePlayerHeadRenderer.draw(g, PhoneClientData.callPeerUuid(), center - avatar / 2, y + h / 3 - avatar / 2, avatar);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneClientData.callPeerName(), center, y + h / 2, Math.max(8, h / 17), contentW - 8, 0xFFF4F6FC);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneClientData.isVideoCall() ? DuoInterface.tr("Görüntülü arama", "Video call") : DuoInterface.tr("Gelen arama", "Incoming call"),
                center, y + h * 2 / 3, Math.max(6, h / 28), contentW - 8, 0xFFA8B1C1);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Açmak için X", "Press X to open"), center, y + h * 5 / 6,
                Math.max(6, h / 28), contentW - 8, 0xFF8DE7B1);
    }
}
