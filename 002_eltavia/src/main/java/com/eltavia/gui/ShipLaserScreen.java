package com.eltavia.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * ShipLaserScreen — programmatic 2-D client screen for the Ship Laser Emitter.
 *
 * Layout (176 × 258 px):
 * ┌──────────────────────────────────────────────┐
 * │  Ship Laser Emitter                          │  ← header
 * ├──────────────────────────────────────────────┤
 * │  [54 laser fuel slots — 9 cols × 6 rows]     │  y=18..126
 * ├──────────────────────────────────────────────┤  ← divider y=130
 * │  XX% (n / total blocks)            Status    │  y=134
 * │  ████████████████████░░░░░░░░                 │  y=145  progress bar
 * │  EU: n / cap                     16 blocks/s │  y=154
 * ├──────────────────────────────────────────────┤  ← divider y=164
 * │  Inventory                                   │  y=168
 * │  [Player inventory + hotbar]                 │  y=178..
 * └──────────────────────────────────────────────┘
 */
@OnlyIn(Dist.CLIENT)
public class ShipLaserScreen extends AbstractContainerScreen<ShipLaserMenu> {

    // ── GUI dimensions ────────────────────────────────────────────────────────
    private static final int GUI_W = 176;
    /**
     * 6 slot rows at an 18 px pitch from LASER_Y = 18 end at 18 + 6 × 18 = 126
     * (LASER_SLOTS_BOTTOM). The player rows start at 178, so the 258 px height leaves room below
     * for the inventory.
     */
    private static final int GUI_H = 258;

    // ── Slot grid coordinates (must match ShipLaserMenu) ─────────────────────
    private static final int INV_X         = 8;
    private static final int LASER_Y       = 18;

    // ── Section coordinates ───────────────────────────────────────────────────
    private static final int PLAYER_Y      = 178;
    private static final int LASER_SLOTS_BOTTOM = 126;
    private static final int DIVIDER_1_Y   = 130;   // divider below the laser slots
    private static final int PROG_LABEL_Y  = 134;   // progress text
    private static final int PROG_BAR_Y    = 145;   // progress bar y
    private static final int PROG_BAR_H    = 6;
    private static final int PROG_BAR_W    = 160;
    /**
     * The bar runs from x = 8 to 168, the same right edge used to right-align the status and
     * consumption text (176 − 8).
     */
    private static final int PROG_BAR_X    = INV_X;
    private static final int EU_LABEL_Y    = 154;   // EU row
    private static final int DIVIDER_2_Y   = 164;   // divider above player inventory
    private static final int INV_LABEL_Y   = 168;   // "Inventory" label

    // ── Colour palette ────────────────────────────────────────────────────────
    private static final int C_BG          = 0xFF1A1A2E;   // dark blue-grey background
    private static final int C_BORDER      = 0xFF4466AA;   // panel border
    private static final int C_HEADER      = 0xFF16213E;   // title-bar background
    private static final int C_DIVIDER     = 0xFF333355;   // section dividers
    private static final int C_SLOT_BG     = 0xFF222244;   // vanilla-style slot tint
    private static final int C_BAR_BG      = 0xFF0A0A18;   // progress bar background
    private static final int C_BAR_FG      = 0xFF00AAFF;   // progress bar fill (cyan)
    private static final int C_LABEL       = 0xFFCCCCCC;   // normal label text
    private static final int C_VALUE       = 0xFFFFFFFF;   // highlighted value text
    private static final int C_EU          = 0xFF88CCFF;   // EU display

    public ShipLaserScreen(ShipLaserMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The panel size comes from GUI_W/GUI_H, so f_97735_/f_97736_ read in the background pass
        // give the origin of a 176 × 258 panel.
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
    }

    // ── Background rendering ──────────────────────────────────────────────────

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        // The background pass works in screen space, so every rectangle adds left/top. The
        // foreground pass below uses panel-relative coordinates.
        int left = f_97735_;
        int top  = f_97736_;

        // ── Outer panel border ────────────────────────────────────────────────
        g.m_280509_(left,          top,           left + GUI_W,       top + GUI_H,       C_BG);
        // Border lines
        g.m_280509_(left,          top,           left + GUI_W,       top + 1,           C_BORDER);
        // Each border line is a 1 px strip along one edge, drawn over the background fill.
        g.m_280509_(left,          top + GUI_H-1, left + GUI_W,       top + GUI_H,       C_BORDER);
        g.m_280509_(left,          top,           left + 1,           top + GUI_H,       C_BORDER);
        g.m_280509_(left + GUI_W-1,top,           left + GUI_W,       top + GUI_H,       C_BORDER);

