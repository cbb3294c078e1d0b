/*
 * Base for responder tablet screens. It lays out a fixed 960x540 design canvas, scaled to fit the
 * window and centred, and all subclass drawing goes through that scale. m_7856_ computes the scale
 * and origin. sx/sy add a 20-unit content inset and map through canvasX/canvasY, ss scales sizes,
 * and inside tests mouse hits with the same mapping. The text helpers draw with PhoneModernText
 * and do their wrapping and ellipsis fitting in scaled pixels.
 */
package com.syvatro.newphone.client.tablet;

import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.emergency.EmergencyService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

abstract class AbstractResponderTabletScreen extends Screen {
    /**
     * 920x500 is the 960x540 design size minus the 20-unit inset on each side.
     */
    protected static final int RESPONDER_CONTENT_WIDTH = 920;
    protected static final int RESPONDER_CONTENT_HEIGHT = 500;
    protected static final int RESPONDER_DESIGN_WIDTH = 960;
    protected static final int RESPONDER_DESIGN_HEIGHT = 540;
    protected final EmergencyService service;
    protected final int designWidth = 960;
    protected final int designHeight = 540;
    protected final int contentOffsetX = 20;
    protected final int contentOffsetY = 20;
    /**
     * Scale and origin hold 1.0 and 0 until m_7856_ recomputes them from the screen size.
     */
    private float scale = 1.0F;
    private int originX;
    private int originY;

    protected AbstractResponderTabletScreen(EmergencyService service, Component title) {
        super(title);
        this.service = service;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Leaves a 2-pixel margin per side, and the scale is clamped to [0.45, 1] so the canvas is
        // never enlarged. For example, at 800x600: 796/960 = 0.829 and 596/540 = 1.10, so the
        // scale is 0.829. The origin is then round((800 - 796) / 2) = 2 and round((600 - 447.75) /
        // 2) = 76.
        float availableX = (float) (this.f_96543_ - 4);
        float availableY = (float) (this.f_96544_ - 4);
        this.scale = Math.min(1.0F, Math.min(availableX / (float) this.designWidth, availableY / (float) this.designHeight));
        this.scale = Math.max(0.45F, this.scale);
        this.originX = Math.round(((float) this.f_96543_ - ((float) this.designWidth * this.scale)) / 2.0F);
        this.originY = Math.round(((float) this.f_96544_ - ((float) this.designHeight * this.scale)) / 2.0F);
    }

    protected int accentColor() {
        return this.service == EmergencyService.POLICE ? -12808741 : -2076066;
    }

    protected int sx(float designX) {
        return this.canvasX(designX + (float) this.contentOffsetX);
    }

    protected int sy(float designY) {
        return this.canvasY(designY + (float) this.contentOffsetY);
    }

    protected int canvasX(float canvasX) {
        return this.originX + Math.round(canvasX * this.scale);
    }

    protected int canvasY(float canvasY) {
        return this.originY + Math.round(canvasY * this.scale);
    }

    /**
     * Never returns less than 1, so small sizes stay visible at low scales.
     */
    protected int ss(float designSize) {
        return Math.max(1, Math.round(designSize * this.scale));
    }

    /**
     * Both edges are mapped to screen pixels first and then compared inclusively on all four
     * sides.
     */
    protected boolean inside(double mouseX, double mouseY, float left, float top, float right, float bottom) {
        return mouseX >= (double) this.sx(left) && mouseX <= (double) this.sx(right) && mouseY >= (double) this.sy(top) && mouseY <= (double) this.sy(bottom);
    }

    protected void text(GuiGraphics graphics, String value, float x, float y, float height, int color, float maximumWidth) {
        PhoneModernText.drawColoredFitted(graphics, value == null ? "" : value, this.sx(x), this.sy(y), this.ss(height), this.ss(maximumWidth), color);
    }

    protected void textCentered(GuiGraphics graphics, String value, float x, float y, float height, int color) {
        PhoneModernText.drawCenteredColored(graphics, value == null ? "" : value, this.sx(x), this.sy(y), this.ss(height), color);
    }

