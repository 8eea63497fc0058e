// Stand-in for Brigadier's Suggestions (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The completions offered for one word. */
public class Suggestions {
    /**
     * Unlike Brigadier, carries no text range.
     */
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) { this.list = List.copyOf(list); }

    public List<Suggestion> getList() { return list; }

    public boolean isEmpty() { return list.isEmpty(); }

    /** An already-finished future holding no completions. */
    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }
}
