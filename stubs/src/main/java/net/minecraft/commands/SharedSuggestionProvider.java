// Stand-in for Minecraft's SharedSuggestionProvider: helpers that offer the candidates matching what was typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {

    /** True if the candidate starts with the typed text, or one of its parts after '_', ':', '.' or '/' does. */
    static boolean matchesSubStr(String typed, String candidate) {
        String t = typed.toLowerCase(Locale.ROOT);
        String c = candidate.toLowerCase(Locale.ROOT);
        if (c.startsWith(t)) return true;
        for (int i = 0; i < c.length(); i++) {
            if ("_:./".indexOf(c.charAt(i)) >= 0 && c.startsWith(t, i + 1)) return true;
        }
        return false;
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String s : candidates) {
            if (matchesSubStr(typed, s)) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest(candidates::iterator, builder);
    }

    /** Suggests full ids; typed text without a namespace also matches the path (the part after ':'). */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> resources, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (ResourceLocation id : resources) {
            if (matchesSubStr(typed, id.toString())) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }
}
