/*
 * Base class for older phone apps whose drawing positions are written in an older texture
 * coordinate space. Subclasses pass those positions through screenX, screenY and screenSize, which
 * subtract the old screen origin and scale into the layout units taken by the x, y and size
 * methods of AbstractZPhoneScreen. The remaining methods expose the parent's drawing and click
 * helpers under the names these apps call.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneModernText;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractZPhoneLegacyAppScreen extends AbstractZPhoneScreen {
    private static final float OLD_SCREEN_LEFT = 96.0F;
    private static final float OLD_SCREEN_TOP = 78.0F;
    private static final float OLD_SCREEN_WIDTH = 708.0F;
    private static final float OLD_SCREEN_HEIGHT = 1440.0F;
    private static final float X_FACTOR = 0.42372882F;
    private static final float Y_FACTOR = 0.4236111F;
    private static final float SIZE_FACTOR = 0.42366996F;

    protected record LegacyDrawData(float scale) {
    }

    protected AbstractZPhoneLegacyAppScreen(Component title) {
        super(title);
    }

    /**
     * Legacy apps draw in the old texture coordinate space. These helpers map
     * those coordinates onto the current phone screen layout.
     */
    protected final int screenX(float oldX) {
        // The old origin is subtracted before scaling. For example, oldX 96 maps to x(0), and oldX
        // 332 maps to x(about 100).
        return x((oldX - OLD_SCREEN_LEFT) * X_FACTOR);
    }

    protected final int screenY(float oldY) {
        return y((oldY - OLD_SCREEN_TOP) * Y_FACTOR);
    }

    protected final int screenSize(float oldSize) {
        // The result is kept at least 1, so a very small old size never yields 0.
        return Math.max(1, size(oldSize * SIZE_FACTOR));
    }

    protected final LegacyDrawData getPhoneDrawData() {
        // The phone's current scale is multiplied by the same size factor screenSize uses, so both
        // agree.
        return new LegacyDrawData(phone().scale() * SIZE_FACTOR);
    }

    protected final void drawLiveStatusTime(GuiGraphics graphics) {
        // Intentionally empty.
    }

    protected final void drawLegacyAppShell(GuiGraphics graphics) {
        // Order matters: the frame, wallpaper and status bar go under the app's content.
        // finishLegacyAppShell must be called after the content so its status bar, home indicator
        // and frame end up on top.
        drawFrame(graphics);
        drawWallpaper(graphics);
        drawStatusBar(graphics);
    }

    protected final void finishLegacyAppShell(GuiGraphics graphics) {
        // Drawn over the page content: status bar, home indicator and frame.
        drawStatusBar(graphics);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    protected final void drawCaret(GuiGraphics graphics, int x, int y, int height, int color) {
        // The caret's width is one sixteenth of its height, at least 1. A height of 20 gives width
        // 1, and a height of 48 gives width 3.
        graphics.m_280509_(x, y, x + Math.max(1, height / 16), y + height, color);
    }

    protected final boolean handleBridgeIslandClick(double mouseX, double mouseY) {
        return handleDynamicIslandClick(mouseX, mouseY);
    }

    protected final boolean isInsideHomeIndicator(double mouseX, double mouseY) {
        return isHomeIndicatorTap(mouseX, mouseY);
    }

    protected final boolean handleHomeIndicatorClick(double mouseX, double mouseY, int button) {
        return handleSharedHomeClick(mouseX, mouseY, button);
    }

    protected final void drawLegacyCenteredLabel(GuiGraphics graphics, String text, float oldCenterX, float oldY, float oldSize, int color) {
        PhoneModernText.drawCenteredColored(graphics, text, screenX(oldCenterX), screenY(oldY), screenSize(oldSize), color);
    }
}