    /**
     * Lines are spaced height + 4 design units apart. When the text wraps to more lines than
     * maximumLines, the last shown line is cut with an ellipsis, and a maximumLines of 0 or less
     * draws nothing.
     */
    protected void wrappedText(GuiGraphics graphics, String value, float x, float y, float height, int color, float maximumWidth, int maximumLines) {
        List<String> lines = wrap(value, this.ss(maximumWidth), this.ss(height));
        for (int index = 0; index < Math.min(maximumLines, lines.size()); ++index) {
            String line = lines.get(index);
            if (index == maximumLines - 1 && lines.size() > maximumLines) {
                line = fitWithEllipsis(line, this.ss(maximumWidth), this.ss(height));
            }
            PhoneModernText.drawColored(graphics, line, this.sx(x), this.sy(y + (float) index * (height + 4.0F)), this.ss(height), color);
        }
    }

    /**
     * The radius is clamped between 1 and half the shorter side. Two overlapping fills form a
     * cross, and four filled circles round its corners.
     */
    protected void drawRoundedRect(GuiGraphics graphics, int left, int top, int right, int bottom, int radius, int color) {
        if (right <= left || bottom <= top) {
            return;
        }
        int safeRadius = Math.max(1, Math.min(radius, Math.min((right - left) / 2, (bottom - top) / 2)));
        graphics.m_280509_(left + safeRadius, top, right - safeRadius, bottom, color);
        graphics.m_280509_(left, top + safeRadius, right, bottom - safeRadius, color);
        this.fillCircle(graphics, left + safeRadius, top + safeRadius, safeRadius, color);
        this.fillCircle(graphics, right - safeRadius - 1, top + safeRadius, safeRadius, color);
        this.fillCircle(graphics, left + safeRadius, bottom - safeRadius - 1, safeRadius, color);
        this.fillCircle(graphics, right - safeRadius - 1, bottom - safeRadius - 1, safeRadius, color);
    }

    /**
     * Each row is a 1-pixel-high span of half-width floor(sqrt(r² - row²)). With radius 3, row 2
     * gives floor(sqrt(5)) = 2, a span from centerX - 2 up to centerX + 3.
     */
    protected void fillCircle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        for (int row = -radius; row <= radius; ++row) {
            int half = (int) Math.floor(Math.sqrt(Math.max(0, radius * radius - row * row)));
            graphics.m_280509_(centerX - half, centerY + row, centerX + half + 1, centerY + row + 1, color);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 256 is the Escape key code
        if (keyCode == 256) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    protected static String t(String key, Object... arguments) {
        return Component.m_237110_(key, arguments).getString();
    }

    /**
     * Packs words greedily into lines. A word wider than the limit first flushes the current line.
     * It is then split into the longest prefix that fits, always at least one character, and the
     * remainder is checked again. Blank or null input splits to one empty word, which is skipped,
     * so an empty list comes back.
     */
    private static List<String> wrap(String value, int maximumWidth, int textSize) {
        List<String> lines = new ArrayList<String>();
        StringBuilder line = new StringBuilder();
        for (String rawWord : (value == null ? "" : value).trim().split("\\s+")) {
            int cut;
            String word = rawWord;
            while (PhoneModernText.width(word, textSize) > maximumWidth) {
                if (!line.isEmpty()) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                cut = word.length();
                while (cut > 1 && PhoneModernText.width(word.substring(0, cut), textSize) > maximumWidth) {
                    --cut;
                }
                lines.add(word.substring(0, cut));
                word = word.substring(cut);
            }
            if (word.isEmpty()) continue;
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && PhoneModernText.width(candidate, textSize) > maximumWidth) {
                lines.add(line.toString());
                line.setLength(0);
                line.append(word);
                continue;
            }
            line.setLength(0);
            line.append(candidate);
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Drops characters from the end until the text plus "..." fits. If nothing fits, only "..." is
     * returned.
     */
    private static String fitWithEllipsis(String value, int maximumWidth, int textSize) {
        String suffix = "...";
        String result = value == null ? "" : value;
        while (!result.isEmpty() && PhoneModernText.width(result + suffix, textSize) > maximumWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + suffix;
    }
}
