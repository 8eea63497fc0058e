// Stand-in for Brigadier's DynamicCommandExceptionType (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.Function;

/** An error whose message is made from values, e.g. args (300, 256) → "Integer must not be more than 256, found 300". */
public class DynamicCommandExceptionType {
    /**
     * Unlike Brigadier, where the function gets one argument, this function receives the whole
     * args array.
     */
    private final Function<Object[], Message> function;

    public DynamicCommandExceptionType(Function<Object[], Message> function) { this.function = function; }

    public CommandSyntaxException create(Object... args) { return new CommandSyntaxException(function.apply(args)); }

    public CommandSyntaxException createWithContext(StringReader reader, Object... args) {
        return new CommandSyntaxException(function.apply(args), reader.getString(), reader.getCursor());
    }
}
