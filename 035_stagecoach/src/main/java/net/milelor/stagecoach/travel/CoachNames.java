package net.milelor.stagecoach.travel;

import org.jetbrains.annotations.Nullable;

/** Coach names: the default one and the cleaning every typed name goes through. */
public final class CoachNames {
    private CoachNames() {}

    /** The name a coach gets until its owner names it. */
    public static String defaultName(long id) {
        return "Stagecoach " + id;
    }

    /**
     * The typed name with formatting codes and control characters dropped, runs of whitespace made one
     * space and the ends trimmed; {@code null} when nothing is left or it is longer than {@code maxLength}.
     */
    @Nullable
    public static String clean(@Nullable String raw, int maxLength) {
        if (raw == null) return null;
        StringBuilder out = new StringBuilder();
        boolean space = false;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\u00a7') {
                // A section sign starts a formatting code: it and the code character go.
                i++;
                continue;
            }
            if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                space = true;
                continue;
            }
            if (Character.isISOControl(c)) continue;
            if (space && out.length() > 0) out.append(' ');
            space = false;
            out.append(c);
        }
        return out.length() == 0 || out.length() > maxLength ? null : out.toString();
    }
}
