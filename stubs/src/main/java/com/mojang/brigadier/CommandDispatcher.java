// Stand-in for Brigadier's CommandDispatcher (plain working replacement, not Brigadier's code).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

/**
 * The command tree: registers commands, runs a line ("hunt block stone", no leading '/') and completes
 * the word being typed. Words are separated by single spaces.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {}

    /** Adds a command; a literal of that name already there is merged with it. Returns the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node now in the tree, which is the earlier one when the name was already
        // registered; Brigadier returns the node just built instead.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() { return root; }

    /**
     * Reads the line along the first path that takes all of it and runs the command of the node it ends on.
     * E.g. "hunt clear" → the clear node's command; "hunt clear nope" → "Incorrect argument for command" at 11.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Reading reading = new Reading(input);
        List<Reached<S>> found = new ArrayList<>();
        reading.children(root, 0, Map.of(), (node, args) -> found.add(new Reached<>(node, args)));  // add() is true: stop at the first
        if (found.isEmpty()) throw reading.failure();
        Reached<S> end = found.get(0);
        if (end.node.getCommand() == null) throw at(CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand(), input, input.length());
        return end.node.getCommand().run(new CommandContext<>(source, input, end.args));
    }

    /**
     * Completions for the last word (the cursor is the input's end): every node that the words before it reach,
     * along any path, lets each child offer; the answers are merged, de-duplicated and sorted by text.
     * E.g. "hunt cl" → [clear].
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier's getCompletionSuggestions takes the ParseResults of a parse call, optionally
        // with a cursor; this one takes the raw line and source and always completes at the line's
        // end.
        int wordStart = input.lastIndexOf(' ') + 1;
        List<Reached<S>> reached = new ArrayList<>();
        if (wordStart == 0) {
            reached.add(new Reached<>(root, Map.of()));
        } else {
            // "hunt block st" → read "hunt block" fully, in every way, and keep each node it ends on.
            new Reading(input.substring(0, wordStart - 1)).children(root, 0, Map.of(), (node, args) -> {
                reached.add(new Reached<>(node, args));
                return false;
            });
        }
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (Reached<S> at : reached) {
            for (CommandNode<S> child : at.node.getChildren()) {
                futures.add(child.listSuggestions(new CommandContext<>(source, input, at.args), new SuggestionsBuilder(input, wordStart)));
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply(done -> {
            Map<String, Suggestion> byText = new TreeMap<>();
            for (CompletableFuture<Suggestions> f : futures)
                for (Suggestion s : f.join().getList()) byText.putIfAbsent(s.getText(), s);
            return new Suggestions(new ArrayList<>(byText.values()));
        });
    }

    private static CommandSyntaxException at(SimpleCommandExceptionType type, String input, int cursor) {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return type.createWithContext(reader);
    }

    /** A node a line ends on, with the argument values read on the way. */
    private record Reached<S>(CommandNode<S> node, Map<String, Object> args) {}

    /** Told of each node a whole line ends on; returning true stops the search. */
    private interface Visitor<S> {
        boolean reached(CommandNode<S> node, Map<String, Object> args);
    }

    /** One read of a line, trying paths depth-first and remembering the most useful failure. */
    private final class Reading {
        private final String line;
        private int unknownAt = -1;                 // farthest word start that no child took
        private CommandSyntaxException error;       // what an argument's parse threw at the farthest word start
        private int errorAt = -1;

        Reading(String line) { this.line = line; }

        /**
         * Tries the children of {@code node} on the word at {@code start}: a literal of exactly that name alone,
         * else every argument in the order added, each followed by the rest of the line. True once the visitor stops.
         */
        boolean children(CommandNode<S> node, int start, Map<String, Object> args, Visitor<S> visitor) {
            int space = line.indexOf(' ', start);
            String word = line.substring(start, space < 0 ? line.length() : space);
            CommandNode<S> named = node.getChild(word);
            if (named instanceof LiteralCommandNode<S>) return rest(named, start + word.length(), args, visitor);
            boolean taken = false;
            for (CommandNode<S> child : node.getChildren()) {
                if (!(child instanceof ArgumentCommandNode<S, ?> argument)) continue;
                StringReader reader = new StringReader(line);
                reader.setCursor(start);
                Object value;
                try {
                    value = argument.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    if (start > errorAt) { error = e; errorAt = start; }
                    continue;
                }
                int end = reader.getCursor();
                // A value followed by other text is skipped here, so the line can end as an
                // unknown argument; Brigadier instead records an error that it expected whitespace
                // to end the argument.
                if (end < line.length() && line.charAt(end) != ' ') continue;  // "12abc" as an int: trailing text
                taken = true;
                Map<String, Object> more = new HashMap<>(args);
                more.put(argument.getName(), value);
                if (rest(child, end, more, visitor)) return true;
            }
            if (!taken) unknownAt = Math.max(unknownAt, start);
            return false;
        }

        /** After a node's word ending at {@code end}: the line ends here, or a single space and the next word follow. */
        private boolean rest(CommandNode<S> node, int end, Map<String, Object> args, Visitor<S> visitor) {
            if (end >= line.length()) return visitor.reached(node, args);
            if (end + 1 >= line.length() || line.charAt(end + 1) == ' ') {  // "hunt " or "hunt  block": no word after the space
                unknownAt = Math.max(unknownAt, end + 1);
                return false;
            }
            return children(node, end + 1, args, visitor);
        }

        /** The error for a line that no path reads: an argument's own error, else the first word nothing took. */
        CommandSyntaxException failure() {
            var errors = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
            if (error != null) return error;
            if (unknownAt <= 0) return at(errors.dispatcherUnknownCommand(), line, 0);  // "nosuch": no such command
            return at(errors.dispatcherUnknownArgument(), line, unknownAt);
        }
    }
}
