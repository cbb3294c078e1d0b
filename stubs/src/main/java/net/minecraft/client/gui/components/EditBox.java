// Stand-in for Minecraft's EditBox: a single-line text field with a cursor, a selection, a max length, a filter
// and a responder; typed characters and editing keys (arrows, Home/End, Backspace/Delete, Ctrl+A/C/V/X) change it
// as in the game. Nothing is drawn.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget implements Renderable {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int frame;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** tick() */
    public void m_94120_() {
        frame++;
    }

    /** getValue() */
    public String m_94155_() {
        return value;
    }

    /** setValue(String) */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        highlightPos = cursorPos;
        changed();
    }

    /** setMaxLength(int) */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed();
        }
    }

    /** setResponder(Consumer) */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setFilter(Predicate) */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setBordered(boolean) */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** setEditable(boolean) */
    public void m_94186_(boolean editable) {
        this.isEditable = editable;
    }

    /** setTextColor(int) */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** setTextColorUneditable(int) */
    public void m_94205_(int color) {
        this.textColorUneditable = color;
    }

    /** setHint(Component) */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    private String highlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    /** Replaces the selection, keeping to the max length; the filter may refuse the result. */
    private void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (SharedConstants.m_136188_(c)) clean.append(c);
        String insert = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        String next = new StringBuilder(value).replace(start, end, insert).toString();
        if (!filter.test(next)) return;
        value = next;
        cursorPos = highlightPos = start + insert.length();
        changed();
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int a = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int b = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (a == b) return;
        String next = value.substring(0, a) + value.substring(b);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = highlightPos = a;
        changed();
    }

    private void moveCursorTo(int pos, boolean select) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!select) highlightPos = cursorPos;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && isEditable;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean shift = Screen.m_96638_();
        Minecraft mc = Minecraft.m_91087_();
        if (Screen.m_96637_() && !shift && !Screen.m_96639_()) {
            switch (keyCode) {
                case 65 -> {
                    cursorPos = value.length();
                    highlightPos = 0;
                    return true;
                }
                case 67 -> {
                    if (mc != null) mc.f_91068_.m_90911_(highlighted());
                    return true;
                }
                case 86 -> {
                    if (mc != null) insertText(mc.f_91068_.m_90876_());
                    return true;
                }
                case 88 -> {
                    if (mc != null) mc.f_91068_.m_90911_(highlighted());
                    insertText("");
                    return true;
                }
                default -> {
                }
            }
        }
        switch (keyCode) {
            // Backspace and Delete always remove a single character in this stub; Minecraft's
            // EditBox removes a whole word when Ctrl is held.
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            // Left and Right always move by one character here, while Minecraft's EditBox jumps by
            // a word when Ctrl is held.
            case 262 -> moveCursorTo(cursorPos + 1, shift);
            case 263 -> moveCursorTo(cursorPos - 1, shift);
            case 268 -> moveCursorTo(0, shift);
            case 269 -> moveCursorTo(value.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (SharedConstants.m_136188_(codePoint)) insertText(Character.toString(codePoint));
        // This returns true even for a character that is not allowed, where Minecraft's EditBox
        // returns false for it.
        return true;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // The click position is measured from the start of the text, with no scroll offset, unlike
        // Minecraft's EditBox, which adds the offset of the first visible character.
        int inner = (int) mouseX - m_252754_() - (bordered ? 4 : 0);
        moveCursorTo(font.m_92834_(value, Math.max(0, inner)).length(), Screen.m_96638_());
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
