package dev.weltedor.skyfront.drone.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.RateModeFlight;
import dev.weltedor.skyfront.drone.entity.DroneEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Base for the character-grid analog OSDs. Letterboxes a 4:3 feed into the window, lays a 30x16
 * cell grid over it and draws glyphs from the font atlas {@code textures/gui/osd_font.png}.
 * Also keeps a per-drone home point for the altitude, distance and bearing readouts.
 */
public abstract class AnalogOsd {

    protected static final ResourceLocation DEFAULT_FONT = DroneMod.id("textures/gui/osd_font.png");
    /** Atlas size, glyph size and cell pitch: each 12x18 glyph sits in a 13x19 cell of the sheet. */
    private static final int SHEET_W = 207;
    /**
     * The 16 glyph columns end at 15*13+12 = 207 and the 16 rows at 15*19+18 = 303, so the atlas
     * holds indices 0..255.
     */
    private static final int SHEET_H = 303;
    protected static final int GLYPH_W = 12;
    protected static final int GLYPH_H = 18;
    private static final int PITCH_X = 13;
    private static final int PITCH_Y = 19;

    /** Aspect ratio of the simulated analog feed. */
    private static final float FEED_ASPECT = 4f / 3f;
    /** Character-cell grid laid over the feed. */
    protected static final int COLS = 30, ROWS = 16;
    /** First and middle columns of the grid. */
    protected static final int EDGE_COL = 1, CENTRE_COL = COLS / 2;

    protected GuiGraphics g;
    protected float originX, originY, glyphW, glyphH;
    /** The 4:3 feed, letterboxed into the window. */
    protected int feedX, feedY, feedW, feedH;

    // ---- home point for the altitude and distance fields, one per drone id.
    private static boolean homeKnown;
    /**
     * Only one home is active at a time. It is copied out of HOMES by setHome, so the readouts use
     * whichever drone was latched last.
     */
    private static double homeX, homeY, homeZ;
    private static final Map<Integer, Vec3> HOMES = new HashMap<>();

    /** Latch the home point of the drone about to be drawn. Re-taken while the drone is grounded,
     *  so a drone flown after landing counts from where it sits now. */
    public static void setHome(DroneEntity drone) {
        Vec3 home = HOMES.get(drone.m_19879_());
        // The first call for a drone id latches its current position. While that drone is
        // grounded, every call re-takes it.
        if (home == null || drone.isGrounded()) { home = drone.m_20182_(); HOMES.put(drone.m_19879_(), home); }
        homeX = home.f_82479_; homeY = home.f_82480_; homeZ = home.f_82481_;
        homeKnown = true;
    }

    /** Drop the latched home. */
    public static void clearHome() { homeKnown = false; }

    /** Height above home, or world Y while no home is latched. */
    protected static double altitude(DroneEntity drone) {
        return homeKnown ? drone.m_20186_() - homeY : drone.m_20186_();
    }