        // ── Header bar ────────────────────────────────────────────────────────
        g.m_280509_(left+1, top+1, left+GUI_W-1, top+14, C_HEADER);
        g.m_280509_(left+1, top+14, left+GUI_W-1, top+15, C_BORDER); // header bottom rule

        // ── Laser fuel slots (6 rows × 9 cols) ──────────────────────────────
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Tints are 16 px on an 18 px pitch, leaving a 2 px gap. The last column ends at 8
                // + 8 × 18 + 16 = 168.
                int sx = left + INV_X + col * 18;
                int sy = top  + LASER_Y + row * 18;
                g.m_280509_(sx, sy, sx + 16, sy + 16, C_SLOT_BG);
            }
        }

        // ── Divider 1 (above progress section) ───────────────────────────────
        g.m_280509_(left+1, top + DIVIDER_1_Y, left+GUI_W-1, top + DIVIDER_1_Y + 1, C_DIVIDER);

        // ── Progress bar track ────────────────────────────────────────────────
        int bx0 = left + PROG_BAR_X;
        int by0 = top  + PROG_BAR_Y;
        // The track's border rectangle is 1 px larger on every side. The dark track drawn over it
        // leaves a 1 px outline.
        g.m_280509_(bx0-1, by0-1, bx0 + PROG_BAR_W+1, by0 + PROG_BAR_H+1, C_BORDER);
        g.m_280509_(bx0,   by0,   bx0 + PROG_BAR_W,   by0 + PROG_BAR_H,   C_BAR_BG);

        // Progress bar fill
        int pct = f_97732_.getProgressPercent();
        // Zero or negative percent draws no fill.
        if (pct > 0) {
            // The fill scales linearly with the 160 px width, e.g. 37% → (int)(160 × 37 / 100.0) =
            // 59 px.
            int fillW = (int)(PROG_BAR_W * pct / 100.0);
            g.m_280509_(bx0, by0, bx0 + fillW, by0 + PROG_BAR_H, C_BAR_FG);
        }

        // ── Divider 2 ─────────────────────────────────────────────────────────
        g.m_280509_(left+1, top + DIVIDER_2_Y, left+GUI_W-1, top + DIVIDER_2_Y + 1, C_DIVIDER);
    }

    // ── Foreground rendering ─────────────────────────────────────────────────

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // ── Title ─────────────────────────────────────────────────────────────
        g.m_280614_(f_96547_, f_96539_, INV_X, 4, 0xFFD0E0FF, false);

        // ── Progress text ──────────────────────────────────────────────────────
        int total     = f_97732_.getTotalBlocks();
        int processed = f_97732_.getProcessedBlocks();
        // With no scanned total, placeholder text is shown instead of a percentage. %% prints a
        // literal '%' and %,d groups digits, e.g. "12,345".
        String progressStr = total > 0
            ? String.format("%d%% (%,d / %,d blocks)", f_97732_.getProgressPercent(), processed, total)
            : "No target scanned";
        g.m_280056_(f_96547_, progressStr, INV_X, PROG_LABEL_Y, C_LABEL, false);

        // ── Status line ────────────────────────────────────────────────────────
        String status = f_97732_.getStatusString();
        int statusW = f_96547_.m_92895_(status);
        // Right-aligned so the text ends at x = 168. A 30 px status starts at 176 − 30 − 8 = 138.
        g.m_280056_(f_96547_, status, GUI_W - statusW - INV_X, PROG_LABEL_Y, C_VALUE, false);

        // ── EU line ────────────────────────────────────────────────────────────
        long eu     = f_97732_.getEnergyBuffer();
        // The capacity is fixed here rather than read from the menu. A different buffer size
        // elsewhere has to be mirrored in this value.
        long cap    = 2621440L;  // energy buffer capacity
        String euStr = String.format("EU: %,d / %,d", eu, cap);
        g.m_280056_(f_96547_, euStr, INV_X, EU_LABEL_Y, C_EU, false);

        // ── Consumption line ──────────────────────────────────────────────────
        String cons = "16 blocks/s";
        int consW = f_96547_.m_92895_(cons);
        g.m_280056_(f_96547_, cons, GUI_W - consW - INV_X, EU_LABEL_Y, C_LABEL, false);

        // ── Player inventory label ────────────────────────────────────────────
        g.m_280056_(f_96547_, "Inventory", INV_X, INV_LABEL_Y, C_LABEL, false);
    }

    // ── Render (orchestrates bg → items → fg) ────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);          // semi-transparent overlay
        super.m_88315_(g, mouseX, mouseY, partialTick);  // background + items
        // Tooltips are drawn last so they stay above the slots and items drawn by super.
        this.m_280072_(g, mouseX, mouseY);               // tooltips
    }
}
