// Stand-in for Brigadier's StringReader (plain working replacement, not Brigadier's code).
package com.mojang.brigadier;

/** A cursor over one command line; argument types read their word from here. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    /** Whether one more char is left: "ab" at cursor 1 → true, at 2 → false. */
    public boolean canRead() { return cursor < string.length(); }

    public char peek() { return string.charAt(cursor); }

    public char read() { return string.charAt(cursor++); }

    public void skip() { cursor++; }

    /** The text from the cursor on: "hunt block" at 5 → "block". */
    public String getRemaining() { return string.substring(cursor); }
}
