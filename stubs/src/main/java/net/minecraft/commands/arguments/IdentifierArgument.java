// Stand-in for Minecraft 26.2's IdentifierArgument (plain working replacement, not the game's code).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.IdentifierException;

public class IdentifierArgument implements ArgumentType<Identifier> {
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(Component.translatable("argument.id.invalid"));

    public static IdentifierArgument id() { return new IdentifierArgument(); }

    // Reads one identifier token, e.g. "diamond_ore" or "minecraft:diamond_ore" (no namespace = minecraft).
    // The token is the run of characters an id may hold; "Stone" stops before the 'S' and is invalid.
    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        StringBuilder token = new StringBuilder();
        while (reader.canRead() && isIdChar(reader.peek())) {
            token.append(reader.peek());
            reader.skip();
        }
        if (token.length() == 0) throw INVALID.createWithContext(reader);
        try {
            return Identifier.parse(token.toString());
        } catch (IdentifierException e) {
            // The error points after the bad token here, while the game moves the cursor back to
            // the token's start first, so the game's "<--[HERE]" lands before the token.
            throw INVALID.createWithContext(reader);   // e.g. "a:b:c"
        }
    }

    private static boolean isIdChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == ':' || c == '/';
    }
}
