/*
 * Client-only screen that draws the thruster fuel panel entirely from filled rectangles and text
 * strings, with no texture. Each frame the background pass reads the uranium count and the firing
 * and warm-up flags from the menu, so the display follows whatever values the menu currently
 * holds. The label pass is left empty, and all text is drawn in screen coordinates in the
 * background pass. The render override sets the order of the dimmed backdrop, then the standard
 * container rendering with slots and items, then the hover tooltip.
 */
package com.eltavia.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ThrusterUraniumScreen
        extends AbstractContainerScreen<ThrusterUraniumMenu> {

    /**
     * The panel size is assigned to the image width and height in the constructor, and the base
     * screen centres the panel using them.
     */
    private static final int GUI_W = 176;
    private static final int GUI_H = 210;

    /** Fuel slot position in GUI-local coords. */
    private static final int SLOT_X = 80;
    /**
     * SLOT_Y also anchors the text beside the slot (label at 44 + 5) and the stats block below it
     * (statsY = 44 + 26 = 70).
     */
    private static final int SLOT_Y = 44;

    /** Inventory panel Y. */
    private static final int INV_Y = 128;

    // Y below stats section
    private static final int DIVIDER_Y = 122;

    // Colors
    private static final int COL_BG       = 0xFF1A1A2E;
    /**
     * All colours are ARGB with alpha 0xFF, so every fill is fully opaque and the background hides
     * whatever is behind the panel.
     */
    private static final int COL_BORDER   = 0xFF4444AA;
    private static final int COL_HEADER   = 0xFF16213E;
    private static final int COL_LABEL    = 0xFFCCCCCC;
    private static final int COL_VALUE    = 0xFFFFFFFF;
    private static final int COL_SLOT_BG  = 0xFF2A2A4A;
    private static final int COL_DIVIDER  = 0xFF333355;
    private static final int COL_FIRING   = 0xFF00FF88;
    private static final int COL_IDLE     = 0xFF888888;

    public ThrusterUraniumScreen(ThrusterUraniumMenu menu,
                                  Inventory inv,
                                  Component title) {
        super(menu, inv, title);
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
    }

    @Override
    protected void m_7286_(GuiGraphics gfx,
                             float partialTick,
                             int mouseX, int mouseY) {
        // x and y are the panel's top-left corner on screen, and every draw call below offsets
        // from them.
        int x = this.f_97735_, y = this.f_97736_;

        // Background
        gfx.m_280509_(x, y, x + GUI_W, y + GUI_H, COL_BG);

        // Border
        gfx.m_280509_(x, y, x + GUI_W, y + 1, COL_BORDER);
        // Each border side is a one-pixel strip laid over the background, so the background must
        // be filled first.
        gfx.m_280509_(x, y + GUI_H - 1, x + GUI_W, y + GUI_H, COL_BORDER);
        gfx.m_280509_(x, y, x + 1, y + GUI_H, COL_BORDER);
        gfx.m_280509_(x + GUI_W - 1, y, x + GUI_W, y + GUI_H, COL_BORDER);

        // Header
        gfx.m_280509_(x + 1, y + 1, x + GUI_W - 1, y + 22, COL_HEADER);
        // The one-pixel line at y + 22 closes the header band that spans y + 1 to y + 22.
        gfx.m_280509_(x + 1, y + 22, x + GUI_W - 1, y + 23, COL_BORDER);

        // Title
        gfx.m_280056_(this.f_96547_,
                "T2 Thruster",
                x + 8, y + 7, 0xFFE0E0FF, false);

        // "Uranium Fuel:" label
        gfx.m_280056_(this.f_96547_,
                "Uranium Fuel:",
                x + 8, y + SLOT_Y + 5, COL_LABEL, false);

        // Fuel slot background
        gfx.m_280509_(x + SLOT_X - 1, y + SLOT_Y - 1,
                 x + SLOT_X + 19, y + SLOT_Y + 19, COL_SLOT_BG);

        // Stats section
        int statsY = SLOT_Y + 26;

        // The count is read fresh every frame, while the "/ 64" capacity in the text is fixed and
        // not taken from the menu.
        int uCount  = this.f_97732_.getUraniumCount();
        gfx.m_280056_(this.f_96547_,
                "Stored: " + uCount + " / 64",
                x + 8, y + statsY, COL_VALUE, false);

        // The rate shown is constant text and does not come from the menu.
        String burnLine = "Rate: 1 ingot per 60 s";
        gfx.m_280056_(this.f_96547_, burnLine,
                x + 8, y + statsY + 12, COL_LABEL, false);

        boolean firing   = this.f_97732_.isFiring();
        boolean warmingUp = this.f_97732_.isWarmingUp();
        // Firing takes priority over warming up, so when both are true the label reads FIRING, and
        // both states share the green colour.
        String stat = firing ? "FIRING" : warmingUp ? "Working" : "Idle";
        int statCol = (firing || warmingUp) ? COL_FIRING : COL_IDLE;
        // SLOT_X + 8 is the horizontal centre of the 16-pixel slot (80 + 8 = 88), and subtracting
        // half the text width centres the status word under the slot.
        gfx.m_280056_(this.f_96547_, stat,
                x + SLOT_X + 8 - this.f_96547_.m_92895_(stat) / 2,
                y + statsY + 28, statCol, false);

        // The hint sits at statsY + 42 = 112, which keeps it above the divider at 122.
        String hint = "Fill: hopper, pipe, or AE2 export bus";
        gfx.m_280056_(this.f_96547_, hint,
                x + 8, y + statsY + 42, COL_LABEL, false);

        // Divider
        gfx.m_280509_(x + 4, y + DIVIDER_Y,
                 x + GUI_W - 4, y + DIVIDER_Y + 1, COL_DIVIDER);
    }

    // Intentionally empty; all labels are drawn together with the background

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {}

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float pt) {
        // The backdrop has to come before the base render and the tooltip after it, so the tooltip
        // is drawn on top of the slots.
        m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, pt);
        m_280072_(gfx, mouseX, mouseY);
    }
}
