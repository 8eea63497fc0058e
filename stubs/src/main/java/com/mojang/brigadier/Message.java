// Stand-in for Brigadier's Message (plain working replacement, not Brigadier's code).
package com.mojang.brigadier;

/** A text that an error or a tooltip shows; the game's Component is one. */
public interface Message {
    String getString();
}
