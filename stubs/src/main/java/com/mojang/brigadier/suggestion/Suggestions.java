// Stand-in for brigadier's Suggestions: the sorted proposals for one spot of the input.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final int start;
    private final int end;
    private final List<Suggestion> list;

    public Suggestions(int start, int end, List<Suggestion> list) { this.start = start; this.end = end; this.list = list; }

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(0, 0, new ArrayList<>()));
    }

    /** All proposals of several sets, one per text, sorted. */
    public static Suggestions merge(String input, Collection<Suggestions> all) {
        // Duplicates are matched by text alone, keeping the first; brigadier matches whole
        // suggestions and widens each kept one to the merged range.
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        int start = input.length(), end = 0;
        for (Suggestions s : all) {
            for (Suggestion one : s.getList()) {
                byText.putIfAbsent(one.getText(), one);
                start = Math.min(start, one.getStart());
                end = Math.max(end, one.getEnd());
            }
        }
        List<Suggestion> list = new ArrayList<>(byText.values());
        list.sort(null);
        return list.isEmpty() ? new Suggestions(0, 0, list) : new Suggestions(start, end, list);
    }

    @Override
    public String toString() { return list.toString(); }
}
