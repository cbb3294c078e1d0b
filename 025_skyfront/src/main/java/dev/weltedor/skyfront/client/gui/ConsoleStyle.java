package dev.weltedor.skyfront.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The Skyfront console palette and chrome toolkit: warm-steel metal panels, khaki
 * status plates, CRT scanline fields, phosphor/amber readouts and indicator lamps. All drawn
 * straight onto the vanilla {@link GuiGraphics} pass. Colours are ARGB (top byte {@code 0xFF}
 * for opaque art).
 */
@OnlyIn(Dist.CLIENT)
public final class ConsoleStyle {

    // ---- tiled texture --------------------------------------------------------------
    /** 64×64 warm-steel texture (assets/sfw/textures/gui/console_metal.png). */
    private static final ResourceLocation METAL = new ResourceLocation("sfw",
            "textures/gui/console_metal.png");
    /**
     * This value is both the tiling step and the last two arguments of m_280163_, so keep it equal
     * to the PNG's side length.
     */
    private static final int METAL_SIZE = 64;

    // ---- warm steel ladder ----------------------------------------------------------
    public static final int STEEL_0 = 0xFF383A38; // face
    public static final int STEEL_1 = 0xFF4E504D; // mid
    public static final int STEEL_2 = 0xFF666864; // raised
    public static final int STEEL_3 = 0xFF80827D; // hilight
    public static final int STEEL_4 = 0xFF9A9C96; // top edge
    public static final int STEEL_5 = 0xFFB4B6B0; // bright edge

    private static final int EDGE_LIT   = 0xFF5C6638; // panel top/left bevel
    private static final int EDGE_LIT_2 = 0xFF4A5230;
    private static final int EDGE_DARK  = 0xFF1A1D10; // panel bottom/right bevel
    private static final int EDGE_DARK_2= 0xFF24281A;

    // ---- khaki unit-status plates ---------------------------------------------------
    private static final int KHAKI      = 0xFFB5AA78;
    private static final int KHAKI_LIT  = 0xFFCEC596;
    private static final int KHAKI_DARK = 0xFF786E48;
    public static final int PLATE_TEXT   = 0xFF201E14;

    // ---- phosphor / amber glass -----------------------------------------------------
    public static final int PHOSPHOR_BG     = 0xFF081C0C;
    public static final int PHOSPHOR_DIM    = 0xFF16421C;
    public static final int PHOSPHOR        = 0xFF40A048;
    public static final int PHOSPHOR_BRIGHT = 0xFF78E682;
    public static final int AMBER_BG        = 0xFF181006;
    public static final int AMBER_ROW       = 0xFF1E1408;
    public static final int AMBER           = 0xFFFFB03C;
    public static final int AMBER_DIM       = 0xFF9A6A28;
    public static final int AMBER_RED       = 0xFFFF5A3C;

    // ---- lamps ----------------------------------------------------------------------
    public static final int LAMP_GREEN   = 0xFF3CDC46;
    public static final int LAMP_AMBER   = 0xFFF0AA28;
    public static final int LAMP_RED_OFF = 0xFF5A1814;

    private ConsoleStyle() {}

    // ---- panels ---------------------------------------------------------------------

