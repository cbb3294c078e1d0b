/*
 * Draws the dehumidifier panel entirely from filled rectangles and text, with no texture, reading
 * every value through the menu's getters. The background pass paints the frame, header, inventory
 * divider, a vertical water tank scaled against capacity and a horizontal generation bar. The
 * label pass centres the water reading, an activity caption and a power and oxygen status row.
 * Both passes count the machine as working only when it is powered and has oxygen.
 */
package com.eltavia.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class DehumidifierScreen extends AbstractContainerScreen<DehumidifierMenu> {

    // ── Layout constants ──────────────────────────────────────────────────────
    private static final int GUI_W  = 176;
    private static final int GUI_H  = 230;
    private static final int INV_Y  = 150;

    // ── Colors (ARGB) ─────────────────────────────────────────────────────────
    private static final int COL_BG         = 0xFF1A1A2E; // panel background
    private static final int COL_BORDER     = 0xFF4466AA; // panel border
    private static final int COL_HEADER     = 0xFF16213E; // header bar bg
    private static final int COL_DIVIDER    = 0xFF333355; // subtle dividers
    private static final int COL_LABEL      = 0xFFCCCCCC; // section label text
    private static final int COL_VALUE      = 0xFFFFFFFF; // bright value text
    private static final int COL_TANK_BG   = 0xFF0A0A18; // tank empty background
    private static final int COL_WATER    = 0xFF2255CC; // water fill
    private static final int COL_PROGRESS  = 0xFF00AAFF; // generation bar fill

    // ── Tank geometry ─────────────────────────────────────────────────────────
    private static final int TANK_W   = 16;  // px wide
    private static final int TANK_H   = 64;  // px tall
    private static final int TANK_Y   = 28;  // top of tank (screen-relative)

    // ── Water level below tank ────────────────────────────────────────────────
    private static final int LEVEL_Y      = 96;   // text row
    private static final int CAPTION_Y   = 110;  // text row
    private static final int PROG_Y      = 120;  // progress bar row
    private static final int PROG_H      = 6;    // progress bar height
    private static final int PROG_W      = 100;  // progress bar max width

    // ── Status pip row ────────────────────────────────────────────────────────
    private static final int STATUS_Y     = 132;

    public DehumidifierScreen(DehumidifierMenu menu,
                               net.minecraft.world.entity.player.Inventory inv,
                               net.minecraft.network.chat.Component title) {
        super(menu, inv, title);
        // Setting the image size before the screen initialises lets the base class centre the 176
        // by 230 panel when it computes the left and top offsets.
        this.f_97726_  = GUI_W;
        this.f_97727_ = GUI_H;
    }

    // ── Background ────────────────────────────────────────────────────────────

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        // Background drawing uses absolute screen coordinates, so every rectangle is offset from
        // this panel origin.
        int x = f_97735_, y = f_97736_;

        // ── outer panel ───────────────────────────────────────────────────────
        gfx.m_280509_(x, y, x + GUI_W, y + GUI_H, COL_BG);
        // border
        gfx.m_280509_(x,              y,              x + GUI_W, y + 1,       COL_BORDER);
        gfx.m_280509_(x,              y + GUI_H - 1,  x + GUI_W, y + GUI_H,   COL_BORDER);
        gfx.m_280509_(x,              y,              x + 1,     y + GUI_H,   COL_BORDER);
        gfx.m_280509_(x + GUI_W - 1, y,              x + GUI_W, y + GUI_H,   COL_BORDER);

        // ── header bar ────────────────────────────────────────────────────────
        gfx.m_280509_(x + 1, y + 1, x + GUI_W - 1, y + 22, COL_HEADER);
        // The header's bottom border sits at y 22 to 23, just below the title row drawn at y 7.
        gfx.m_280509_(x + 1, y + 22, x + GUI_W - 1, y + 23, COL_BORDER);

        // Header title
        gfx.m_280056_(f_96547_,
                "Dehumidifier",
                x + 8, y + 7,
                0xFFD0E0FF, false);

        // ── player inventory divider ──────────────────────────────────────────
        gfx.m_280509_(x + 1, y + INV_Y - 1, x + GUI_W - 1, y + INV_Y, COL_DIVIDER);

        // ── water tank ────────────────────────────────────────────────────────
        int tankX = x + GUI_W / 2 - TANK_W / 2;
        int tankY = y + TANK_Y;
        // Tank frame
        gfx.m_280509_(tankX - 1, tankY - 1, tankX + TANK_W + 1, tankY + TANK_H + 1, COL_BORDER);
        gfx.m_280509_(tankX,     tankY,     tankX + TANK_W,     tankY + TANK_H,     COL_TANK_BG);

        // Water fill
        int waterAmt = f_97732_.getWaterAmount();
        // Capacity is floored at 1 so an unsynced or zero capacity cannot divide by zero; 3000 of
        // 8000 mB fills 64 × 0.375 = 24 px, drawn upward from the tank bottom.
        int waterCap = Math.max(1, f_97732_.getWaterCapacity());
        int fillH = (int)(TANK_H * ((float) waterAmt / waterCap));
        // Truncation means an amount under 1/64 of capacity, such as 100 of 8000 mB, draws no
        // fill.
        if (fillH > 0) {
            gfx.m_280509_(tankX, tankY + TANK_H - fillH, tankX + TANK_W, tankY + TANK_H, COL_WATER);
        }

        // ── progress bar ──────────────────────────────────────────────────────
        int progX  = x + GUI_W / 2 - PROG_W / 2;
        int progY  = y + PROG_Y;
        gfx.m_280509_(progX - 1, progY - 1, progX + PROG_W + 1, progY + PROG_H + 1, COL_BORDER);
        gfx.m_280509_(progX,     progY,     progX + PROG_W,      progY + PROG_H,     COL_TANK_BG);

        // The bar stays empty unless both flags are set, even when progress is non-zero; progress
        // 360 of 720 fills 50 of the 100 px.
        boolean active = f_97732_.isPowered() && f_97732_.hasOxygen();
        if (active) {
            int prog   = f_97732_.getGenProgress();
            int fillW  = (int)(PROG_W * (prog / 720f));
            if (fillW > 0) {
                gfx.m_280509_(progX, progY, progX + fillW, progY + PROG_H, COL_PROGRESS);
            }
        }
    }

    // ── Labels ────────────────────────────────────────────────────────────────

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel origin, so 88 is the horizontal centre.
        // Overriding without calling the base method drops the vanilla title and inventory labels;
        // the title comes from the background pass instead.
        int cx = GUI_W / 2;

        // Water level text
        int waterAmt = f_97732_.getWaterAmount();
        // Amounts from 1000 mB show in buckets with two decimals, so 2500 becomes 2.50 B; smaller
        // amounts stay whole millibuckets, such as 750 mB.
        String levelStr = waterAmt >= 1000
                ? String.format("%.2f B", waterAmt / 1000.0)
                : waterAmt + " mB";
        int lw = f_96547_.m_92895_(levelStr);
        gfx.m_280056_(f_96547_, levelStr, cx - lw / 2, LEVEL_Y, COL_VALUE, false);

        // Progress caption
        boolean powered = f_97732_.isPowered();
        boolean oxygen  = f_97732_.hasOxygen();
        // Uses the same powered-and-oxygen test as the progress bar, so caption and bar always
        // agree.
        String caption  = (powered && oxygen) ? "Generating..." : "Idle";
        int cw = f_96547_.m_92895_(caption);
        gfx.m_280056_(f_96547_, caption, cx - cw / 2, CAPTION_Y, COL_LABEL, false);

        // Status row (power + oxygen)
        String powerStr = powered ? "§aPowered" : "§cNo Power";
        String oxyStr   = oxygen  ? "§aOxygen ✔" : "§cNo Oxygen";
        int gap = 6;
        int totalW = f_96547_.m_92895_(powerStr) + gap + f_96547_.m_92895_(oxyStr);
        int startX = cx - totalW / 2;
        gfx.m_280056_(f_96547_, powerStr, startX, STATUS_Y, COL_LABEL, false);
        gfx.m_280056_(f_96547_, oxyStr,   startX + f_96547_.m_92895_(powerStr) + gap, STATUS_Y, COL_LABEL, false);
    }

    // ── Render (draw bg + widgets + tooltips) ─────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The dimmed backdrop comes first and tooltips last, so the panel, slots and items from
        // the base render sit between them and tooltips are never covered.
        m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        m_280072_(gfx, mouseX, mouseY);
    }
}
