/*
 * Button subclass that draws its own look from filled rectangles, picked by a Style that the
 * chaining style() call sets after construction. m_87963_ hands LAUNCH to renderLaunch, and
 * otherwise picks fill, highlight and text colours from active state, LIT style and hover before
 * drawing a beveled key. renderLaunch builds its striped frame row by row through stripeRun, which
 * merges pixels of equal colour into single fills.
 */
package dev.weltedor.skyfront.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Terminal-palette button: dark body with a beveled rim, light text, brightened on hover.
 * The {@link Style#LAUNCH} style draws a red cap inside a yellow-black hazard-striped frame.
 */
@OnlyIn(Dist.CLIENT)
public class TerminalButton extends Button
{
    public enum Style
    {
        /** Plain key: dark cap that brightens on hover. */
        KEY,
        /** Key drawn in its lit palette while {@code active}. */
        LIT,
        /** Launch switch: red cap in a hazard-striped frame. */
        LAUNCH
    }

    /**
     * KEY unless style() is called.
     */
    private Style style = Style.KEY;

    public TerminalButton(int x, int y, int width, int height, Component message, Button.OnPress onPress)
    {
        super(x, y, width, height, message, onPress, f_252438_);
    }

    /**
     * Returns this so it can be chained onto the constructor call.
     */
    public TerminalButton style(Style style)
    {
        this.style = style;
        return this;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        if (style == Style.LAUNCH)
        {
            renderLaunch(graphics);
            return;
        }

        int x0 = this.m_252754_(), y0 = this.m_252907_();
        int x1 = x0 + this.f_93618_, y1 = y0 + this.f_93619_;
        // Hover counts only while active, so disabled buttons never brighten.
        boolean hover = this.f_93623_ && this.m_198029_();
        boolean lit = style == Style.LIT && this.f_93623_;

        int fill, top, text;
        // Inactive wins over style: a disabled LIT key uses the same grey palette as a disabled
        // KEY.
        if (!this.f_93623_)
        {
            fill = 0xFF282928; top = 0xFF3A3B3A; text = 0xFF5C5E5A;
        }
        else if (lit)
        {
            fill = hover ? 0xFF2E5430 : 0xFF284628; top = 0xFF5A965A; text = 0xFFAAFFAA;
        }
        else
        {
            fill = hover ? 0xFF3C3E3C : 0xFF2E302E;
            top = hover ? 0xFF6E706C : 0xFF565854;
            text = hover ? 0xFFFFFFFF : 0xFFE2E4DC;
        }
        // Bevel: a 1 px outer rim, light top and left inner edges and dark bottom and right inner
        // edges give a raised look.
        graphics.m_280509_(x0, y0, x1, y1, 0xFF383A38);
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, fill);
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y0 + 2, top);
        graphics.m_280509_(x0 + 1, y0 + 1, x0 + 2, y1 - 1, top);
        graphics.m_280509_(x0 + 1, y1 - 2, x1 - 1, y1 - 1, 0xFF161716);
        graphics.m_280509_(x1 - 2, y0 + 1, x1 - 1, y1 - 1, 0xFF161716);
        // Text is laid out between 3 px insets on each side.
        this.m_280138_(graphics, Minecraft.m_91087_().f_91062_, this.m_6035_(),
                x0 + 3, y0, x1 - 3, y1, text);
    }

    /** Yellow-black tape frame around a glossy red cap. */
    private void renderLaunch(GuiGraphics graphics)
    {
        int x0 = this.m_252754_(), y0 = this.m_252907_();
        int x1 = x0 + this.f_93618_, y1 = y0 + this.f_93619_;

        // 2px hazard-striped frame.
        for (int y = y0; y < y1; y++)
        {
            // The top and bottom two rows get stripes across the full width; rows between get only
            // the 2 px side strips, leaving the middle for the cap.
            boolean band = y - y0 < 2 || y1 - 1 - y < 2;
            if (band)
                stripeRun(graphics, x0, x1, y);
            else
            {
                stripeRun(graphics, x0, x0 + 2, y);
                stripeRun(graphics, x1 - 2, x1, y);
            }
        }

        boolean hover = this.f_93623_ && this.m_198029_();
        int body = !this.f_93623_ ? 0xFF5A2824 : (hover ? 0xFFD8281E : 0xFFBE1E18);
        int sheen = !this.f_93623_ ? 0xFF6E3430 : 0xFFF05A4A;
        // Inside the frame: a 1 px dark ring, then the cap with a sheen line on top and a shadow
        // line along its bottom.
        graphics.m_280509_(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0xFF383A38);
        graphics.m_280509_(x0 + 3, y0 + 3, x1 - 3, y1 - 3, body);
        graphics.m_280509_(x0 + 3, y0 + 3, x1 - 3, y0 + 4, sheen);
        graphics.m_280509_(x0 + 3, y1 - 4, x1 - 3, y1 - 3, 0xFF3C0C0A);

        int text = this.f_93623_ ? 0xFFFFE6DC : 0xFF96706A;
        // (height - 8) / 2 centres text taken as 8 px tall; a 20 px button puts it 6 px down.
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                x0 + this.f_93618_ / 2, y0 + (this.f_93619_ - 8) / 2, text);
    }

    /** One horizontal run of yellow-black diagonal hazard stripes. */
    private static void stripeRun(GuiGraphics graphics, int from, int to, int y)
    {
        int start = from;
        // Colour comes from (x+y)/3: 3 px bands whose phase shifts one pixel per row, which reads
        // as diagonal stripes.
        boolean yellow = ((from + y) / 3 % 2) == 0;
        // Runs up to to inclusive, where next is forced false so the last run is flushed; from 0
        // to 7 at y 0 fills [0,3) yellow, [3,6) dark and [6,7) yellow.
        for (int x = from + 1; x <= to; x++)
        {
            boolean next = x < to && (((x + y) / 3) % 2) == 0;
            // Only a colour change or the end emits a fill, so each run costs one call rather than
            // one per pixel.
            if (x == to || next != yellow)
            {
                graphics.m_280509_(start, y, x, y + 1, yellow ? 0xFFE2B21E : 0xFF181612);
                start = x;
                yellow = next;
            }
        }
    }
}