    /** Universal warm-steel raised panel: texture fill, drop shadow, 2-line bevel, corner rivets. */
    public static void panel(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // drop shadow offset down-right
        g.m_280509_(x0 + 3, y0 + 3, x1 + 3, y1 + 3, 0x70000000);

        // repeating warm-steel texture
        for (int y = y0; y < y1; y += METAL_SIZE) {
            for (int x = x0; x < x1; x += METAL_SIZE) {
                // The last tile in each row and column is clipped to the panel edge. A 150 px wide
                // panel gets tiles of 64, 64 and 22.
                int w = Math.min(METAL_SIZE, x1 - x);
                int h = Math.min(METAL_SIZE, y1 - y);
                // Every tile samples from texture origin 0,0, so the pattern restarts at each 64
                // px step from the panel's own corner.
                g.m_280163_(METAL, x, y, 0.0F, 0.0F, w, h, METAL_SIZE, METAL_SIZE);
            }
        }
        // faint light wash fading out towards the bottom
        g.m_280024_(x0, y0, x1, y1, 0x10FFFFFF, 0x00000000);

        // raised bevel: light from top-left
        g.m_280509_(x0,         y0,         x1,         y0 + 1,   EDGE_LIT);
        // The lit edges are drawn before the dark ones, so the dark edges win at the bottom-left
        // and top-right corner pixels.
        g.m_280509_(x0,         y0 + 1,     x1 - 1,     y0 + 2,   EDGE_LIT_2);
        g.m_280509_(x0,         y0,         x0 + 1,     y1,       EDGE_LIT);
        g.m_280509_(x0 + 1,     y0 + 1,     x0 + 2,     y1 - 1,   EDGE_LIT_2);
        g.m_280509_(x0,         y1 - 1,     x1,         y1,       EDGE_DARK);
        g.m_280509_(x0 + 1,     y1 - 2,     x1 - 1,     y1 - 1,   EDGE_DARK_2);
        g.m_280509_(x1 - 1,     y0,         x1,         y1,       EDGE_DARK);
        g.m_280509_(x1 - 2,     y0 + 1,     x1 - 1,     y1 - 1,   EDGE_DARK_2);

        // corner rivets (skipped on tiny panels)
        if (x1 - x0 >= 24 && y1 - y0 >= 24) {
            bolt(g, x0 + 4, y0 + 4);
            bolt(g, x1 - 6, y0 + 4);
            bolt(g, x0 + 4, y1 - 6);
            bolt(g, x1 - 6, y1 - 6);
        }
    }

    private static void bolt(GuiGraphics g, int x, int y) {
        g.m_280509_(x,     y,     x + 2, y + 2, STEEL_2);
        g.m_280509_(x,     y,     x + 1, y + 1, STEEL_5);
        g.m_280509_(x + 1, y + 1, x + 2, y + 2, EDGE_DARK);
    }

    /** Khaki unit-status plate with military bevel and text, centred horizontally on {@code centreX}. */
    public static void plate(GuiGraphics g, Font font, int centreX, int y, Component text) {
        // The extra 10 gives 5 px of padding on each side, matching the text at x0 + 5. For odd
        // widths, w / 2 rounds down, so the plate sits up to one pixel right of centre.
        int w = font.m_92852_(text) + 10;
        int x0 = centreX - w / 2;
        int x1 = x0 + w;
        // The plate height is fixed at 12 px no matter how big the font is.
        g.m_280509_(x0,     y,      x1,     y + 12, KHAKI);
        g.m_280509_(x0,     y,      x1,     y + 1,  KHAKI_LIT);
        g.m_280509_(x0,     y,      x0 + 1, y + 12, KHAKI_LIT);
        g.m_280509_(x0,     y + 11, x1,     y + 12, KHAKI_DARK);
        g.m_280509_(x1 - 1, y,      x1,     y + 12, KHAKI_DARK);
        g.m_280509_(x0 + 2, y + 5,  x0 + 3, y + 7,  STEEL_1); // side rivets
        g.m_280509_(x1 - 3, y + 5,  x1 - 2, y + 7,  STEEL_1);
        g.m_280614_(font, text, x0 + 5, y + 2, PLATE_TEXT, false);
    }

    // ---- inset viewports ------------------------------------------------------------

