/*
 * Edits a caller-owned StringBuilder as a chat draft, tracking a caret (cursor) and a selection
 * anchor whose span is what insert and delete replace. Caret moves step by whole code points and
 * never stop inside a surrogate pair, while insert strips control characters and truncates to the
 * length limit. Because the builder can change outside this class, the cursor and selection
 * accessors clamp both ends to its current length before answering. lines wraps the text for a
 * pixel width, and cursorLine maps the caret onto that wrap.
 */
package com.syvatro.newphone.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

public final class PhoneChatDraft {
    /**
     * Default limit, counted in UTF-16 chars, since insert compares it with String.length().
     */
    public static final int MAX_LENGTH = 4096;
    private final StringBuilder text;
    private final int limit;
    private int cursor;
    /**
     * Fixed end of the selection; when it equals cursor there is no selection. The constructor
     * places both at the end of the text.
     */
    private int anchor;

    public PhoneChatDraft(StringBuilder text) { this(text, MAX_LENGTH); }
    public PhoneChatDraft(StringBuilder text, int limit) {
        this.text = text;
        this.limit = limit;
        this.cursor = this.anchor = text.length();
    }

    public int cursor() { clamp(); return cursor; }
    public int selectionStart() { clamp(); return Math.min(cursor, anchor); }
    public int selectionEnd() { clamp(); return Math.max(cursor, anchor); }
    public String selectedText() { return text.substring(selectionStart(), selectionEnd()); }
    public void selectAll() { anchor = 0; cursor = text.length(); }

    /**
     * Clamps position into [0, length]; if it lands on the low half of a surrogate pair it steps
     * back one, so the caret sits before the pair. Without selecting, the anchor follows and the
     * selection collapses.
     */
    public void moveTo(int position, boolean selecting) {
        cursor = Math.max(0, Math.min(text.length(), position));
        if (cursor > 0 && cursor < text.length() && Character.isLowSurrogate(text.charAt(cursor)) && Character.isHighSurrogate(text.charAt(cursor - 1))) cursor--;
        if (!selecting) anchor = cursor;
    }

    public void move(int direction, boolean selecting) {
        // With a selection and no extension, the first move only collapses it to the edge in the
        // move direction (direction 0 counts as forward).
        if (!selecting && selectionStart() != selectionEnd()) {
            moveTo(direction < 0 ? selectionStart() : selectionEnd(), false);
        } else if (direction < 0 && cursor() > 0) {
            moveTo(Character.offsetByCodePoints(text, cursor, -1), selecting);
        } else if (direction > 0 && cursor() < text.length()) {
            moveTo(Character.offsetByCodePoints(text, cursor, 1), selecting);
        }
    }

    public void insert(String value) {
        // CRLF becomes one LF before a lone CR is converted, so a pasted CRLF yields a single
        // newline, not two.
        String safe = value == null ? "" : value.replace("\r\n", "\n").replace('\r', '\n');
        // Keeps newlines and drops code points below 32, 127 and 167; every other character passes
        // unchanged.
        safe = safe.codePoints()
            .filter(c -> c == '\n' || (c >= 32 && c != 127 && c != 167))
            .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
            .toString();
        int start = selectionStart(), end = selectionEnd();
        // The selection counts as freed room. Example: limit 4096, length 4090, 2 selected gives
        // 4096 - 4088 = 8, so a 10-char paste is cut to 8, or to 7 if char 8 is a high surrogate,
        // so no half pair is kept. Negative room becomes 0.
        int available = limit - (text.length() - (end - start));
        if (safe.length() > available) {
            int cut = Math.max(0, available);
            if (cut > 0 && Character.isHighSurrogate(safe.charAt(cut - 1))) cut--;
            safe = safe.substring(0, cut);
        }
        text.replace(start, end, safe);
        // Afterwards the caret sits just past the inserted text, with no selection.
        cursor = anchor = start + safe.length();
    }

    /**
     * Without a selection, extends a one-code-point selection in the given direction and removes
     * it through insert(""). At the matching end of the text the caret cannot move, so nothing is
     * deleted.
     */
    public void delete(boolean backwards) {
        if (selectionStart() != selectionEnd()) { insert(""); return; }
        int old = cursor();
        move(backwards ? -1 : 1, true);
        if (cursor != old) insert("");
    }

    private void clamp() {
        cursor = Math.min(cursor, text.length());
        anchor = Math.min(anchor, text.length());
    }

    /**
     * A newline ends a line and belongs to none. A line also ends when adding the next code point
     * would make measure exceed width (at least 1): it splits after the line's last space, which
     * stays on the earlier line, or else just before that code point. The at > start test keeps
     * one code point per line, so an over-wide glyph cannot loop. A final line is always added:
     * empty text gives Line(0, 0), and a trailing newline gives an empty last line.
     */
    public List<Line> lines(int width, ToIntFunction<String> measure) {
        List<Line> lines = new ArrayList<>();
        int start = 0, at = 0, lastSpace = -1;
        while (at < text.length()) {
            int next = Character.offsetByCodePoints(text, at, 1);
            if (text.charAt(at) == '\n') {
                lines.add(new Line(start, at));
                start = at = next;
                lastSpace = -1;
            } else if (at > start && measure.applyAsInt(text.substring(start, next)) > Math.max(1, width)) {
                int end = lastSpace >= start ? lastSpace + 1 : at;
                lines.add(new Line(start, end));
                start = at = end;
                lastSpace = -1;
            } else {
                if (text.charAt(at) == ' ') lastSpace = at;
                at = next;
            }
        }
        lines.add(new Line(start, text.length()));
        return lines;
    }

    /**
     * Picks the last line starting at or before the caret, so a caret on a wrap boundary counts
     * toward the following line.
     */
    public int cursorLine(List<Line> lines) {
        int row = 0;
        while (row + 1 < lines.size() && lines.get(row + 1).start() <= cursor()) row++;
        return row;
    }

    /**
     * Half-open char range [start, end) into the draft text.
     */
    public record Line(int start, int end) {}
}
