// Stand-in for Brigadier's StringRange: a start and end position in the command input.
package com.mojang.brigadier.context;

/**
 * This stub has no equals or hashCode, so two ranges with the same bounds are unequal; Brigadier's
 * StringRange compares start and end.
 */
public class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(int pos) {
        return new StringRange(pos, pos);
    }

    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String get(String string) {
        return string.substring(start, end);
    }

    public boolean isEmpty() {
        return start == end;
    }
}
