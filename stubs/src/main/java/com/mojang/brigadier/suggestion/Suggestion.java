// Stand-in for Brigadier's Suggestion (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.suggestion;

/** One completion: the text that replaces the word being typed, e.g. "color". */
public class Suggestion {
    private final String text;

    /**
     * Unlike Brigadier, no text range or tooltip is kept.
     */
    public Suggestion(String text) { this.text = text; }

    public String getText() { return text; }

    @Override public String toString() { return text; }
}
