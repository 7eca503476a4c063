// Stand-in for Brigadier's CommandNode: a literal or argument node of the command tree, with its children.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement;
    private Command<S> command;

    /** A literal node when the type is null; the root when the name is empty too. */
    public CommandNode(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.suggestions = suggestions;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }

    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    public CommandNode<S> getChild(String name) { return children.get(name); }

    public Command<S> getCommand() { return command; }

    public SuggestionProvider<S> getCustomSuggestions() { return suggestions; }

    public boolean canUse(S source) { return requirement.test(source); }

    public boolean isLiteral() { return type == null; }

    /** Adds a child; one of the same name takes the new one's command (if it has one) and children, keeping its own requirement. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> c : node.getChildren()) old.addChild(c);
    }

    /** Reads this node's word or argument at the reader's cursor into the context. */
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (type == null) {
            if (!reader.readWord().equals(name)) {
                reader.setCursor(start);
                throw reader.error("Unknown command");
            }
        } else {
            context.putArgument(name, type.parse(reader));
        }
        if (reader.canRead() && reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument");
    }
}
