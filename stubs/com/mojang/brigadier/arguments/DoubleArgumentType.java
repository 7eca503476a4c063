// Stand-in for Brigadier's DoubleArgumentType: a decimal number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double min, max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min, Double.MAX_VALUE); }

    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException { return number(reader, "Double", min, max, false); }

    /** Reads a number up to the next space and checks its bounds. */
    static double number(StringReader reader, String what, double min, double max, boolean whole) throws CommandSyntaxException {
        int start = reader.getCursor();
        String s = reader.readWord();
        double v;
        try {
            v = whole ? Integer.parseInt(s) : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw reader.error(s.isEmpty() ? "Expected " + what.toLowerCase() : "Invalid " + what.toLowerCase() + " '" + s + "'");
        }
        // Range errors here say "must be at least" or "at most", and this wording also reaches
        // Float and Integer; Brigadier instead says "must not be less than" or "must not be more
        // than".
        if (Double.isNaN(v) || Double.isInfinite(v) || v < min || v > max) {
            reader.setCursor(start);
            throw reader.error(what + " must be " + (v < min ? "at least " + fmt(min, whole) : "at most " + fmt(max, whole)) + ", found " + s);
        }
        return v;
    }

    private static String fmt(double v, boolean whole) { return whole ? String.valueOf((long) v) : String.valueOf(v); }
}
