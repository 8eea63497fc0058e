// Stand-in for Brigadier's CommandContext (plain working replacement, not Brigadier's code).
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

/** What one read of a command line found: its source, the line, and the arguments' values by node name. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = new HashMap<>(arguments);
    }

    public S getSource() { return source; }

    public String getInput() { return input; }

    /** The value read for argument {@code name}: ("radius", Integer.class) → 8. IllegalArgumentException if not read or of another class. */
    public <V> V getArgument(String name, Class<V> cls) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object value = arguments.get(name);
        // Brigadier's message says "is defined as" with the simple class name; this one gives the
        // full class name.
        if (!cls.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is " + (value == null ? "null" : value.getClass().getName()) + ", not " + cls.getName());
        return cls.cast(value);
    }
}
