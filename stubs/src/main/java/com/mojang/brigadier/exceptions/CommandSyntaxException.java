// Stand-in for brigadier's CommandSyntaxException: a parse or run error with its message and input position.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }

    public CommandSyntaxException(String message, String input, int cursor) {
        // Stack traces are always off here; brigadier keeps them unless
        // ENABLE_COMMAND_STACK_TRACES is cleared.
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message alone, without the position. */
    public String getRawMessage() { return rawMessage; }

    public String getInput() { return input; }

    public int getCursor() { return cursor; }

    /** The message followed by where in the input it happened, e.g. "... at position 5: home <--[HERE]". */
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }

    /** Up to ten characters of input before the error point, marked with <--[HERE]; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        return (at > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, at - CONTEXT_AMOUNT), at) + "<--[HERE]";
    }
}
