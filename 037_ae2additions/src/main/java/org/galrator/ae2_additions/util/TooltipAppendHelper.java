/*
 * Builds item tooltips from translated templates that can span several lines. The quality entry
 * point first removes existing lines that match a legacy key, the description template or the hint
 * template, in raw or filled form. It then appends a quality line, an empty line, the description,
 * and optionally the hint. Each `%s` placeholder is filled with the arguments in order across all
 * lines of a template, and hint lines appear only when asked for or when `Screen.m_96638_()` is
 * true.
 */
package org.galrator.ae2_additions.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class TooltipAppendHelper {
    private static final ChatFormatting DESCRIPTION_COLOR = ChatFormatting.GRAY;
    private static final ChatFormatting HIGHLIGHT_COLOR = ChatFormatting.GOLD;

    private TooltipAppendHelper() {
    }

    /**
     * Passes a `null` hint key, so no hint section or `[SHIFT]` prompt line is produced.
     */
    public static void appendQualityAndDescription(
            List<Component> tooltip,
            ItemNameStyleHelper.NameQuality quality,
            String descriptionKey,
            boolean showFullDescription,
            Object... descriptionArgs) {
        appendQualityAndDescription(tooltip, quality, descriptionKey, null, showFullDescription, descriptionArgs);
    }

    public static void appendQualityAndDescription(
            List<Component> tooltip,
            ItemNameStyleHelper.NameQuality quality,
            String descriptionKey,
            String hintKey,
            boolean showFullDescription,
            Object... descriptionArgs) {
        // Removal runs before anything is appended, so the `removeIf` passes can't delete the
        // lines this call adds.
        removeLegacyTooltipKeyLine(tooltip, descriptionKey);
        removeDescriptionLines(tooltip, descriptionKey, descriptionArgs);
        if (hintKey != null) {
            removeDescriptionLines(tooltip, hintKey, descriptionArgs);
        }

        // The quality line is a prefix text in `DESCRIPTION_COLOR`, followed by the translated
        // quality name styled by `ItemNameStyleHelper.style`.
        tooltip.add(Component.m_237113_("品质：")
                .m_130940_(DESCRIPTION_COLOR)
                .m_7220_(ItemNameStyleHelper.style(Component.m_237115_(quality.getTranslationKey()), quality)));
        tooltip.add(Component.m_237119_());
        appendDescription(tooltip, descriptionKey, hintKey, showFullDescription, descriptionArgs);
    }

    public static void appendDescriptionPreview(
            List<Component> tooltip,
            String descriptionKey,
            Object... descriptionArgs) {
        appendDescription(tooltip, descriptionKey, null, false, descriptionArgs);
    }

    public static void appendFullDescription(List<Component> tooltip, String descriptionKey, Object... descriptionArgs) {
        appendDescription(tooltip, descriptionKey, null, true, descriptionArgs);
    }

    public static void appendDescriptionLines(List<Component> tooltip, String descriptionKey, Object... descriptionArgs) {
        appendFullDescription(tooltip, descriptionKey, descriptionArgs);
    }

    private static void appendDescription(
            List<Component> tooltip,
            String descriptionKey,
            String hintKey,
            boolean showFullDescription,
            Object... descriptionArgs) {
        appendLines(tooltip, descriptionKey, descriptionArgs);
        // Without a hint key the `showFullDescription` flag is never read, so preview and full
        // description give the same lines.
        if (hintKey == null) {
            return;
        }
        tooltip.add(Component.m_237119_());
        // When neither condition holds, a single prompt line is added instead: `[SHIFT]` in
        // `HIGHLIGHT_COLOR` between two texts in `DESCRIPTION_COLOR`.
        if (showFullDescription || Screen.m_96638_()) {
            // The hint template gets the same arguments from the first one on, because
            // `appendLines` starts its offset at zero on every call.
            appendLines(tooltip, hintKey, descriptionArgs);
        } else {
            tooltip.add(Component.m_237113_("按下").m_130940_(DESCRIPTION_COLOR)
                    .m_7220_(Component.m_237113_("[SHIFT]").m_130940_(HIGHLIGHT_COLOR))
                    .m_7220_(Component.m_237113_("查看更多描述").m_130940_(DESCRIPTION_COLOR)));
        }
    }

    private static void appendLines(List<Component> tooltip, String descriptionKey, Object... descriptionArgs) {
        String template = Language.m_128107_().m_6834_(descriptionKey);
        // `\R` matches any line break, and the limit of `-1` keeps trailing empty strings, so
        // blank lines, including those at the end, become empty components.
        String[] lines = template.split("\\R", -1);
        int argOffset = 0;
        for (String line : lines) {
            if (line.isEmpty()) {
                tooltip.add(Component.m_237119_());
            } else {
                // Example: template `"A %s\nB %s %s"` with arguments `[x, y, z]`. The first line
                // receives `[x, y, z]` and uses `x`, the offset becomes 1, and the second line
                // receives `[y, z]`. `Math.min` keeps the start index in bounds when there are
                // more placeholders than arguments, which yields an empty array.
                appendInterpolatedLine(tooltip, line, Arrays.copyOfRange(descriptionArgs,
                        Math.min(argOffset, descriptionArgs.length), descriptionArgs.length));
                // Counts non-overlapping `%s` occurrences by resuming the search two characters
                // after each match.
                for (int i = line.indexOf("%s"); i >= 0; i = line.indexOf("%s", i + 2)) {
                    argOffset++;
                }
            }
        }
    }

    private static void appendInterpolatedLine(List<Component> tooltip, String line, Object... descriptionArgs) {
        MutableComponent builtLine = Component.m_237119_();
        // The index is local; the caller passes only the arguments not used by earlier lines.
        int argIndex = 0;
        int start = 0;
        while (true) {
            int placeholder = line.indexOf("%s", start);
            if (placeholder < 0) {
                // Adds the text after the last placeholder, skipping it when the line ends exactly
                // on a placeholder.
                if (start < line.length()) {
                    builtLine.m_7220_(Component.m_237113_(line.substring(start)).m_130940_(DESCRIPTION_COLOR));
                }
                tooltip.add(builtLine);
                return;
            }
            if (placeholder > start) {
                builtLine.m_7220_(Component.m_237113_(line.substring(start, placeholder)).m_130940_(DESCRIPTION_COLOR));
            }
            // Once the arguments run out, the placeholder stays in the line as the literal text
            // `%s`.
            Object arg = argIndex < descriptionArgs.length ? descriptionArgs[argIndex++] : "%s";
            // Component arguments are added as given and keep their own style. Any other argument
            // goes through `String.valueOf`, so `null` shows as the text `null`, and it is
            // coloured `DESCRIPTION_COLOR`.
            if (arg instanceof Component componentArg) {
                builtLine.m_7220_(componentArg);
            } else {
                builtLine.m_7220_(Component.m_237113_(String.valueOf(arg)).m_130940_(DESCRIPTION_COLOR));
            }
            start = placeholder + 2;
        }
    }

    private static void removeDescriptionLines(List<Component> tooltip, String descriptionKey, Object... descriptionArgs) {
        String[] lines = getDescriptionLines(descriptionKey);
        int argIndex = 0;
        for (String line : lines) {
            if (!line.isEmpty()) {
                // Lines equal to the raw template line are removed first, which covers text where
                // placeholders were never filled.
                tooltip.removeIf(tooltipLine -> tooltipLine.getString().equals(line));
                String expected = line;
                // As in appendLines, argIndex carries across lines, so arguments are
                // consumed in order through the whole template.
                while (expected.contains("%s") && argIndex < descriptionArgs.length) {
                    Object arg = descriptionArgs[argIndex++];
                    String replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
                    expected = expected.replaceFirst("%s", Matcher.quoteReplacement(replacement));
                }
                String finalExpected = expected;
                // Matching uses the plain text of each tooltip line, so style differences don't
                // stop a removal.
                tooltip.removeIf(tooltipLine -> tooltipLine.getString().equals(finalExpected));
            }
        }
    }

    private static String[] getDescriptionLines(String descriptionKey) {
        String template = Language.m_128107_().m_6834_(descriptionKey);
        return template.split("\\R", -1);
    }

    private static void removeLegacyTooltipKeyLine(List<Component> tooltip, String descriptionKey) {
        // Example: key `item.x.foo.description` removes any line whose text is exactly
        // `item.x.foo`. Keys without this suffix remove nothing.
        if (!descriptionKey.endsWith(".description")) {
            return;
        }
        String legacyKey = descriptionKey.substring(0, descriptionKey.length() - ".description".length());
        tooltip.removeIf(component -> component.getString().equals(legacyKey));
    }
}
