/*
 * Draws the fluid thruster panel from filled rectangles and text, reading tier, fluid amount,
 * capacity and fire state from ThrusterFluidMenu on every frame. Everything, labels included, is
 * drawn in the background pass in screen coordinates offset by left and top, so the foreground
 * pass is empty and slot items render over it. Tier 1 selects the rocket-fuel name and orange
 * fill; any other tier is shown as T4 with purple.
 */
package com.eltavia.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * ThrusterFluidScreen — programmatic 2-D client screen for T1/T4 thrusters.
 *
 * Layout (176 × 240 px):
 * ┌──────────────────────────────────────────────────────┐
 * │  T1 Thruster  /  T4 Thruster                        │  ← title
 * ├──────────────────────────────────────────────────────┤
 * │  Rocket Fuel / Liquid Star Matter                    │
 * │  [Fluid tank bar — tall vertical, centre of panel]   │
 * │  n / cap buckets                                     │
 * │  [Bucket slot]  Bucket:                              │
 * │  FIRING / Working / Idle                             │
 * ├──────────────────────────────────────────────────────┤  divider
 * │  [Player inventory 3 × 9]                           │
 * │  [Player hotbar]                                     │
 * └──────────────────────────────────────────────────────┘
 */
@OnlyIn(Dist.CLIENT)
public class ThrusterFluidScreen extends AbstractContainerScreen<ThrusterFluidMenu> {

    // ── GUI dimensions ────────────────────────────────────────────────────────
    private static final int GUI_W = 176;
    private static final int GUI_H = 240;

    private static final int INV_Y  = 158;
    private static final int DIVIDER_Y = 150;

    /**
     * These must equal ThrusterFluidMenu.BUCKET_SLOT_X and BUCKET_SLOT_Y, or the drawn slot box
     * and its label drift away from the real slot.
     */
    private static final int BUCKET_SLOT_X = 79;
    private static final int BUCKET_SLOT_Y = 118;

    /**
     * The tank is 20 × 60 px, centred horizontally and starting 38 px below the panel top; the
     * level text sits 8 px below its bottom edge.
     */
    private static final int TANK_Y = 38;
    private static final int TANK_H = 60;
    private static final int TANK_W = 20;

    // ── Colour palette ────────────────────────────────────────────────────────
    private static final int COL_BG         = 0xFF1A1A2E;
    private static final int COL_BORDER     = 0xFF4444AA;
    private static final int COL_HEADER     = 0xFF16213E;
    private static final int COL_LABEL      = 0xFFCCCCCC;
    private static final int COL_VALUE      = 0xFFFFFFFF;
    private static final int COL_TANK_BG    = 0xFF0A0A18;
    private static final int COL_T1         = 0xFFFF6600;
    private static final int COL_T4         = 0xFF8800FF;
    private static final int COL_FIRING     = 0xFF00FF88;
    private static final int COL_IDLE       = 0xFF888888;
    private static final int COL_DIVIDER    = 0xFF333355;
    private static final int COL_SLOT_BG    = 0xFF2A2A4A;

