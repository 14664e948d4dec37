// Stand-in for brigadier's CommandContext: the source, the typed input, the parsed arguments and the command to run.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    /** A node the parser walked through and the input range [start, end) it consumed. */
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {}

    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final List<ParsedNode<S>> nodes;
    private Command<S> command;

    public CommandContext(S source, String input) {
        this(source, input, new LinkedHashMap<>(), new ArrayList<>(), null);
    }

    private CommandContext(S source, String input, Map<String, Object> arguments, List<ParsedNode<S>> nodes, Command<S> command) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.nodes = nodes;
        this.command = command;
    }

    /** A copy the parser can extend along one branch without touching the others. */
    public CommandContext<S> copy() {
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), new ArrayList<>(nodes), command);
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public Command<S> getCommand() { return command; }
    public List<ParsedNode<S>> getNodes() { return nodes; }
    public boolean hasNodes() { return !nodes.isEmpty(); }

    /**
     * Brigadier's CommandContext is immutable, built by CommandContextBuilder; this stub's context
     * changes in place.
     */
    public void withNode(CommandNode<S> node, int start, int end) {
        nodes.add(new ParsedNode<>(node, start, end));
        command = node.getCommand();
    }

    public void withArgument(String name, Object value) { arguments.put(name, value); }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object value = arguments.get(name);
        if (clazz.isInstance(value)) return (V) value;
        // Boxed values read back through primitive classes (int.class, double.class, boolean.class).
        if (clazz.isPrimitive() && value != null && primitiveBox(clazz).isInstance(value)) return (V) value;
        throw new IllegalArgumentException("Argument '" + name + "' is defined as " + (value == null ? "null" : value.getClass().getSimpleName()) + ", not " + clazz);
    }

    /**
     * Unlike brigadier, byte, short and char are not boxed here, so reading them fails.
     */
    private static Class<?> primitiveBox(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == double.class) return Double.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == float.class) return Float.class;
        return c;
    }
}
