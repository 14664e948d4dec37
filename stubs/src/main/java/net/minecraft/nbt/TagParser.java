// Stand-in for Minecraft's TagParser: only what this project calls; parses SNBT text such as
// {id:"minecraft:stone",Count:1b,tag:{Lore:['{"text":"x"}']}} into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE_NS = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String s;
    private int pos;

    public TagParser(String s) { this.s = s; }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.readStruct();
        p.skipWs();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String msg) { return new CommandSyntaxException(msg, s, pos); }

    private void skipWs() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private char peek() { return pos < s.length() ? s.charAt(pos) : '\0'; }

    private void expect(char c) throws CommandSyntaxException {
        skipWs();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean unquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readKey() throws CommandSyntaxException {
        skipWs();
        // A quoted empty key such as "" is accepted here; Minecraft rejects an empty key with an
        // expected-key error.
        if (peek() == '"' || peek() == '\'') return readQuoted();
        int start = pos;
        while (pos < s.length() && unquotedChar(s.charAt(pos))) pos++;
        if (pos == start) throw error("Expected key");
        return s.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == '\\') {
                if (pos >= s.length()) break;
                char n = s.charAt(pos++);
                if (n != q && n != '\\') throw error("Invalid escape sequence '\\" + n + "' in quoted string");
                sb.append(n);
            } else if (c == q) {
                return sb.toString();
            } else sb.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWs();
        while (peek() != '}') {
            String key = readKey();
            expect(':');
            tag.put(key, readValue());
            skipWs();
            if (peek() == ',') { pos++; skipWs(); continue; }
            if (peek() != '}') throw error("Expected '}'");
        }
        pos++;
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWs();
        char c = peek();
        if (c == '{') return readStruct();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        int start = pos;
        while (pos < s.length() && unquotedChar(s.charAt(pos))) pos++;
        if (pos == start) throw error("Expected value");
        return typed(s.substring(start, pos));
    }

    private Tag typed(String v) {
        try {
            if (FLOAT.matcher(v).matches()) return FloatTag.valueOf(Float.parseFloat(v.substring(0, v.length() - 1)));
            if (BYTE.matcher(v).matches()) return ByteTag.valueOf(Byte.parseByte(v.substring(0, v.length() - 1)));
            if (LONG.matcher(v).matches()) return LongTag.valueOf(Long.parseLong(v.substring(0, v.length() - 1)));
            if (SHORT.matcher(v).matches()) return ShortTag.valueOf(Short.parseShort(v.substring(0, v.length() - 1)));
            if (INT.matcher(v).matches()) return IntTag.valueOf(Integer.parseInt(v));
            if (DOUBLE.matcher(v).matches()) return DoubleTag.valueOf(Double.parseDouble(v.substring(0, v.length() - 1)));
            if (DOUBLE_NS.matcher(v).matches()) return DoubleTag.valueOf(Double.parseDouble(v));
            if (v.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
            if (v.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        } catch (NumberFormatException ignored) {
            // out of range: kept as text, like any other unquoted word
        }
        return StringTag.valueOf(v);
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        expect('[');
        skipWs();
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) {
            char kind = s.charAt(pos);
            pos += 2;
            List<Long> values = new ArrayList<>();
            skipWs();
            while (peek() != ']') {
                Tag t = readValue();
                // Any numeric tag is accepted and then narrowed, so [B;300] stores 44; Minecraft
                // requires each element to be exactly the array's type (bytes for B, ints for I,
                // longs for L) and otherwise throws.
                if (!(t instanceof NumericTag n)) throw error("Invalid array element");
                values.add(n.getAsLong());
                skipWs();
                if (peek() == ',') { pos++; skipWs(); continue; }
                if (peek() != ']') throw error("Expected ']'");
            }
            pos++;
            return switch (kind) {
                case 'B' -> { byte[] a = new byte[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue(); yield new ByteArrayTag(a); }
                case 'I' -> { int[] a = new int[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).intValue(); yield new IntArrayTag(a); }
                default -> { long[] a = new long[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i); yield new LongArrayTag(a); }
            };
        }
        ListTag list = new ListTag();
        while (peek() != ']') {
            int at = pos;
            Tag t = readValue();
            try {
                list.add(t);
            } catch (UnsupportedOperationException e) {
                pos = at;
                throw error("Can't insert " + t.getClass().getSimpleName() + " into list of " + list.getElementType());
            }
            skipWs();
            if (peek() == ',') { pos++; skipWs(); continue; }
            if (peek() != ']') throw error("Expected ']'");
        }
        pos++;
        return list;
    }
}
