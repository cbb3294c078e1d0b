/*
 * Draws an app icon into a square of side icon at (x1, y1). ADMIN_PANEL and YOUTUBE get their own
 * vector shapes, and apps found in RASTER_ICONS are drawn from a 64-pixel texture with an optional
 * highlight behind it. Remaining apps go through further per-app checks, then fall back to a
 * bordered rounded tile whose colour and centre figure come from two switches. Every vector shape
 * is made of m_280509_ calls, fillCircle, roundedRect and gradientRoundedRect, sized in a unit u
 * derived from icon, so figures grow with the tile. The class holds no mutable state.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneApp;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Draws phone app icons, either from raster textures or as simple vector shapes. */
public final class MPhoneAppIconRenderer {
    /**
     * Pixel size of each raster icon texture; it is used as both the sampled region and the sheet
     * size, and it scales the hover radius.
     */
    private static final int RASTER_ICON_SIZE = 64;
    /**
     * draw checks this map right after the ADMIN_PANEL and YOUTUBE branches, so any other app
     * listed here takes the texture route ahead of every later branch.
     */
    private static final Map<PhoneApp, ResourceLocation> RASTER_ICONS = Map.ofEntries(
            Map.entry(PhoneApp.MESSAGES, rasterIcon("messages")),
            Map.entry(PhoneApp.CONTACTS, rasterIcon("contacts")),
            Map.entry(PhoneApp.CALCULATOR, rasterIcon("calculator")),
            Map.entry(PhoneApp.GPS, rasterIcon("gps")),
            Map.entry(PhoneApp.NOTES, rasterIcon("notes")),
            Map.entry(PhoneApp.MUSIC, rasterIcon("music")),
            Map.entry(PhoneApp.CALENDAR, rasterIcon("calendar")),
            Map.entry(PhoneApp.CLOCK, rasterIcon("clock")),
            Map.entry(PhoneApp.BLOCKPOST, rasterIcon("blockpost")),
            Map.entry(PhoneApp.BLOCKGRAM, rasterIcon("lumi")),
            Map.entry(PhoneApp.CAMERA, rasterIcon("camera")),
            Map.entry(PhoneApp.GALLERY, rasterIcon("gallery")),
            Map.entry(PhoneApp.MINESTORE, rasterIcon("minestore")),
            Map.entry(PhoneApp.MARKETPLACE, rasterIcon("marketplace")),
            Map.entry(PhoneApp.BANK, rasterIcon("bank")),
            Map.entry(PhoneApp.PHONE, rasterIcon("phone")),
            Map.entry(PhoneApp.BROWSER, rasterIcon("tinder")),
            Map.entry(PhoneApp.SETTINGS, rasterIcon("settings"))
    );

    private MPhoneAppIconRenderer() {
    }

    /**
     * True for every app in RASTER_ICONS plus the six with their own vector shapes, false for
     * null. draw accepts any non-null app through its plain-tile fallback, so this marks apps with
     * a specific icon rather than all drawable ones.
     */
    static boolean handles(PhoneApp app) {
        return app != null && (
                RASTER_ICONS.containsKey(app)
                        || app == PhoneApp.BLOCK_SNAKE
                        || app == PhoneApp.CREEPER_RUSH
                        || app == PhoneApp.GEM_PAIRS
                        || app == PhoneApp.YOUTUBE
                        || app == PhoneApp.EMERGENCY
                        || app == PhoneApp.ADMIN_PANEL
        );
    }

