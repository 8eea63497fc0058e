// Stand-in for Brigadier's SuggestionProvider (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;

import java.util.concurrent.CompletableFuture;

/** An argument's own completions, e.g. {@code (ctx, b) -> b.suggest("red").buildFuture()}. */
@FunctionalInterface
public interface SuggestionProvider<S> {
    /**
     * Unlike Brigadier, cannot throw CommandSyntaxException.
     */
    CompletableFuture<Suggestions> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder);
}
