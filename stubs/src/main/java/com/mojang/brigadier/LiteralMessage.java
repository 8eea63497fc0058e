// Stand-in for Brigadier's LiteralMessage (plain working replacement, not Brigadier's code).
package com.mojang.brigadier;

/** A fixed text, e.g. {@code new LiteralMessage("Expected integer")}. */
public class LiteralMessage implements Message {
    private final String text;

    public LiteralMessage(String text) { this.text = text; }

    @Override public String getString() { return text; }

    @Override public String toString() { return text; }
}