    /**
     * x1 and y1 are the top-left corner, icon is the side length, and hovered selects each shape's
     * alternate colours. A null app passes the early checks and reaches switch (app), which throws
     * NullPointerException, so callers must pass a non-null app.
     */
    public static void draw(GuiGraphics g, PhoneApp app, int x1, int y1, int icon, boolean hovered) {
        if (app == PhoneApp.ADMIN_PANEL) {
            roundedRect(g, x1, y1, x1 + icon, y1 + icon, Math.max(4, icon / 4), hovered ? 0xFF4175BC : 0xFF254C85);
            int cx = x1 + icon / 2;
            int u = Math.max(1, icon / 14);
            // Each pass covers one pixel row centred on cx: rows within the first 4u keep
            // half-width 4u, and later rows narrow by one pixel per row. With icon = 28 and u = 2,
            // rows 0 to 8 are 16 wide and row 15 is 2 wide.
            for (int row = 0; row < 8 * u; row++) {
                int half = row < 4 * u ? 4 * u : Math.max(1, 8 * u - row);
                g.m_280509_(cx - half, y1 + 3 * u + row, cx + half, y1 + 3 * u + row + 1, 0xFFE6F2FF);
            }
            // Painted in the current background colour to cut a slot into the white shape.
            g.m_280509_(cx - u, y1 + 5 * u, cx + u, y1 + 8 * u, hovered ? 0xFF4175BC : 0xFF254C85);
            return;
        }
        if (app == PhoneApp.YOUTUBE) {
            drawYouTube(g, x1, y1, icon, hovered);
            return;
        }
        // The null guard keeps null away from get, which throws NullPointerException on a
        // Map.ofEntries map.
        ResourceLocation rasterIcon = app == null ? null : RASTER_ICONS.get(app);
        if (rasterIcon != null) {
            // The highlight is drawn first so the texture lands on top of it, leaving only the
            // band that extends one outline beyond the icon uncovered.
            if (hovered) drawRasterHover(g, x1, y1, icon);
            // The whole 64x64 source is scaled to the icon-by-icon target.
            g.m_280411_(rasterIcon, x1, y1, icon, icon, 0.0F, 0.0F, RASTER_ICON_SIZE, RASTER_ICON_SIZE, RASTER_ICON_SIZE, RASTER_ICON_SIZE);
            return;
        }
        if (app == PhoneApp.EMERGENCY) {
            drawEmergency(g, x1, y1, icon, hovered);
            return;
        }
        if (app == PhoneApp.BLOCKGRAM) {
            drawLumi(g, x1, y1, icon, hovered);
            return;
        }
        if (app == PhoneApp.BANK) {
            drawMinimalBank(g, x1, y1, icon, hovered);
            return;
        }
        if (app == PhoneApp.MINESTORE) {
            drawMinimalMineStore(g, x1, y1, icon, hovered);
            return;
        }
        if (app == PhoneApp.BROWSER) {
            drawTinder(g, x1, y1, icon, hovered);
            return;
        }
        // Fallback tile: for icon = 24, radius = 4 and border = 1, and the inner radius is max(2,
        // 3) = 3, which leaves a one-pixel frame around the bg fill.
        int radius = Math.max(3, icon / 5);
        int border = Math.max(1, icon / 24);
        int bg = switch (app) {
            case BLOCK_SNAKE -> hovered ? 0xFF31D884 : 0xFF22B96A;
            case CREEPER_RUSH -> hovered ? 0xFF9474FF : 0xFF7552DB;
            case GEM_PAIRS -> hovered ? 0xFFFFA455 : 0xFFF08335;
            case MINESTORE -> hovered ? 0xFF238CEB : 0xFF1376D1;
            case BANK -> hovered ? 0xFF22B88A : 0xFF168C69;
            default -> hovered ? 0xFF445368 : 0xFF2B3340;
        };
        // The frame colour goes down first and the inset bg rect covers all of it except the
        // border-wide ring.
        roundedRect(g, x1, y1, x1 + icon, y1 + icon, radius, 0xFFCCD7E5);
        roundedRect(g, x1 + border, y1 + border, x1 + icon - border, y1 + icon - border, Math.max(2, radius - border), bg);
        int cx = x1 + icon / 2;
        int cy = y1 + icon / 2;
        // The figure helpers below lay out every part in steps of u around (cx, cy).
        int u = Math.max(1, icon / 14);
        switch (app) {
            case MINESTORE -> drawStore(g, cx, cy, u);
            case BANK -> drawBank(g, cx, cy, u);
            case BLOCK_SNAKE -> drawSnake(g, cx, cy, u);
            case CREEPER_RUSH -> drawCreeper(g, cx, cy, u);
            case GEM_PAIRS -> drawGem(g, cx, cy, u);
            default -> g.m_280509_(cx - 3 * u, cy - 3 * u, cx + 3 * u, cy + 3 * u, 0xFFFFFFFF);
        }
    }

    private static ResourceLocation rasterIcon(String name) {
        // Resolves to textures/gui/phone/apps/<name>.png in the newphone namespace.
        return new ResourceLocation("newphone", "textures/gui/phone/apps/" + name + ".png");
    }

