/*
 * Draws the breeder reactor's container GUI on the client from the menu's synced fuel getters,
 * keeping no fuel state of its own. The background pass lays down a steel panel, a grey
 * player-inventory panel with slot squares, a frame around the fuel slot, and a 14-pixel fuel bar.
 * The bar fills from the bottom in proportion to raw fuel ticks over one ingot's worth. The label
 * pass prints the title, the inventory label and a centred status line. Hovering the bar shows raw
 * ticks, hours and minutes, and the output percent. The time values come from effective ticks,
 * which are raw ticks × 100 / output percent.
 */
package com.torlerel.blocks;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class BreederReactorScreen extends AbstractContainerScreen<BreederReactorMenu> {

    private static final ResourceLocation BG_TEXTURE =
            new ResourceLocation("gtceu", "textures/gui/base/background_steel.png");
    private static final ResourceLocation FUEL_BAR_TEXTURE =
            new ResourceLocation("gtceu", "textures/gui/progress_bar/progress_bar_boiler_fuel_steel.png");
    private static final ResourceLocation SLOT_TEXTURE =
            new ResourceLocation("gtceu", "textures/gui/base/slot.png");

    // ── GUI pixel dimensions ────────────────────────────────────────────────────────────

    private static final int GUI_W = 176;
    private static final int GUI_H = 166;

    // Fuel progress bar position (14×14)
    private static final int BAR_X = 58;
    private static final int BAR_Y = 35;
    private static final int BAR_W = 14;
    private static final int BAR_H = 14;

    // Title / label text positions
    private static final int TITLE_Y     = 6;
    private static final int INV_LABEL_Y = 72;

    // Player inventory background region (main inv + hotbar)
    private static final int INV_BG_X = 7;
    private static final int INV_BG_Y = 83;
    private static final int INV_BG_W = 162;
    private static final int INV_BG_H = 76;

    // Hotbar custom background
    private static final int HOT_BG_Y = 141;
    private static final int HOT_BG_H = 18;

    // Inventory background colours
    private static final int INV_BG_COLOR  = 0xFFC6C6C6;
    private static final int SLOT_BG_COLOR = 0xFF8B8B8B;

    // Fuel ticks shown as a full fuel bar
    private static final long TICKS_PER_INGOT = 72_000L * 24L; // 1,728,000 ticks per ingot

    public BreederReactorScreen(BreederReactorMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_   = GUI_W;
        this.f_97727_   = GUI_H;
        this.f_97728_   = 0;
        this.f_97729_   = TITLE_Y;
        this.f_97731_   = INV_LABEL_Y;
    }

    // ── background ───────────────────────────────────────────────────────

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Resets any tint left by earlier drawing so the textures below render in their own
        // colours.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.m_280218_(BG_TEXTURE, this.f_97735_, this.f_97736_, 0, 0, GUI_W, GUI_H);
        drawInventoryBackground(graphics);
        // The frame is drawn 18×18, one pixel up and left of the menu's slot position, so the
        // 16-pixel item area sits centred inside it.
        graphics.m_280218_(SLOT_TEXTURE,
                this.f_97735_ + BreederReactorMenu.FUEL_SLOT_X - 1,
                this.f_97736_ + BreederReactorMenu.FUEL_SLOT_Y - 1, 0, 0, 18, 18);
        // Drawn last in the background pass so the bar sits on top of the panel.
        renderFuelBar(graphics);
    }

    private void drawInventoryBackground(GuiGraphics graphics) {
        // Main inventory background
        int ax = this.f_97735_ + INV_BG_X;
        int ay = this.f_97736_ + INV_BG_Y;
        // Colours are opaque ARGB, with 0xFF alpha. This rectangle spans x 7–169 and y 83–159
        // relative to the GUI corner.
        graphics.m_280509_(ax, ay, ax + INV_BG_W, ay + INV_BG_H, INV_BG_COLOR);
        // Hotbar custom background
        int hx = this.f_97735_ + INV_BG_X;
        int hy = this.f_97736_ + HOT_BG_Y;
        graphics.m_280509_(hx, hy, hx + INV_BG_W, hy + HOT_BG_H, INV_BG_COLOR);
        // Slot backgrounds across all player inventory + hotbar slots
        // Main inventory (3 rows x 9 cols at y = 84, each slot = 18px)
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col) {
                int sx = this.f_97735_ + 8 + col * 18;
                // These positions repeat the menu's slot coordinates, 8 + col × 18 and 84 + row ×
                // 18, so each square lies under its slot.
                int sy = this.f_97736_ + 84 + row * 18;
                graphics.m_280509_(sx, sy, sx + 16, sy + 16, SLOT_BG_COLOR);
            }
        // Hotbar row (y = HOT_BG_Y + 1 = 142)
        for (int col = 0; col < 9; ++col) {
            int sx = this.f_97735_ + 8 + col * 18;
            // The y of 142 must match the menu's hotbar slot row.
            int sy = this.f_97736_ + 142;
            graphics.m_280509_(sx, sy, sx + 16, sy + 16, SLOT_BG_COLOR);
        }
    }

    /**
     * Renders the fuel fill bar. Texture is 18×36: on/off states.
     * Fill from bottom upward — v = 32 - fillPx, src height = fillPx.
     */
    private void renderFuelBar(GuiGraphics graphics) {
        int bx = this.f_97735_ + BAR_X;
        int by = this.f_97736_ + BAR_Y;
        // The empty bar comes from the top of the 18×36 sheet at v 0 and is always drawn, so an
        // empty reactor still shows the outline.
        graphics.m_280163_(FUEL_BAR_TEXTURE, bx, by, 0f, 0f, BAR_W, BAR_H, 18, 36);

        long fuel = ((BreederReactorMenu) this.f_97732_).getFuelRemainingTicks();
        // For example, 864,000 ticks gives frac 0.5, and anything over one ingot is clamped to 1.
        float frac = fuel <= 0L ? 0f : (float) Math.min(1.0, (double) fuel / TICKS_PER_INGOT);
        int fillPx = Math.round(BAR_H * frac);
        // fillPx is 0 when fuel is below 1/28 of an ingot, about 61,714 ticks, and then no overlay
        // is drawn.
        if (fillPx > 0) {
            int dstY = by + BAR_H - fillPx;
            // With frac 0.5, fillPx is 7, so the overlay starts 7 pixels above the bar's bottom
            // and samples v 25–31. A full bar samples v 18–31.
            int srcV = 32 - fillPx;
            graphics.m_280163_(FUEL_BAR_TEXTURE, bx, dstY, 0f, srcV, BAR_W, fillPx, 18, 36);
        }
    }

    // ── render ───────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after the container so they appear above slots and labels.
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Title (centered)
        int tx = (this.f_97726_ - this.f_96547_.m_92852_(this.f_96539_)) / 2;
        graphics.m_280614_(this.f_96547_, this.f_96539_, tx, TITLE_Y, 0x404040, false);

        // Player inventory label
        graphics.m_280614_(this.f_96547_, this.f_169604_, 8, INV_LABEL_Y, 0x404040, false);

        // Status line — between fuel slot (y=35) and inv label (y=72)
        Component fuelLine = buildFuelLine();
        // Centred at y 60, between the fuel slot (y 35) and the inventory label (y 72).
        int fuelLineX = (this.f_97726_ - this.f_96547_.m_92852_(fuelLine)) / 2;
        graphics.m_280614_(this.f_96547_, fuelLine, fuelLineX, 60, 0x404040, false);
    }

    // ── tooltip ──────────────────────────────────────────────────────────

    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Item tooltips are drawn first. The fuel tooltip is added only while the mouse is inside
        // the bar.
        super.m_280072_(graphics, mouseX, mouseY);

        int bx = this.f_97735_ + BAR_X;
        int by = this.f_97736_ + BAR_Y;
        if (mouseX >= bx && mouseX < bx + BAR_W && mouseY >= by && mouseY < by + BAR_H) {
            long fuel = ((BreederReactorMenu) this.f_97732_).getFuelRemainingTicks();
            long effective = ((BreederReactorMenu) this.f_97732_).getEffectiveFuelRemainingTicks();
            // Ticks become seconds at 20 per second. For example, 1,728,000 effective ticks is
            // 86,400 seconds, which shows as 24h 0m.
            long h = effective / 20L / 3600L;
            long m = (effective / 20L / 60L) % 60L;
            // The tick count is raw, but the hours and minutes come from effective ticks, so at
            // 50% the time is twice the raw duration.
            graphics.m_280557_(this.f_96547_, Component.m_237113_(
                    String.format("Fuel: %,d ticks (%dh %dm) @ %d%%", fuel, h, m, ((BreederReactorMenu) this.f_97732_).getOutputPercent())), mouseX, mouseY);
        }
    }

    // ── fuel status line ─────────────────────────────────────────────────

    private Component buildFuelLine() {
        long fuel = ((BreederReactorMenu) this.f_97732_).getFuelRemainingTicks();
        // The raw value is built from masked 16-bit parts and is never negative, so this branch
        // means the fuel is exactly zero.
        if (fuel <= 0) return Component.m_237113_("Empty");

        int pct = ((BreederReactorMenu) this.f_97732_).getOutputPercent();
        long effectiveTicks = ((BreederReactorMenu) this.f_97732_).getEffectiveFuelRemainingTicks();
        long h = effectiveTicks / 20L / 3600L;
        long m = (effectiveTicks / 20L / 60L) % 60L;
        // Under an hour only minutes show, such as "45m". Otherwise both show, such as "2h 5m".
        String timeStr = h > 0L ? h + "h " + m + "m" : m + "m";
        // The percent is appended only below 100, so full output shows the time alone.
        if (pct < 100) {
            // Reduced output — show time first, then the % in parens
            return Component.m_237113_(timeStr + " (" + pct + "%)");
        }
        return Component.m_237113_(timeStr);
    }
}
