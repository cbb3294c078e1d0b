/*
 * Shared colors and drawing helpers for the group screens, all in layout units that the given
 * screen converts with x, y and size. avatar draws a group photo cut into a circle, or a
 * two-person glyph when there is no photo. text and center pass through to fitted text drawing.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.network.PhoneStateData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

final class PhoneGroupVisuals {
    static final int BG = -16_185_077, CARD = -14_935_008, TEXT = -657_929, MUTED = -6_776_673, BLUE = -16_087_809;
    private PhoneGroupVisuals() {}

    static void avatar(AbstractZPhoneScreen s, GuiGraphics g, PhoneStateData.GroupEntry group, int cx, int cy, int diameter) {
        int radius = diameter / 2;
        s.fillCircle(g, s.x(cx), s.y(cy), s.size(radius), -14_338_739);
        // Draws no photo when there is no group or its photoId is blank, and also while the
        // texture is not yet available.
        PhonePhotoStore.PhotoTexture photo = group == null || group.photoId.isBlank() ? null : PhonePhotoStore.textureFor(Minecraft.m_91087_(), group.photoId);
        if (photo != null) {
            // Crops the photo's centered square; e.g. a 200x100 photo gives side 100, starting 50
            // in from the left.
            int side = Math.min(photo.width(), photo.height());
            // Clip the photo into a circle by drawing it in thin horizontal strips.
            for (int yy = -radius; yy < radius; yy += 2) {
                // Each strip is 2 units tall, and its half-width is measured at the strip's middle
                // row (yy+1), so the stacked strips follow the circle's edge.
                int half = (int) Math.sqrt(Math.max(0, radius * radius - (yy + 1) * (yy + 1)));
                if (half <= 0) continue;
                g.m_280588_(s.x(cx - half), s.y(cy + yy), s.x(cx + half), s.y(cy + Math.min(radius, yy + 2)));
                g.m_280411_(photo.location(), s.x(cx - radius), s.y(cy - radius), s.size(diameter), s.size(diameter), (photo.width() - side) / 2f, (photo.height() - side) / 2f, side, side, photo.width(), photo.height());
                g.m_280262_();
                g.m_280618_();
            }
        } else {
            // Glyph offsets are designed for a 48-unit avatar and scaled by diameter/48; the 34
            // used in the header gives about 0.71.
            float scale = diameter / 48f;
            s.fillCircle(g, s.x(cx - 7 * scale), s.y(cy - 6 * scale), s.size(6 * scale), -7_684_353);
            s.fillCircle(g, s.x(cx + 8 * scale), s.y(cy - 4 * scale), s.size(5 * scale), -3_218_177);
            s.drawRoundedRect(g, s.x(cx - 17 * scale), s.y(cy + 3 * scale), s.x(cx + 3 * scale), s.y(cy + 13 * scale), s.size(5 * scale), -7_684_353);
            s.drawRoundedRect(g, s.x(cx + 3 * scale), s.y(cy + 4 * scale), s.x(cx + 17 * scale), s.y(cy + 13 * scale), s.size(5 * scale), -3_218_177);
        }
    }

    static void text(AbstractZPhoneScreen s, GuiGraphics g, String text, int l, int t, int font, int width, int color) {
        PhoneModernText.drawColoredFitted(g, text, s.x(l), s.y(t), s.size(font), s.size(width), color);
    }

    static void center(AbstractZPhoneScreen s, GuiGraphics g, String text, int cy, int font, int color) {
        // Centers on x 150 within a 254-unit width; the text is drawn through the fitted text
        // call.
        PhoneModernText.drawCenteredColoredFitted(g, text, s.x(150), s.y(cy), s.size(font), s.size(254), color);
    }
}