    private static void drawYouTube(GuiGraphics g, int x1, int y1, int icon, boolean hovered) {
        int radius = Math.max(5, icon / 4);
        roundedRect(g, x1, y1, x1 + icon, y1 + icon, radius, hovered ? 0xFFFF264A : 0xFFFF0033);
        int cx = x1 + icon / 2;
        int cy = y1 + icon / 2;
        // Uses icon/18, so the figure comes out smaller relative to the tile than the /14 unit of
        // the fallback tile.
        int u = Math.max(1, icon / 18);
        // One column per pass, shrinking towards the right: with u = 2, column 0 has h = 7 (15
        // pixels tall), and column 14 has h = max(1, 0) = 1. The shape starts 2u left of centre.
        for (int x = 0; x <= 7 * u; x++) {
            int h = Math.max(1, (7 * u - x) / 2);
            g.m_280509_(cx - 2 * u + x, cy - h, cx - 2 * u + x + 1, cy + h + 1, 0xFFFFFFFF);
        }
    }

    private static void drawEmergency(GuiGraphics g, int x1, int y1, int icon, boolean hovered) {
        int radius = Math.max(5, icon / 4);
        roundedRect(g, x1, y1, x1 + icon, y1 + icon, radius, hovered ? 0xFFE84A58 : 0xFFD73545);
        // With icon = 24, u = 2: the vertical bar spans cx-2 to cx+3 and cy-8 to cy+9. The +1 on
        // each far edge centres both bars on the (cx, cy) pixel.
        int u = Math.max(1, icon / 12);
        int cx = x1 + icon / 2;
        int cy = y1 + icon / 2;
        g.m_280509_(cx - u, cy - 4 * u, cx + u + 1, cy + 4 * u + 1, 0xFFFFFFFF);
        g.m_280509_(cx - 4 * u, cy - u, cx + 4 * u + 1, cy + u + 1, 0xFFFFFFFF);
    }

    private static void drawRasterHover(GuiGraphics g, int x1, int y1, int icon) {
        // With icon = 32, outline = 1 and radius = max(4, 32*15/64 = 7) = 7. The outer rect is 34
        // pixels wide with radius 8 and alpha byte 0x66.
        int outline = Math.max(1, icon / 32);
        int radius = Math.max(4, icon * 15 / RASTER_ICON_SIZE);
        roundedRect(g, x1 - outline, y1 - outline, x1 + icon + outline, y1 + icon + outline, radius + outline, 0x66FFD45A);
        roundedRect(g, x1, y1, x1 + icon, y1 + icon, radius, 0xFFFFD45A);
    }

    private static void drawLumi(GuiGraphics g, int x1, int y1, int icon, boolean hovered) {
        int inset = Math.max(2, icon / 18);
        x1 += inset;
        y1 += inset;
        // Shrinks the square by the inset on every side, but never below 12 pixels.
        icon = Math.max(12, icon - inset * 2);
        int radius = Math.max(5, icon / 4);
        int top = hovered ? 0xFF8A45F5 : 0xFF7435D9;
        int mid = hovered ? 0xFFFF3D9A : 0xFFF52887;
        int bottom = hovered ? 0xFFFFA24E : 0xFFFF7D3E;
        gradientRoundedRect(g, x1, y1, x1 + icon, y1 + icon, radius, top, mid, bottom);

        int u = Math.max(1, icon / 16);
        int cameraLeft = x1 + 4 * u;
        int cameraTop = y1 + 4 * u;
        int cameraRight = x1 + icon - 4 * u;
        int cameraBottom = y1 + icon - 4 * u;
        // The frame is hollowed by overdrawing a rect 2u smaller in the mid gradient colour. The
        // centre disc is hollowed the same way by a u-radius disc, and a u-radius dot sits 3u in
        // from the frame's top-right corner.
        roundedRect(g, cameraLeft, cameraTop, cameraRight, cameraBottom, 3 * u, 0xFFFFFFFF);
        roundedRect(g, cameraLeft + 2 * u, cameraTop + 2 * u, cameraRight - 2 * u, cameraBottom - 2 * u, Math.max(1, 2 * u), mid);
        fillCircle(g, x1 + icon / 2, y1 + icon / 2, Math.max(2, 3 * u), 0xFFFFFFFF);
        fillCircle(g, x1 + icon / 2, y1 + icon / 2, Math.max(1, u), mid);
        fillCircle(g, cameraRight - 3 * u, cameraTop + 3 * u, Math.max(1, u), 0xFFFFFFFF);
    }

