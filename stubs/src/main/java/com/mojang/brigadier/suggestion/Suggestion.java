// Stand-in for brigadier's Suggestion: one proposed text replacing the input range [start, end).
package com.mojang.brigadier.suggestion;

public class Suggestion implements Comparable<Suggestion> {
    private final int start;
    private final int end;
    private final String text;

    public Suggestion(int start, int end, String text) { this.start = start; this.end = end; this.text = text; }

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public String getText() { return text; }

    /** The input with this suggestion put in place. */
    public String apply(String input) {
        return input.substring(0, start) + text + input.substring(Math.min(end, input.length()));
    }

    /**
     * Case-insensitive here; brigadier's compareTo is case-sensitive.
     */
    @Override
    public int compareTo(Suggestion o) { return text.compareToIgnoreCase(o.text); }

    @Override
    public String toString() { return text; }
}
