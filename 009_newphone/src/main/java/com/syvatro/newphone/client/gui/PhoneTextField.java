/*
 * Single-line text input drawn at local origin (0,0), with mouse coordinates taken in that same
 * local space. The text lives in a `StringBuilder` shared with a `PhoneChatDraft`, which performs
 * all edits, cursor moves and selection changes. This class adds horizontal scrolling through
 * `start`, drawing, mapping a mouse x to a text index, and keyboard shortcuts. `render` and
 * `position` both call `revealCursor` first, so the scroll window follows the cursor before any
 * measuring.
 */
package com.syvatro.newphone.client.gui;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class PhoneTextField {
    /**
     * Passed by reference to the editor, which mutates it; this class only reads it to draw and
     * measure.
     */
    private final StringBuilder value = new StringBuilder();
    private final PhoneChatDraft editor;
    private final int width;
    private final int height;
    /**
     * Index of the first visible code point; only `revealCursor` and `setValue` change it.
     */
    private int start;

    private boolean focused;
    private String hint = "";

    public PhoneTextField(int width, int height, int maxLength) {
        this.width = width;
        this.height = height;
        this.editor = new PhoneChatDraft(value, maxLength);
    }

    public String getValue() {
        return value.toString();
    }

    public void setValue(String value) {
        // Replaces the whole content by selecting everything and inserting over it, then scrolls
        // back to the start.
        editor.selectAll();
        editor.insert(value);
        start = 0;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Used as the text scale for both drawing and measuring, so the cursor and selection positions
     * line up with the drawn glyphs.
     */
    private static final int FONT_HEIGHT = 9;

    // Scrolls the visible window so the cursor stays inside the field
    private void revealCursor() {
        int cursor = editor.cursor();
        // First pulls the window left if the cursor moved before it. It then drops leading code
        // points until the text up to the cursor fits in width-3, which leaves room for the cursor
        // bar.
        start = Math.min(start, cursor);
        while (start < cursor && measure(start, cursor) > width - 3) {
            start = value.offsetByCodePoints(start, 1);
        }
    }

    private int measure(int from, int to) {
        // Equal indices return 0 without building a substring.
        return from == to ? 0 : PhoneModernText.width(value.substring(from, to), FONT_HEIGHT);
    }

    public void render(GuiGraphics g, int mx, int my, float pt) {
        revealCursor();
        int end = start;
        // Extends `end` one code point at a time while the text from `start` fits in width-2,
        // stopping at the first code point that would overflow.
        while (end < value.length()) {
            int next = value.offsetByCodePoints(end, 1);
            if (measure(start, next) > width - 2) {
                break;
            }
            end = next;
        }

        // The selection is clipped to the visible window before the highlight is drawn from y=-1
        // to height-2.
        int from = Math.max(start, editor.selectionStart());
        int to = Math.min(end, editor.selectionEnd());
        if (focused && to > from) {
            g.m_280509_(measure(start, from), -1, measure(start, to), height - 2, 0x88549FEA);
        }

        if (value.isEmpty()) {
            // The hint shows whenever the value is empty, even while focused, and is fitted to the
            // field width.
            PhoneModernText.drawColoredFitted(g, hint, 0, 0, FONT_HEIGHT, width, 0xFFADB8C9);
        } else {
            PhoneModernText.drawColored(g, value.substring(start, end), 0, 0, FONT_HEIGHT, 0xFFF2F5FC);
        }

        // The cursor blinks, visible for 600 ms of every 1000 ms, and its x is clamped to stay
        // inside the field.
        if (focused && System.currentTimeMillis() % 1000L < 600L) {
            int x = Math.min(width - 1, measure(start, editor.cursor()));
            g.m_280509_(x, 0, x + 1, height - 3, 0xFFF2F5FC);
        }
    }

    private int position(double mouseX) {
        revealCursor();
        int index = start;
        while (index < value.length()) {
            int next = value.offsetByCodePoints(index, 1);
            // Stops at a character when the mouse is left of that character's midpoint, so a click
            // snaps to the nearer boundary. For a first glyph spanning 0–6, mouse x=2 stays at
            // `start` and x=4 advances past it.
            if (mouseX < (measure(start, index) + measure(start, next)) / 2.0) {
                break;
            }
            index = next;
        }
        return index;
    }

    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) {
            return false;
        }
        focused = true;
        // Any left click focuses the field. The result of `Screen.m_96638_()` decides whether the
        // click extends the selection. Other buttons return false and leave focus unchanged.
        editor.moveTo(position(mx), Screen.m_96638_());
        return true;
    }

    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!focused || button != 0) {
            return false;
        }
        // Dragging always extends the selection from the anchor set by the click.
        editor.moveTo(position(mx), true);
        return true;
    }

    public boolean charTyped(char c, int modifiers) {
        // Rejects control characters below 32 and DEL.
        if (!focused || c < 32 || c == 127) {
            return false;
        }

        editor.insert(String.valueOf(c));
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!focused) {
            return false;
        }

        // GLFW modifier bits: 1 is shift and 2 is control. Control also counts as held when
        // `Screen.m_96637_()` is true.
        boolean shiftPressed = (modifiers & 1) != 0;
        boolean controlPressed = (modifiers & 2) != 0 || Screen.m_96637_();
        KeyboardHandler keyboard = Minecraft.m_91087_().f_91068_;

        if (controlPressed && keyCode == 65) {
            editor.selectAll();
        } else if (controlPressed && keyCode == 67) {
            keyboard.m_90911_(editor.selectedText());
        } else if (controlPressed && keyCode == 88) {
            keyboard.m_90911_(editor.selectedText());
            // Inserting an empty string over the selection removes the text that was just handed
            // to `m_90911_`.
            editor.insert("");
        } else if (controlPressed && keyCode == 86) {
            // Line breaks become spaces so the field stays a single line.
            editor.insert(keyboard.m_90876_().replace('\n', ' ').replace('\r', ' '));
        } else if (keyCode == 259 || keyCode == 261) {
            boolean backwardDelete = keyCode == 259;
            // Backspace (259) or delete (261) with control held and no selection first selects up
            // to the word boundary, then erases it. Otherwise the editor deletes one unit or the
            // selection.
            if (controlPressed && editor.selectionStart() == editor.selectionEnd()) {
                editor.moveTo(wordPosition(backwardDelete ? -1 : 1), true);
                editor.insert("");
            } else {
                editor.delete(backwardDelete);
            }
        } else if (keyCode == 263 || keyCode == 262) {
            int direction = keyCode == 263 ? -1 : 1;
            if (controlPressed) {
                editor.moveTo(wordPosition(direction), shiftPressed);
            } else {
                editor.move(direction, shiftPressed);
            }
        } else if (keyCode == 268) {
            editor.moveTo(0, shiftPressed);
        } else if (keyCode == 269) {
            editor.moveTo(value.length(), shiftPressed);
        } else {
            // Unhandled keys return false so the caller can process them.
            return false;
        }

        return true;
    }

    private int wordPosition(int direction) {
        // Going backward skips whitespace, then a word; going forward skips a word, then
        // whitespace. In "ab  cd", backward from 6 gives 4 and forward from 0 gives 4.
        int index = editor.cursor();
        if (direction < 0) {
            while (index > 0 && Character.isWhitespace(value.codePointBefore(index))) {
                index = value.offsetByCodePoints(index, -1);
            }
            while (index > 0 && !Character.isWhitespace(value.codePointBefore(index))) {
                index = value.offsetByCodePoints(index, -1);
            }
        } else {
            while (index < value.length() && !Character.isWhitespace(value.codePointAt(index))) {
                index = value.offsetByCodePoints(index, 1);
            }
            while (index < value.length() && Character.isWhitespace(value.codePointAt(index))) {
                index = value.offsetByCodePoints(index, 1);
            }
        }
        return index;
    }
}