    private static void drawTinder(GuiGraphics g, int x1, int y1, int icon, boolean hovered) {
        int radius = Math.max(5, icon / 4);
        int top = hovered ? 0xFFFF6A75 : 0xFFFF526A;
        int mid = hovered ? 0xFFFF536F : 0xFFFF3E61;
        int bottom = hovered ? 0xFFFF865A : 0xFFFF7358;
        gradientRoundedRect(g, x1, y1, x1 + icon, y1 + icon, radius, top, mid, bottom);

        int cx = x1 + icon / 2;
        int cy = y1 + icon / 2;
        int u = Math.max(1, icon / 18);
        // Three overlapping discs, a vertical bar and a smaller disc near the top, all in one
        // colour, merge into a single solid shape.
        fillCircle(g, cx, cy + 3 * u, 5 * u, 0xFFFDFEFF);
        fillCircle(g, cx - 3 * u, cy - u, 4 * u, 0xFFFDFEFF);
        fillCircle(g, cx + 3 * u, cy - u, 4 * u, 0xFFFDFEFF);
        g.m_280509_(cx - 2 * u, cy - 7 * u, cx + u, cy + 5 * u, 0xFFFDFEFF);
        fillCircle(g, cx + 2 * u, cy - 5 * u, 3 * u, 0xFFFDFEFF);
    }

    private static void drawMinimalBank(GuiGraphics g, int x1, int y1, int icon, boolean hovered) {
        int radius = Math.max(5, icon / 4);
        int top = hovered ? 0xFF163C59 : 0xFF102E46;
        int mid = hovered ? 0xFF147E83 : 0xFF11666D;
        int bottom = hovered ? 0xFF19B88D : 0xFF129675;
        gradientRoundedRect(g, x1, y1, x1 + icon, y1 + icon, radius, top, mid, bottom);

        int u = Math.max(1, icon / 18);
        int cardLeft = x1 + 4 * u;
        int cardTop = y1 + 6 * u;
        int cardRight = x1 + icon - 4 * u;
        int cardBottom = y1 + icon - 5 * u;
        roundedRect(g, cardLeft, cardTop, cardRight, cardBottom, 3 * u, 0xFFF7FBFF);
        // The inner rect's alpha byte is 0x19 (25/255), so it only tints the card.
        roundedRect(g, cardLeft + u, cardTop + u, cardRight - u, cardBottom - u, 2 * u, 0x19102E46);
        g.m_280509_(cardLeft + 3 * u, cardTop + 4 * u, cardRight - 3 * u, cardTop + 5 * u, 0xFF1A7B79);
        // The accent dot sits 4u in from the card's bottom-right corner.
        fillCircle(g, cardRight - 4 * u, cardBottom - 4 * u, Math.max(1, u), 0xFF16A882);
    }

    private static void drawMinimalMineStore(GuiGraphics g, int x1, int y1, int icon, boolean hovered) {
        int radius = Math.max(5, icon / 4);
        int top = hovered ? 0xFF244C91 : 0xFF1B3D78;
        int mid = hovered ? 0xFF4267DC : 0xFF3454BC;
        int bottom = hovered ? 0xFF7657E8 : 0xFF6245CF;
        gradientRoundedRect(g, x1, y1, x1 + icon, y1 + icon, radius, top, mid, bottom);

        int u = Math.max(1, icon / 18);
        int bagLeft = x1 + 5 * u;
        int bagTop = y1 + 7 * u;
        int bagRight = x1 + icon - 5 * u;
        int bagBottom = y1 + icon - 4 * u;
        roundedRect(g, bagLeft, bagTop, bagRight, bagBottom, 3 * u, 0xFFF8FAFF);
        // Two u-wide posts from 5u to 9u and a bar across their tops overlap the bag, whose top is
        // at 7u, forming a handle.
        g.m_280509_(x1 + 7 * u, y1 + 5 * u, x1 + 8 * u, y1 + 9 * u, 0xFFF8FAFF);
        g.m_280509_(x1 + icon - 8 * u, y1 + 5 * u, x1 + icon - 7 * u, y1 + 9 * u, 0xFFF8FAFF);
        g.m_280509_(x1 + 7 * u, y1 + 5 * u, x1 + icon - 7 * u, y1 + 6 * u, 0xFFF8FAFF);

        int cx = x1 + icon / 2;
        int cy = y1 + 12 * u;
        // Base block first, then two half-height blocks over its top half that give the left and
        // right halves different colours.
        g.m_280509_(cx - 3 * u, cy - 2 * u, cx + 3 * u, cy + 3 * u, 0xFF58C96B);
        g.m_280509_(cx - 3 * u, cy - 2 * u, cx, cy, 0xFF81E58C);
        g.m_280509_(cx, cy - 2 * u, cx + 3 * u, cy, 0xFF42A957);
    }