    /** Steel bezel drawn as a 3-step ring around {@code (x0,y0,x1,y1)} (which is filled by caller). */
    public static void bezel(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // concentric rectangles stepping inward: top/left edges lit, bottom/right edges dark
        int[] lit  = {0xFF9A9C96, 0xFF80827D, 0xFF666864};
        // These repeat the STEEL_4..STEEL_0 values as literals, so editing those constants won't
        // change the bezel. Index k pairs with ring k, outermost first.
        int[] dark = {0xFF4E504D, 0xFF4E504D, 0xFF383A38};
        for (int k = 0; k < 3; k++) {
            // Ring k sits 3 - k px outside the face, so ring 2 ends one pixel from it. The whole
            // bezel stays outside x0..x1, y0..y1.
            int ox0 = x0 - 3 + k, oy0 = y0 - 3 + k, ox1 = x1 + 3 - k, oy1 = y1 + 3 - k;
            g.m_280509_(ox0, oy0, ox1, oy0 + 1, lit[k]);
            g.m_280509_(ox0, oy0, ox0 + 1, oy1, lit[k]);
            g.m_280509_(ox0, oy1 - 1, ox1, oy1, dark[k]);
            g.m_280509_(ox1 - 1, oy0, ox1, oy1, dark[k]);
        }
    }

    /** Phosphor CRT face: glass, scanlines, top and bottom shade, dark inner edge, steel bezel ring. */
    public static void crt(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // The bezel lies fully outside the face, so filling the face afterwards doesn't cover it.
        bezel(g, x0, y0, x1, y1);
        g.m_280509_(x0, y0, x1, y1, PHOSPHOR_BG);
        // A 60 px tall face gets a 10 px shade band. Faces under 24 px tall get the 4 px minimum.
        int band = Math.max(4, (y1 - y0) / 6);
        g.m_280024_(x0, y0,        x1, y0 + band, 0x60000000, 0x00000000); // top shade
        g.m_280024_(x0, y1 - band, x1, y1,        0x00000000, 0x60000000); // bottom vignette
        // scanlines
        for (int y = y0 + 1; y < y1; y += 2) g.m_280509_(x0, y, x1, y + 1, 0x2A000000);
        // dark inner edge along top and left
        g.m_280509_(x0, y0, x1, y0 + 1, 0x80000000);
        g.m_280509_(x0, y0, x0 + 1, y1, 0x70000000);
    }

    /** Amber readout face (status readouts): amber glass, row-shaded. */
    public static void lcd(GuiGraphics g, int x0, int y0, int x1, int y1) {
        bezel(g, x0, y0, x1, y1);
        g.m_280509_(x0, y0, x1, y1, AMBER_BG);
        // Rows start at y0 here, while crt scanlines start at y0 + 1.
        for (int y = y0; y < y1; y += 2) g.m_280509_(x0, y, x1, y + 1, AMBER_ROW);
        g.m_280509_(x0, y0, x1, y0 + 1, 0x80000000);
    }

    // ---- indicators -----------------------------------------------------------------

    /** Row of bevelled status lamps; {@code colours} are ON colours (use {@code *_OFF} dims). */
    public static void lamps(GuiGraphics g, int x, int y, int... colours) {
        for (int k = 0; k < colours.length; k++) {
            // Lamps are 4 px wide on a 7 px pitch, leaving a 3 px gap. An empty colours array
            // draws nothing.
            int lx = x + k * 7;
            g.m_280509_(lx, y, lx + 4, y + 4, EDGE_DARK);
            g.m_280509_(lx + 1, y + 1, lx + 3, y + 3, colours[k]);
            // Each lamp gets a one-pixel highlight in its top-left corner.
            g.m_280509_(lx + 1, y + 1, lx + 2, y + 2, brighten(colours[k]));
        }
    }

    /** Semi-transparent dark strip, e.g. behind control hints. */
    public static void hintStrip(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.m_280509_(x0, y0, x1, y1, 0xD00E100C);
    }

    /**
     * Adds 80 to each RGB channel, capped at 255. LAMP_RED_OFF 0xFF5A1814 becomes 0xFFAA6864.
     */
    public static int brighten(int argb) {
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 80);
        int gr = Math.min(255, ((argb >> 8) & 0xFF) + 80);
        int b = Math.min(255, (argb & 0xFF) + 80);
        // Alpha passes through unchanged, so translucent inputs stay translucent.
        return (argb & 0xFF000000) | (r << 16) | (gr << 8) | b;
    }
}
