// Stand-in for Brigadier's CommandContext: the source, the parsed arguments and the last node reached.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.tree.CommandNode;

public final class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final CommandNode<S> node;

    public CommandContext(S source, Map<String, Object> arguments, CommandNode<S> node) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
        this.node = node;
    }

    public S getSource() {
        return source;
    }

    /** The last node parsed; null before the first. */
    public CommandNode<S> getNode() {
        return node;
    }

    /** This context one node further on, with that node's argument value if it has one. */
    public CommandContext<S> with(CommandNode<S> next, Object value) {
        Map<String, Object> values = new HashMap<>(arguments);
        if (value != null) {
            values.put(next.getName(), value);
        }
        return new CommandContext<>(source, values, next);
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + type);
        }
        return type.cast(value);
    }
}
