// Stand-in for Minecraft's SharedSuggestionProvider: suggests the given words that start with what was typed.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** suggest(Iterable, SuggestionsBuilder) */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> options, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Matches only at the start of the option; Minecraft also matches right after any
        // underscore in it.
        for (String option : options) if (option.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(option);
        return builder.buildFuture();
    }

    /** suggest(Stream, SuggestionsBuilder) */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> options, SuggestionsBuilder builder) {
        return m_82970_(options::iterator, builder);
    }
}
