// Stand-in for Brigadier's ArgumentBuilder (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

/** Builds one node with its children; B is the concrete builder, so chains keep their type. */
public abstract class ArgumentBuilder<S, B extends ArgumentBuilder<S, B>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;

    protected abstract B getThis();

    /** The node with every child built below it, in the order added. */
    public abstract CommandNode<S> build();

    /** Adds a child: {@code literal("hunt").then(literal("clear"))}. */
    public B then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    /** What runs when the line ends on this node. */
    public B executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() { return command; }

    /** Builds the children below a new {@code node}, in the order added, and returns it. */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (ArgumentBuilder<S, ?> child : children) node.addChild(child.build());
        return node;
    }
}
