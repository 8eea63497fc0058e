// Stand-in for Brigadier's SuggestionsBuilder (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the word that starts at {@code start}: ("hunt block st", 11) → remaining "st". */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    /** The whole line typed so far. */
    public String getInput() { return input; }

    public int getStart() { return start; }

    /** What is typed of the word so far. */
    public String getRemaining() { return input.substring(start); }

    public SuggestionsBuilder suggest(String text) {
        // Always added, unlike Brigadier, which skips text equal to getRemaining().
        result.add(new Suggestion(text));
        return this;
    }

    /**
     * Unsorted, duplicates kept; Brigadier sorts ignoring case.
     */
    public Suggestions build() { return new Suggestions(result); }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
