/*
 * Draws the container screen for a GarroRenMenu: a fixed 176 by 166 panel from one texture, a
 * horizontal progress bar filled in proportion to the menu's progress, an ONLINE/OFFLINE status
 * line, and a percent label above the bar. The background pass and the label pass each read
 * progress and max progress from the menu on their own, and both treat a zero max as no progress.
 */
package com.garroren.client;

import com.garroren.menu.GarroRenMenu;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class GarroRenScreen extends AbstractContainerScreen<GarroRenMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("garroren", "textures/gui/doge_miner.png");

    private static final int GUI_W     = 176;
    private static final int GUI_H     = 166;
    private static final int BAR_X     = 8;
    private static final int BAR_Y     = 60;
    private static final int BAR_W     = 160;
    private static final int BAR_H     = 12;
    /**
     * The filled bar strip is taken from u=0, v=166 of the texture, directly beneath the
     * 166-pixel-tall panel image.
     */
    private static final int BAR_U_FILLED = 0;
    private static final int BAR_V_FILLED = 166;

    public GarroRenScreen(GarroRenMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
        this.f_97728_ = 8;    // title x
        this.f_97729_ = 6;    // title y
        this.f_97731_ = 84;   // player inventory label y
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Centres the panel, e.g. a 176-wide panel on a 480-wide f_96543_ gives x = (480 - 176) /
        // 2 = 152.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        gfx.m_280218_(TEXTURE, x, y, 0, 0, GUI_W, GUI_H);

        int progress    = f_97732_.getProgress();
        int maxProgress = f_97732_.getMaxProgress();
        // Fill width scales to BAR_W: progress 30 of 120 gives 160 * 30 / 120 = 40 pixels, and
        // progress above max is clamped to the full 160 by the next line.
        int filledPx    = maxProgress > 0 ? (BAR_W * progress) / maxProgress : 0;
        filledPx = Math.min(BAR_W, filledPx);

        // With no fill the strip is not drawn at all, leaving only the empty bar from the panel
        // image.
        if (filledPx > 0) {
            gfx.m_280163_(TEXTURE,
                    x + BAR_X, y + BAR_Y,
                    (float) BAR_U_FILLED, (float) BAR_V_FILLED,
                    filledPx, BAR_H, 256, 256);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        super.m_280003_(gfx, mouseX, mouseY);

        // ── ONLINE / OFFLINE ──
        boolean powered  = f_97732_.isPowered();
        // The status is centred across the panel width and drawn at f_97729_, the same y the
        // constructor gives the title.
        String  status   = powered ? "ONLINE" : "OFFLINE";
        int     color    = powered ? 0x00CC00 : 0xCC0000;
        int     statusX  = (f_97726_ - f_96547_.m_92895_(status)) / 2;
        gfx.m_280056_(f_96547_, status, statusX, f_97729_, color, false);

        // ── Progress percent ──
        int progress    = f_97732_.getProgress();
        int maxProgress = f_97732_.getMaxProgress();
        // The percent rounds down and is capped at 100: progress 45 of 60 gives 75%, and 59 of 60
        // gives 98%.
        int pct = maxProgress > 0 ? Math.min(100, (100 * progress) / maxProgress) : 0;
        String label  = pct + "%";
        // The label is centred over the bar and sits 10 pixels above it, at y = 50.
        int    labelX = BAR_X + (BAR_W - f_96547_.m_92895_(label)) / 2;
        int    labelY = BAR_Y - 10;
        gfx.m_280056_(f_96547_, label, labelX, labelY, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // m_280273_ runs before the superclass drawing and m_280072_ after it, so whatever
        // m_280072_ draws comes last.
        m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        m_280072_(gfx, mouseX, mouseY);
    }
}
