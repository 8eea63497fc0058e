// Stand-in for Brigadier's SimpleCommandExceptionType (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** An error with a fixed message, e.g. {@code new SimpleCommandExceptionType(Component.literal("Bad")).create()}. */
public class SimpleCommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) { this.message = message; }

    /** The error with no position in the line. */
    public CommandSyntaxException create() { return new CommandSyntaxException(message); }

    /** The error at the reader's cursor. */
    public CommandSyntaxException createWithContext(StringReader reader) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }
}
