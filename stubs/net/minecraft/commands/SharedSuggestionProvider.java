// Stand-in for Minecraft's SharedSuggestionProvider: suggests the given names that start as typed.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** suggest */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> names, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Only a prefix match here, unlike Minecraft, which also matches at any part after an
        // underscore.
        for (String n : names) if (n.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(n);
        return builder.buildFuture();
    }

    /** suggest */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> names, SuggestionsBuilder builder) { return m_82970_(names::iterator, builder); }
}
