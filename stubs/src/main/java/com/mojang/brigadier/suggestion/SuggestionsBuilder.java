// Stand-in for brigadier's SuggestionsBuilder: collects proposals for the input from position start on.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) { this.input = input; this.start = start; }

    public String getInput() { return input; }
    public int getStart() { return start; }
    public String getRemaining() { return input.substring(start); }
    public String getRemainingLowerCase() { return getRemaining().toLowerCase(Locale.ROOT); }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining())) result.add(new Suggestion(start, input.length(), text));
        return this;
    }

    /**
     * Brigadier keeps the number so these sort numerically; here it becomes text, so "10" sorts
     * before "9".
     */
    public SuggestionsBuilder suggest(int value) { return suggest(Integer.toString(value)); }

    public Suggestions build() {
        List<Suggestion> list = new ArrayList<>(result);
        list.sort(null);
        return new Suggestions(start, input.length(), list);
    }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
