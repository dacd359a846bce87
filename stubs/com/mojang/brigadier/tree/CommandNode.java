// Stand-in for Brigadier's CommandNode: a literal (no argument type) or an argument node of a command tree.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final SuggestionProvider<S> suggestions;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.suggestions = suggestions;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public SuggestionProvider<S> getSuggestions() {
        return suggestions;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /**
     * A child whose name is already taken replaces the earlier child and its subtree in this stub,
     * while Brigadier merges the two, keeping the new child's command and all grandchildren of
     * both.
     */
    public void addChild(CommandNode<S> child) {
        children.put(child.name, child);
    }

    /** Reads this node's part of the input: a literal must be the whole next word; it gives no value. */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (type != null) {
            return type.parse(reader);
        }
        String remaining = reader.getRemaining();
        if (!remaining.startsWith(name) || remaining.length() > name.length() && remaining.charAt(name.length()) != ' ') {
            throw new CommandSyntaxException("Expected literal " + name);
        }
        reader.setCursor(reader.getCursor() + name.length());
        return null;
    }
}
