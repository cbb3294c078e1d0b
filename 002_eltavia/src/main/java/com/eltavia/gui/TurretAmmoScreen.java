/*
 * Client screen for the turret ammo menu that draws the panel from filled rectangles and shows
 * energy both as a bar and as a percentage. The menu's energy value runs from 0 to 1000, so the
 * bar scales by 1000 and the text divides by 10. Shapes are drawn in screen coordinates in the
 * background pass, and text in panel-local coordinates in the label pass.
 */
package com.eltavia.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class TurretAmmoScreen extends AbstractContainerScreen<TurretAmmoMenu> {

    /**
     * These must equal TurretAmmoMenu.GUI_W and GUI_H so the drawn panel fits the menu's slot
     * layout.
     */
    private static final int GUI_W = 176, GUI_H = 156;
    /**
     * These match the menu's ammo slot position, so the dark square sits directly under the slot.
     */
    private static final int AMMO_X = 80, AMMO_Y = 26;
    private static final int PLAYER_Y = 76;

    private static final int C_BG       = 0xFF1A1A2E;
    private static final int C_BORDER   = 0xFF4466AA;
    private static final int C_HEADER   = 0xFF16213E;
    private static final int C_DIVIDER  = 0xFF333355;
    private static final int C_SLOT_BG  = 0xFF222244;
    private static final int C_LABEL    = 0xFFCCCCCC;
    private static final int C_EU       = 0xFF88CCFF;
    private static final int C_BAR_BG   = 0xFF0A0A18;
    private static final int C_BAR_FG   = 0xFF00AAFF;

    public TurretAmmoScreen(TurretAmmoMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float pt, int mx, int my) {
        int x = f_97735_, y = f_97736_;

        gfx.m_280509_(x, y, x + GUI_W, y + GUI_H, C_BG);
        gfx.m_280509_(x, y, x + GUI_W, y + 1, C_BORDER);
        gfx.m_280509_(x, y + GUI_H - 1, x + GUI_W, y + GUI_H, C_BORDER);
        gfx.m_280509_(x, y, x + 1, y + GUI_H, C_BORDER);
        gfx.m_280509_(x + GUI_W - 1, y, x + GUI_W, y + GUI_H, C_BORDER);
        // The header band covers y + 1 to y + 14 and is closed by the border-coloured line at y +
        // 14.
        gfx.m_280509_(x + 1, y + 1, x + GUI_W - 1, y + 14, C_HEADER);
        gfx.m_280509_(x + 1, y + 14, x + GUI_W - 1, y + 15, C_BORDER);

        // Ammo slot background
        gfx.m_280509_(x + AMMO_X, y + AMMO_Y, x + AMMO_X + 16, y + AMMO_Y + 16, C_SLOT_BG);

        // EU energy bar
        int barX = x + 8, barY = y + AMMO_Y + 18 + 14, barW = 160;
        // This fill is one pixel larger on every side than the track drawn next, which leaves a
        // one-pixel border around the bar.
        gfx.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + 7, C_BORDER);
        gfx.m_280509_(barX, barY, barX + barW, barY + 6, C_BAR_BG);
        int eu = f_97732_.getEnergyPercent();
        // Multiplying before dividing keeps precision, so for example eu = 500 gives 160 × 500 /
        // 1000 = 80 pixels. With zero energy no fill is drawn.
        if (eu > 0) gfx.m_280509_(barX, barY, barX + barW * eu / 1000, barY + 6, C_BAR_FG);

        // The divider sits at y + 70, six pixels above the first player row at 76.
        gfx.m_280509_(x + 1, y + PLAYER_Y - 6, x + GUI_W - 1, y + PLAYER_Y - 5, C_DIVIDER);
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mx, int my) {
        // Label-pass coordinates are relative to the panel, so 8, 4 places the title inside the
        // 14-pixel header.
        gfx.m_280614_(f_96547_, f_96539_, 8, 4, 0xFFD0E0FF, false);
        gfx.m_280056_(f_96547_, "Ammo", AMMO_X, AMMO_Y - 9, C_LABEL, false);
        gfx.m_280056_(f_96547_, "Energy:", 8, 48, C_LABEL, false);
        int eu = f_97732_.getEnergyPercent();
        // Integer division drops the tenths, so for example 537 shows as "53%".
        gfx.m_280056_(f_96547_, (eu / 10) + "%", 60, 48, C_EU, false);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mx, int my, float pt) {
        m_280273_(gfx);
        super.m_88315_(gfx, mx, my, pt);
        // The tooltip is drawn last so it stays above the slots and the labels.
        m_280072_(gfx, mx, my);
    }
}
