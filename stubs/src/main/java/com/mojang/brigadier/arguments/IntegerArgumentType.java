// Stand-in for Brigadier's IntegerArgumentType (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** An int within [min, max]: integer(1, 256) takes "8", refuses "0", "300", "x". */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    /** The int read under {@code name}; IllegalArgumentException when that argument was not read. */
    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        var errors = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        int start = reader.getCursor();
        // Number-like chars only: "12abc" reads "12", leaving "abc" that then fails as trailing text.
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '-' || reader.peek() == '.')) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty()) throw errors.readerExpectedInt().createWithContext(reader);
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw errors.readerInvalidInt().createWithContext(reader, text);
        }
        if (value < min) {
            reader.setCursor(start);
            throw errors.integerTooLow().createWithContext(reader, value, min);
        }
        if (value > max) {
            reader.setCursor(start);
            throw errors.integerTooHigh().createWithContext(reader, value, max);
        }
        return value;
    }
}
