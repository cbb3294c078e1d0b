// Stand-in for Brigadier's StringArgumentType: word() reads one unquoted word (letters, digits, _ - . +).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/**
 * Only the word kind exists in this stub, so parse always reads an unquoted word; Brigadier's
 * class also offers string() and greedyString(), which read quoted or rest-of-input text.
 */
public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public static String escapeIfRequired(String input) {
        for (char c : input.toCharArray()) {
            if (!StringReader.isAllowedInUnquotedString(c)) return '"' + input.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        return input;
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
