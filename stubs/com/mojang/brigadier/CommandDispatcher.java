// Stand-in for Brigadier's CommandDispatcher: the command tree; parses a command line against it and runs it.
package com.mojang.brigadier;

import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public CommandNode<S> getRoot() { return root; }

    /** Adds a command; one whose root is already there merges into it. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the merged node already in the tree, whereas Brigadier returns the freshly built
        // node even when it merged into an existing one.
        return root.getChild(node.getName());
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        CommandContext<S> context = new CommandContext<>(source, command);
        Object r = parseNodes(root, reader, context);
        if (r instanceof CommandContext<?> c) {
            @SuppressWarnings("unchecked") CommandContext<S> done = (CommandContext<S>) c;
            return new ParseResults<>(done, reader, null);
        }
        return new ParseResults<>(context, reader, (CommandSyntaxException) r);
    }

    /** Runs a parsed command: its command's result, or its error thrown. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) throw parse.getException();
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", context.getInput(), context.getInput().length());
        return context.getCommand().run(context);
    }

    /** The filled context of the first branch that reads the rest of the line, or the error that got furthest. */
    private Object parseNodes(CommandNode<S> node, StringReader reader, CommandContext<S> context) {
        int start = reader.getCursor();
        String word = reader.getRemaining().split(" ", 2)[0];
        CommandNode<S> literal = node.getChild(word);
        List<CommandNode<S>> relevant = literal != null && literal.isLiteral() ? List.of(literal)
                : node.getChildren().stream().filter(c -> !c.isLiteral()).toList();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : relevant) {
            if (!child.canUse(context.getSource())) continue;
            CommandContext<S> attempt = context.copy();
            Object r;
            try {
                child.parse(reader, attempt);
                attempt.setCommand(child.getCommand());
                if (!reader.canRead()) return attempt;
                // Skips one character unchecked; Brigadier throws an expected-separator error if
                // it is not a space.
                reader.setCursor(reader.getCursor() + 1);
                r = parseNodes(child, reader, attempt);
                if (r instanceof CommandContext<?>) return r;
            } catch (CommandSyntaxException e) {
                r = e;
            }
            CommandSyntaxException e = (CommandSyntaxException) r;
            // Keeps only the furthest error, where Brigadier records one per failing node.
            if (best == null || e.getCursor() > best.getCursor()) best = e;
            reader.setCursor(start);
        }
        if (best != null) return best;
        return new CommandSyntaxException((node == root ? "Unknown command '" : "Incorrect argument '") + word + "'", reader.getString(), start);
    }
}
