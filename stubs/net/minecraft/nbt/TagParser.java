// Stand-in for Minecraft's TagParser: reads a compound written as SNBT text.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) { this.s = s; }

    /** parseTag */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        p.skip();
        if (!p.peek('{')) throw p.error("Expected '{'");
        CompoundTag c = (CompoundTag) p.value();
        p.skip();
        if (p.i < p.s.length()) throw p.error("Unexpected trailing data");
        return c;
    }

    private CommandSyntaxException error(String message) { return new CommandSyntaxException(message, s, i); }

    private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private boolean peek(char c) { return i < s.length() && s.charAt(i) == c; }

    private void expect(char c) throws CommandSyntaxException {
        skip();
        if (!peek(c)) throw error("Expected '" + c + "'");
        i++;
    }

    private String string() throws CommandSyntaxException {
        skip();
        if (peek('"') || peek('\'')) {
            char q = s.charAt(i++);
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != q) {
                char c = s.charAt(i++);
                // Any escaped character is kept; Minecraft rejects escapes other than the quote
                // and backslash.
                if (c == '\\' && i < s.length()) c = s.charAt(i++);
                b.append(c);
            }
            if (i >= s.length()) throw error("Unclosed quoted string");
            i++;
            return b.toString();
        }
        // Accepts any Unicode letter or digit; Minecraft allows only ASCII letters, digits and
        // _-.+ unquoted.
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_-.+".indexOf(s.charAt(i)) >= 0)) i++;
        if (start == i) throw error("Expected a key or value");
        return s.substring(start, i);
    }

    private Tag value() throws CommandSyntaxException {
        skip();
        if (peek('{')) {
            i++;
            CompoundTag c = new CompoundTag();
            skip();
            while (!peek('}')) {
                String key = string();
                expect(':');
                c.m_128365_(key, value());
                skip();
                if (!peek(',')) break;
                i++;
                skip();
            }
            expect('}');
            return c;
        }
        if (peek('[')) {
            i++;
            skip();
            char kind = i + 1 < s.length() && s.charAt(i + 1) == ';' ? s.charAt(i) : 0;
            if (kind != 0) i += 2;
            List<Tag> items = new ArrayList<>();
            skip();
            while (!peek(']')) {
                items.add(value());
                skip();
                if (!peek(',')) break;
                i++;
            }
            expect(']');
            // Items of any numeric type are accepted; Minecraft needs them to match the array
            // type.
            if (kind == 'B') { byte[] a = new byte[items.size()]; for (int k = 0; k < a.length; k++) a[k] = ((NumericTag) items.get(k)).m_7063_(); return new ByteArrayTag(a); }
            if (kind == 'I') return new IntArrayTag(items.stream().mapToInt(t -> ((NumericTag) t).m_7047_()).toArray());
            if (kind == 'L') return new LongArrayTag(items.stream().mapToLong(t -> ((NumericTag) t).m_7046_()).toArray());
            ListTag l = new ListTag();
            try {
                l.addAll(items);
            } catch (UnsupportedOperationException e) {
                throw error("Can't insert a different type into a list");
            }
            return l;
        }
        boolean quoted = peek('"') || peek('\'');
        String v = string();
        return quoted ? StringTag.m_129297_(v) : scalar(v);
    }

    private static Tag scalar(String v) {
        try {
            if (v.matches("[-+]?(?:0|[1-9][0-9]*)")) return IntTag.m_128679_(Integer.parseInt(v));
            // Also reads 1e5 with no dot or suffix as a double, and takes only a lowercase e;
            // Minecraft's patterns ignore case and leave 1e5 a string.
            if (v.matches("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[dD]?")) return DoubleTag.m_128500_(Double.parseDouble(v.replaceAll("[dD]$", "")));
            if (v.matches("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[fF]")) return FloatTag.m_128566_(Float.parseFloat(v.substring(0, v.length() - 1)));
            if (v.matches("[-+]?(?:0|[1-9][0-9]*)[bB]")) return ByteTag.m_128266_(Byte.parseByte(v.substring(0, v.length() - 1)));
            if (v.matches("[-+]?(?:0|[1-9][0-9]*)[sS]")) return ShortTag.m_129258_(Short.parseShort(v.substring(0, v.length() - 1)));
            if (v.matches("[-+]?(?:0|[1-9][0-9]*)[lL]")) return LongTag.m_128882_(Long.parseLong(v.substring(0, v.length() - 1)));
        } catch (NumberFormatException ignored) {
        }
        if (v.equals("true") || v.equals("false")) return ByteTag.m_128273_(v.equals("true"));
        return StringTag.m_129297_(v);
    }
}