    private static void gradientRoundedRect(GuiGraphics g, int x1, int y1, int x2, int y2, int radius, int top, int mid, int bottom) {
        int height = Math.max(1, y2 - y1);
        // The radius is clamped to half the smaller side and kept at least 1, so corners never
        // overlap.
        int r = Math.max(1, Math.min(radius, Math.min((x2 - x1) / 2, height / 2)));
        for (int y = y1; y < y2; y++) {
            // Runs from 0 on the first row to 1 on the last row. The first 56% blends top to mid
            // and the rest blends mid to bottom, so with height 20 row 0 is exactly top and row 19
            // gives (1 - 0.56) / 0.44 = 1, exactly bottom.
            float vertical = (float) (y - y1) / Math.max(1, height - 1);
            int color;
            if (vertical < 0.56F) {
                color = lerpColor(top, mid, vertical / 0.56F);
            } else {
                color = lerpColor(mid, bottom, (vertical - 0.56F) / 0.44F);
            }
            int inset = 0;
            // Corner rows are narrowed by r minus the circle's half-chord. With r = 5, the first
            // row has dy = 5 and inset 5, and row 4 has dy = 1 and inset 5 - floor(sqrt(24)) = 1.
            // The bottom rows mirror this, ending at inset r on the last row.
            if (y < y1 + r) {
                int dy = y1 + r - y;
                inset = r - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            } else if (y >= y2 - r) {
                int dy = y - (y2 - r - 1);
                inset = r - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            }
            g.m_280509_(x1 + inset, y, x2 - inset, y + 1, color);
        }
    }

    /** Blends the RGB channels; the result is always fully opaque. */
    private static int lerpColor(int start, int end, float progress) {
        // Clamping keeps overshooting or negative progress from producing channel values outside 0
        // to 255. The alpha bytes of start and end are ignored.
        float f = Math.max(0.0F, Math.min(1.0F, progress));
        int r1 = (start >>> 16) & 0xFF;
        int g1 = (start >>> 8) & 0xFF;
        int b1 = start & 0xFF;
        int r2 = (end >>> 16) & 0xFF;
        int g2 = (end >>> 8) & 0xFF;
        int b2 = end & 0xFF;
        // Each channel is interpolated and rounded independently, for example 0 and 200 at f = 0.5
        // give 100.
        int r = Math.round(r1 + (r2 - r1) * f);
        int gg = Math.round(g1 + (g2 - g1) * f);
        int b = Math.round(b1 + (b2 - b1) * f);
        return 0xFF000000 | (r << 16) | (gg << 8) | b;
    }

    private static void drawStore(GuiGraphics g, int cx, int cy, int u) {
        // The body, a narrower block and a small top block stack into a stepped outline. The two
        // rects in the tile's base colour then cut a cross into it.
        roundedRect(g, cx - 5 * u, cy - 3 * u, cx + 5 * u, cy + 5 * u, 2 * u, 0xFFF58FFC);
        g.m_280509_(cx - 4 * u, cy - 5 * u, cx + 4 * u, cy - 2 * u, 0xFFF58FFC);
        g.m_280509_(cx - 2 * u, cy - 7 * u, cx + 2 * u, cy - 5 * u, 0xFFF58FFC);
        g.m_280509_(cx - u, cy - u, cx + u, cy + 4 * u, 0xFF1376D1);
        g.m_280509_(cx - 3 * u, cy + u, cx + 3 * u, cy + 3 * u, 0xFF1376D1);
    }

    private static void drawBank(GuiGraphics g, int cx, int cy, int u) {
        int w = 0xFFF6FAFD;
        // Six bars built from the u grid: a wide beam at cy-4u, a base at cy+4u, three 2u-wide
        // posts between them, and a separate bar at cy-8u.
        g.m_280509_(cx - 6 * u, cy - 4 * u, cx + 6 * u, cy - 2 * u, w);
        g.m_280509_(cx - 5 * u, cy + 4 * u, cx + 5 * u, cy + 6 * u, w);
        g.m_280509_(cx - 5 * u, cy - 2 * u, cx - 3 * u, cy + 4 * u, w);
        g.m_280509_(cx - u, cy - 2 * u, cx + u, cy + 4 * u, w);
        g.m_280509_(cx + 3 * u, cy - 2 * u, cx + 5 * u, cy + 4 * u, w);
        g.m_280509_(cx - 5 * u, cy - 8 * u, cx + 5 * u, cy - 6 * u, w);
    }

