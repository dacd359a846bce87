// Stand-in for Brigadier's CommandDispatcher: the command tree; parses input along it (trying every
// usable child, keeping the parse that read the most), runs the command reached and completes input.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source, Map.of(), null));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        // This stub tries every usable child, whereas Brigadier, when a literal child matches the
        // next word, parses only that literal and also follows redirects, which this stub ignores.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            StringReader reader = new StringReader(original);
            CommandContext<S> next;
            try {
                next = context.with(child, child.parse(reader));
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException exception) {
                errors.put(child, exception);
                continue;
            }
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, next);
            } else {
                result = new ParseResults<>(next, reader, Map.of());
            }
            if (best == null || rank(result) < rank(best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(context, original, errors);
    }

    /** Lower is better: a parse that read everything, then one without errors. */
    private static int rank(ParseResults<?> result) {
        return (result.getReader().canRead() ? 2 : 0) + (result.getExceptions().isEmpty() ? 0 : 1);
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        CommandContext<S> context = parse.getContext();
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw new CommandSyntaxException((context.getNode() == null ? "Unknown command" : "Incorrect argument for command")
                    + " at position " + parse.getReader().getCursor() + ": " + parse.getReader().getString());
        }
        if (context.getNode() == null || context.getNode().getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return context.getNode().getCommand().run(context);
    }

    /** Completions for the last word of the input, from the children of the node the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        // The completed word starts after the last space here, unlike Brigadier, which takes that
        // position from the parsed context, so an argument holding a space completes differently.
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        CommandContext<S> context = new CommandContext<>(parse.getContext().getSource(), Map.of(), null);
        CommandNode<S> parent = root;
        if (start > 0) {
            ParseResults<S> before = parse(input.substring(0, start - 1), context.getSource());
            if (before.getReader().canRead() || before.getContext().getNode() == null) {
                return builder.buildFuture();
            }
            context = before.getContext();
            parent = context.getNode();
        }
        List<String> texts = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            if (child.isLiteral() && child.getName().startsWith(builder.getRemaining())) {
                texts.add(child.getName());
            } else if (child.getSuggestions() != null) {
                try {
                    child.getSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start))
                            .join().getList().forEach(suggestion -> texts.add(suggestion.getText()));
                } catch (CommandSyntaxException ignored) {
                    // A provider that cannot read the context offers nothing.
                }
            }
        }
        texts.stream().distinct().forEach(builder::suggest);
        return builder.buildFuture();
    }
}
