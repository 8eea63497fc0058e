// Stand-in for Minecraft 26.2's IdentifierException (plain working replacement, not the game's code).
package net.minecraft.resources;

/** A malformed identifier, e.g. "Stone" or "a:b:c". */
public class IdentifierException extends RuntimeException {
    public IdentifierException(String message) {
        super(message);
    }
}
