// Stand-in for Brigadier's StringArgumentType: a word or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }

    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (greedy) {
            String s = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return s;
        }
        String s = reader.readUnquotedString();
        // An empty word throws here, whereas Brigadier's word() returns the empty string.
        if (s.isEmpty()) throw reader.error("Expected a word");
        return s;
    }
}
