// Stand-in for Brigadier's CommandSyntaxException (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command line that cannot be read or run: its message, and where in the line it stopped. */
public class CommandSyntaxException extends Exception {
    /** The dispatcher's and the built-in argument types' own errors. */
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final Message message;
    private final String input;
    private final int cursor;

    /** Without a position: {@code getInput()} is null and {@code getCursor()} −1. */
    public CommandSyntaxException(Message message) { this(message, null, -1); }

    public CommandSyntaxException(Message message, String input, int cursor) {
        // Brigadier records stack traces by default; this stub never does, so getStackTrace() is
        // always empty.
        super(message.getString(), null, false, false);  // no stack trace: the dispatcher throws many while trying branches
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public Message getRawMessage() { return message; }

    public String getInput() { return input; }

    public int getCursor() { return cursor; }

    /** "Expected integer at position 9: hunt box <--[HERE]", or just the raw text when there is no position. */
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
    }

    /** Up to 10 chars before the cursor, then a marker: "...a box 1 2<--[HERE]"; null without a position. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int end = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, end - 10), end);
        return (end > 10 ? "..." : "") + before + "<--[HERE]";
    }
}
