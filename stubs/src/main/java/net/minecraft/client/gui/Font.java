// Stand-in for Minecraft's Font: text metrics with a fixed cell of 6 pixels per character (formatting codes take
// none) and 9-pixel lines; words wrap at a width. It draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public static final int CELL_WIDTH = 6;
    /** lineHeight */
    public final int f_92710_ = 9;
    /** The glyph height that the parts read under this name: the line height. */
    public final int f_92713_ = f_92710_;

    /** width(String) */
    public int m_92895_(String text) {
        if (text == null) return 0;
        int cells = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else if (!Character.isLowSurrogate(text.charAt(i))) cells++;
        }
        return cells * CELL_WIDTH;
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text instanceof Line l ? l.text() : "");
    }

    /** plainSubstrByWidth(String, int): the longest start of the text that fits the width. */
    public String m_92834_(String text, int maxWidth) {
        for (int end = text.length(); end > 0; end--) {
            if (m_92895_(text.substring(0, end)) <= maxWidth) return text.substring(0, end);
        }
        return "";
    }

    /** split(FormattedText, int): the text wrapped at word boundaries (long words are cut) to lines of the width. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (m_92895_(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) lines.add(new Line(line.toString()));
                line.setLength(0);
                String rest = word;
                while (m_92895_(rest) > maxWidth) {
                    String head = m_92834_(rest, maxWidth);
                    if (head.isEmpty()) head = rest.substring(0, 1);
                    lines.add(new Line(head));
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    /** drawInBatch(String, float, float, int, boolean, Matrix4f, MultiBufferSource, DisplayMode, int, int, boolean):
     * draws nothing and answers the x after the text. */
    public int m_272078_(String text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers,
            DisplayMode mode, int backgroundColor, int packedLight, boolean bidirectional) {
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    /** One laid-out line. */
    public record Line(String text) implements FormattedCharSequence {
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