    /** Horizontal distance from home, blocks. */
    protected static double homeDistance(DroneEntity drone) {
        // With no home latched, the distance reads 0.
        if (!homeKnown) return 0;
        double dx = drone.m_20185_() - homeX, dz = drone.m_20189_() - homeZ;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Bearing home, degrees 0-359, 0 pointing to negative Z. */
    protected static double homeBearing(DroneEntity drone) {
        double dx = homeX - drone.m_20185_(), dz = homeZ - drone.m_20189_();
        // atan2(dx, -dz) gives 0 when home lies toward negative Z and 90 toward positive X. Adding
        // 360 before the modulo turns its -180..180 result into 0..360.
        return (Math.toDegrees(Math.atan2(dx, -dz)) + 360.0) % 360.0;
    }

    /** The font atlas to draw glyphs from. */
    protected ResourceLocation font() {
        return DEFAULT_FONT;
    }

    /** Letterbox the 4:3 feed into the window with black bars and size the grid to the feed. */
    protected void setUpFrame(GuiGraphics graphics) {
        int width = graphics.m_280182_(), height = graphics.m_280206_();
        // A window wider than 4:3 gets bars left and right. For example, 1920x1080 gives a
        // 1440x1080 feed at x = 240.
        if ((float) width / height > FEED_ASPECT) {
            feedH = height;
            feedW = Math.round(height * FEED_ASPECT);
        } else {
            // A window of 4:3 or narrower gets bars top and bottom instead.
            feedW = width;
            feedH = Math.round(width / FEED_ASPECT);
        }
        feedX = (width - feedW) / 2;
        feedY = (height - feedH) / 2;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        int black = 0xFF000000;
        // Only the bars that exist are filled, and each one spans the whole window on the other
        // axis.
        if (feedX > 0) {
            graphics.m_280509_(0, 0, feedX, height, black);
            graphics.m_280509_(feedX + feedW, 0, width, height, black);
        }
        if (feedY > 0) {
            graphics.m_280509_(0, 0, width, feedY, black);
            graphics.m_280509_(0, feedY + feedH, width, height, black);
        }

        this.g = graphics;
        // Rows fill the feed height and the cell width keeps the 12:18 glyph shape. For example, a
        // feed height of 1080 gives 67.5x45 cells and a 1350-wide grid, centred at x = 285 in a
        // 1440 feed at 240.
        glyphH = (float) feedH / ROWS;
        glyphW = glyphH * GLYPH_W / GLYPH_H;
        float gridW = glyphW * COLS;
        originX = feedX + (feedW - gridW) / 2f;
        originY = feedY;
    }

    /** Write one row of text at column {@code col}. */
    protected void text(int col, int row, String string) {
        drawString(originX + col * glyphW, originY + row * glyphH, string);
    }

    /** Write it right-justified so it ends at {@code rightCol}. */
    protected void rightText(int rightCol, int row, String string) {
        // The last character lands in column rightCol-1, so passing COLS-1 leaves the final grid
        // column empty.
        float x = originX + rightCol * glyphW - string.length() * glyphW;
        drawString(x, originY + row * glyphH, string);
    }

    /** Centre a line on the middle of {@link #CENTRE_COL}. */
    protected void centre(int row, String string) {
        offsetFromCentre(row, string, 0);
    }

    /** Centre a line on the middle of {@link #CENTRE_COL} shifted by {@code offset} columns. */
    protected void offsetFromCentre(int row, String string, float offset) {
        // An n-cell line starts n/2 cells left of the midpoint of column 15. Odd lengths stay
        // cell-aligned (7 cells start at column 12), while even lengths sit half a cell off.
        float x = originX + (CENTRE_COL + 0.5f + offset) * glyphW - string.length() * glyphW / 2f;
        drawString(x, originY + row * glyphH, string);
    }

    protected void blitCell(int col, int row, int index) {
        blit(originX + col * glyphW, originY + row * glyphH, index);
    }

    /** Draw a string one grid cell per character; each character is a font-atlas index. */
    protected void drawString(float x, float y, String string) {
        // Characters are used directly as atlas indices, not looked up as text.
        for (int i = 0; i < string.length(); ++i) blit(x + i * glyphW, y, string.charAt(i));
    }

    /** A glyph index as a one-character string, for building OSD lines. */
    protected static String glyph(int index) {
        return String.valueOf((char) index);
    }

    /** Draw one atlas glyph; index 0 and space draw nothing. */
    protected void blit(float x, float y, int index) {
        if (index <= 0 || index == ' ') return;
        int ix = index % 16, iy = index / 16;
        // The translate and scale apply to this one glyph, mapping the 12x18 source onto the cell
        // size. The last call undoes them so later draws are unaffected.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(glyphW / GLYPH_W, glyphH / GLYPH_H, 1);
        g.m_280411_(font(), 0, 0, GLYPH_W, GLYPH_H, PITCH_X * ix, PITCH_Y * iy, GLYPH_W, GLYPH_H, SHEET_W, SHEET_H);
        g.m_280168_().m_85849_();
    }

    /** Draw segments outlined in black, in glyph-pixel units about the given centre.
     *  Each segment is {x1, y1, x2, y2}. */
    protected void strokes(float centreX, float centreY, int[][] lines) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(centreX, centreY, 0);
        g.m_280168_().m_85841_(glyphW / GLYPH_W, glyphH / GLYPH_H, 1);

        for (int[] s : lines) {
            // All black outline boxes go down first, each one glyph pixel wider on every side.
            // Because the white lines are drawn after them, crossing segments never get black
            // painted over white.
            g.m_280509_(Math.min(s[0], s[2]) - 1, Math.min(s[1], s[3]) - 1,
                        Math.max(s[0], s[2]) + 2, Math.max(s[1], s[3]) + 2, 0xFF000000);
        }
        for (int[] s : lines) {
            g.m_280509_(Math.min(s[0], s[2]), Math.min(s[1], s[3]),
                        Math.max(s[0], s[2]) + 1, Math.max(s[1], s[3]) + 1, 0xFFFFFFFF);
        }
        g.m_280168_().m_85849_();
    }

