// Stand-in for Brigadier's StringArgumentType (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;

/** A single word: every char up to the next space ("red blue" → "red"). */
public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType word() { return new StringArgumentType(); }

    @Override
    public String parse(StringReader reader) {
        // Reads up to a space; Brigadier's word() stops at any char outside 0-9, A-Z, a-z and _ -
        // . +.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }
}
