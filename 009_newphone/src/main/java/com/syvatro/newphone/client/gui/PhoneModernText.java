/*
 * Measures and draws phone text with custom fonts at a requested height in GUI units. component
 * picks the font: Han text gets the simplified or traditional CJK font depending on the phone
 * language, and other text gets a semibold or bold UI font depending on height times guiScale().
 * Heights are raised to a minimum physical size and turned into a pose scale relative to the
 * font's line height. The fitted variants shrink the height and then cut the text with an ellipsis
 * to fit a width. On phone screens, mid-grey colors pass through readableColor before drawing.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

public final class PhoneModernText {
    private static final int NORMAL_COLOR = 0xFFF4F4F4;
    private static final int LIGHT_COLOR = 0xFFE0E4EB;
    /**
     * Extra factor on top of height divided by line height, so drawn text is 8% larger than the
     * requested height.
     */
    private static final float PHONE_TEXT_SCALE = 1.08F;
    /**
     * Minimum heights in physical pixels; minimumHeight divides them by guiScale() to get GUI
     * units.
     */
    private static final int MIN_CJK_PHYSICAL_HEIGHT = 12;
    private static final int MIN_UI_PHYSICAL_HEIGHT = 11;

    private static final ResourceLocation UI = new ResourceLocation("newphone", "phone_ui_semibold");
    private static final ResourceLocation UI_HEADING = new ResourceLocation("newphone", "phone_ui_bold");
    private static final ResourceLocation CJK_SC = new ResourceLocation("newphone", "phone_cjk_sc");
    private static final ResourceLocation CJK_TC = new ResourceLocation("newphone", "phone_cjk_tc");

    private PhoneModernText() {
    }

    public static int width(String s, int height) {
        Font font = Minecraft.m_91087_().f_91062_;
        String safe = s == null ? "" : s;
        int advance = font.m_92852_(component(safe, height));
        // The unscaled advance is multiplied by the same scale that drawScaled uses, then rounded
        // and kept at least 1, so an empty string still measures 1.
        return Math.max(1, Math.round(advance * scaleFor(font, effectiveHeight(safe, height))));
    }

    public static Component component(String s) {
        return component(s, 0);
    }

    public static Component component(String s, int height) {
        String safe = s == null ? "" : s;
        Component value = Component.m_237113_(safe);
        ResourceLocation font;
        // A single Han code point anywhere switches the whole string to a CJK font.
        if (hasChinese(safe)) {
            font = "zh_tw".equals(PhoneSettingsStore.language()) ? CJK_TC : CJK_SC;
        } else {
            // Bold from 18 scaled units up: height 9 at guiScale 2 gives 18 and UI_HEADING, while
            // height 8 gives 16 and UI.
            font = (double) height * guiScale() >= 18.0 ? UI_HEADING : UI;
        }
        return value.m_6881_().m_130948_(Style.f_131099_.m_131150_(font));
    }

    public static boolean hasChinese(String s) {
        return s != null && s.codePoints().anyMatch(c ->
                Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }

    private static int effectiveHeight(String text, int requestedHeight) {
        // Requested heights below the minimum are raised, never lowered.
        return Math.max(minimumHeight(text), requestedHeight);
    }

    private static double guiScale() {
        return Math.max(1.0D, Minecraft.m_91087_().m_91268_().m_85449_());
    }

    private static int minimumHeight(String text) {
        int physicalHeight = hasChinese(text) ? MIN_CJK_PHYSICAL_HEIGHT : MIN_UI_PHYSICAL_HEIGHT;
        // At guiScale 2, the UI minimum 11/2 rounds up to 6 and the CJK minimum 12/2 is 6; at
        // guiScale 1 they stay 11 and 12.
        return Math.max(1, (int) Math.ceil(physicalHeight / guiScale()));
    }

    public static int widthLight(String s, int height) {
        return width(s, height);
    }

    public static int fittedHeight(String text, int requestedHeight, int availableWidth) {
        int height = effectiveHeight(text, requestedHeight);
        int safeWidth = Math.max(1, availableWidth);
        int measured = width(text, height);
        if (measured <= safeWidth) {
            return height;
        }
        // Shrinks in proportion to the overflow and floors the result: height 10 measuring 200
        // against width 150 gives 7. The minimum may still leave the text too wide, which fit then
        // truncates.
        int scaled = Math.max(1, (int) Math.floor(height * ((double) safeWidth / measured)));
        return Math.max(minimumHeight(text), scaled);
    }

    public static void drawCentered(GuiGraphics graphics, String text, int centerX, int y,
                                    int height) {
        drawScaled(graphics, text, centerX, y, height, NORMAL_COLOR, true);
    }

    public static void drawCenteredLight(GuiGraphics graphics, String text, int centerX, int y,
                                         int height) {
        drawScaled(graphics, text, centerX, y, height, LIGHT_COLOR, true);
    }

    public static void draw(GuiGraphics graphics, String text, int x, int y, int height) {
        drawScaled(graphics, text, x, y, height, NORMAL_COLOR, false);
    }

    public static void drawLight(GuiGraphics graphics, String text, int x, int y, int height) {
        drawScaled(graphics, text, x, y, height, LIGHT_COLOR, false);
    }

    public static void drawColored(GuiGraphics graphics, String text, int x, int y, int height,
                                   int color) {
        drawScaled(graphics, text, x, y, height, color, false);
    }

    public static void drawCenteredColored(GuiGraphics graphics, String text, int centerX, int y,
                                           int height, int color) {
        drawScaled(graphics, text, centerX, y, height, color, true);
    }

    public static void drawFitted(GuiGraphics graphics, String text, int x, int y,
                                  int requestedHeight, int availableWidth) {
        drawFitted(graphics, text, x, y, requestedHeight, availableWidth, NORMAL_COLOR, false);
    }

    public static void drawCenteredFitted(GuiGraphics graphics, String text, int centerX, int y,
                                          int requestedHeight, int availableWidth) {
        drawFitted(graphics, text, centerX, y, requestedHeight, availableWidth, NORMAL_COLOR, true);
    }

    public static void drawColoredFitted(GuiGraphics graphics, String text, int x, int y,
                                         int requestedHeight, int availableWidth, int color) {
        drawFitted(graphics, text, x, y, requestedHeight, availableWidth, color, false);
    }

    public static void drawCenteredColoredFitted(GuiGraphics graphics, String text, int centerX,
                                                 int y, int requestedHeight, int availableWidth,
                                                 int color) {
        drawFitted(graphics, text, centerX, y, requestedHeight, availableWidth, color, true);
    }

    /**
     * Same output as drawColored, since drawScaled never draws a shadow.
     */
    public static void drawColoredNoShadow(GuiGraphics graphics, String text, int x, int y,
                                           int height, int color) {
        drawScaled(graphics, text, x, y, height, color, false);
    }

    public static void drawCenteredColoredNoShadow(GuiGraphics graphics, String text, int centerX,
                                                   int y, int height, int color) {
        drawScaled(graphics, text, centerX, y, height, color, true);
    }

    private static void drawScaled(GuiGraphics graphics, String text, int anchorX, int y,
                                   int requestedHeight, int color, boolean centered) {
        Font font = Minecraft.m_91087_().f_91062_;
        String safe = text == null ? "" : text;
        float scale = scaleFor(font, effectiveHeight(safe, requestedHeight));
        Component value = component(safe, requestedHeight);
        int advance = font.m_92852_(value);
        // Half the unscaled advance is used because the offset is applied after scaling, so it
        // becomes half the drawn width around anchorX.
        int localX = centered ? -advance / 2 : 0;

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(anchorX, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // Text is drawn without shadow; on phone screens mid-grey ink is brightened.
        boolean darkSurface = Minecraft.m_91087_().f_91080_ instanceof AbstractZPhoneScreen;
        graphics.m_280614_(font, value, localX, 0, darkSurface ? readableColor(color) : color, false);
        graphics.m_280168_().m_85849_();
    }

    private static void drawFitted(GuiGraphics graphics, String text, int anchorX, int y,
                                   int requestedHeight, int availableWidth, int color,
                                   boolean centered) {
        int height = fittedHeight(text, requestedHeight, availableWidth);
        // Shrunk text moves down by half the lost height to stay centered in the requested slot:
        // requested 10, fitted 7 moves y by 1 (3/2 in integer division). When the minimum raises
        // the height, the shift stays 0.
        int adjustedY = y + Math.max(0, (requestedHeight - height) / 2);
        // Truncation is measured at the reduced height, so it only cuts what shrinking could not
        // fit.
        String safe = fit(text, height, availableWidth);
        drawScaled(graphics, safe, anchorX, adjustedY, height, color, centered);
    }

    /**
     * Alias of {@link #fit(String, int, int)}.
     */
    public static String fitChinese(String s, int height, int maxWidth) {
        return fit(s, height, maxWidth);
    }

    public static String fit(String s, int height, int maxWidth) {
        String safe = s == null ? "" : s;
        if (width(safe, height) <= maxWidth) {
            return safe;
        }
        int end = safe.length();
        // Removes one code point at a time from the end, so surrogate pairs are never split, and
        // measures each prefix plus an ellipsis. At end 0 the bare ellipsis is the last candidate
        // tried.
        while (end > 0) {
            end = safe.offsetByCodePoints(end, -1);
            String candidate = safe.substring(0, end) + "…";
            if (width(candidate, height) <= maxWidth) {
                return candidate;
            }
        }
        // Reached only when no candidate fit in the loop or the loop never ran (empty input with
        // maxWidth below 1).
        return width("…", height) <= maxWidth ? "…" : "";
    }

    /**
     * Lifts low-saturation mid-grey colors to a minimum brightness. Dark, bright and
     * saturated colors are returned unchanged.
     */
    public static int readableColor(int color) {
        int r = (color >>> 16) & 255;
        int g = (color >>> 8) & 255;
        int b = color & 255;
        // Luminance weights 0.2126, 0.7152 and 0.0722 scaled by 10000, giving a value from 0 to
        // 255.
        int luminance = (r * 2126 + g * 7152 + b * 722) / 10000;
        int chroma = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
        // 0xFF808080 has luminance 128 and chroma 0, so 44 is added to each channel, giving
        // 0xFFACACAC; alpha is kept.
        if (luminance >= 60 && luminance < 172 && chroma <= 45) {
            // The same amount goes into each channel, so chroma is unchanged while luminance rises
            // to about 172.
            int add = 172 - luminance;
            return (color & 0xFF000000)
                    | (Math.min(255, r + add) << 16)
                    | (Math.min(255, g + add) << 8)
                    | Math.min(255, b + add);
        }
        return color;
    }

    public static List<String> wrap(String value, int textHeight, int maxWidth) {
        String safe = value == null ? "" : value;
        ArrayList<String> lines = new ArrayList<>();
        // Line breaking comes from PhoneChatDraft.lines, measured with width at textHeight; each
        // Line's start and end are offsets into safe.
        for (PhoneChatDraft.Line line : new PhoneChatDraft(new StringBuilder(safe))
                .lines(maxWidth, text -> width(text, textHeight))) {
            lines.add(safe.substring(line.start(), line.end()));
        }
        return lines;
    }

    private static float scaleFor(Font font, int requestedHeight) {
        // Maps the font line height f_92713_ to requestedHeight times 1.08, with both values at
        // least 1; height 9 with line height 9 gives 1.08.
        return Math.max(1, requestedHeight) * PHONE_TEXT_SCALE / Math.max(1, font.f_92713_);
    }
}