    public ThrusterFluidScreen(ThrusterFluidMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        int left = f_97735_;
        int top  = f_97736_;
        int cx   = left + GUI_W / 2;   // horizontal centre of the panel

        // Outer panel
        g.m_280509_(left, top, left + GUI_W, top + GUI_H, COL_BG);
        g.m_280509_(left, top, left + GUI_W, top + 1, COL_BORDER);
        g.m_280509_(left, top + GUI_H - 1, left + GUI_W, top + GUI_H, COL_BORDER);
        g.m_280509_(left, top, left + 1, top + GUI_H, COL_BORDER);
        g.m_280509_(left + GUI_W - 1, top, left + GUI_W, top + GUI_H, COL_BORDER);

        // Header bar
        g.m_280509_(left + 1, top + 1, left + GUI_W - 1, top + 22, COL_HEADER);
        g.m_280509_(left + 1, top + 22, left + GUI_W - 1, top + 23, COL_BORDER);

        // ── Title ──────────────────────────────────────────────────────────────
        int tier    = f_97732_.getTier();
        // Only tier 1 counts as T1; any other value, including the 0 a fresh SimpleContainerData
        // holds before the first sync, shows T4.
        String name = (tier == 1) ? "T1 Thruster" : "T4 Thruster";
        g.m_280056_(f_96547_, name, left + 8, top + 7, 0xFFE0E0FF, false);

        // ── Tank background ────────────────────────────────────────────────────
        int tx = cx - TANK_W / 2;
        int ty = top  + TANK_Y;
        String fuelName = (tier == 1) ? "Rocket Fuel" : "Liquid Star Matter";
        g.m_280056_(f_96547_, fuelName, cx - f_96547_.m_92895_(fuelName) / 2, top + 28, COL_LABEL, false);
        // The border rectangle is drawn 1 px larger on every side first, then the dark interior is
        // drawn over it, which leaves a 1 px frame.
        g.m_280509_(tx - 1, ty - 1, tx + TANK_W + 1, ty + TANK_H + 1, COL_BORDER);
        g.m_280509_(tx, ty, tx + TANK_W, ty + TANK_H, COL_TANK_BG);

        // ── Fill level ────────────────────────────────────────────────────────
        int amount  = f_97732_.getFluidAmount();
        int cap     = f_97732_.getFluidCapacity();
        // Fill height is TANK_H scaled by amount/cap, and cap 0 gives 0; the long cast keeps 60 *
        // amount from overflowing an int. Example: 8000 of 16000 mB gives 30 px.
        int fill    = cap > 0 ? (int)((long) TANK_H * amount / cap) : 0;
        int fillCol = (tier == 1) ? COL_T1 : COL_T4;
        if (fill > 0) {
            // The fill grows upward from the tank's bottom edge; with 30 px it covers ty+30 to
            // ty+60.
            g.m_280509_(tx, ty + TANK_H - fill, tx + TANK_W, ty + TANK_H, fillCol);
        }

        // ── Tank levels text ───────────────────────────────────────────────────
        String levelStr = (amount / 1000) + " / " + (cap / 1000) + " buckets";
        int lw = f_96547_.m_92895_(levelStr);
        g.m_280056_(f_96547_, levelStr, cx - lw / 2, top + TANK_Y + TANK_H + 8, COL_VALUE, false);

        // ── Bucket slot ────────────────────────────────────────────────────────
        int bSlotX = left + BUCKET_SLOT_X - 1;
        int bSlotY = top  + BUCKET_SLOT_Y - 1;
        // The 20 px box begins 1 px up and left of the slot position, so the 16 px item sits
        // inside it.
        g.m_280509_(bSlotX, bSlotY, bSlotX + 20, bSlotY + 20, COL_SLOT_BG);
        g.m_280056_(f_96547_, "Bucket:", left + BUCKET_SLOT_X + 22, top + BUCKET_SLOT_Y + 4, COL_LABEL, false);

        // ── Fire state indicator ───────────────────────────────────────────────
        boolean firing    = f_97732_.isFiring();
        boolean warmUp    = f_97732_.isWarmingUp();
        // Firing takes precedence; warming up shows "Working" in the firing colour, and neither
        // shows "Idle" in grey.
        String  stateStr  = firing ? "FIRING" : (warmUp ? "Working" : "Idle");
        int     stateCol  = firing ? COL_FIRING : (warmUp ? COL_FIRING : COL_IDLE);
        int     sw        = f_96547_.m_92895_(stateStr);
        g.m_280056_(f_96547_, stateStr, cx - sw / 2, top + BUCKET_SLOT_Y + 24, stateCol, false);

        // Divider
        g.m_280509_(left + 4, top + DIVIDER_Y, left + GUI_W - 4, top + DIVIDER_Y + 1, COL_DIVIDER);
    }

    /**
     * Left empty because the background pass already draws every label, so nothing is drawn twice.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Titles and labels are drawn in m_7286_
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Dims the world behind the panel, lets the superclass draw the background, slots and
        // items, then draws the hovered item's tooltip last so it sits on top.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        this.m_280072_(g, mouseX, mouseY);
    }
}
