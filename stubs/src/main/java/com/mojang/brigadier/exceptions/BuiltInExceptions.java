// Stand-in for Brigadier's BuiltInExceptions (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/** The errors of the dispatcher and the integer argument, in the game's English wording. */
public class BuiltInExceptions {
    /**
     * Brigadier's own text for this error is "Unknown command"; this stub uses the game's
     * translated wording instead.
     */
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_INT =
            new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));
    // args: (text) → "Invalid integer 'x'"
    private static final DynamicCommandExceptionType INVALID_INT =
            new DynamicCommandExceptionType(a -> new LiteralMessage("Invalid integer '" + a[0] + "'"));
    // args: (found, min) → "Integer must not be less than 1, found 0"
    private static final DynamicCommandExceptionType INT_TOO_LOW =
            new DynamicCommandExceptionType(a -> new LiteralMessage("Integer must not be less than " + a[1] + ", found " + a[0]));
    // args: (found, max) → "Integer must not be more than 256, found 300"
    private static final DynamicCommandExceptionType INT_TOO_HIGH =
            new DynamicCommandExceptionType(a -> new LiteralMessage("Integer must not be more than " + a[1] + ", found " + a[0]));

    BuiltInExceptions() {}

    /** The line ends on a node that runs nothing, or names no command at all. */
    public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }

    /** A word that no child of the node before it takes. */
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }

    public SimpleCommandExceptionType readerExpectedInt() { return EXPECTED_INT; }

    public DynamicCommandExceptionType readerInvalidInt() { return INVALID_INT; }

    /**
     * Brigadier builds this and integerTooHigh with a two-argument Dynamic2CommandExceptionType
     * taking (found, min); here one varargs type receives both values in that order.
     */
    public DynamicCommandExceptionType integerTooLow() { return INT_TOO_LOW; }

    public DynamicCommandExceptionType integerTooHigh() { return INT_TOO_HIGH; }
}