    private static void drawSnake(GuiGraphics g, int cx, int cy, int u) {
        int w = 0xFFF5FFF8;
        // Three overlapping rounded blocks step diagonally towards the lower right. A one-unit
        // square on the last block and a disc on the first add details.
        roundedRect(g, cx - 6 * u, cy - 4 * u, cx, cy, 2 * u, w);
        roundedRect(g, cx - 2 * u, cy - u, cx + 5 * u, cy + 3 * u, 2 * u, w);
        roundedRect(g, cx + 2 * u, cy + 2 * u, cx + 6 * u, cy + 6 * u, 2 * u, w);
        g.m_280509_(cx + 3 * u, cy + 3 * u, cx + 4 * u, cy + 4 * u, 0xFF173421);
        fillCircle(g, cx - 4 * u, cy - 2 * u, Math.max(1, u), 0xFFFFD45C);
    }

    private static void drawCreeper(GuiGraphics g, int cx, int cy, int u) {
        // The dark rects are painted over the light block in order, so later ones overwrite
        // earlier overlaps.
        roundedRect(g, cx - 6 * u, cy - 6 * u, cx + 6 * u, cy + 6 * u, 2 * u, 0xFF9EF77D);
        g.m_280509_(cx - 4 * u, cy - 3 * u, cx - u, cy, 0xFF152116);
        g.m_280509_(cx + u, cy - 3 * u, cx + 4 * u, cy, 0xFF152116);
        g.m_280509_(cx - u, cy, cx + u, cy + 3 * u, 0xFF152116);
        g.m_280509_(cx - 3 * u, cy + 2 * u, cx + 3 * u, cy + 5 * u, 0xFF152116);
        g.m_280509_(cx - 4 * u, cy + 4 * u, cx - 2 * u, cy + 6 * u, 0xFF152116);
        g.m_280509_(cx + 2 * u, cy + 4 * u, cx + 4 * u, cy + 6 * u, 0xFF152116);
    }

    private static void drawGem(GuiGraphics g, int cx, int cy, int u) {
        int w = 0xFFF7FBFF;
        // A 10u by 4u rect, a 6u by 10u rect and an 8u square overlap into a stepped outline. Two
        // smaller squares add accent colours.
        g.m_280509_(cx - 5 * u, cy - 2 * u, cx + 5 * u, cy + 2 * u, w);
        g.m_280509_(cx - 3 * u, cy - 5 * u, cx + 3 * u, cy + 5 * u, w);
        g.m_280509_(cx - 4 * u, cy - 4 * u, cx + 4 * u, cy + 4 * u, w);
        g.m_280509_(cx - 2 * u, cy - 4 * u, cx, cy - 2 * u, 0xFFFFD4A4);
        g.m_280509_(cx + u, cy + u, cx + 3 * u, cy + 3 * u, 0xFFFF8A3D);
    }

    private static void roundedRect(GuiGraphics g, int x1, int y1, int x2, int y2, int radius, int color) {
        // The radius is clamped the same way as in gradientRoundedRect, so a large radius on a
        // small rect is reduced to half its shorter side.
        int r = Math.max(1, Math.min(radius, Math.min((x2 - x1) / 2, (y2 - y1) / 2)));
        // Two overlapping bars form a cross; the four corner circles, centred r in from each
        // corner pixel, round it off.
        g.m_280509_(x1 + r, y1, x2 - r, y2, color);
        g.m_280509_(x1, y1 + r, x2, y2 - r, color);
        fillCircle(g, x1 + r, y1 + r, r, color);
        // The right and bottom centres sit at x2-r-1 and y2-r-1 because fillCircle spans cx-half
        // to cx+half+1. With r = 3 and x2 = 20 the centre is 16 and the span ends at 20, matching
        // the bar's right edge.
        fillCircle(g, x2 - r - 1, y1 + r, r, color);
        fillCircle(g, x1 + r, y2 - r - 1, r, color);
        fillCircle(g, x2 - r - 1, y2 - r - 1, r, color);
    }

    private static void fillCircle(GuiGraphics g, int cx, int cy, int radius, int color) {
        // A radius of zero or less is raised to 1.
        int r = Math.max(1, radius);
        for (int y = -r; y <= r; y++) {
            // Each row is 2*half+1 wide, with half = floor(sqrt(r*r - y*y)). For r = 2 the rows
            // are 1, 3, 5, 3, 1 wide.
            int half = (int) Math.sqrt(Math.max(0, r * r - y * y));
            g.m_280509_(cx - half, cy + y, cx + half + 1, cy + y + 1, color);
        }
    }
}
