/*
 * Renders a fixed 176 × 68 panel for a LaserTurretMenu and shows the menu's energy level both as a
 * bar and as a whole-number percentage. The background pass places the frame, header strip and bar
 * at offsets from the panel origin f_97735_/f_97736_, while the label pass uses panel-relative
 * coordinates. Both passes read getEnergyPercent() from the menu and treat it as tenths of a
 * percent, 0 to 1000.
 */
package com.eltavia.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Compact GUI for the Laser Turret block.
 *
 * Layout (176 × 68 px):
 *   y=4   title
 *   y=30  energy percentage
 *   y=44  energy bar
 */
@OnlyIn(Dist.CLIENT)
public class LaserTurretScreen extends AbstractContainerScreen<LaserTurretMenu> {

    // ── Dimensions ────────────────────────────────────────────────────────────

    private static final int GUI_W = 176;
    private static final int GUI_H = 68;

    // ── Colors ────────────────────────────────────────────────────────────────

    private static final int C_BG      = 0xFF1A1A2E;
    private static final int C_BORDER  = 0xFF4466AA;
    private static final int C_HEADER  = 0xFF16213E;
    private static final int C_LABEL   = 0xFFCCCCCC;
    private static final int C_EU      = 0xFF88CCFF;   // blue-white for EU text
    private static final int C_BAR_BG  = 0xFF0A0A18;
    private static final int C_BAR_FG  = 0xFF00AAFF;   // blue energy bar

    // ── Constructor ───────────────────────────────────────────────────────────

    public LaserTurretScreen(LaserTurretMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Stores the panel size in the inherited fields; the background pass then reads the panel
        // origin from f_97735_ and f_97736_.
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
    }

    // ── Background ────────────────────────────────────────────────────────────

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;

        g.m_280509_(x, y, x + GUI_W, y + GUI_H, C_BG);
        g.m_280509_(x,         y,         x + GUI_W,     y + 1,         C_BORDER);
        g.m_280509_(x,         y + GUI_H - 1, x + GUI_W, y + GUI_H,     C_BORDER);
        g.m_280509_(x,         y,         x + 1,         y + GUI_H,     C_BORDER);
        g.m_280509_(x + GUI_W - 1, y,    x + GUI_W,     y + GUI_H,     C_BORDER);
        // The header strip covers the inside between the top and side borders, from y+1 to y+14,
        // and the row at y+14 becomes a divider under the title.
        g.m_280509_(x + 1,     y + 1,     x + GUI_W - 1, y + 14,        C_HEADER);
        g.m_280509_(x + 1,     y + 14,    x + GUI_W - 1, y + 15,        C_BORDER);

        // ── Energy bar (percentage is in tenths of a percent) ──────────────
        int bx = x + 8, by = y + 44, bw = GUI_W - 16, bh = 6;
        // The frame is one pixel larger on each side and is painted first, so the dark bar
        // background painted next leaves only a 1 px outline; swapping the two calls would hide
        // the frame.
        g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + bh + 1, C_BORDER);
        g.m_280509_(bx, by, bx + bw, by + bh, C_BAR_BG);
        int pct = f_97732_.getEnergyPercent();
        if (pct > 0) {
            // Width scales with the tenths value over 1000: bw is 160, so 500 gives 80 px and 1000
            // gives the full 160, while values below 7 give a zero-width fill.
            int fillW = bw * pct / 1000;
            g.m_280509_(bx, by, bx + fillW, by + bh, C_BAR_FG);
        }
    }

    // ── Labels ────────────────────────────────────────────────────────────────

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Title
        g.m_280614_(this.f_96547_, this.f_96539_, 8, 4, 0xFFD0E0FF, false);

        // Energy row
        g.m_280056_(this.f_96547_, "Energy:", 8, 30, C_LABEL, false);
        int pct = f_97732_.getEnergyPercent();
        // Integer division drops the tenths, so 537 shows as 53%.
        String pctStr = (pct / 10) + "%";
        g.m_280056_(this.f_96547_, pctStr, 60, 30, C_EU, false);
    }

    // ── Tooltip / render order ────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);         // dimmed screen background
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Runs after the inherited render, so whatever it draws lands on top of the panel and
        // labels.
        m_280072_(g, mouseX, mouseY);
    }
}
