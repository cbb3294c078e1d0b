/*
 * Provides a multi-line chat input box over a shared StringBuilder, with PhoneChatDraft applying
 * the edits, cursor moves and selection. layout wraps the text into rows and shows at most five of
 * them. It anchors the box to a bottom edge, so the box grows upward as the text grows, and it
 * keeps the cursor row in view. layout must run before render, click or key, because it stores the
 * screen and the geometry they read. type and key mark the wrap as stale, and key runs layout
 * first so that it reads rows that match the current text.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneChatDraft;
import com.syvatro.newphone.client.gui.PhoneModernText;

import java.util.List;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

final class PhoneChatComposer {
    private static final int MAX_ROWS = 5;
    private static final int LINE_HEIGHT = 14;

    private final StringBuilder text;
    private final PhoneChatDraft editor;
    /**
     * Starts as one empty row, so cursorLine and lines.get have a valid row before the first
     * layout.
     */
    private List<PhoneChatDraft.Line> lines = List.of(new PhoneChatDraft.Line(0, 0));
    /**
     * Index of the wrapped row shown at the top of the box.
     */
    private int firstRow;
    private int left;
    private int top;
    private int width;
    private int height;
    private int fontHeight;
    /**
     * When set, the next layout scrolls just far enough to bring the cursor row into view.
     */
    private boolean revealCursor = true;
    private boolean dirtyLayout = true;
    /**
     * Set to -1 so that the first layout always wraps, whatever the dirty flag says.
     */
    private int previousLength = -1;
    private int previousWidth = -1;
    private int previousFont = -1;
    private AbstractZPhoneScreen screen;

    PhoneChatComposer(StringBuilder text) {
        this(text, 4096);
    }

    PhoneChatComposer(StringBuilder text, int limit) {
        this.text = text;
        this.editor = new PhoneChatDraft(text, limit);
    }

    /**
     * Replaces the whole text by selecting all and then inserting, so the draft goes through the
     * same limit as typed input.
     */
    void setDraft(String draft) { editor.selectAll(); editor.insert(draft); dirtyLayout = true; revealCursor = true; }

    /**
     * Rewraps when the dirty flag is set or the length, scaled text width or font height has
     * changed. The width leaves 24 units of padding. Height is 20 plus 14 per visible row: 3 rows
     * give 62, and 8 rows are capped at 5, giving 90.
     */
    int layout(AbstractZPhoneScreen screen, int left, int bottom, int width, int fontHeight) {
        this.screen = screen; this.left = left; this.width = width; this.fontHeight = fontHeight;
        int pixelWidth = screen.size(width - 24);
        if (dirtyLayout || previousLength != text.length() || previousWidth != pixelWidth || previousFont != fontHeight) {
            lines = editor.lines(pixelWidth, value -> PhoneModernText.width(value, fontHeight));
            previousLength = text.length(); previousWidth = pixelWidth; previousFont = fontHeight;
            dirtyLayout = false; revealCursor = true;
        }
        height = 20 + Math.min(MAX_ROWS, lines.size()) * LINE_HEIGHT;
        top = bottom - height;
        // Clamps the scroll so the last page stays full: with 8 rows and firstRow 6, the limit is
        // 8 - 5 = 3.
        firstRow = Math.max(0, Math.min(firstRow, lines.size() - Math.min(MAX_ROWS, lines.size())));
        if (revealCursor) {
            int row = editor.cursorLine(lines);
            if (row < firstRow) firstRow = row;
            // With the cursor on row 7 and firstRow 0, this gives firstRow = 7 - 5 + 1 = 3, so
            // rows 3 to 7 are shown.
            if (row >= firstRow + MAX_ROWS) firstRow = row - MAX_ROWS + 1;
            revealCursor = false;
        }
        return top;
    }

    void render(GuiGraphics graphics, boolean focused, String placeholder, int rectangleColor) {
        screen.drawRoundedRect(graphics, screen.x(left), screen.y(top), screen.x(left + width), screen.y(top + height), screen.size(15.0F), rectangleColor);
        int sx = screen.x(left + 12); int sy = screen.y(top + 10);
        graphics.m_280588_(screen.x(left + 8), screen.y(top + 6), screen.x(left + width - 6), screen.y(top + height - 5));
        // The placeholder shows only while the text is empty and the box is unfocused.
        if (text.isEmpty() && !focused) PhoneModernText.drawColored(graphics, placeholder, sx, sy, fontHeight, 0xFF788492);
        for (int row = firstRow; row < Math.min(lines.size(), firstRow + MAX_ROWS); row++) {
            PhoneChatDraft.Line line = lines.get(row); int yy = sy + screen.size((row - firstRow) * LINE_HEIGHT);
            // Selection is intersected with this row's range, so a selection that spans rows is
            // highlighted piece by piece.
            int from = Math.max(line.start(), editor.selectionStart()); int to = Math.min(line.end(), editor.selectionEnd());
            if (focused && to > from) graphics.m_280509_(sx + measure(line.start(), from), yy - 1, sx + measure(line.start(), to), yy + screen.size(14.0F), 0x88549FEA);
            PhoneModernText.drawColored(graphics, text.substring(line.start(), line.end()), sx, yy, fontHeight, 0xFFFFFFFF);
            // The cursor blinks: it is drawn for the first 600 ms of each second, and its x is
            // capped at the inner right edge.
            if (focused && editor.cursorLine(lines) == row && System.currentTimeMillis() % 1000L < 600L) {
                int cx = Math.min(screen.x(left + width - 9), sx + measure(line.start(), editor.cursor()));
                graphics.m_280509_(cx, yy, cx + Math.max(1, screen.size(1.0F)), yy + screen.size(12.0F), 0xFFFFFFFF);
            }
        }
        graphics.m_280262_(); graphics.m_280618_();
        if (lines.size() > MAX_ROWS) {
            // Thumb size follows the visible share, with a minimum of 8. For 10 rows: height 90,
            // track 76, thumb 76*5/10 = 38. At firstRow 5, yy = top + 7 + 38*5/5 = top + 45.
            int track = height - 14; int thumb = Math.max(8, track * MAX_ROWS / lines.size());
            int yy = top + 7 + (track - thumb) * firstRow / (lines.size() - MAX_ROWS);
            graphics.m_280509_(screen.x(left + width - 5), screen.y(yy), screen.x(left + width - 3), screen.y(yy + thumb), 0xFF6A7888);
        }
    }

    /**
     * Uses the bounds from the last layout and returns false before any layout has run.
     */
    boolean contains(double mx, double my) {
        return screen != null && mx >= screen.x(left) && mx < screen.x(left + width) && my >= screen.y(top) && my < screen.y(top + height);
    }

    void click(double mx, double my, boolean shift) {
        // The row comes from the offset below the first text line divided by the scaled line
        // height, which is at least 1 so the division cannot be by zero. It is clamped to existing
        // rows.
        int row = firstRow + (int) ((my - screen.y(top + 10)) / Math.max(1, screen.size(14.0F)));
        moveToPixel(Math.max(0, Math.min(lines.size() - 1, row)), (int) mx - screen.x(left + 12), shift);
        revealCursor = true;
    }

    boolean scroll(double mx, double my, double delta) {
        if (!contains(mx, my) || delta == 0) return false;
        // Moves one row per event, whatever the size of delta, and a positive delta scrolls up.
        // The reveal flag is cleared so the next layout does not snap back to the cursor.
        firstRow = Math.max(0, Math.min(Math.max(0, lines.size() - MAX_ROWS), firstRow + (delta > 0 ? -1 : 1)));
        revealCursor = false;
        return true;
    }

    void type(char character) { editor.insert(Character.toString(character)); revealCursor = true; dirtyLayout = true; }

    boolean key(int code, int modifiers) {
        // Passing top + height gives back the same bottom, so this only refreshes the wrap.
        if (screen != null) layout(screen, left, top + height, width, fontHeight);
        // Bit 1 is the shift modifier and bit 2 is control, as in GLFW.
        boolean shift = (modifiers & 1) != 0; boolean control = (modifiers & 2) != 0;
        KeyboardHandler clipboard = Minecraft.m_91087_().f_91068_;
        if (control && code == GLFW.GLFW_KEY_A) editor.selectAll();
        else if (control && code == GLFW.GLFW_KEY_C) clipboard.m_90911_(editor.selectedText());
        else if (control && code == GLFW.GLFW_KEY_X) { clipboard.m_90911_(editor.selectedText()); editor.insert(""); }
        else if (control && code == GLFW.GLFW_KEY_V) editor.insert(clipboard.m_90876_());
        else if (code == GLFW.GLFW_KEY_BACKSPACE) editor.delete(true);
        else if (code == GLFW.GLFW_KEY_DELETE) editor.delete(false);
        else if (code == GLFW.GLFW_KEY_LEFT) editor.move(-1, shift);
        else if (code == GLFW.GLFW_KEY_RIGHT) editor.move(1, shift);
        else if (code == GLFW.GLFW_KEY_HOME) editor.moveTo(control ? 0 : lines.get(editor.cursorLine(lines)).start(), shift);
        else if (code == GLFW.GLFW_KEY_END) editor.moveTo(control ? text.length() : lines.get(editor.cursorLine(lines)).end(), shift);
        else if (code == GLFW.GLFW_KEY_UP || code == GLFW.GLFW_KEY_DOWN) {
            // Up and Down keep the cursor's pixel x from the current row. On the first or last row
            // the target is the same row.
            int row = editor.cursorLine(lines);
            int target = Math.max(0, Math.min(lines.size() - 1, row + (code == GLFW.GLFW_KEY_UP ? -1 : 1)));
            moveToPixel(target, measure(lines.get(row).start(), editor.cursor()), shift);
        } else if (shift && (code == GLFW.GLFW_KEY_ENTER || code == GLFW.GLFW_KEY_KP_ENTER)) editor.insert("\n");
        else return false;
        revealCursor = true; dirtyLayout = true; return true;
    }

    /**
     * Pixel width of the text from start to end. It returns 0 when the bounds are equal.
     */
    private int measure(int start, int end) { return start == end ? 0 : PhoneModernText.width(text.substring(start, Math.max(start, end)), fontHeight); }

    // Places the cursor at the character boundary nearest to the given horizontal pixel offset.
    private void moveToPixel(int row, int px, boolean selecting) {
        PhoneChatDraft.Line line = lines.get(row); int at = line.start();
        // Steps by code point, so a surrogate pair is never split. With boundaries at 0, 6 and 12
        // px and px = 8, it passes the midpoint 3 and stops before the midpoint 9, which leaves
        // the cursor after the first character.
        while (at < line.end()) {
            int next = Character.offsetByCodePoints(text, at, 1);
            if (px < (measure(line.start(), at) + measure(line.start(), next)) / 2) break;
            at = next;
        }
        editor.moveTo(at, selecting);
    }
}
