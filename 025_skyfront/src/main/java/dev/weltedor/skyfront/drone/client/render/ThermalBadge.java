package dev.weltedor.skyfront.drone.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.IItemDecorator;

/**
 * Draws a small "THERMAL" badge over an item slot, in pixel glyphs on a
 * tooltip-style backing.
 */
public final class ThermalBadge implements IItemDecorator {
    private static final int BACK = 0xf010_0010;
    /** Border gradient, top to bottom. */
    private static final int BORDER_TOP = 0x5050_00ff, BORDER_BOTTOM = 0x5028_007f;
    private static final int TEXT = 0xffff_ffff;

    private static final String WORD = "THERMAL";
    /** Pixel glyphs for the letters of WORD, five rows each. */
    private static final String[][] GLYPHS = {
            {"###", ".#.", ".#.", ".#.", ".#."}, {"#.#", "#.#", "###", "#.#", "#.#"},
            {"##", "#.", "##", "#.", "##"},      {"##.", "#.#", "##.", "#.#", "#.#"},
            {"#...#", "##.##", "#.#.#", "#...#", "#...#"}, {".#.", "#.#", "###", "#.#", "#.#"},
            {"#.", "#.", "#.", "#.", "##"},
    };

    private static final int ROWS = 5;

    /**
     * Each run is {startX, y, endX} with endX exclusive, ready for one fill call.
     */
    private static final int[][] RUNS;
    private static final int WIDTH;
    private static final int HEIGHT = ROWS + 2;
    static {
        // Each run is {startX, y, endX} of lit pixels in one glyph row.
        List<int[]> runs = new ArrayList<>();
        // Starts at 1 to leave column 0 for the left border.
        int x = 1;
        for (String[] glyph : GLYPHS) {
            for (int row = 0; row < ROWS; row++) {
                String line = glyph[row];
                int start = -1;
                // This runs one past the end so a run reaching the last column is still closed.
                for (int col = 0; col <= line.length(); col++) {
                    boolean lit = col < line.length() && line.charAt(col) == '#';
                    if (lit && start < 0) start = col;
                    else if (!lit && start >= 0) {
                        runs.add(new int[]{x + start, 1 + row, x + col});
                        start = -1;
                    }
                }
            }
            // One blank column between letters.
            x += glyph[0].length() + 1;
        }
        RUNS = runs.toArray(new int[0][]);
        WIDTH = x;
    }

    @Override
    public boolean render(GuiGraphics g, Font font, ItemStack stack, int x, int y) {
        // Drawn at half scale, above the item.
        g.m_280168_().m_85836_();
        // A z of 200 places the badge in front of the item model.
        g.m_280168_().m_252880_(x, y, 200f);
        g.m_280168_().m_85841_(0.5f, 0.5f, 1f);
        int right = WIDTH - 1, bottom = ROWS + 1;
        // The fills leave the four corner pixels unpainted; the rows and walls overlap only along
        // edges.
        g.m_280509_(1, 0, right, ROWS + 2, BACK);   // interior span
        g.m_280509_(0, 1, 1, bottom, BACK);         // left wall
        g.m_280509_(right, 1, WIDTH, bottom, BACK); // right wall
        g.m_280509_(1, 0, right, 1, BORDER_TOP);
        g.m_280509_(1, bottom, right, ROWS + 2, BORDER_BOTTOM);
        // Side borders as gradients; corner pixels left open.
        g.m_280024_(0, 1, 1, bottom, BORDER_TOP, BORDER_BOTTOM);
        g.m_280024_(right, 1, WIDTH, bottom, BORDER_TOP, BORDER_BOTTOM);

        for (int[] run : RUNS) {
            g.m_280509_(run[0], run[1], run[2], run[1] + 1, TEXT);
        }
        g.m_280168_().m_85849_();

        return false;
    }
}