    /** Screen x of a grid column. */
    protected float colX(float col) {
        return originX + col * glyphW;
    }

    /** Screen y of a grid row. */
    protected float rowY(float row) {
        return originY + row * glyphH;
    }

    /** First of the nine horizon-bar glyphs, one per sub-row position inside a cell. */
    private static final int SYM_AH_BAR_TOP = 0x80;
    /** Half the horizon width, in columns. */
    private static final int AH_HALF_COLS = 4;

    /**
     * The artificial horizon: a bar across nine columns around the centre, drawn with sub-row glyphs,
     * shifted by pitch and tilted by camera roll. Both are capped by the configured OSD limits; full
     * pitch moves the bar 25 sub-rows.
     */
    protected void drawHorizon(int row, float bodyPitch, float bodyRoll) {
        // Limits are in tenths of a degree so the rest of the maths stays in integers.
        int maxPitchDeci = SkyfrontConfig.INTERCEPTOR_OSD_MAX_PITCH.get() * 10;
        int maxRollDeci = SkyfrontConfig.INTERCEPTOR_OSD_MAX_ROLL.get() * 10;
        int pDeci = Mth.m_14045_(Math.round(bodyPitch * 10), -maxPitchDeci, maxPitchDeci);
        int rollDeci = Mth.m_14045_(Math.round(RateModeFlight.cameraRoll(bodyRoll) * 10), -maxRollDeci, maxRollDeci);

        // Full configured pitch maps to ±25 sub-rows. A limit of 0 has already clamped pDeci to 0,
        // so skipping the division is harmless.
        if (maxPitchDeci > 0) pDeci = pDeci * 25 / maxPitchDeci;

        // The bar's 82 sub-rows (0..81) span rows row-4 to row+5. A level bar (q = 41) lands in
        // the row itself, at sub-row 5.
        int baseRow = row - AH_HALF_COLS;
        for (int c = -AH_HALF_COLS; c <= AH_HALF_COLS; c++) {
            // Sub-row of the bar in this column; 41 puts a level bar in the middle of the 0..81 range.
            int q = -rollDeci * c / 64 + pDeci + 41;
            // Columns whose sub-row falls outside 0..81 are skipped rather than clamped. Roll
            // shifts each column by rollDeci*c/64 sub-rows; for example, 30° at c = 4 gives
            // 300*4/64 = 18.
            if (q < 0 || q > 9 * (AH_HALF_COLS * 2 + 1)) continue;
            // q/9 picks the cell row and q%9 picks which of the nine bar glyphs to draw.
            blitCell(CENTRE_COL + c, baseRow + q / 9, SYM_AH_BAR_TOP + q % 9);
        }
    }
}
